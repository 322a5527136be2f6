package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The invitation text, link and picture to share with someone who has no account.
 */
public class ShareContentResult extends BaseResult {
    private String desc;
    @JSONField(name = "click_url")
    private String clickUrl;
    @JSONField(name = "image_url")
    private String imageUrl;

    public String getDesc() {
        return desc;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
