package me.torrenor.mobileedu.listener;

/**
 * Told when a button animation has ended.
 */
public interface AnimCallback {
    void onAnimEnd();
}
