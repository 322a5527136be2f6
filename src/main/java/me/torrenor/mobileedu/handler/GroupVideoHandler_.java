/*
 * Creates the single GroupVideoHandler for the process on first use; its role is then shared by
 * every caller, whatever context each one passes.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide holder for the bean, bound to the application context.
 */
public class GroupVideoHandler_
    extends GroupVideoHandler
{

    private static GroupVideoHandler_ instance_;
    private Context context_;

    private GroupVideoHandler_(Context context) {
        context_ = context;
    }

    public static GroupVideoHandler_ getInstance_(Context context, Object object) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
        }
        return instance_;
    }

    /**
     * The synchronized recheck means only the first caller's context is kept, and contexts passed
     * later are ignored.
     */
    public static synchronized GroupVideoHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new GroupVideoHandler_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Empty because the bean injects nothing: it keeps only the role and reads the call state
     * directly.
     */
    private void init_() {
    }

    public static GroupVideoHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
