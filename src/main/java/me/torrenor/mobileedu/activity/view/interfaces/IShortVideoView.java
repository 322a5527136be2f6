/*
 * Short video view built on the costume video view. The file name, thin value and audio flag each
 * have a setter and getter pair. The setters and play methods return the view for chaining, and
 * state changes reach a CallBack as a view plus an int state.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

import android.view.View;

public interface IShortVideoView extends ICostumeVideoView {

    IShortVideoView setFileName(String fileName);

    String getFileName();

    /**
     * Takes a float here, whereas ICameraPreview.setThin takes an int.
     */
    IShortVideoView setThin(float thin);

    float getThin();

    IShortVideoView startPlayingAudioInVideo(String imagePath);

    void stopPlaying();

    void stopPlayingAudioInVideo(String imagePath);

    IShortVideoView startPlayingVideoMessage(String imagePath);

    IShortVideoView stopPlayingVideoMessage(String imagePath, boolean hasBlur, boolean play);

    IShortVideoView setWithAudio(boolean withAudio);

    boolean isWithAudio();

    IShortVideoView setCallBack(CallBack callback);

    interface CallBack {

        void shortVideoState(View view, int state);
    }
}
