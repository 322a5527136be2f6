package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What a message keeps besides its content: the local file of an audio or video message, the
 * audio length in seconds, whether a received audio was heard ("read"), the bubble animation
 * flags (1 start, 2 animate), and the description of a message this app cannot show.
 */
public class DuduMessageExtra implements Serializable, Cloneable {

    private static final long serialVersionUID = -7640339129960950214L;

    @JSONField(name = "time_interval")
    private int timeInternal;

    @JSONField(name = "src_file")
    private String srcFile;

    @JSONField(name = "unread_status")
    private String unreadStaus;

    @JSONField(name = "animation")
    private int animation;

    @JSONField(name = "desc")
    private String desc;

    @JSONField(name = "desc_lang")
    private String descLang;

    public int getTimeInternal() {
        return timeInternal;
    }

    public void setTimeInternal(int timeInternal) {
        this.timeInternal = timeInternal;
    }

    public String getSrcFile() {
        return srcFile;
    }

    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;
    }

    public String getUnreadStaus() {
        return unreadStaus;
    }

    public void setUnreadStaus(String unreadStaus) {
        this.unreadStaus = unreadStaus;
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescLang() {
        return descLang;
    }

    public void setDescLang(String descLang) {
        this.descLang = descLang;
    }

    @Override
    public DuduMessageExtra clone() {
        try {
            return (DuduMessageExtra) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
