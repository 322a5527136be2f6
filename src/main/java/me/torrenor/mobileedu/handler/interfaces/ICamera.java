package me.torrenor.mobileedu.handler.interfaces;

import java.util.Map;

/**
 * Camera and call capture control; listeners added here should be removed with the matching remove
 * method.
 */
public interface ICamera {

	/**
	 * @brief 辅助摄像头线程开始采集音视频
	 */
	public void startCamera(Map<String, String> params, boolean isFrontCamera, boolean isAgcAec);

	/**
	 * @brief 开始通话
	 */
	public void startCall();

	/**
	 * @brief 结束通话
	 */
	public void stopCall();

	/**
	 * @brief 辅助摄像头线程开始暂停摄像头采集音视频数据
	 */
	public void pause();

	/**
	 * @brief 辅助摄像头线程开始复接摄像头采集音视频数据
	 */
	public void resume();

	/**
	 * @brief 辅助摄像头线程结束摄像头采集音视频数据
	 */
	public void stopCamera(VoipComplete voipComplete);

	/**
	 * @brief 切换预览效果
	 */
	public void switchPreview();

	/**
	 * @brief 设置美颜效果的平滑度
	 */
	void setFaceBeautySmooth(int value);

	/**
	 * @brief 设置美颜效果的颜色和亮度的饱和度
	 */
	public void setFaceBeautyColorAndLight(int value, int light);

	/**
	 * @brief 设置美颜效果的模板模式
	 */
	public void setFaceBeautyTemplate(int value, int intensity);

	/**
	 * @brief 获取美颜模板模式的强度
	 */
	public int getBeautyTemplateStrength(int value);

	/**
	 * @brief 设置界面切换,切换本地和服务端视频
	 */
	void setScreen(int localLarge);

	/**
	 * @brief 设置手动开启和关闭美颜
	 */
	public void switchFaceBeauty(boolean EnableFaceBeauty);

	/**
	 * @return 获取判断是否处于美颜模式
	 */
	public boolean isBeautyOn();

	/**
	 * @return 获取所有美颜模板的强度的Map
	 */
	public Map<String, Integer> getBeautyTemplateMap();

	public void setUpVoip();

	/**
	 * @return 界面是否显示
	 */
	public boolean isActive();

	/**
	 * @return 摄像头是否在运行状态
	 */
	public boolean isRunning();

	/**
	 * 延后关闭摄像头
	 */
	public void delayStopCamera();

	/**
	 * 取消延后的关闭摄像头
	 */
	public void cancelStopCamera();

	/**
	 * 添加摄像头监听
	 */
	public void addListener(ICameraVoipDataCallback listener);

	/**
	 * Counterpart of addListener; pass the same instance that was added.
	 */
	public void removeListener(ICameraVoipDataCallback listener);

	public void handleVideoPause();

	/**
	 * Registers an IAudioWindCallback for wind and decibel updates; undo with removeAudioListener.
	 */
	public void addAudioListenser(IAudioWindCallback listener);

	public void removeAudioListener(IAudioWindCallback listener);

}
