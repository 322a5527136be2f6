package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The web page at which a shared video message can be seen.
 */
public class VideoShareResult extends BaseResult {
    @JSONField(name = "share_url")
    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
}
