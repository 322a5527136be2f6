/*
 * Fills the fields NotifyReceiver reads (app, dbHandler, contactCacheManager) and then hands the
 * broadcast to it. onReceive stores the context first, so the two context-based helpers are built
 * from the current broadcast's context.
 */
package me.torrenor.mobileedu;

import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.ContactCacheManager_;

public class NotifyReceiver_
    extends NotifyReceiver
{

    private Context context_;

    /**
     * Rebuilt on every broadcast from the context passed to onReceive.
     */
    private void init_() {
        app = MainApp_.getInstance();
        dbHandler = DBHandler_.getInstance_(context_, this);
        contactCacheManager = ContactCacheManager_.getInstance_(context_, this);
    }

    public void onReceive(Context context, Intent intent) {
        context_ = context;
        init_();
        super.onReceive(context, intent);
    }

}
