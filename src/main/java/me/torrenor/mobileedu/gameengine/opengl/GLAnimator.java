package me.torrenor.mobileedu.gameengine.opengl;

import android.os.SystemClock;

/**
 * A value animation driven by the renderer's frames (GLBaseRenderer.addAnimator): each frame
 * calls updateAnimator, which moves linearly through the values over the duration, as many times
 * as asked; once done, the renderer calls onEnd and drops it.
 */
public class GLAnimator {

    public interface AnimatorUpdateListener {
        /**
         * @param repeat which run (from 0) the value belongs to
         * @param value  the current value
         */
        void onDuration(int repeat, float value);

        void onEnd();
    }

    private final long duration;
    private final int repeatCount;
    private final float[] values;
    private AnimatorUpdateListener updateListener;
    private long startTime = -1;
    private float value;
    private boolean over;
    private boolean endNotified;

    private GLAnimator(long duration, int repeatCount, float[] values) {
        this.duration = duration;
        this.repeatCount = Math.max(1, repeatCount);
        this.values = values;
        this.value = values.length > 0 ? values[0] : 0;
    }

    /**
     * @param duration    length of one run in milliseconds
     * @param repeatCount how many runs (at least 1)
     * @param values      the values passed through, in order
     */
    public static GLAnimator ofFloats(long duration, int repeatCount, float... values) {
        return new GLAnimator(duration, repeatCount, values);
    }

    public void setUpdateListener(AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * The first call starts the clock.
     */
    public void updateAnimator() {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        long elapsed = now - startTime;
        int repeat;
        float fraction;
        if (duration <= 0 || elapsed >= duration * repeatCount) {
            repeat = repeatCount - 1;
            fraction = 1f;
            over = true;
        } else {
            repeat = (int) (elapsed / duration);
            fraction = (float) (elapsed % duration) / duration;
        }
        value = valueAt(fraction);
        if (updateListener != null) {
            updateListener.onDuration(repeat, value);
        }
    }

    private float valueAt(float fraction) {
        if (values.length == 0) {
            return 0;
        }
        if (values.length == 1) {
            return values[0] * fraction;
        }
        float position = fraction * (values.length - 1);
        int index = Math.min((int) position, values.length - 2);
        float local = position - index;
        return values[index] + (values[index + 1] - values[index]) * local;
    }

    public float getValue() {
        return value;
    }

    public boolean isOver() {
        return over;
    }

    /**
     * Ends the animation; the listener hears it once, however often this is called.
     */
    public void onEnd() {
        over = true;
        if (!endNotified) {
            endNotified = true;
            if (updateListener != null) {
                updateListener.onEnd();
            }
        }
    }
}
