/*
 * Hands out one shared JsonHandler instance, built on first request; the Context passed in only
 * supplies the application context kept in context_.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class JsonHandler_
    extends JsonHandler
{

    private static JsonHandler_ instance_;
    private Context context_;
    private Object object_;

    private JsonHandler_(Context context, Object object) {
        context_ = context.getApplicationContext();
        object_ = null;
    }

    /**
     * On first use the notifier swap is undone at once and the second newInstance_ returns the
     * same object; later calls return the stored instance without taking a lock.
     */
    public static JsonHandler_ getInstance_(Context context, Object object) {
        JsonHandler_ result;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
            result = newInstance_(context);
        } else {
            result = instance_;
        }
        return result;
    }

    /**
     * Synchronized check-and-create, so only one instance is ever built.
     */
    public static synchronized JsonHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new JsonHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
    }

    public static JsonHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
