/*
 * Keeps a single BoneUtils_, made on first request. getInstance_ tests the field without a lock
 * and only then calls the synchronized newInstance_, which tests again, so threads racing on first
 * use still end up with one instance.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide holder for the bean, bound to the application context.
 */
public class BoneUtils_
    extends BoneUtils
{

    private static BoneUtils_ instance_;
    private Context context_;

    private BoneUtils_(Context context) {
        context_ = context;
    }

    public static BoneUtils_ getInstance_(Context context, Object object) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
        }
        return instance_;
    }

    public static synchronized BoneUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            // The application context is stored rather than the one passed, so the static instance
            // does not hold on to a short-lived context such as an activity.
            instance_ = new BoneUtils_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
    }

    public static BoneUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
