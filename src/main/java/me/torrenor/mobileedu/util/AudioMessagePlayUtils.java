package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.listener.OnAudioPlayCallback;
import me.torrenor.mobileedu.model.DuduMessageExtra;
import me.torrenor.mobileedu.util.interfaces.IAudioMessagePlayUtils;

import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Plays voice messages one at a time through the media engine. Starting a message stops the one
 * playing; starting the playing one again stops it.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AudioMessagePlayUtils implements IAudioMessagePlayUtils {

    @RootContext
    Context context;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    private DuduMessage playingMessage;
    private OnAudioPlayCallback playingCallback;
    /**
     * The engine's callback of the current playback; a report from an earlier one is ignored.
     */
    private VoipAndroid.AudioMsgPlayerCallback engineCallback;

    @Override
    public synchronized void startPlayAudio(DuduMessage message, OnAudioPlayCallback callback) {
        if (message == null) {
            return;
        }
        boolean same = isSame(message);
        stopPlay();
        if (same) {
            return;
        }
        play(message, callback);
    }

    private void play(DuduMessage message, OnAudioPlayCallback callback) {
        String file = audioFile(message);
        if (!new java.io.File(file).isFile()) {
            Utils.debug("startPlayAudio no file " + file);
            return;
        }
        playingMessage = message;
        playingCallback = callback;
        engineCallback = new VoipAndroid.AudioMsgPlayerCallback() {
            @Override
            public void audioMsgPlayerNotify(int status) {
                onPlayEnd(this, status);
            }
        };
        if (callback != null) {
            callback.onPlayStart();
        }
        voipAndroidManager.startPlayingAudioMessage(file, engineCallback);
    }

    private synchronized void onPlayEnd(VoipAndroid.AudioMsgPlayerCallback source, int status) {
        if (source != engineCallback) {
            return;
        }
        Utils.debugFormat("audio message play end status %d", status);
        finish();
    }

    /**
     * Forgets the playing message and tells its callback that playback stopped.
     */
    private void finish() {
        OnAudioPlayCallback callback = playingCallback;
        playingMessage = null;
        playingCallback = null;
        engineCallback = null;
        if (callback != null) {
            callback.onPlayStop();
        }
    }

    private String audioFile(DuduMessage message) {
        DuduMessageExtra extra = message.getExtra();
        String file = extra == null ? null : extra.getSrcFile();
        return file == null ? "" : file;
    }

    @Override
    public synchronized DuduMessage getPlayingMessage() {
        return playingMessage;
    }

    /**
     * The same message as the one playing (same UUID).
     */
    @Override
    public synchronized boolean isSame(DuduMessage message) {
        return playingMessage != null && message != null && playingMessage.getMsgUUID() != null
                && playingMessage.getMsgUUID().equals(message.getMsgUUID());
    }

    @Override
    public synchronized boolean isPlaying() {
        return playingMessage != null;
    }

    @Override
    public synchronized boolean isEmpty() {
        return playingMessage == null;
    }

    /**
     * Plays the current message again from its start (after the sound moved between speaker and
     * earpiece).
     */
    @Override
    public synchronized void restart() {
        if (playingMessage == null) {
            return;
        }
        DuduMessage message = playingMessage;
        OnAudioPlayCallback callback = playingCallback;
        engineCallback = null;
        voipAndroidManager.stopPlayingAudioMessage(false);
        playingMessage = null;
        playingCallback = null;
        play(message, callback);
    }

    @Override
    public synchronized void stopPlay() {
        if (playingMessage == null) {
            return;
        }
        engineCallback = null;
        voipAndroidManager.stopPlayingAudioMessage(false);
        finish();
    }

    /**
     * Stops the playback when the deleted message is the one playing; id is its UUID or its
     * local file.
     */
    @Override
    public synchronized void stopPlayingDeletedAudio(String id) {
        if (playingMessage == null || id == null) {
            return;
        }
        if (id.equals(playingMessage.getMsgUUID()) || id.equals(audioFile(playingMessage))) {
            stopPlay();
        }
    }

    @Override
    public synchronized void removeAudioMessage(DuduMessage message) {
        if (isSame(message)) {
            stopPlay();
        }
    }
}
