package me.torrenor.mobileedu.constant;

/**
 * Call screen modes: no network, then waiting and talking for video and voice.
 */
public enum LiveMode {
	/**
	 * 无网络
	 */
	NO_NETWORK,
	/**
	 * 视频等待
	 */
	VIDEO_WAIT,
	/**
	 * 语音等待
	 */
	VOICE_WAIT,
	/**
	 * 视频通话
	 */
	VIDEO_TALK,

	/**
	 * 语音通话
	 */
	VOICE_TALK

}
