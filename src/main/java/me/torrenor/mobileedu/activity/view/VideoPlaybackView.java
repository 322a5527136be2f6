/*
 * Plays a local short video through the parent view, and each time the end callback fires it calls
 * startPlayingAudioInVideo on the same file again. stopPlayback removes that callback and stops
 * playing.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.adapter.OnVideoPlayCallbackAdapter;

import org.androidannotations.annotations.EView;

@EView
public class VideoPlaybackView extends ShortVideoView {
    public VideoPlaybackView(Context context) {
        super(context);
    }

    public VideoPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlaybackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playLocalVideo(final String filePath, String thumbImg, boolean isBurnEnabled) {
        // Stops any clip already playing before the texture, file, thumbnail and callback are
        // changed.
        stopPlaying();

        setTexture2(isBurnEnabled);
        setFileName(filePath);
        // Clears any earlier thumbnail bitmap so that the thumbnail URL set next is the one used.
        setThumbImage(null);
        setThumbImageUrl(thumbImg);
        setCallback(new OnVideoPlayCallbackAdapter() {
            @Override
            public void end(String fileName) {
                startPlayingAudioInVideo(filePath);
            }
        });
        startPlayingAudioInVideo(filePath);
    }

    public void stopPlayback() {
        // The callback is removed before stopping, so the end handler set in playLocalVideo cannot
        // start playback again.
        setCallback(null);
        stopPlaying();
    }
}
