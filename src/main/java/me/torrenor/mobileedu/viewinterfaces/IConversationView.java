/*
 * Two-way contract with a conversation view: it is handed conversations, an offline message count
 * and last messages, and it must report the messages it is showing.
 */
package me.torrenor.mobileedu.viewinterfaces;

import java.util.List;

import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * Answers of ConversationActions.
 */
public interface IConversationView {
    void showConversations(BaseConversation[] conversations);

    void showOfOfflineMessages(int size);

    List<DuduMessage> getShowingMessages();

    void refreshConversation();

    void showLastMessages(List<DuduMessage> messages);
}
