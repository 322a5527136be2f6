/*
 * Two no-argument callbacks, one for keyboard show and one for keyboard hide.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

/**
 * describe:键盘打开关闭的监听器（对启服务，键盘，
 *         与键盘关联的表情的正确显示和隐藏提供了保障）
 */

public interface KeyboardStateListener {
    void onKeyboardShow();

    void onKeyboardHide();
}
