/*
 * Standalone event, not a BaseEvent, carrying one relock flag set in the constructor and
 * changeable afterwards through setNeedRelock.
 */
package me.torrenor.mobileedu.events;

public class CallEndEvent {

    /**
     * 视频通话界面自动关闭是否需要重锁频道
     */
    private boolean needRelock;

    public boolean isNeedRelock() {
        return needRelock;
    }

    public void setNeedRelock(boolean needRelock) {
        this.needRelock = needRelock;
    }

    public CallEndEvent(boolean needRelock) {
        this.needRelock = needRelock;
    }
}
