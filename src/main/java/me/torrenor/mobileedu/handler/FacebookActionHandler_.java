/*
 * Lazily creates one process-wide FacebookActionHandler, bound to the application context, and
 * wires its preferences and app before calling afterInject. newInstance_ is synchronized, so the
 * first instance and its init_ are created once even when several threads race past the null check
 * in getInstance_.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.sp.FacebookSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class FacebookActionHandler_
    extends FacebookActionHandler
{

    private static FacebookActionHandler_ instance_;
    private Context context_;
    private Object view_;

    private FacebookActionHandler_(Context context, Object view) {
        super();
        // The singleton keeps the application context, not whichever context the first caller
        // passed, and never keeps a view.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static FacebookActionHandler_ getInstance_(Context context, Object view) {
        FacebookActionHandler_ handler_;
        if (instance_ == null) {
            // The notifier is swapped out and immediately put back, leaving it as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            FacebookActionHandler_.newInstance_(context);
            handler_ = FacebookActionHandler_.newInstance_(context);
        } else {
            handler_ = instance_;
        }
        return handler_;
    }

    public static synchronized FacebookActionHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            // Creation and init_ happen together under the lock, so no other caller sees an
            // instance before afterInject has run.
            instance_ = new FacebookActionHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        facebookSP = new FacebookSP_(context_);
        app = MainApp_.getInstance();
        afterInject();
    }

    public static FacebookActionHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
