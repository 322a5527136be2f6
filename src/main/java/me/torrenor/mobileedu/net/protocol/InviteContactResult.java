package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Users invited into a group: those added, those refused, and the group's member limit.
 */
public class InviteContactResult extends BaseResult {
    private ContactResult[] members;
    @JSONField(name = "fail")
    private ContactAddFailResult[] failResults;
    private int limit;

    public ContactResult[] getMembers() {
        return members;
    }

    public ContactAddFailResult[] getFailResults() {
        return failResults;
    }

    public int getLimit() {
        return limit;
    }
}
