/*
 * Callback contract that receives an item's previous active flag, its pending value and the item
 * that changed.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

/**
 * 在OpenGL主循环中监听preview的状态变化，需要由Preview自己在render方法中择机调用，不是由主循环主动调用
 */
public interface ActiveChangeCallBack {

    void activeChange(boolean oldActive, boolean pendingValue
            , IDisplayItem who);
}
