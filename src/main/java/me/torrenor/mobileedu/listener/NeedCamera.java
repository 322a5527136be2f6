package me.torrenor.mobileedu.listener;

/**
 * A screen that keeps the camera open while shown.
 */
public interface NeedCamera {
    boolean needCamera();
}
