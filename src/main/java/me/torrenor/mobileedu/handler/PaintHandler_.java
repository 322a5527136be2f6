/*
 * Builds the single PaintHandler on first request and wires in its IM service and event sender
 * before publishing it. getInstance_ reads the volatile instance_ without a lock, and newInstance_
 * repeats the check under the class lock, so concurrent first calls still build one instance.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.IMService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide holder for the bean, bound to the application context.
 */
public class PaintHandler_
    extends PaintHandler
{

    private static volatile PaintHandler_ instance_;
    private Context context_;

    private PaintHandler_(Context context) {
        context_ = context;
    }

    public static PaintHandler_ getInstance_(Context context, Object object) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            // The returned value is not used; instance_ is read back after newInstance_ has set
            // it.
            newInstance_(context);
        }
        return instance_;
    }

    public static synchronized PaintHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            PaintHandler_ created = new PaintHandler_(context.getApplicationContext());
            // init_ runs before instance_ is assigned, so no caller gets the handler without its
            // IM service.
            created.init_();
            instance_ = created;
        }
        return instance_;
    }

    private void init_() {
        imService = IMService_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
    }

    public static PaintHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
