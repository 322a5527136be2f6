/*
 * View contract for showing, hiding and exiting, plus notices for camera status, costume creation,
 * state and peer proximity.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IView {

	void show();

	void hide();

	void exit();

	/**
	 * 显示摄像头状态
	 * @param show
	 */
	void showCameraStatus(boolean show);

	/**
	 * 显示动画
	 */
	void onCostumeCreated();

	void onStateChanged();

	void onPeerProximityChanged();
}
