package me.torrenor.mobileedu.listener;

/**
 * An audio message was recorded.
 */
public interface OnAudioRecordedListener {
    void onAudioRecorded(int duration, String audioPath);
}
