/*
 * Builds the single LocationHandler instance and fills its injected fields from the application
 * context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.location.LocationManager;

import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.sp.LocationSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class LocationHandler_
    extends LocationHandler
{

    private static LocationHandler_ instance_;
    private Context context_;
    private Object object_;

    private LocationHandler_(Context context, Object object) {
        context_ = context.getApplicationContext();
        object_ = null;
    }

    /**
     * Synchronized, like newInstance_, so the null check and creation run under the class lock.
     * The notifier swap is undone immediately, and the repeated newInstance_ returns the same
     * object.
     */
    public static synchronized LocationHandler_ getInstance_(Context context, Object object) {
        LocationHandler_ result;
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

    public static synchronized LocationHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new LocationHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Fills every field before any handler method can use it: the preferences, the system
     * LocationManager, the context, and then the system actions object, which is given this
     * handler as its object argument.
     */
    private void init_() {
        locationSp = new LocationSP_(context_);
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        context = context_;
        systemAction = SystemActions_.getInstance_(context_, this);
    }

    public static LocationHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
