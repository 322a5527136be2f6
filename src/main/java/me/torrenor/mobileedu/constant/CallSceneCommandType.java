package me.torrenor.mobileedu.constant;

/**
 * 呼叫场景命令类型
 * 
 */
public interface CallSceneCommandType {

	/**
	 * 申请场景呼叫
	 */
	int SCENE_APPLY = 1;

	/**
	 * 结束场景呼叫
	 */
	int SCENE_END = 2;
}
