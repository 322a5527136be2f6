package me.torrenor.mobileedu.handler;

import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.listener.OnAudioPlayCallback;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils;
import me.torrenor.mobileedu.util.interfaces.IAudioMessagePlayUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * The playback of voice messages as the app's other parts see it (a call starts, the phone is
 * taken from the ear): it goes through the same AudioMessagePlayUtils that the chat views play
 * with.
 */
@EBean
public class AudioHandler implements IAudioHandler {

    @Bean(AudioMessagePlayUtils.class)
    IAudioMessagePlayUtils audioMessagePlayUtils;

    @Override
    public void stopPlay() {
        audioMessagePlayUtils.stopPlay();
    }

    @Override
    public void stopPlayingDeletedAudio(String localPath) {
        audioMessagePlayUtils.stopPlayingDeletedAudio(localPath);
    }

    @Override
    public boolean isPlaying() {
        return audioMessagePlayUtils.isPlaying();
    }

    /**
     * Plays the message and redraws the list when its playback starts and stops. isLast needs no
     * handling here: only this message is played.
     */
    @Override
    public void playOneAudioMessage(final BaseChatListAdapter adapter, DuduMessage message, boolean isLast) {
        audioMessagePlayUtils.startPlayAudio(message, new OnAudioPlayCallback() {
            @Override
            public void onPlayStart() {
                refresh(adapter);
            }

            @Override
            public void onPlayStop() {
                refresh(adapter);
            }
        });
    }

    @UiThread
    void refresh(BaseChatListAdapter adapter) {
        adapter.notifyDataSetChanged();
    }
}
