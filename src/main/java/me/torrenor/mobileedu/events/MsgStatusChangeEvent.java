/*
 * Carries a message whose send status changed, identified both by a string id and by a long id,
 * together with the message itself; all three are set once in the constructor and only read
 * afterwards.
 */
package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * The send status of a message changed.
 */
public class MsgStatusChangeEvent {

    private String msgUUid;
    private long uuid;
    private DuduMessage message;

    public MsgStatusChangeEvent(String msgUUid, long uuid, DuduMessage message) {
        this.msgUUid = msgUUid;
        this.uuid = uuid;
        this.message = message;
    }

    public String getMsgUUid() {
        return msgUUid;
    }

    public long getUuid() {
        return uuid;
    }

    public DuduMessage getMessage() {
        return message;
    }
}
