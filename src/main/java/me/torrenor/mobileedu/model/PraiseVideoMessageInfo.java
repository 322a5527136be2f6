package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The "info" of a "group_comment" notice: who praised whose video in which group, and how. The
 * names are those the receiving side reads (target_user_id, praiser_user_id, group_id).
 */
public class PraiseVideoMessageInfo {

    @JSONField(name = "target_user_id")
    private String targetUserId;

    @JSONField(name = "praiser_user_id")
    private String praiserUserId;

    @JSONField(name = "group_id")
    private String groupId;

    @JSONField(name = "action")
    private int action;

    @JSONField(name = "type")
    private int type;

    public PraiseVideoMessageInfo(String targetUserId, String praiserUserId, String groupId, int action, int type) {
        this.targetUserId = targetUserId;
        this.praiserUserId = praiserUserId;
        this.groupId = groupId;
        this.action = action;
        this.type = type;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getPraiserUserId() {
        return praiserUserId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
