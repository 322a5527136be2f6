/*
 * Names the kinds of system notification as string keys covering contacts, groups, users, calls,
 * session keys, video shares, games and a few others, plus some integer server type codes. The
 * strings are plain literals, so any exact match depends on their text, not on the constant names.
 */
package me.torrenor.mobileedu.constant;

public class SystemNotifyConstant {
    public static final String CONTACT_REQUEST = "contact_request";
    /**
     * Several values differ from their names: CONTACT_ADD_SUCCESS is contact_request_success,
     * GAME_START is game_start_request and PRAISE is group_comment, so search by value when
     * tracing a key.
     */
    public static final String CONTACT_ADD_SUCCESS = "contact_request_success";
    public static final String NEW_PEOPLE_YOU_MAY_KNOWN = "new_people_you_may_known";
    public static final String GROUP_CREATE = "group_create";
    public static final String GROUP_DISMISS = "group_dismiss";
    public static final String GROUP_UPDATE = "group_update";
    public static final String GROUP_APPLY = "group_apply";
    public static final String GROUP_APPLY_ADD_USER = "group_apply_adduser";
    public static final String GROUP_ADD_USER = "group_adduser";
    public static final String GROUP_REMOVE_USER = "group_removeuser";
    public static final String GROUP_EXIT = "group_exit";
    public static final String APPLY_JOIN_GROUP = "apply_join_group";
    public static final String USER_REGISTER = "user_register";
    public static final String USER_UPDATE = "user_update";
    public static final String INSTANCE_CALL = "instance_call";
    public static final String CALL_SCENE_APPLY = "call_scene_apply";
    public static final String CALL_SCENE_END = "call_scene_end";
    public static final String GROUP_CALL_APPLY = "group_call_apply";
    public static final String GROUP_CALL_JOIN = "group_call_join";
    public static final String GROUP_CALL_CLOSE = "group_call_close";
    public static final String GROUP_CALL_EXIT = "group_call_exit";
    public static final String GROUP_CALL_ROLE_CHANGE = "group_call_role_change";
    public static final String GET_SESSION_KEY = "get_session_key";
    public static final String UPDATE_SESSION_KEY = "update_session_key";
    public static final String VIDEO_SHARE_COMMENT = "video_share_comment";
    public static final String VIDEO_SHARE_INTERACTIVE = "video_share_interactive";
    public static final String SEND_BUBBLE_COUNT = "send_bubble_count";
    public static final String GAME_START = "game_start_request";
    public static final String GAME_COMMAND = "game_command";
    public static final String GAME_CANCEL = "game_cancel";
    public static final String PRAISE = "group_comment";
    public static final String UNSUPPORT = "unsupport";
    public static final String SECRETARY_NOTIFY = "secretary_notify";
    public static final String RADAR_LOCATION_ADD = "notify_find_radar";

    /**
     * These integers form a code space separate from the strings above. 4 and 16 are single bits,
     * while 17, 18 and 23 are not, so they cannot all act as independent flags.
     */
    public static final int PRAISE_SERVER = 23;
    public static final int SERVER_TYPE_NEED_PUSH = 4;//服务端要求显示的通知
    public static final int SERVER_TYPE_GAME = 16;

    /**
     * 17 shares bit 16 with SERVER_TYPE_GAME, so only an equality test tells the two apart.
     */
    public static final int SERVER_GROUP_ADD_CONTACTS = 17;//群成员加入并成为朋友
    public static final int SERVER_NOT_SUPPORT = 18;//不支持
}
