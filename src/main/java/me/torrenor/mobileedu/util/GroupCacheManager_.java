/*
 * Creates the one shared group cache on first request, bound to the application context, and gives
 * it the shared database handler through init_. The inherited LRU cache is a field initializer of
 * the superclass, so it already exists when the constructor returns and is ready before the
 * handler is wired.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.DBHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class GroupCacheManager_
        extends GroupCacheManager {
    private Context context_;
    private Object view_;
    private static GroupCacheManager_ instance_;

    private GroupCacheManager_(Context context, Object viewContext) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static GroupCacheManager_ getInstance_(Context context, Object viewContext) {
        GroupCacheManager_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            GroupCacheManager_.newInstance_(context);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    public static synchronized GroupCacheManager_ newInstance_(Context context) {
        if (instance_ == null) {
            // instance_ is assigned before init_, so a nested request for this class during wiring
            // returns this object.
            instance_ = new GroupCacheManager_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.dbHandler = DBHandler_.getInstance_(context_, this);
    }

    public static GroupCacheManager_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
