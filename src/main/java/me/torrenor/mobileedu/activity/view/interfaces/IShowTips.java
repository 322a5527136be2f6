/*
 * Tip display contract covering short alerts, hiding by string, popup dismissal, the current state
 * tip text, and refreshing or clearing fixed tips.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.widget.PopupWindow;

public interface IShowTips {

	/**
	 *
	 * 对话框分为固定和短时间的两种，
	 * 下面的方法就是控制关闭和出现对话框
	 * @param permanentTip
	 */
	void showShortAlertTip(String permanentTip);

	void hideTextTips(String ok);

	void dismissPopWindow(PopupWindow popupWindow);

	String getStateTip();

	/**
	 * 刷新固定
	 */
	void refreshFixedTips();

	void clearFixTip();
	
}
