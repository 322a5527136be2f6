/*
 * Builds the single shared ContactCacheManager and injects its collaborators. The first
 * getInstance_ or newInstance_ call creates it with the application context and wires in the
 * preferences, network handler and database handler. Later calls return that same object.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class ContactCacheManager_
    extends ContactCacheManager
{

    private Context context_;
    private Object view_;

    /**
     * Keeps only the application context, so the singleton holds no Activity. The view argument is
     * dropped.
     */
    private ContactCacheManager_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        // The network handler is fetched first and then wrapped in the retry proxy, so calls made
        // through this field go through NetHandlerRetryInvocationHandler.
        netHandler = NetHandler_.getInstance_(context_, this);
        netHandler = ((INetHandler) (NetHandlerRetryInvocationHandler.newInstance(netHandler)));
        dbHandler = DBHandler_.getInstance_(context_, this);
    }

    public static synchronized ContactCacheManager_ newInstance_(Context context) {
        // Synchronized together with the null check, so concurrent first calls still produce only
        // one instance.
        if (instance_ == null) {
            instance_ = new ContactCacheManager_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    public static synchronized ContactCacheManager_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            // Swapping the notifier out and straight back leaves it unchanged before delegating to
            // newInstance_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            return newInstance_(context);
        }
        return instance_;
    }

    public static ContactCacheManager_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private static ContactCacheManager_ instance_;

}
