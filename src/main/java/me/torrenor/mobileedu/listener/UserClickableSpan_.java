/*
 * Supplies UserClickableSpan's user handler and contact-page helper from the given context, and
 * moves showUser off the calling thread. A click therefore returns at once, while the user lookup,
 * which may reach the server, runs on AndroidAnnotations' BackgroundExecutor.
 */
package me.torrenor.mobileedu.listener;

import android.content.Context;

import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Not a singleton: each getInstance_ builds a new span bound to the given context.
 */
public class UserClickableSpan_
    extends UserClickableSpan
{

    private Context context_;
    private Object rootFragment_;

    private UserClickableSpan_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static UserClickableSpan_ getInstance_(Context context, Object rootFragment) {
        return new UserClickableSpan_(context, rootFragment);
    }

    public static UserClickableSpan_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        userHandler = UserHandler_.getInstance_(context_, this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(context_, this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showUser(final String uid) {
        // Zero delay and empty id and serial: the task starts as soon as a thread is free, may run
        // alongside other tasks, and cannot be cancelled by id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    UserClickableSpan_.super.showUser(uid);
                } catch (Throwable e) {
                    // Any failure from the lookup goes to the default uncaught handler instead of
                    // vanishing in the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
