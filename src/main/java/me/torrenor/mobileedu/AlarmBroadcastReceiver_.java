/*
 * AndroidAnnotations-style subclass that fills the receiver's app and missCallNotificationHandler
 * fields before the base onReceive handles the alarm broadcast.
 */
package me.torrenor.mobileedu;

import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.handler.MissCallNotificationHandler_;

public class AlarmBroadcastReceiver_
    extends AlarmBroadcastReceiver
{

    private Context context_;

    /**
     * Rebuilt on every broadcast from the context passed to onReceive.
     */
    private void init_() {
        app = MainApp_.getInstance();
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
    }

    public void onReceive(Context context, Intent intent) {
        context_ = context;
        // The fields must be set before super.onReceive uses them, and init_ reads context_, which
        // is why context_ is stored first.
        init_();
        super.onReceive(context, intent);
    }

}
