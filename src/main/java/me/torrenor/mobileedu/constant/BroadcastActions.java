/*
 * Collects the action strings that name broadcast events, so that code sending and code receiving
 * an event can both refer to one constant instead of retyped text. The class holds no state and no
 * methods. Every field is a compile-time constant String, so any class that uses one keeps its own
 * copy of the value. Values follow several patterns: PKG plus an underscore suffix, dotted names
 * such as "live.close", bare words such as "at_contact", and a few literals written out in full. A
 * receiver matches only the exact string, so the name of a constant says little about its value.
 */
package me.torrenor.mobileedu.constant;

/**
 * 广播Action集合
 */
public class BroadcastActions {

    /**
     * Prefix for most actions in this class. For example, REGISTER_RESULT becomes
     * "me.torrenor.mobilecg_register_result". The prefix uses "mobilecg", not the "mobileedu" of
     * the package name. Changing it changes every action built from it, so senders and receivers
     * must be rebuilt together.
     */
    private static final String PKG = "me.torrenor.mobilecg_";

    public static final String REGISTER_RESULT = PKG + "register_result";
    public static final String UPDATE_RESULT = PKG + "update_result";
    public static final String BIND_RESULT = PKG + "bind_result";

    /**
     * TCP_DISCONNECT resolves to "me.torrenor.mobilecg_tcp_disconnect", while TCP_IS_DISCONNECT is
     * the separate literal "live.tcp.disconnected"; as two different strings, a receiver
     * registered for one is not reached by the other.
     */
    public static final String TCP_DISCONNECT = PKG + "tcp_disconnect";
    public static final String TCP_IS_DISCONNECT = "live.tcp.disconnected";
    public static final String LOGIN_TCP = PKG + "login_tcp";
    /**
     * The suffix is "people_you_may_know", without the "new_" of the constant name, so the full
     * value is "me.torrenor.mobilecg_people_you_may_know".
     */
    public static final String NEW_PEOPLE_YOU_MAY_KNOW = PKG + "people_you_may_know";
    public static final String NEW_NOTIFY_DOT = PKG + "new_notify_dot";
    public static final String LOGOUT_RESULT = PKG + "logout_result";
    public static final String CALL_START = PKG + "call_start";
    public static final String CALL_END = PKG + "call_end";
    public static final String SYSTEM_CALL_END = PKG + "system_call_end";
    public static final String CALL_TOGETHER = PKG + "call_together";
    public static final String RE_DAIL_CALL = PKG + "re_dail_call";
    public static final String CALL_MISS = PKG + "call_miss";
    public static final String CALL_ACCEPT = PKG + "call_accept";
    /**
     * CALL_HUNGUP ("call_hungup") and SYSTEM_CALL_HUNGUP ("system.call.hungup") skip PKG, so a
     * change to PKG leaves them as they are; they are also separate strings from CALL_END and
     * SYSTEM_CALL_END above, which do carry PKG.
     */
    public static final String CALL_HUNGUP = "call_hungup";
    public static final String SYSTEM_CALL_HUNGUP = "system.call.hungup";
    /**
     * The PKG game_* actions on these lines differ from the dotted game.* actions near the end of
     * the class: GAME_ACCEPT is "me.torrenor.mobilecg_game_accept" but GAME_USER_ACCEPT is
     * "game.user.accept", so one never matches the other.
     */
    public static final String GAME_TIMEOUT = PKG + "game_timeout";
    public static final String GAME_CANCEL = PKG + "game_cancel";
    public static final String GAME_ACCEPT = PKG + "game_accept";
    public static final String GAME_INCOMMING = PKG + "game_incomming";
    public static final String SYSTEM_INCOMMING = PKG + "system_incomming";
    public static final String GAME_START = PKG + "game_start";
    public static final String GAME_NEW_INVITE = PKG + "game_new_invite";
    public static final String GAME_RESULT = PKG + "game_result";
    public static final String ADD_FRIEND_SUCCESS = PKG + "add_friend_success";
    public static final String KICK_OFF = PKG + "kick_off";
    public static final String CHANGE_NICKNAME = PKG + "change_nickname";
    public static final String STOP_VIDEO_AUDIO = PKG + "stop_video_audio";
    public static final String CHAT_LIST_BOTTOM = PKG + "chat_list_bottom";
    public static final String CHAT_MSG_RESEND = PKG + "chat_msg_resend";
    public static final String PROCESS_IMG_VOICE_RESEND = PKG + "process_img_voice_resend";
    public static final String FILE_UPLOAD = PKG + "file_upload";
    public static final String FILE_DOWNLOAD = PKG + "file_download";
    /**
     * The suffix reads "upate_radar_location", not the constant's name; since the whole string is
     * compared, a hand-typed "update_radar_location" would not match, so refer to the constant.
     */
    public static final String UPDATE_RADAR_LOCATION = PKG + "upate_radar_location";
    public static final String SHOW_EMPTY_TIP_IN_CHAT = PKG + "show_empty_tip_in_chat";
    public static final String NETWORK_CHANGE = PKG + "network_change";
    public static final String FINISH_ACTIVITY = PKG + "finish_activity";
    public static final String FINISH_REGISTER_ACTIVITY = PKG + "finish_register_activity";
    public static final String FINISH_CHAT_ACTIVITY = PKG + "finish_chat_activity";
    public static final String LOCATION_CHANGE = PKG + "location_change";
    public static final String NEW_CONTACT_REQUEST_CHANGE = PKG + "new_contact_request_change";
    /**
     * The value ends in "new_contact_number_change", not "changed", and differs from
     * NEW_CONTACT_REQUEST_CHANGE on the line above only in its middle word.
     */
    public static final String NEW_CONTACT_NUMBER_CHANGED = PKG + "new_contact_number_change";
    public static final String CONTACT_REFRESH_ONE = PKG + "contact_refresh_one";
    public static final String CONTACT_REFRESH_ALL = PKG + "contact_refresh_all";
    public static final String CONTACT_REFRESH_CHATTING = PKG + "contact_refresh_chatting";
    public static final String LOCAL_CONTACT_REFRESH = PKG + "local_contact_refresh";
    public static final String GROUP_CONTACT_REFRESH = PKG + "group_contact_refresh";
    public static final String CONTACT_DELETE_ONE = PKG + "contact_delete_one";
    public static final String MAIN_TITLE_LOADING = PKG + "main_title_loading";
    /**
     * The suffix is "has_offline_msg", so the full value is
     * "me.torrenor.mobilecg_has_offline_msg".
     */
    public static final String OFFLINE_MESSAGE = PKG + "has_offline_msg";
    public static final String GROUP_REFRESH = PKG + "group_refresh";
    /**
     * This value mixes the underscore prefix with dotted words, giving
     * "me.torrenor.mobilecg_group.call.create.status".
     */
    public static final String GROUP_CALL_CREATE_STATUS = PKG + "group.call.create.status";
    public static final String GROUP_INFO_UPDATE = PKG + "group_info_update";
    public static final String COUNTRY_REFRESH = PKG + "country_refresh";
    public static final String COUNTRY_FIND_BY_IP = PKG + "country_find_by_ip";
    public static final String CONVERSATION_NONE = PKG + "conversation_none";
    public static final String SEND_FRIEND_REQUEST = PKG + "send_friend_request";
    public static final String NET_STATUS = PKG + "net_status";
    public static final String COMMAND_MESSAGE = PKG + "command_message";
    public static final String COMMAND_MESSAGE_BUBBLE_GAME = PKG + "command_message_bubble_game";
    /**
     * Unlike the two COMMAND_MESSAGE actions above, the suffix has no "command_" part: the value
     * is "me.torrenor.mobilecg_camera_change".
     */
    public static final String COMMAND_CAMERA_CHANGE = PKG + "camera_change";
    public static final String NETWORK_IS_LOCAL = PKG + "network_is_local";
    public static final String TORRENOR_SECRETARY_INFO = PKG + "torrenor_secretary_information";
    public static final String SEND_CONTACT_REQUEST = PKG + "send_contact_request";
    public static final String VOICE_PLAY = PKG + "voice_play";
    public static final String DATA_REFRESH_TALKLIST = PKG + "data_refresh_talklist";
    public static final String CLICK_VERIFY_CODE_LINK = PKG + "click_verify_code_link";
    public static final String VIDEO_UPLOAD_RESULT = PKG + "video_upload_result";
    public static final String UPDATE_MESSAGE_IN_CHAT = PKG + "update_message_in_chat";
    public static final String RECEIVE_VERIFY_CODE_MESSAGE = PKG + "receive_verify_code";
    /**
     * Written in full rather than built from PKG, this value starts with "me.torrenor.mobileedu."
     * and uses dots, so it lies outside the PKG namespace and a change to PKG does not touch it.
     */
    public static final String NOTIFICATION_CLICK = "me.torrenor.mobileedu.notify.click";
    /**
     * EMOJI_UPDATE is a bare word with no prefix at all, as are AT_CONTACT and several later
     * actions.
     */
    public static final String EMOJI_UPDATE = "emoji_update";
    /**
     * These three literals currently equal PKG + "media_button_click", PKG +
     * "share_more_item_click" and PKG + "back_to_share", but they are typed out, so a change to
     * PKG would leave them with the old prefix and split them from the rest of the PKG group.
     */
    public static final String ACTION_MEDIA_BUTTON_CLICK = "me.torrenor.mobilecg_media_button_click";
    public static final String SHARE_MORE_ITEM_CLICK = "me.torrenor.mobilecg_share_more_item_click";
    public static final String BACK_TO_SHARE_PAGE = "me.torrenor.mobilecg_back_to_share";

    public static final String AT_CONTACT = "at_contact";

    public static final String VOIP_CONFIG_CHANGED = "voip.config.changed";

    public static final String SETTING_UPDATE_LANGUAGE = "setting.update.language";

    /**
     * LIVE_CLOSE ("live.close"), LIVE_CLOSED ("live.ui.closed"), LIVE_CLOSE_UI ("live.close.ui")
     * and LIVE_CLOSE_DIALOG ("live.close_dialog") are four separate strings despite their similar
     * names; each reaches only receivers registered for that exact value.
     */
    public static final String LIVE_CLOSE = "live.close";

    public static final String LIVE_INCOME_SYSTEM_CALL = "live.income.system.call";
    /**
     * This value uses underscores while LIVE_INCOME_SYSTEM_CALL above uses dots; the live group
     * mixes both styles, so each value has to be read rather than inferred from its name.
     */
    public static final String LIVE_OTHER_SIDE_SYSTEM_CALL = "live_other_side_system_call";

    public static final String LIVE_LIVING = "live.living";

    public static final String LIVE_OTHER_SIDE_CALLINFO = "live_other_side_callinfo";

    public static final String LIVE_STATUS = "live.status";

    public static final String LIVE_CLOSED = "live.ui.closed";

    public static final String LIVE_CALL_SERVICE_STARTUP = "live.call.service.startup";

    public static final String LIVE_BRING_TO_FRONT = "live.activity.bringtofront";

    public static final String LIVE_CALL_START = "live.call.start";

    public static final String LIVE_CALL_CANCEL = "live.cancel.call";

    public static final String LIVE_CALL_BUSY = "live.call.busy";

    public static final String LIVE_CAMERA_START = "live.camera.start";

    public static final String TRIGGER_GROUP_CALL = "trigger_group_call";

    public static final String GROUP_VIDEO_CALL_INFO = "group_video_call_info";

    public static final String LIVE_READY = "live_is_ready";

    /**
     * LIVE_ACCPET is "live_accpet" and LIVE_NOTIFICATION_ACCPET is "live_notification_accpet", but
     * LIVE_ACCPET_TOGETHER below is "live_accept_together"; the three values do not share one
     * spelling, so none can be derived from another.
     */
    public static final String LIVE_ACCPET = "live_accpet";

    public static final String LIVE_ACCPET_TOGETHER = "live_accept_together";

    public static final String LIVE_REJECT = "live_reject";

    public static final String LIVE_REJECT_BY_OTHER = "live_reject_by_other";

    /**
     * The hang-up actions differ in form: "live_hungup" here, "live.user.hangup" for
     * LIVE_USER_HUNGUP, "live_group_hungup" for LIVE_GROUP_HUNGUP and "game.hangup" for
     * GAME_HANGUP.
     */
    public static final String LIVE_HUNGUP = "live_hungup";

    public static final String LIVE_NOTIFICATION_ACCPET = "live_notification_accpet";

    public static final String LIVE_NEW_LIVE = "live.new.live";

    public static final String LIVE_TIP = "live.tip";

    public static final String LIVE_CONNECTED = "live_connected";

    public static final String LIVE_CALL = "live_call";

    public static final String LIVE_CALL_STATUS = "live.call.status";

    public static final String LIVE_PAUSE = "live.pause";

    public static final String LIVE_RESUME = "live.resume";

    public static final String LIVE_CLOSE_UI = "live.close.ui";

    public static final String LIVE_MAIN_START = "live.main.start";

    public static final String LIVE_SWITCH_RENDERER = "live.switch.renderer";

    /**
     * Despite the LIVE_ name, the value is just "switch_camera", with no live prefix.
     */
    public static final String LIVE_SWITCH_CAMERA = "switch_camera";

    public static final String LIVE_RESTORE = "live.restore";

    public static final String LIVE_SPEAKER_CHANGED = "live.speaker.changed";

    public static final String LIVE_CAMERA_STATUS = "live.camera.status";

    public static final String LIVE_PROXIMITY_CHANGED = "live.proximity.changed";

    public static final String SYSTEM_LIVING = "system_living";

    public static final String LIVE_OPEN_CLOSE_CAMERA = "live.openclose.camera";

    public static final String LIVE_SWITCH2VOICE = "live.switch2voice";

    public static final String LIVE_PEER_SWITCH2VOICE = "live.peer.switch2voice";

    public static final String LIVE_RENDERER_SWITCH_OVER = "live.renderer.switch.over";

    public static final String LIVE_PEER_COSTUME_CHANGE = "live.peer.costum.change";

    public static final String LIVE_COSTUME_ANIMATOR = "live.costume.animator";

    public static final String LIVE_COSTUME_CLICK = "live.costume.click";

    public static final String COSTUME_UNZIP_OVER = "costume.unzip.over";

    public static final String LIVE_SPEED_CHANGE = "live_speed_change";
    /**
     * BEGIN_CONNECT is "live.begin.connecte" and FORCE_CLOSE_CAMERA is "camera.forceclose";
     * neither value can be built from its constant name.
     */
    public static final String BEGIN_CONNECT = "live.begin.connecte";
    public static final String FORCE_CLOSE_CAMERA = "camera.forceclose";

    /**
     * The name covers both pause and resume, but there is only one value,
     * "live_other_side_video_pause", for both.
     */
    public static final String LIVE_OTHER_SIDE_VIDEO_PAUSE_RESUME = "live_other_side_video_pause";
    public static final String LIVE_VIDEO_UPDATE = "live_video_update";
    public static final String LIVE_OTHER_SIDE_CAMERA_CHANGE = "live_other_side_camera_change";
    public static final String LIVE_OTHER_SIDE_MIC_CHANGE = "live_other_side_mic_change";
    public static final String LIVE_OTHER_SIDE_SPEAKER_CHANGE = "live_other_side_speaker_change";
    public static final String LIVE_CONNECTED_GAME = "live_connected_game";
    public static final String LIVE_USER_HUNGUP = "live.user.hangup";
    public static final String LIVE_CALL_BUBBLE_CLICK = "live.call.bubble.click";
    public static final String LIVE_CLOSE_DIALOG = "live.close_dialog";
    public static final String ENTER_CHAT = "enter.chat";
    public static final String LIVE_GROUP_LIVING = "live.group.living";
    public static final String LIVE_GROUP_CALL_BUSY = "live.group.call.busy";
    public static final String LIVE_GROUP_HUNGUP = "live_group_hungup";
    public static final String GROUP_VIDEO_JOIN_SUCCESS = "group_video_join_success";
    public static final String GAME_HANGUP = "game.hangup";

    /**
     * The volume key actions sit under the "live." prefix although their names lack it:
     * "live.volume.keydown" and "live.volume.keyup".
     */
    public static final String VOLUME_KEYDOWN = "live.volume.keydown";
    public static final String VOLUME_KEYUP = "live.volume.keyup";
    public static final String GAME_LEAVE = "game.leave";
    /**
     * GROUP_VIDEO_PANEL is the only later action that uses PKG. Its full value is
     * "me.torrenor.mobilecg_group_video_panel".
     */
    public static final String GROUP_VIDEO_PANEL = PKG + "group_video_panel";
    /**
     * CLOSE_GAME ("close.game") and GAME_CLOSED ("game.closed") are two different strings, as are
     * GAME_HANGUP and GAME_USER_HANGUP.
     */
    public static final String CLOSE_GAME = "close.game";
    public static final String GAME_BUSY = "game.busy";
    public static final String GAME_CLOSED = "game.closed";
    public static final String GAME_ENTER = "game.enter";
    public static final String GAME_INVITE = "game.invite";
    public static final String GAME_USER_HANGUP = "game.user.hangup";
    public static final String GAME_USER_ACCEPT = "game.user.accept";
    public static final String REFRESH_NEW_FRIENDS = "refresh.new.friends";
}
