/*
 * Hands out one shared CacheVideoPathUtils instance, created on the first request with the
 * application context.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class CacheVideoPathUtils_
    extends CacheVideoPathUtils
{

    private Context context_;
    private Object rootFragment_;
    /**
     * Holds the lone instance; it is null until the first getInstance_ call.
     */
    private static CacheVideoPathUtils_ instance_;

    private CacheVideoPathUtils_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
        rootFragment_ = null;
    }

    /**
     * Both overloads end at newInstance_, which does the null check under a lock, so only one
     * instance is built; rootFragment is ignored.
     */
    public static CacheVideoPathUtils_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
            if (true) {
                newInstance_(context);
            }
            return newInstance_(context);
        }
        return instance_;
    }

    public static CacheVideoPathUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    public static synchronized CacheVideoPathUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new CacheVideoPathUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Nothing to wire, because the base class has no injected fields.
     */
    private void init_() {
    }

}
