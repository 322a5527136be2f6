package me.torrenor.mobileedu.listener;

/**
 * Told when the recorder ends a recording by itself (for instance when it is too long).
 */
public interface AudioRecordListener {
    void onRecordEnd();
}
