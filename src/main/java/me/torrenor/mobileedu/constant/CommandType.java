/*
 * Assigns an int code to each kind of signalling command: 1 through 20 run without gaps, then 100
 * for phone state and 200 for switching to voice. Every value is distinct, so each code maps back
 * to exactly one name; a new type needs a number that is not yet taken.
 */
package me.torrenor.mobileedu.constant;

/**
 * 信令类型
 * 
 */
public class CommandType {

	/**
	 * -1 lies outside every assigned code, so it can stand for a type that matches none of them.
	 */
	public static final int UNKNOWN = -1;

	/**
	 * 接近传感器
	 */
	public static final int TYPE_PROXIMITY = 1;

	/**
	 * 扬声器
	 */
	public static final int TYPE_SPEAKER_TYPE = 2;

	/**
	 * 麦克风
	 */
	public static final int TYPE_MIC_STATUS = 3;

	/**
	 * 摄像头类型
	 */
	public static final int TYPE_CAMERA_TYPE = 4;

	/**
	 * 摄像头打开或关闭状态
	 */
	public static final int TYPE_CAMERA_STATUS = 5;

	/**
	 * 音频数据大小
	 */
	public static final int TYPE_BUBBLE_COUNT = 6;

	/**
	 * 视频暂停或恢复
	 */
	public static final int TYPE_VIDEO_PAUSE = 7;

	/**
	 * 请求吹新泡泡
	 */
	public static final int TYPE_BLOW_BUBBLE = 8;

	/**
	 * 系统通话状态
	 */
	public static final int TYPE_SYSTEM_CALL_STATUS = 9;

	/**
	 * 小游戏
	 */
	public static final int TYPE_BUBBLE_GAME = 10;

	/**
	 * 小秘书
	 */
	public static final int TYPE_SECRETARY_INFORMATION = 11;

	/**
	 * 网络环境
	 */
	public static final int TYPE_NETWORK_CHANGED = 12;

	/**
	 * 是否启用换装
	 */
	public static final int TYPE_COSTUME_STATUS = 13;

	/**
	 * 换装启用后点击打招呼
	 */
	public static final int TYPT_COSTUME_ANIMATOR = 14;

	/**
	 * 视频聊天状态
	 */
	public static final int TYPE_VIDEO_CHAT_STATUS = 15;

	/**
	 * 本地的面部上传给服务器
	 */
	public static final int TYPE_FACE_POSITION = 16;

	/**
	 * 群视频信息
	 */
	public static final int TYPE_GROUP_VIDEO_INFO = 17;

	/**
	 * 画布绘制
	 */
	public static final int PAINT_DRAW = 18;

	/**
	 * 通知对方画布恢复
	 */
	public static final int PAINT_REVOKE = 19;

	/**
	 * 本地的当前幻灯片位置
	 */
	public static final int TYPE_SLIDE_SCENE_URL = 20;

	/**
	 * 手机状态
	 */
	public static final int TYPE_PHONE_STATE = 100;

	/**
	 * 切换为语音
	 */
	public static final int TYPE_SWITCH2VOICE = 200;

}
