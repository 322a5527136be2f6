package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * New messages arrived; needPlusOne tells whether they raise the unread count.
 */
public class NewMessageEvent {

    private DuduMessage[] messages;
    private boolean needPlusOne;

    public NewMessageEvent(DuduMessage[] messages, boolean needPlusOne) {
        this.messages = messages;
        this.needPlusOne = needPlusOne;
    }

    public DuduMessage[] getMessages() {
        return messages;
    }

    public boolean isNeedPlusOne() {
        return needPlusOne;
    }
}
