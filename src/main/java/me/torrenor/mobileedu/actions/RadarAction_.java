/*
 * Builds RadarAction with a NetHandler wrapped by NetHandlerRetryInvocationHandler and a proxy
 * over the view, and runs enterRadarLocation, keepRadarLoationAlive and exitRadarLocation on
 * BackgroundExecutor threads. getInstance_ makes a new object on each call, and rebind rebuilds
 * both fields for a new context.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.viewinterfaces.IRadarView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class RadarAction_ extends RadarAction {

    private Context context_;
    private Object view_;

    private RadarAction_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static RadarAction_ getInstance_(Context context, Object view) {
        return new RadarAction_(context, view);
    }

    public static RadarAction_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // Order matters: the plain handler is built first and then swapped for the proxy around
        // it, so all of the parent's calls pass through NetHandlerRetryInvocationHandler.
        netHandler = NetHandler_.getInstance_(context_, this);
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        view = ((IRadarView) ReflectInterfaceProxy.newInstance(IRadarView.class, view_));
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void enterRadarLocation(final double lat, final double lng) {
        // The enter answer reaches the view from the worker thread, not from the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RadarAction_.super.enterRadarLocation(lat, lng);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void keepRadarLoationAlive(final double lng, final double lat) {
        // The arguments keep the interface's lng, lat order and are handed to super in that same
        // order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RadarAction_.super.keepRadarLoationAlive(lng, lat);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void exitRadarLocation() {
        // The tasks are in no serial queue, so an exit queued right after an enter or keep-alive
        // is not held back until those finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RadarAction_.super.exitRadarLocation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
