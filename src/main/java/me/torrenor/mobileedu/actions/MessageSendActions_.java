/*
 * Provides a single shared instance of MessageSendActions bound to the application context. On the
 * first request it creates the instance, fills its service, database, utility, config and event
 * fields from the matching getInstance_ factories, and then calls afterInject. It also overrides
 * the two background methods so that their work runs through BackgroundExecutor instead of on the
 * calling thread.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.util.UtilsImpl_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class MessageSendActions_ extends MessageSendActions {

    private static MessageSendActions_ instance_;
    private Context context_;
    private Object view_;

    private MessageSendActions_(Context context, Object view) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // a shorter-lived context. The view argument is dropped.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static MessageSendActions_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            // The current view-change notifier is swapped out and straight back, so it ends up as
            // it was.
            OnViewChangedNotifier previousNotifier =
                    OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    /**
     * Synchronized and checks again, so two threads that both saw a null instance in getInstance_
     * still build only one.
     */
    public static synchronized MessageSendActions_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MessageSendActions_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Dependencies are wired before afterInject runs, so afterInject can already use every field.
     */
    private void init_() {
        context = context_;
        imService = IMService_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        utils = UtilsImpl_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        afterInject();
    }

    public static MessageSendActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    @Override
    public void resendAfterAwhile(final DuduMessage message) {
        // The superclass resend is queued with a 500 ms delay. This is the pause between a failure
        // callback and the retry.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            @Override
            public void execute() {
                try {
                    MessageSendActions_.super.resendAfterAwhile(message);
                } catch (Throwable e) {
                    // Errors from the background task are passed to the thread's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateDuduMessage(final DuduMessage data) {
        // A delay of 0 queues the database update to run as soon as the executor is free.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MessageSendActions_.super.updateDuduMessage(data);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
