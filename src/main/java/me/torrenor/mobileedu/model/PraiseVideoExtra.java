package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A like (action 1) or dislike (action 2) of a member's short video in a group, as kept in a
 * "group_video_praise" message: whose video (target), the text shown, the kind of praise and the
 * push text sent with it.
 */
public class PraiseVideoExtra {

    @JSONField(name = "target")
    private String target;

    @JSONField(name = "action")
    private int action;

    @JSONField(name = "type")
    private int type;

    @JSONField(name = "content")
    private String content;

    @JSONField(name = "push")
    private String push;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }
}
