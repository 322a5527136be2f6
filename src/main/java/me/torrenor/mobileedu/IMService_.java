/*
 * The fast path reads the volatile instance_ without locking; only when it is still null does
 * newInstance_ lock, check again and build the one instance. init_ then hands the stored context
 * to the base class and runs afterInject, which attaches the message handler to the client.
 */
package me.torrenor.mobileedu;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide singleton holder for IMService, so the whole app shares one connection; only the
 * application context is kept.
 */
public class IMService_
    extends IMService
{

    private static volatile IMService_ instance_;
    private Context context_;

    private IMService_(Context context) {
        context_ = context;
    }

    /**
     * The view argument is never read here.
     */
    public static IMService_ getInstance_(Context context, Object view) {
        if (IMService_.instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            return newInstance_(context);
        }
        return IMService_.instance_;
    }

    public static synchronized IMService_ newInstance_(Context context) {
        if (IMService_.instance_ == null) {
            // Keeping the application context means the singleton never holds on to the Activity
            // or Service that asked first.
            IMService_ instance = new IMService_(context.getApplicationContext());
            instance.init_();
            IMService_.instance_ = instance;
        }
        return IMService_.instance_;
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    public static IMService_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
