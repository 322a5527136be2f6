package me.torrenor.mobileedu.constant;

/**
 * recorder status
 */
public enum RecorderStatus {
	/**
	 * 空闲的
	 */
	idle,
	/**
	 * 准备中
	 */
	starting,
	/**
	 * 录音中
	 */
	recording,
	/**
	 * 结束
	 */
	stoping,
	/**
	 * 录音中 取消发送
	 */

	canceling
}
