package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.handler.interfaces.IMissCallNotificationHandler;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Missed calls that arrive while the app was started from the background are not notified one by
 * one: they are marked pending, and the next alarm tick posts one summary with the number of
 * unread missed calls.
 */
@EBean(scope = EBean.Scope.Singleton)
public class MissCallNotificationHandler implements IMissCallNotificationHandler {

    /**
     * The id under which NotifyUtils posts the missed-call summary.
     */
    private static final int SUMMARY_NOTIFICATION_ID = 10116;

    @RootContext
    Context context;
    @Bean(NotifyUtils.class)
    INotifyUtils notifyUtils;

    private boolean pending = false;

    /**
     * Posts the summary if a missed call is pending, once: later ticks post nothing until the next
     * trigger.
     */
    @Override
    public void sendMissCallNotification() {
        synchronized (this) {
            if (!pending) {
                return;
            }
            pending = false;
        }
        notifyUtils.sendMissedCallNotification(context);
    }

    @Override
    public synchronized void triggerMissCallNotification() {
        pending = true;
    }

    @Override
    public void cancelMissCallNotification() {
        synchronized (this) {
            pending = false;
        }
        notifyUtils.cancelNotification(SUMMARY_NOTIFICATION_ID);
    }
}
