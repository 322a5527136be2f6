/*
 * Hands out one process-wide ToastUtils instance tied to the application context. getInstance_
 * creates it on first use through newInstance_, which sets the inherited fields (screen
 * preferences, the MainApp_ instance and the context) and then runs afterInject. Every later call
 * returns the stored instance.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.sp.ScreenSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class ToastUtils_
    extends ToastUtils
{

    private Context context_;
    private Object view_;
    private static ToastUtils_ instance_;

    /**
     * The root fragment argument is ignored and only the application context is kept, so the
     * shared instance holds no Activity.
     */
    private ToastUtils_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static ToastUtils_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            // Swaps the notifier out and at once puts the previous one back, so the notifier ends
            // up as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    /**
     * Synchronized so that two threads arriving together cannot both build and initialize an
     * instance.
     */
    public static synchronized ToastUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ToastUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * The fields must be assigned before afterInject runs, because afterInject runs with them
     * already in place.
     */
    private void init_() {
        screenSp = new ScreenSP_(context_);
        app = MainApp_.getInstance();
        context = context_;
        afterInject();
    }

    public static ToastUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
