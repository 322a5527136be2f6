package me.torrenor.mobileedu.listener;

/**
 * Start and end of the playback of an audio message.
 */
public interface OnAudioPlayCallback {
    void onPlayStart();

    void onPlayStop();
}
