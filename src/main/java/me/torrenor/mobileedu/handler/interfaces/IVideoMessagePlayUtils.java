/*
 * Tracks which video message has its audio playing, keyed by a message UUID string, and starts or
 * stops that audio on a ShortVideoView.
 */
package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.mobileedu.activity.view.ShortVideoView;
import me.torrenor.mobileedu.listener.VideoPlayCallback;

public interface IVideoMessagePlayUtils {

    void changePlayingStatus(String currentVideoPlayingMsgId, String str);

    boolean isAudioPlaying(String uuid);

    void audioPlayEnd();

    void clearAudioPlayingVideo();

    /**
     * Parameterless overload beside the uuid-checking isAudioPlaying above.
     */
    boolean isAudioPlaying();

    void stopPlayCurrentVideoAudio();

    boolean isSame(String msgUUId);

    String getCurrentAudioMsgUUID();

    /**
     * Playback reports through a VideoPlayCallback; stopAudioInVideo's needRelease flag chooses
     * whether to release.
     */
    void playAudioInVideo(ShortVideoView view, String msgUUId, VideoPlayCallback callback);

    void stopAudioInVideo(ShortVideoView view, String msgUUId, boolean needRelease);

    void stopPlayingDeletedVideo(String UUId);

    String getAudioPlayingMsgUUID();

}
