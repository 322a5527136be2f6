/*
 * Builds a PushHandler on each call and fills in its context, session preferences, config handler
 * and network handler. The three push methods are overridden to run their PushHandler bodies as
 * BackgroundExecutor tasks, so callers return at once and token requests and uploads happen off
 * the calling thread.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.SessionSP_;

import org.androidannotations.api.BackgroundExecutor;

public class PushHandler_ extends PushHandler {

    private Context context_;
    private Object view_;

    private PushHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static PushHandler_ getInstance_(Context context, Object view) {
        return new PushHandler_(context, view);
    }

    public static PushHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        sessionSp = new SessionSP_(context_);
        context = context_;
        // The network handler is fetched and then replaced by a proxy from
        // NetHandlerRetryInvocationHandler, so uploadToken's posts go through that proxy.
        configHandler = ConfigHandler_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
    }

    /**
     * Swapping the context redoes every step of init_, including a new session preferences object
     * and a freshly wrapped network handler.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void startPushService() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PushHandler_.super.startPushService();
                } catch (Throwable e) {
                    // A throwable from the task body goes to the default uncaught-exception
                    // handler, together with the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateToken() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PushHandler_.super.updateToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateToken(final String provider, final String token) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PushHandler_.super.updateToken(provider, token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
