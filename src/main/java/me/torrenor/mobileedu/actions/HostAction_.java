/*
 * Singleton holder for HostAction: the first getInstance_ call builds the one instance with the
 * application context, and every later call returns that same object.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton: once made, getInstance_ returns it for any context, even null.
 */
public class HostAction_
    extends HostAction
{

    private Context context_;

    private HostAction_(Context context, Object rootFragment) {
        // The application context outlives any activity that is passed in.
        context_ = context.getApplicationContext();
    }

    private void init_() {
    }

    public static HostAction_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    public static HostAction_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    private static HostAction_ instance_;

    /**
     * Synchronized with a second null check, so threads that pass getInstance_'s unlocked check
     * together still make one instance and run init_ once.
     */
    public static synchronized HostAction_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new HostAction_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

}
