package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A push payload: its action ("message_notice" for new messages, "call_notice" for a call) and
 * the user it is from.
 */
public class PushMessage {

    @JSONField(name = "action")
    private String action;

    @JSONField(name = "sender")
    private String sender;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
