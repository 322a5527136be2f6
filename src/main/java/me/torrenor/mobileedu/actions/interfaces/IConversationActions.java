/*
 * Declares conversation and chat-history operations. Only getChatDatas returns data, a DuduMessage
 * array paged by pageTime and pageSize; the other methods return void.
 */
package me.torrenor.mobileedu.actions.interfaces;

import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IConversationActions {
    void getConversationDatas();

    void getRecentlyConversationDatas(final ConversationType conversationType, final int maxCount);

    DuduMessage[] getChatDatas(boolean isGroup, String userId, long pageTime, int pageSize);

    void cleanDestroyMsg();

    void getOfflineMessages();

    void readLastOfflineMessage(String userId, long seqServerId);

    void cleanConversationUnread(String conversationId);
}
