/*
 * Builds a SpeakerCommand from a Context by filling its AudioManager from the system service and
 * its voipAndroidManager from VoipAndroidManager_. Each getInstance_ call returns a new instance.
 */
package me.torrenor.mobileedu.command;

import android.content.Context;
import android.media.AudioManager;

import me.torrenor.mobileedu.handler.VoipAndroidManager_;

public class SpeakerCommand_
    extends SpeakerCommand
{

    private Context context_;
    private Object view_;

    private SpeakerCommand_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static SpeakerCommand_ getInstance_(Context context, Object view) {
        return new SpeakerCommand_(context, view);
    }

    public static SpeakerCommand_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        audioManager = ((AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
    }

    /**
     * Swaps in a new context and re-runs init_, so both audioManager and voipAndroidManager are
     * replaced. The isPickup setting is left unchanged.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }


}
