package me.torrenor.mobileedu.adapter;

/**
 * Callbacks of a video view playing a video message's sound track, doing nothing by default;
 * override the ones needed. fileName is the file that started or ended.
 */
public abstract class OnVideoPlayCallbackAdapter {

    public void start(String fileName) {
    }

    public void end(String fileName) {
    }
}
