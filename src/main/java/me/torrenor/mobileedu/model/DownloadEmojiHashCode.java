package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The MD5 sums of the two emoji packs (GIF and static), checked after download. Null when not
 * known.
 */
public class DownloadEmojiHashCode {

    @JSONField(name = "gif")
    private String gifHashCode;

    @JSONField(name = "static")
    private String staticHashCode;

    public String getGifHashCode() {
        return gifHashCode;
    }

    public void setGifHashCode(String gifHashCode) {
        this.gifHashCode = gifHashCode;
    }

    public String getStaticHashCode() {
        return staticHashCode;
    }

    public void setStaticHashCode(String staticHashCode) {
        this.staticHashCode = staticHashCode;
    }
}
