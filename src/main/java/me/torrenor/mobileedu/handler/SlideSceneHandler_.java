/*
 * Keeps a single SlideSceneHandler_ for the whole process. getInstance_ checks the field without a
 * lock and, when it is empty, calls the synchronized newInstance_. That method checks again before
 * creating, so concurrent first calls still end with one instance.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide holder for the bean, bound to the application context.
 */
public class SlideSceneHandler_
    extends SlideSceneHandler
{

    private static SlideSceneHandler_ instance_;
    private Context context_;

    private SlideSceneHandler_(Context context) {
        context_ = context;
    }

    public static SlideSceneHandler_ getInstance_(Context context, Object object) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
        }
        return instance_;
    }

    public static synchronized SlideSceneHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            // The application context is stored rather than the caller's, so an activity passed in
            // is not held for the life of the process.
            instance_ = new SlideSceneHandler_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
    }

    public static SlideSceneHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
