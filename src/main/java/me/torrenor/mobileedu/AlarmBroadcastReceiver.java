/*
 * Handles each alarm broadcast by first posting the missed-call notification, then asking the
 * running IMService for a heartbeat when the app is in the background. The handler and the MainApp
 * are injected by AndroidAnnotations before onReceive runs.
 */
package me.torrenor.mobileedu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.handler.MissCallNotificationHandler;
import me.torrenor.mobileedu.handler.interfaces.IMissCallNotificationHandler;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Bean(MissCallNotificationHandler.class)
    IMissCallNotificationHandler missCallNotificationHandler;
    @App
    MainApp app;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Utils.debug("cgalarm receiver");
        missCallNotificationHandler.sendMissCallNotification();

        // The service instance can be null, for example when it is not running. In that case only
        // the debug line is written and no heartbeat is sent.
        final IMService imService = IMService_.getInstance_(context);
        if (imService != null) {
            Utils.debug("cgalarm imservice is no null");
            // The heartbeat is sent only while the app's wasInBackground flag is set.
            if (app.wasInBackground) {
                imService.backGroudSendHeartBeat();
            }
        } else {
            Utils.debug("cgalarm imservice is null");
        }
    }
}
