/*
 * Holds one process-wide AuthInterceptor_ tied to the application context, and injects the
 * AuthStore_ singleton into its authStore field.
 */
package me.torrenor.mobileedu.net;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class AuthInterceptor_
        extends AuthInterceptor
{

    private Context context_;

    private AuthInterceptor_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
    }

    private void init_() {
        authStore = AuthStore_.getInstance_(context_, this);
    }

    public static AuthInterceptor_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    public static AuthInterceptor_ getInstance_(Context context, Object rootFragment) {
        // This check reads the volatile field without a lock. Two threads racing here both fall
        // through to newInstance_, whose synchronized second check keeps a single instance.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    private static volatile AuthInterceptor_ instance_;

    public static synchronized AuthInterceptor_ newInstance_(Context context) {
        if (instance_ == null) {
            // The object is published to instance_ only after init_ runs, so a reader on the
            // lock-free path never sees authStore unset.
            AuthInterceptor_ created = new AuthInterceptor_(context.getApplicationContext(), null);
            created.init_();
            instance_ = created;
        }
        return instance_;
    }

    private Object view_;

}
