/*
 * Lazily builds the single shared ContactUtils with the application context. It has no injected
 * fields, so init_ does nothing. getInstance_ checks the field first and creates only through the
 * synchronized newInstance_, which checks again before building.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class ContactUtils_
    extends ContactUtils
{

    private Context context_;
    private Object view_;

    private ContactUtils_(Context context, Object view) {
        // Only the application context is kept, so the singleton holds no Activity, and the view
        // is dropped.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    private void init_() {
    }

    public static synchronized ContactUtils_ newInstance_(Context context) {
        // Checking and creating under the class lock means concurrent first calls yield one
        // object.
        if (instance_ == null) {
            instance_ = new ContactUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    public static ContactUtils_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            return newInstance_(context);
        }
        return instance_;
    }

    public static ContactUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private static ContactUtils_ instance_;

}
