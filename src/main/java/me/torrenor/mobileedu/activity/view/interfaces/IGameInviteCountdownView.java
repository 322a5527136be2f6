package me.torrenor.mobileedu.activity.view.interfaces;

/**
 * Adds a tagged content call to the plain ITipView show and hide.
 */
public interface IGameInviteCountdownView extends ITipView {
	/**
	 * 显示提示信息
	 * @param string
	 * @param tag
	 */
	void showContent(String string, int tag);
	
}
