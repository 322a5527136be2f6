package me.torrenor.mobileedu.listener;

/**
 * Called when something is done.
 */
public interface NormalCallback {
    void onCallback();
}
