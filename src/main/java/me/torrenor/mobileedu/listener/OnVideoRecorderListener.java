package me.torrenor.mobileedu.listener;

/**
 * A video message was recorded, and its preview thumb is ready.
 */
public interface OnVideoRecorderListener {
    void onVideoRecorded(String videoFile, String thumbFile, int duration, boolean isBurned, int videoType, boolean frontCamera);

    void onVideoPreviewThumbObtained(String thumbPath);
}
