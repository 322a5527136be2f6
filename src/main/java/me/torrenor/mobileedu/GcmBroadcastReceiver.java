/*
 * Forwards each incoming push intent to GcmIntentService_ as a wakeful service start, then reports
 * success to the broadcast sender.
 */
package me.torrenor.mobileedu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import me.torrenor.mobileedu.util.Utils;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.debug("GCM onReceive");
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService_.class.getName());

        // The intent is redirected to the generated service class and started while holding a wake
        // lock, so the device stays awake until the service runs.
        startWakefulService(context, (intent.setComponent(comp)));

        setResultCode(Activity.RESULT_OK);
    }
}
