package me.torrenor.mobileedu.handler;

import android.media.AudioManager;

import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * Routes the sound of calls and voice messages to the earpiece or the loudspeaker.
 */
@EBean
public class SpeakerHandler implements ISpeakerHandler {

    @SystemService
    AudioManager audioManager;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    /**
     * True routes to the earpiece, false to the loudspeaker: callers pass the opposite of the
     * loudspeaker setting, or whether the phone is held to the ear.
     */
    @Override
    public void changeSpeaker(boolean useEarpiece) {
        audioManager.setSpeakerphoneOn(!useEarpiece);
        voipAndroidManager.setUseEarpiece(useEarpiece);
    }

    /**
     * A wired headset or a Bluetooth headset is in use.
     */
    @Override
    public boolean isEarphoneOn() {
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()
                || audioManager.isBluetoothScoOn();
    }
}
