package me.torrenor.mobileedu.model;

import java.io.Serializable;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * A short video to share to another app: the target app (a ShareMoreType, -1 until chosen) with
 * its icon and name in the share view, the title, text and URL of the share, the local thumbnail,
 * the message shared, and whether it is the interactive kind (the URL fetched on demand).
 */
public class ShareMoreData implements Serializable {

    private static final long serialVersionUID = 7452213305717417380L;

    private int type;
    private String title;
    private String desc;
    private String url;
    private String thumbPath;
    private DuduMessage message;
    private boolean interactive;
    private int resId;
    private String appName;

    public ShareMoreData(int type, String title, String desc, String url, String thumbPath,
                         DuduMessage message, boolean interactive) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.thumbPath = thumbPath;
        this.message = message;
        this.interactive = interactive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public DuduMessage getMessage() {
        return message;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
