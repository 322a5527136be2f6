/*
 * Stores the play flag as payload, which isPlay unboxes from getData.
 */
package me.torrenor.mobileedu.events;

/**
 * gif 表情播放通知
 */
public class GifEmojiPlayEvent extends BaseEvent<Boolean> {

    public GifEmojiPlayEvent(boolean play) {
        setData(play);
    }

    public boolean isPlay() {
        return getData();
    }
}
