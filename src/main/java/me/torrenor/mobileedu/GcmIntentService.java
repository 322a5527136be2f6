/*
 * Receives Google push messages and reacts only when a login session is stored. In that case it
 * starts MessageService_, which does the message work. The vibrator is cancelled when the service
 * is destroyed.
 */
package me.torrenor.mobileedu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.android.gms.gcm.GcmListenerService;

import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("Registered")
@EService
public class GcmIntentService extends GcmListenerService {

    @Pref
    SessionSP_ sessionSp;
    @SystemService
    Vibrator vibrator;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Utils.debug("Google push onMessageReceived");
        String session = sessionSp.session().get();
        // With no stored session, the push message is ignored and MessageService_ is never
        // started.
        if (!Utils.isNull(session)) {
            MessageService_.intent(this).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any vibration still running when this service goes away.
        vibrator.cancel();
    }
}
