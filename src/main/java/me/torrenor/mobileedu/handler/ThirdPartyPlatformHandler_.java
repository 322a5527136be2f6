/*
 * Singleton subclass of ThirdPartyPlatformHandler that builds its one instance from the
 * application context and wires the Weibo and Facebook login handlers into it. The instance lives
 * in a static field, so callbacks set through any reference are shared by all callers.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class ThirdPartyPlatformHandler_ extends ThirdPartyPlatformHandler {


    private Context context_;

    private Object view_;

    private static ThirdPartyPlatformHandler_ instance_;

    private ThirdPartyPlatformHandler_(Context context, Object view) {
        // Only the application context is kept, so the long-lived singleton never holds on to the
        // caller's Activity.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static ThirdPartyPlatformHandler_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            ThirdPartyPlatformHandler_.newInstance_(context);
            return ThirdPartyPlatformHandler_.newInstance_(context);
        } else {
            return instance_;
        }
    }

    /**
     * Synchronized so that concurrent first calls create and wire only one instance.
     */
    public static synchronized ThirdPartyPlatformHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ThirdPartyPlatformHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        weiboHandler = WeiboActionHandler_.getInstance_(context_, this);
        facebookHandler = FacebookActionHandler_.getInstance_(context_, this);
    }

    public static ThirdPartyPlatformHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
