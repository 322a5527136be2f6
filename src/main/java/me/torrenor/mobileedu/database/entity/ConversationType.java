package me.torrenor.mobileedu.database.entity;

/**
 * Whether a conversation or message belongs to a single chat or a group chat. The ordinal is the
 * conversation's list type (0 user, 1 group).
 */
public enum ConversationType {
    USER,
    GROUP
}
