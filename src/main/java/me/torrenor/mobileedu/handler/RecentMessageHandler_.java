/*
 * Keeps one RecentMessageHandler for the process, so every caller shares the same set of recent
 * message ids and a message seen on one path counts as a duplicate on another. getInstance_ checks
 * without a lock, and newInstance_ checks again under the class lock before building it.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class RecentMessageHandler_ extends RecentMessageHandler {

    private static RecentMessageHandler_ instance_;
    private Context context_;
    private Object view_;

    private RecentMessageHandler_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static RecentMessageHandler_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    public static synchronized RecentMessageHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new RecentMessageHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    public static RecentMessageHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Nothing to inject: the handler's only state is its own id set.
     */
    private void init_() {
    }

}
