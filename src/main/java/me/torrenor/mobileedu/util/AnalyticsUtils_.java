/*
 * Runs AnalyticsUtils's upload as one process-wide object built from the application context.
 * getInstance_ returns the stored object, or calls newInstance_, which builds and wires it under a
 * lock. init_ fills the inherited fields. It wraps the network handler with
 * NetHandlerRetryInvocationHandler before the parent class uses it. upload hands the parent's work
 * to a background task.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass that wires AnalyticsUtils's dependencies from the application context and
 * runs the upload on a background thread.
 */
public class AnalyticsUtils_
        extends AnalyticsUtils {
    private Context context_;
    private Object view_;
    /**
     * Volatile so the null check in getInstance_ can read it without the lock. It is only written
     * inside the synchronized newInstance_.
     */
    private static volatile AnalyticsUtils_ instance_;

    private AnalyticsUtils_(Context context, Object viewContext) {
        // viewContext is not kept and view_ stays null, so the object holds only the application
        // context and never a screen.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static AnalyticsUtils_ getInstance_(Context context, Object viewContext) {
        AnalyticsUtils_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    public static synchronized AnalyticsUtils_ newInstance_(Context context) {
        // Checked again under the class lock, so two threads that both saw null in getInstance_
        // still build only one object.
        if (instance_ == null) {
            AnalyticsUtils_ created = new AnalyticsUtils_(context.getApplicationContext(), null);
            created.init_();
            // Stored only after init_ has wired the new object, so a thread reading the volatile
            // field without the lock never sees it half set up.
            instance_ = created;
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        this.netHandler = NetHandler_.getInstance_(context_, this);
        // The plain handler is replaced by what NetHandlerRetryInvocationHandler.newInstance
        // returns, cast to INetHandler. Every network call from the parent class goes through that
        // object.
        this.netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(this.netHandler));
        this.configHandler = ConfigHandler_.getInstance_(context_, this);
    }

    public static AnalyticsUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    @Override
    void upload() {
        // In the BackgroundExecutor task, the empty id and zero delay mean no id and no wait. The
        // serial name makes tasks sharing it run one after another, so two uploads never overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "analytics_upload") {
            @Override
            public void execute() {
                try {
                    AnalyticsUtils_.super.upload();
                } catch (Throwable e) {
                    // A Throwable from the parent's upload goes to the default uncaught-exception
                    // handler, so it is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
