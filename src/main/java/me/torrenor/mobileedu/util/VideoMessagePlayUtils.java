/*
 * Tracks playing and stopping of the audio track in short-video message views, shared through one
 * singleton. playingMap records whether audio is on for each message and file. playAudioInVideo
 * flips that flag and starts or stops the view's audio, while audioPlayingmsgUUID, isAudioPlaying
 * and audioPlayingVideo remember the current player. stopAudioInVideo first checks the VoipAndroid
 * video callback so that a hidden player can be stopped instead. The query methods read this
 * shared state.
 */
package me.torrenor.mobileedu.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobileedu.activity.view.ShortVideoView;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IVideoMessagePlayUtils;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.listener.VideoPlayCallback;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class VideoMessagePlayUtils implements IVideoMessagePlayUtils {

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Bean(value = NetHandler.class, invocationHandler = NetHandlerRetryInvocationHandler.class)
    INetHandler netHandler;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(FileUtils.class)
    IFile fileUtils;

    /**
     * Keys are msgUUID followed by the file name, so "m1" and "a.mp4" give "m1a.mp4", and a
     * missing key means not playing.
     */
    private Map<String, Boolean> playingMap = new HashMap<>();
    private boolean isAudioPlaying = false;
    private String audioPlayingmsgUUID = null;
    private ShortVideoView audioPlayingVideo = null;

    @Override
    public void playAudioInVideo(ShortVideoView shortVideoView, String msgUUID, VideoPlayCallback videoPlayCallback) {
        Utils.debugFormat("##### playAudioInVideo 1 msgUUid: %s", msgUUID);
        if (shortVideoView == null) {
            return;
        }

        String file = shortVideoView.getFileName();
        Utils.debugFormat("##### playAudioInVideo 2 file: %s", file);
        if (Utils.isNull(file)) {
            return;
        }

        // This is a toggle. A missing or false entry starts playback and stores true, while true
        // stops playback and stores false, so two taps on one message start and then stop it.
        boolean isPlaying = playingMap.containsKey(msgUUID + file) ? playingMap.get(msgUUID + file) : false;
        Utils.debugFormat("##### playAudioInVideo 3 isPlaying: %s", isPlaying);
        playingMap.put(msgUUID + file, !isPlaying);
        if (isPlaying) {
            Utils.debugFormat("##### playAudioInVideo 4 ");
            // On stop, the UUID is cleared but audioPlayingVideo keeps its value until it is reset
            // elsewhere.
            audioPlayingmsgUUID = null;
            shortVideoView.stopPlayingAudioInVideo(file);
            isAudioPlaying = false;
            if (videoPlayCallback != null) {
                videoPlayCallback.onPlayStop();
            }
        } else {
            Utils.debugFormat("##### playAudioInVideo 5 ");
            audioPlayingmsgUUID = msgUUID;
            shortVideoView.startPlayingAudioInVideo(file);
            isAudioPlaying = true;
            // The view is remembered so that stopPlayCurrentVideoAudio can stop it later.
            audioPlayingVideo = shortVideoView;
            if (videoPlayCallback != null) {
                videoPlayCallback.onPlayStart();
            }
        }
    }

    @Override
    public void stopAudioInVideo(ShortVideoView shortVideoView, String msgUUID, boolean videoVisible) {
        Utils.debugFormat("##### stopAudioInVideo ShortVideoView: %s msgUUID: %s remainVideo: %s", shortVideoView, msgUUID, videoVisible);
        // This stays true unless a hidden player's callback is found and stopped in place of the
        // given view.
        boolean isStopPlaying = true;
        VoipAndroid.VideoMsgPlayerCallback voipCallback = voipAndroidManager.getVideoMsgPlayerCallback();
        if (shortVideoView != null) {
            Utils.debugFormat("##### stopAudioInVideo 0 shortvideoview callback: %s voip callback: %s, eqaul: %s", shortVideoView.getVideoMsgPlayerCallback(), voipCallback, shortVideoView.getVideoMsgPlayerCallback() == voipCallback);
        }
        // Only a callback of ShortVideoView's own type exposes the msgUUID and file name needed to
        // reset its entry.
        if (voipCallback != null && voipCallback instanceof ShortVideoView.VideoMsgCallback) {
            Utils.debug("##### stopAudioInVideo 1");
            ShortVideoView.VideoMsgCallback cb = (ShortVideoView.VideoMsgCallback) voipCallback;
            if (cb.isHide()) {
                Utils.debugFormat("##### stopAudioInVideo 2 msgUUid: %s ", cb.getMsgUUID());
                // When that player is hidden, it is stopped through voipAndroidManager and its
                // entry set to false, and the given view is left untouched.
                isStopPlaying = false;
                playingMap.put(cb.getMsgUUID() + cb.getVideoFilename(), false);
                voipAndroidManager.stopPlayingVideoMessage(cb.getVideoFilename(), false, true, cb);
            }
        }

        // Otherwise, the given view's entry is set to false and the view is stopped, with
        // videoVisible passed straight through.
        if (isStopPlaying) {
            Utils.debug("##### stopAudioInVideo 3");
            if (shortVideoView != null) {
                String filePath = shortVideoView.getFileName();
                Utils.debug("##### stopAudioInVideo 4 filePath: " + filePath);
                if (!Utils.isNull(filePath)) {
                    Utils.debug("##### stopAudioInVideo 5");
                    playingMap.put(msgUUID + filePath, false);
                    shortVideoView.stopPlayingVideoMessage(filePath, videoVisible, true);
                }
            }
        }
    }

    @Override
    public void changePlayingStatus(String filePath, String msgUUID) {
        // Only existing entries are reset, and unknown keys are not added.
        if (playingMap.containsKey(msgUUID + filePath)) {
            playingMap.put(msgUUID + filePath, false);
        }
    }

    @Override
    public boolean isAudioPlaying() {
        return isAudioPlaying;
    }

    @Override
    public boolean isAudioPlaying(String msgUUID) {
        // msgUUID must not be null here, unlike in isSame, which checks for null.
        return isAudioPlaying && msgUUID.equals(audioPlayingmsgUUID);
    }

    @Override
    public boolean isSame(String msgUUID) {
        if (msgUUID == null || audioPlayingmsgUUID == null) {
            return false;
        }
        return msgUUID.equals(audioPlayingmsgUUID);
    }

    @Override
    public String getCurrentAudioMsgUUID() {
        return audioPlayingmsgUUID;
    }

    @Override
    public void stopPlayCurrentVideoAudio() {
        if (audioPlayingVideo != null) {
            // Passes true for videoVisible, then forgets the view whichever branch of
            // stopAudioInVideo did the stopping.
            stopAudioInVideo(audioPlayingVideo, audioPlayingmsgUUID, true);
            audioPlayingVideo = null;
        }
    }

    @Override
    public void clearAudioPlayingVideo() {
        audioPlayingVideo = null;
    }

    @Override
    public void stopPlayingDeletedVideo(String messageUUID) {
        if (messageUUID == null || audioPlayingmsgUUID == null) {
            return;
        }

        // Stops only when the deleted message is the current one and the playing flag is still
        // set.
        if (isAudioPlaying() && TextUtils.equals(messageUUID, audioPlayingmsgUUID)) {
            stopPlayCurrentVideoAudio();
        }
    }

    @Override
    public void audioPlayEnd() {
        // Only the flag changes. audioPlayingmsgUUID and playingMap keep their values, so isSame
        // can still match afterward.
        isAudioPlaying = false;
    }

    @Override
    public String getAudioPlayingMsgUUID() {
        return audioPlayingmsgUUID;
    }
}
