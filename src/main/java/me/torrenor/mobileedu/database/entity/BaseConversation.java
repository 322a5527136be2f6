/*
 * Read contract for conversations: id, name, type, pinned and group state, modify time and a swipe
 * resource.
 */
package me.torrenor.mobileedu.database.entity;

public interface BaseConversation {
    boolean isTop();

    String getConversationId();

    String getConversationName();

    long getModifyTime();

    boolean isGroup();

    int getType();

    int getSwipeResource();
}
