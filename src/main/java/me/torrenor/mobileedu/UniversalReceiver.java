/*
 * On each broadcast, whatever its action, starts the push service through pushHandler and then the
 * message and call services. The action is only logged, so every intent leads to the same three
 * starts.
 */
package me.torrenor.mobileedu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.call.CallService_;
import me.torrenor.mobileedu.handler.PushHandler;
import me.torrenor.mobileedu.handler.interfaces.IPushHandler;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class UniversalReceiver extends BroadcastReceiver {
    @Pref
    SessionSP_ sessionSp;
    @App
    MainApp app;
    @Bean(PushHandler.class)
    IPushHandler pushHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Utils.debug("Action in UniversalReceiver : " + action);
        pushHandler.startPushService();
        // Message and call services are started on every broadcast in this fixed order after the
        // push service, without checking whether they already run.
        MessageService_.intent(context).start();
        CallService_.intent(context).start();
    }
}
