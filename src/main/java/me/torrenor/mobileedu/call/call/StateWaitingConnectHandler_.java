/*
 * Subclass of StateWaitingConnectHandler that fills the inherited collaborator fields from a
 * Context and moves four inherited methods onto other threads. Camera switching is posted to the
 * main looper, and the bubble count message runs there 2000 ms later. The call-record and
 * missed-call writes run on the AndroidAnnotations BackgroundExecutor, so callers such as exitCall
 * return before the record is stored. rebind swaps the context and rebuilds every collaborator.
 */
package me.torrenor.mobileedu.call.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.call.ICallService;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.MissCallNotificationHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class StateWaitingConnectHandler_ extends StateWaitingConnectHandler {
    private Context context_;
    private Object view_;

    /**
     * Only getInstance_ reaches this constructor, and each getInstance_ call builds a new handler
     * instead of reusing one.
     */
    private StateWaitingConnectHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static StateWaitingConnectHandler_ getInstance_(Context context, Object view) {
        return new StateWaitingConnectHandler_(context, view);
    }

    public static StateWaitingConnectHandler_ getInstance_(Context context) {
        // Same as the two-argument form, with a null view.
        return getInstance_(context, null);
    }

    /**
     * Every collaborator is created or fetched again for context_, and those obtained through
     * getInstance_ receive this object as their second argument.
     */
    private void init_() {
        phoneSp = new PhoneSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        sessionSp = new SessionSP_(context_);
        audioManager = ((AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        app = MainApp_.getInstance();
        // The inherited context field mirrors context_, so the parent's broadcasts use whichever
        // context was bound last.
        context = context_;
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        // callService is a ReflectInterfaceProxy that presents the bound context as ICallService,
        // so the context passed in is expected to provide those methods.
        callService = ((ICallService) ReflectInterfaceProxy.newInstance(ICallService.class, context_));
    }

    /**
     * Re-running init_ means every parent field, callService included, refers afterwards to
     * objects made for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Field initialisers run before the constructor body, so handler_ exists before init_ runs; it
     * is tied to the main looper whatever thread creates the object.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void switchCamera(final boolean front) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                StateWaitingConnectHandler_.super.switchCamera(front);
            }
        });

    }

    @Override
    public void sendBubbleCountMessage() {
        // Each call queues its own delayed run; earlier pending posts are not removed.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                StateWaitingConnectHandler_.super.sendBubbleCountMessage();
            }
        }, 2000);
    }

    @Override
    public void addCallMessage(final long talkLength, final String networkDown, final String otherSideNetwork, final boolean isMissed, final boolean isRequest, final boolean needPlusUnread, final int creditCost) {
        // Queued with zero delay, so the caller does not wait; the arguments are captured as
        // finals for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StateWaitingConnectHandler_.super.addCallMessage(talkLength, networkDown, otherSideNetwork, isMissed, isRequest, needPlusUnread, creditCost);
                } catch (Throwable e) {
                    // A Throwable from the parent method goes to the default uncaught exception
                    // handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void missVideoCall(final int route, final String talkerMd5, final byte[] serverAddr, final String remote) {
        // Same background dispatch as addCallMessage, so missed-call handling does not block the
        // caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StateWaitingConnectHandler_.super.missVideoCall(route, talkerMd5, serverAddr, remote);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
