/*
 * Keeps one process-wide missed-call handler bound to the application context, and gives it its
 * context and notification helper before any caller sees it. getInstance_ checks without a lock,
 * and the synchronized newInstance_ checks again, so only one instance is built.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.util.NotifyUtils_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class MissCallNotificationHandler_ extends MissCallNotificationHandler {

    private static volatile MissCallNotificationHandler_ instance_;
    private Context context_;
    private Object view_;

    /**
     * The view argument is never kept; view_ stays null.
     */
    private MissCallNotificationHandler_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static MissCallNotificationHandler_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            // Taking the notifier out and putting the same one straight back leaves it as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    public static synchronized MissCallNotificationHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            MissCallNotificationHandler_ instance = new MissCallNotificationHandler_(context.getApplicationContext(), null);
            instance.init_();
            instance_ = instance;
        }
        return instance_;
    }

    public static MissCallNotificationHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        context = context_;
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
    }

}
