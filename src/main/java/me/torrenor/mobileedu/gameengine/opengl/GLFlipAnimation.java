package me.torrenor.mobileedu.gameengine.opengl;

import android.os.SystemClock;

/**
 * Turns a view half a turn (0 to 180 degrees) about one axis over a duration, as when the camera
 * is switched. The callback gets the angle with the time into the animation on every update, so a
 * caller can swap the picture once the view is edge-on (half the duration).
 */
public class GLFlipAnimation {

    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;

    public interface CallBack {
        void angleChanged(float angle, long timeInDuration, long duration);
    }

    private final int axis;
    private final long duration;
    private final CallBack callBack;
    private boolean isRecoveryAtEnd;
    private long startTime;
    private float angle;
    private boolean over;

    public GLFlipAnimation(int axis, long duration, CallBack callBack) {
        this.axis = axis;
        this.duration = duration;
        this.callBack = callBack;
    }

    /**
     * With true, the view is back at 0 degrees when the animation ends instead of staying at 180.
     */
    public void setIsRecoveryAtEnd(boolean isRecoveryAtEnd) {
        this.isRecoveryAtEnd = isRecoveryAtEnd;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        angle = 0;
        over = false;
    }

    /**
     * Works out the angle for now, tells the callback and returns the angle.
     */
    public float update() {
        long timeInDuration = SystemClock.uptimeMillis() - startTime;
        if (timeInDuration >= duration) {
            timeInDuration = duration;
            over = true;
        }
        angle = duration <= 0 ? 180f : 180f * timeInDuration / duration;
        if (over && isRecoveryAtEnd) {
            angle = 0;
        }
        if (callBack != null) {
            callBack.angleChanged(angle, timeInDuration, duration);
        }
        return angle;
    }

    public boolean isOver() {
        return over;
    }

    public float getAngle() {
        return angle;
    }

    public int getAxis() {
        return axis;
    }

    public long getDuration() {
        return duration;
    }
}
