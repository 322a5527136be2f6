/*
 * Wires SpeakerHandler's dependencies by hand: each getInstance_ builds a new object, and init_
 * fills the audio manager and the VoIP manager from the stored context. rebind replaces the
 * context and runs init_ again, so both fields are fetched anew from the new context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.media.AudioManager;

public class SpeakerHandler_ extends SpeakerHandler {

    private Context context_;
    private Object view_;

    private SpeakerHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static SpeakerHandler_ getInstance_(Context context, Object view) {
        return new SpeakerHandler_(context, view);
    }

    public static SpeakerHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        audioManager = ((AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
