/*
 * Concrete singleton subclass of SystemStatus that creates one instance from the application
 * context, injects its DBHandler and then runs afterInject. The instance is kept in a static
 * field, so every caller shares the same state whatever Context it passes.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class SystemStatus_ extends SystemStatus {

    private Context context_;
    private Object view_;
    private static SystemStatus_ instance_;

    private SystemStatus_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static SystemStatus_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            SystemStatus_.newInstance_(context);
            return SystemStatus_.newInstance_(context);
        } else {
            return instance_;
        }
    }

    /**
     * Synchronized so that threads racing through getInstance_ still build only one instance.
     * init_ runs inside the lock, so afterInject has finished before any other caller receives the
     * object.
     */
    public static synchronized SystemStatus_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SystemStatus_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        // The database handler is assigned before afterInject runs, so the frames and the handler
        // are both ready when the instance is returned.
        dbHandler = DBHandler_.getInstance_(context_, this);
        afterInject();
    }

    public static SystemStatus_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
