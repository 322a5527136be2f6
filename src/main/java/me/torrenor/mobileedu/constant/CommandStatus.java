/*
 * Defines int status codes grouped by the setting they report, such as camera open or closed;
 * nearly every group reuses 0 and 1, so a code has meaning only next to what it describes.
 */
package me.torrenor.mobileedu.constant;

public class CommandStatus {
	public static final int STATUS_SYSTEM_CALL_IN = 0;
	public static final int STATUS_SYSTEM_CALL = 1;
	/**
	 * STATUS_SYSTEM_CALL_END shares the value 1 with STATUS_SYSTEM_CALL, so comparing a value
	 * against either gives the same answer.
	 */
	public static final int STATUS_SYSTEM_CALL_END = 1;
	public static final int STATUS_VIDEO_CHAT_ENABLED = 0;
	public static final int STATUS_VIDEO_CHAT_DISABLED = 1;
	/**
	 * Enabled is 1 here, but for video chat above it is 0.
	 */
	public static final int STATUS_COSTUME_ENABLED = 1;
	public static final int STATUS_COSTUME_DISABLED = 0;
	public static final int STATUS_CLICK_ANIMATOR = 0;
	public static final int STATUS_SPEAKER_CHANGE_TO_RECEIVER = 0;
	public static final int STATUS_SPEAKER_CHANGE_TO_SPEAKER = 1;
	public static final int STATUS_CAMERA_CLOSE = 0;
	public static final int STATUS_CAMERA_OPEN = 1;
	public static final int STATUS_PROXIMITY_DETECTED = 0;
	public static final int STATUS_PROXIMITY_LEAVE = 1;
	public static final int STATUS_PAUSE = 0;
	public static final int STATUS_RESUME = 1;

	/**
	 * 当前没有人在对麦讲话
	 */
    private static final int STATUS_ZERO = 0;

	/**
     * 当前仅有自己在对麦讲话
     */
    private static final int STATUS_ONE = 1;

	/**
     * 当前有2人或2人以上在对麦讲话
     */
	public static final int STATUS_SILENCE = 2;


}
