/*
 * Builds a LivePreview and fills its beans from a context, creating a new instance on each
 * getInstance_ call. The overridden methods keep the superclass logic but change where it runs.
 * delayShowVideo runs on a background thread, delayForceClose runs on a background thread after
 * three seconds, and activeChanged is posted to the main looper.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.activity.view.interfaces.IDisplayItem;
import me.torrenor.mobileedu.activity.view.interfaces.IShowTips;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.ImagePackage_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

/**
 * Supplies LivePreview's beans, gives its view (IShowTips) the context, and moves delayShowVideo
 * and delayForceClose off the calling thread and activeChanged onto the main thread.
 */
public class LivePreview_
    extends LivePreview
{

    private Context context_;
    private Object view_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private LivePreview_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * A new object on every call: no instance is shared between callers.
     */
    public static LivePreview_ getInstance_(Context context, Object view) {
        return new LivePreview_(context, view);
    }

    public static LivePreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        app = MainApp_.getInstance();
        // Two separate ImagePackage instances, one for each side of the call, so their state is
        // not shared.
        myImagePackage = ImagePackage_.getInstance_(context_, this);
        peerImagePackage = ImagePackage_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        // A proxy over the context, so calls on view reach the activity.
        view = ReflectInterfaceProxy.newInstance(IShowTips.class, context_);
    }

    /**
     * Fills every bean again from the new context, replacing those tied to the old one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void delayShowVideo() {
        // With no id and no serial, the task runs at once and does not wait for other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LivePreview_.super.delayShowVideo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void activeChanged(final Animator animator, final boolean oldActive, final boolean active, final IDisplayItem dis) {
        // Posted even when the caller is already on the main thread, so the animator work always
        // runs later and never inline.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                LivePreview_.super.activeChanged(animator, oldActive, active, dis);
            }
        });
    }

    @Override
    public void delayForceClose(final Runnable callback) {
        // Waits 3000 ms before running. The id lets a pending close be cancelled through
        // BackgroundExecutor by that name.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("LIVE.PREVIEW.DELAY.FORCE_CLOSE", 3000, "") {
            @Override
            public void execute() {
                try {
                    LivePreview_.super.delayForceClose(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
