package me.torrenor.mobileedu.bean;

/**
 * One face-beauty setting (brightness, smoothing, thinning) that a seek bar changes: set the
 * level, then adjust() stores it and applies it to the camera.
 */
public abstract class BeautyAdjustOption {

    protected int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public abstract void adjust();
}
