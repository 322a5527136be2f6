package me.torrenor.mobileedu.constant;

/**
 * Which list a contact-list screen shows; passed in intents and fragment arguments.
 */
public enum ContactListType {
    /** 新的朋友（好友请求） */
    NEW_FRIEND,
    /** 黑名单 */
    BLACK_LIST,
    /** 查找结果 */
    FIND_SEARCH,
    /** 可能认识的人 */
    MAY_FRIEND
}
