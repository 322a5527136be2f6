// Stand-in for Huawei push's com.huawei.android.pushagent.api.PushEventReceiver. Huawei push is not
// available, so no broadcast ever carries a token or a message to it.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushEventReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String extra) {
    }
}
