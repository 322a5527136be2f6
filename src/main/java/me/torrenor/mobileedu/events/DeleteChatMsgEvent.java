/*
 * Carries the message UUID string given to the constructor as its payload.
 */
package me.torrenor.mobileedu.events;

public class DeleteChatMsgEvent extends BaseEvent<String> {
    public DeleteChatMsgEvent(String msgUUid) {
        setData(msgUUid);
    }
}
