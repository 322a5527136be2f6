/*
 * Sets sessionSp, app and pushHandler on each broadcast and then lets UniversalReceiver handle it.
 * The context is stored before init_ runs, so sessionSp and pushHandler always use the context of
 * this broadcast.
 */
package me.torrenor.mobileedu;

import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.handler.PushHandler_;
import me.torrenor.mobileedu.sp.SessionSP_;

public class UniversalReceiver_
    extends UniversalReceiver
{

    private Context context_;

    /**
     * Rebuilt on every broadcast from the context passed to onReceive.
     */
    private void init_() {
        sessionSp = new SessionSP_(context_);
        app = MainApp_.getInstance();
        pushHandler = PushHandler_.getInstance_(context_, this);
    }

    public void onReceive(Context context, Intent intent) {
        context_ = context;
        init_();
        super.onReceive(context, intent);
    }

}
