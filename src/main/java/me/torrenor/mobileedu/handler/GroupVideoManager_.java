/*
 * Provides the one process-wide GroupVideoManager instance, created on first request with the
 * application context of whatever Context is passed.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class GroupVideoManager_
    extends GroupVideoManager
{

    private static GroupVideoManager_ instance_;
    private Context context_;
    private Object object_;

    private GroupVideoManager_(Context context, Object object) {
        context_ = context.getApplicationContext();
        object_ = null;
    }

    /**
     * When no instance exists yet, the notifier is swapped out and straight back, leaving it
     * unchanged, and the second newInstance_ call returns the instance the first one created. The
     * object argument is not used.
     */
    public static GroupVideoManager_ getInstance_(Context context, Object object) {
        GroupVideoManager_ result;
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
     * Synchronized, so concurrent first calls construct at most one instance.
     */
    public static synchronized GroupVideoManager_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new GroupVideoManager_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
    }

    public static GroupVideoManager_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
