/*
 * Provides the single IconFontHandler instance, created on first request and bound to the
 * application context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class IconFontHandler_
    extends IconFontHandler
{

    private static IconFontHandler_ instance_;
    private Context context_;
    private Object object_;

    private IconFontHandler_(Context context, Object object) {
        context_ = context.getApplicationContext();
        object_ = null;
    }

    /**
     * Replacing the notifier and restoring it leaves it as it was, and the repeated newInstance_
     * call returns the instance already built. The object argument is ignored.
     */
    public static IconFontHandler_ getInstance_(Context context, Object object) {
        IconFontHandler_ result;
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

    public static synchronized IconFontHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new IconFontHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Injects the application context that getIconFont uses to open the font asset, so the
     * singleton keeps no reference to the caller's own Context.
     */
    private void init_() {
        context = context_;
    }

    public static IconFontHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
