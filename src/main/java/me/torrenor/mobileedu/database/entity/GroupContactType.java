package me.torrenor.mobileedu.database.entity;

/**
 * A member's place in a group, or the state of a join request. Stored by name in the
 * "person_type" column of DuduGroupContact and GroupContactRecord.
 */
public enum GroupContactType {
    /** 群成员 */
    NORMAL,
    /** 新的入群申请，未读 */
    NEW_REQUEST,
    /** 申请已通过 */
    REQUEST_APPROVE,
    /** 入群申请已读 */
    REQUEST_READ,
    /** 申请已被其他管理员通过 */
    REQUEST_APPROVE_BY_OTHER,
    /** 已退出或被移出 */
    DELETE
}
