/*
 * Declares control of audio message playback: play one message for a chat adapter with an isLast
 * flag, check whether audio is playing, and stop it, including by a deleted file's local path.
 */
package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IAudioHandler {

    public void stopPlay();

    public void stopPlayingDeletedAudio(String localPath);

    public boolean isPlaying();

    public void playOneAudioMessage(BaseChatListAdapter adapter, DuduMessage message, boolean isLast);
}
