/*
 * Supplies the process-wide EventSender. A volatile field caches the instance, and getInstance_
 * returns it without locking once it is set. The synchronized newInstance_ creates it at most
 * once, keeps only the application context and runs the after-injection hook that starts the event
 * queue thread.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class EventSender_ extends EventSender {

    private Context context_;
    private Object rootFragment_;

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance_ sees a fully built
     * instance.
     */
    private static volatile EventSender_ instance_;

    private EventSender_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
        rootFragment_ = null;
    }

    /**
     * The first null check is unlocked, and newInstance_ checks again under its lock, so two
     * racing callers still get one instance. rootFragment is ignored.
     */
    public static EventSender_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            // Swaps the notifier out and immediately back, which leaves it as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            return newInstance_(context);
        }
        return instance_;
    }

    /**
     * instance_ is assigned only after init_ has run, so no caller can obtain an instance whose
     * queue thread has not been started.
     */
    public static synchronized EventSender_ newInstance_(Context context) {
        if (instance_ == null) {
            EventSender_ instance = new EventSender_(context.getApplicationContext(), null);
            instance.init_();
            instance_ = instance;
        }
        return instance_;
    }

    private void init_() {
        afterInject();
    }

    public static EventSender_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
