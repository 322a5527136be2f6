/*
 * Declares a player for audio messages that tracks one current DuduMessage. It can start that
 * message with a callback, compare a message to it, query its state, and restart or stop it.
 * Removal works by message or by String id.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.listener.OnAudioPlayCallback;

public interface IAudioMessagePlayUtils {

    public void startPlayAudio(DuduMessage message, OnAudioPlayCallback callback);

    public DuduMessage getPlayingMessage();

    public boolean isSame(DuduMessage message);

    public boolean isPlaying();

    public boolean isEmpty();

    public void restart();

    public void stopPlay();

    /**
     * Identifies the message by String id, unlike removeAudioMessage, which takes the DuduMessage
     * itself.
     */
    void stopPlayingDeletedAudio(String id);

    public void removeAudioMessage(DuduMessage message);

}
