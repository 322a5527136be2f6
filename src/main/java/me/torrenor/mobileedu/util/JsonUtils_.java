/*
 * Holds one lazily created, process-wide JsonUtils_ instance, which callers obtain through
 * getInstance_ with a Context.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class JsonUtils_
    extends JsonUtils
{

    private static JsonUtils_ instance_;
    /**
     * Set to the application context even when an Activity is passed in, so the static instance
     * does not keep that Activity alive.
     */
    private Context context_;
    private Object view_;

    private JsonUtils_(Context context,
        Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static JsonUtils_ getInstance_(Context context,
        Object view) {
        if (JsonUtils_.instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
            return newInstance_(context);
        }
        return JsonUtils_.instance_;
    }

    /**
     * Synchronized with a null check inside, so concurrent first calls still create just one
     * instance and run init_ once.
     */
    public static synchronized JsonUtils_ newInstance_(Context context) {
        if (JsonUtils_.instance_ == null) {
            JsonUtils_.instance_ = new JsonUtils_(context.getApplicationContext(), null);
            JsonUtils_.instance_.init_();
        }
        return JsonUtils_.instance_;
    }

    private void init_() {
    }

    public static JsonUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
