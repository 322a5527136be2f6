/*
 * Creates the single GroupVideoContactsHandler for the process on first use, bound to the
 * application context, and injects its config bean from that same context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide holder for the bean, bound to the application context.
 */
public class GroupVideoContactsHandler_
    extends GroupVideoContactsHandler
{

    private static GroupVideoContactsHandler_ instance_;
    private Context context_;

    private GroupVideoContactsHandler_(Context context) {
        context_ = context;
    }

    public static GroupVideoContactsHandler_ getInstance_(Context context, Object object) {
        // newInstance_ repeats this null check under the class lock, so concurrent first calls
        // still build one instance.
        if (instance_ == null) {
            // Reads the current view notifier and puts it straight back, leaving it unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
        }
        return instance_;
    }

    public static synchronized GroupVideoContactsHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            // The application context is stored rather than the caller's, so the singleton keeps a
            // context that lives as long as the process.
            instance_ = new GroupVideoContactsHandler_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        configHandler = ConfigHandler_.getInstance_(context_, this);
    }

    public static GroupVideoContactsHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
