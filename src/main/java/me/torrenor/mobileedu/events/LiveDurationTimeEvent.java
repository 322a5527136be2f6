/*
 * Standalone event carrying a long duration, an int sound volume and a mine flag, all set together
 * in the constructor and each changeable through its own setter.
 */
package me.torrenor.mobileedu.events;

// 通话实时状态
public class LiveDurationTimeEvent {

    private long duration;

    private int soundVolume;

    /**
     * 监听事件是否是我触发
     */
    private boolean mine;

    /**
     * Values are stored as given, with no range check.
     */
    public LiveDurationTimeEvent(long duration, int soundVolume, boolean mine) {
        this.duration = duration;
        this.soundVolume = soundVolume;
        this.mine = mine;
    }

    public long getDuration() {
        return duration;
    }

    public int getSoundVolume() {
        return soundVolume;
    }

    public boolean isMine() {
        return mine;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSoundVolume(int soundVolume) {
        this.soundVolume = soundVolume;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
