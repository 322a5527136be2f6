/*
 * Names four outcomes of a call: outgoing failed, outgoing succeeded, incoming answered, or none
 * started yet.
 */
package me.torrenor.mobileedu.constant;

/**
 * 呼叫结果
 * 
 */
public enum CallResult {

	/**
	 * 呼叫失败
	 */
	OUTCOMING_CALL_FAIL,

	/**
	 * 发起呼叫成功
	 */
	OUTCOMING_CALL_SUCCESS,

	/**
	 * 响应呼入
	 */
	INCOMING_CALL_RESPONSE,

	/**
	 * 尚未发起过呼叫
	 */
	OUTCOMING_CALL_NOT_START;

	private CallResult() {

	}
}
