package me.torrenor.mobileedu.listener;

/**
 * Start and end of the sound of a video message.
 */
public interface VideoPlayCallback {
    void onPlayStart();

    void onPlayStop();
}
