package me.torrenor.mobileedu.listener;

/**
 * Progress (0 to 1) of the audio played for the message pid.
 */
public interface PlayProgressCallback {
    void onProgress(double progress, int pid);
}
