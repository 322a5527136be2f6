/*
 * Declares low-level audio recording and playback on file paths. Its callback types are nested in
 * the concrete AudioUtils class, so this interface depends on that class. A separate setter
 * registers a progress callback.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.listener.PlayProgressCallback;
import me.torrenor.mobileedu.util.AudioUtils;

public interface IAudioUtils {
    void startRecord(String filePath, AudioUtils.StartRecordCallback callback);

    void finishRecord();

    void play(String filePath, int iconAccountType, AudioUtils.PlayStatusCallBack callback);

    void stopPlay(AudioUtils.StopPlaySuccessCallback callback);

    long getAudioFileDuration(String audioPath);

    void setPlayProgressCallback(PlayProgressCallback playProgressCallback);

    /**
     * Compares by an int hash code rather than a message object, so callers must pass the same
     * hash the implementation stored.
     */
    boolean isSameAudio(int playingMessageHashCode);

}
