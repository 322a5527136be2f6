package me.torrenor.mobileedu.activity.view.interfaces;

/**
 * 在OpenGL主循环中监听preview的状态变化，需要由Preview自己在render方法中择机调用，不是由主循环主动调用
 */
public interface StateChangeCallBack {
    // IDisplayItem itemself 里的状态变量，会在OpenGL的线程的渲染时改变。然后每个item在自己的渲染时调用这个方法。
    void stateChangeCallBack(int oldState, int newState,
                             IDisplayItem who);
}
