package me.torrenor.mobileedu.constant;

/**
 * 呼叫状态
 * 
 */
public enum CallStatus {

	/**
	 * 待机状态
	 */
	IDLE,

	/**
	 * 已收到呼入振铃或已发送accept等待直播建立回复
	 */
	INCOMING_CALLING,

	/**
	 * 已发起呼出振铃或已收到accept等待直播建立回复
	 */
	OUTCOMING_CALLING,

	/**
	 * 已同意通话
	 */
	CALL_ACCEPTING,

	/**
	 * 直播中
	 */
	LIVE,
	
	/**
	 *游戏邀请中
	 */
	GAME;

	/**
	 * Empty private constructor. The constants carry no fields, so it adds no state.
	 */
	private CallStatus() {

	}

}
