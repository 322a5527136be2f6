/*
 * Builds AudioHandler instances with their context and voice-message player. It also moves refresh
 * onto the main thread by posting it to a Handler on the main looper, so the adapter is redrawn on
 * the UI thread whichever thread the playback callback fires on.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils_;

public class AudioHandler_ extends AudioHandler {

    private Context context_;
    private Object view_;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private AudioHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Each call builds a new instance with its own player; nothing is shared between callers.
     */
    public static AudioHandler_ getInstance_(Context context, Object view) {
        return new AudioHandler_(context, view);
    }

    public static AudioHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        audioMessagePlayUtils = AudioMessagePlayUtils_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void refresh(final BaseChatListAdapter adapter) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                AudioHandler_.super.refresh(adapter);
            }
        });
    }

}
