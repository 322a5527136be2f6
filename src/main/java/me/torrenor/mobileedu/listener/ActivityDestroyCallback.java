package me.torrenor.mobileedu.listener;

/**
 * Called once the activity that was finished has been destroyed.
 */
public interface ActivityDestroyCallback {
    void onDestroy();
}
