package me.torrenor.mobileedu.net;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated singleton subclass of AuthStore.
 */
public class AuthStore_
        extends AuthStore
{

    private Context context_;

    private Object view_;

    /**
     * Instantiates a new AuthStore_.
     *
     * @param context      the context
     * @param rootFragment the root fragment
     */
    private AuthStore_(Context context, Object rootFragment) {
        // Only the application context is kept, so an activity passed in is not retained by the
        // singleton.
        context_ = context.getApplicationContext();
    }

    /**
     * AuthStore has no fields to inject, so nothing follows construction.
     */
    private void init_() {
    }

    /**
     * Gets the single instance of AuthStore_.
     *
     * @param context the context
     * @return single instance of AuthStore_
     */
    public static AuthStore_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Gets the single instance of AuthStore_.
     *
     * @param context      the context
     * @param rootFragment the root fragment
     * @return single instance of AuthStore_
     */
    public static AuthStore_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            // Taking the current notifier out and putting it straight back leaves the notifier
            // state exactly as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    private static AuthStore_ instance_;

    /**
     * Creates the singleton if it does not exist yet.
     *
     * @param context the context
     * @return the AuthStore_ singleton
     */
    public static synchronized AuthStore_ newInstance_(Context context) {
        // Checked again under the class lock, so callers that both saw null in getInstance_
        // receive the same instance.
        if (instance_ == null) {
            instance_ = new AuthStore_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }
}
