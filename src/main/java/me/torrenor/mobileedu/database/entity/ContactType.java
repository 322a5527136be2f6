package me.torrenor.mobileedu.database.entity;

/**
 * What a contact row is to the user. Stored by name in the "person_type" column, so renaming a
 * constant breaks the rows already saved.
 */
public enum ContactType {
    /** 好友 */
    NORMAL,
    /** 对方发来的好友请求，未读 */
    NEW_REQUEST,
    /** 请求已通过，成为好友 */
    REQUEST_APPROVE,
    /** 对方发来的好友请求，已读 */
    REQUEST_READ,
    /** 自己发出的好友请求 */
    REQUEST_SENT,
    /** 陌生人 */
    STRANGER,
    /** 已删除 */
    DELETE,
    /** 只作为群成员保存 */
    GROUP,
    /** 系统账号（小秘书） */
    SYSTEM
}
