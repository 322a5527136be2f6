package me.torrenor.mobileedu.net.protocol;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * One page of the messages sent to the user while away (oldest first).
 */
public class MessagesRetrieveResult extends BaseResult {
    private DuduMessage[] messages;

    public DuduMessage[] getMessages() {
        return messages;
    }
}
