/*
 * Lazily creates and hands out one process-wide CGBaseErrorHandler_ that keeps only the
 * application context. Both getInstance_ overloads end in newInstance_, whose synchronized null
 * check makes creation and init_ happen once, even if two callers pass the unsynchronized check in
 * getInstance_ together.
 */
package me.torrenor.mobileedu.net.errorhandler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class CGBaseErrorHandler_
    extends CGBaseErrorHandler
{

    private Context context_;

    private CGBaseErrorHandler_(Context context, Object rootFragment) {
        // Keeps the application context rather than the one passed, so the long-lived singleton
        // holds no Activity; rootFragment is ignored.
        context_ = context.getApplicationContext();
    }

    private void init_() {
    }

    public static CGBaseErrorHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    public static CGBaseErrorHandler_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    private static CGBaseErrorHandler_ instance_;

    /**
     * Synchronized so that the second null check and the creation run as one step.
     */
    public static synchronized CGBaseErrorHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new CGBaseErrorHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

}
