package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A TorreNor ID looked up: the user or the group that has it.
 */
public class ServerContactResult extends BaseResult {
    @JSONField(name = "user")
    private ContactResult contactResult;
    @JSONField(name = "group")
    private GroupResult groupResult;

    public ContactResult getContactResult() {
        return contactResult;
    }

    public GroupResult getGroupResult() {
        return groupResult;
    }
}
