/*
 * String type tags for messages, covering text, media, calls, game events, system notices and
 * group events. Values are lower-case snake_case strings whose text matters rather than the
 * constant names; PIC_URL is the only one whose value drops the underscore.
 */
package me.torrenor.mobileedu.constant;

public class MessageType {
	/**
	 * 文本
	 */
	public static final String TEXT        = "text";
	/**
	 * 未知类型
	 */
	public static final String UNKNOWN     = "unknown";
	/**
	 * 图片
	 */
	public static final String PIC_URL     = "picurl";
	/**
	 * 视频消息
	 */
	public static final String VIDEO_TYPE  = "video_type";
	/**
	 * 音频消息
	 */
	public static final String VOICE_TYPE  = "voice_type";

	public static final String AUDIO_SM    = "audio_sm";

	public static final String VIDEO_SM    = "video_sm";

	public static final String VIDEO_CALL  = "video_call";

	/**
	 * Each call tag has a companion with the same text plus an _out suffix.
	 */
	public static final String VIDEO_CALL_OUT  = "video_call_out";

	public static final String AUDIO_CALL  = "audio_call";

	public static final String AUDIO_CALL_OUT  = "audio_call_out";

	/**
	 * Game tags all share the game_ prefix: start, video call, audio call, end and command.
	 */
	public static final String GAME_START              = "game_start";

	public static final String GAME_VIDEO_CALL             = "game_video_call";
	public static final String GAME_AUDIO_CALL             = "game_audio_call";

	public static final String GAME_END              = "game_end";

	public static final String GAME_COMMAND              = "game_command";

	public static final String SYSTEM_NOTIFY              = "system_notify";

	/**
	 * 群聊新建
	 */
	public static final String GROUP_ADD  = "group_add";
	
	/**
	 * 群聊被移除
	 */
	public static final String GROUP_DEL  = "group_del";
	
	/**
	 * 有新成员加入
	 */
	public static final String GROUP_MEM_ADD  = "group_mem_add";

	/**
	 * 有成员退出
	 */
	public static final String GROUP_MEM_EXIT  = "group_mem_exit";
	
	/**
	 * 群聊消息
	 */
	public static final String GROUP_MSG  = "group_msg";

	/**
	 * The only tag that marks at messages by name; MessageExtraTypeValue.AT_MSG marks them by
	 * number instead.
	 */
	public static final String GROUP_MSG_TEXT_AT = "group_msg_text_at";

	public static final String GROUP_VIDEO_PRAISE = "group_video_praise";

	/**
	 * The only tag here with the sec_ prefix.
	 */
	public static final String SEC_NEW_COMMENT  = "sec_new_comment";
}
