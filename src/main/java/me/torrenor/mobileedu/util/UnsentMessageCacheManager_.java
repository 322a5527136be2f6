/*
 * Supplies one process-wide UnsentMessageCacheManager, created lazily with the application
 * context. Before the manager is returned, its database handler is set from DBHandler_.
 * getInstance_ passes creation to the synchronized newInstance_, which builds and initializes only
 * while no instance exists. Every later call returns the stored instance.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.DBHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class UnsentMessageCacheManager_ extends UnsentMessageCacheManager {

    private Context context_;
    private Object view_;
    private static UnsentMessageCacheManager_ instance_;

    /**
     * Only the application context is kept, and the root fragment is ignored.
     */
    private UnsentMessageCacheManager_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static UnsentMessageCacheManager_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    public static synchronized UnsentMessageCacheManager_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new UnsentMessageCacheManager_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        // This must run before getUnsentMessage or saveUnsentMessage is used, since both call
        // dbHandler.
        dbHandler = DBHandler_.getInstance_(context_, this);
    }

    public static UnsentMessageCacheManager_ getInstance_(Context context) {
        return getInstance_(context, null);
    }


}
