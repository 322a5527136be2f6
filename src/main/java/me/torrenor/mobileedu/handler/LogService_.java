/*
 * Creates the single LogService and, by calling afterInject from init_, starts its logging thread,
 * on first creation only.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class LogService_
    extends LogService
{

    private static LogService_ instance_;
    private Context context_;
    private Object object_;

    private LogService_(Context context, Object object) {
        context_ = context.getApplicationContext();
        object_ = null;
    }

    /**
     * Synchronized; the notifier is restored at once and the repeated newInstance_ returns the
     * same instance, so later calls neither build nor restart anything.
     */
    public static synchronized LogService_ getInstance_(Context context, Object object) {
        LogService_ result;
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

    public static synchronized LogService_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new LogService_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * fileHandler must be set before afterInject, because the thread it starts reads the log
     * folder through fileHandler.
     */
    private void init_() {
        fileHandler = FileHandler_.getInstance_(context_, this);
        afterInject();
    }

    public static LogService_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
