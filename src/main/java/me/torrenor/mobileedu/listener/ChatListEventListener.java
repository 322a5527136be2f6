package me.torrenor.mobileedu.listener;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * Events of the chat list rows.
 */
public interface ChatListEventListener {
    void onVoiceClick(DuduMessage message, boolean isMine);
}
