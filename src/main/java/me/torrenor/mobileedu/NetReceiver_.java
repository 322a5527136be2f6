/*
 * Fills NetReceiver's fields and then hands over to its logic. Each onReceive call stores the
 * broadcast's Context and runs init_ before the parent's onReceive, so the fields are rebuilt for
 * every broadcast, and mApp is taken from MainApp_.getInstance.
 */
package me.torrenor.mobileedu;

import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.sp.StatusSP_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.NetworkUtils_;

public class NetReceiver_
    extends NetReceiver
{

    private Context context_;

    private void init_() {
        statusSp = new StatusSP_(context_);
        mApp = MainApp_.getInstance();
        device = Device_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        hostAction = HostAction_.getInstance_(context_, this);
        imService = IMService_.getInstance_(context_, this);
    }

    public void onReceive(Context context, Intent intent) {
        context_ = context;
        init_();
        super.onReceive(context, intent);
        intent.getAction();
        intent.getScheme();
    }

}
