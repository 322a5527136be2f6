package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A group video call room created or read.
 */
public class CreateGroupVideoResult extends BaseResult {
    @JSONField(name = "video")
    private GroupVideoResult groupVideoResult;

    public GroupVideoResult getGroupVideoResult() {
        return groupVideoResult;
    }
}
