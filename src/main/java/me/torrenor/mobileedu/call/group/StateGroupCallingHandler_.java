/*
 * Subclass of StateGroupCallingHandler that fills its inherited collaborators from a Context and
 * moves four inherited calls off the caller's thread. Camera switching is posted to the main
 * looper, and the bubble count message runs there 2000 ms later. The missed-call and call-record
 * writes run on BackgroundExecutor. triggerGroupCall and the other state callbacks of the parent
 * still run on whatever thread calls them.
 */
package me.torrenor.mobileedu.call.group;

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

public class StateGroupCallingHandler_ extends StateGroupCallingHandler {
    private Context context_;
    private Object view_;

    /**
     * Reached only through getInstance_; each instance gets its own main-looper handler.
     */
    private StateGroupCallingHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static StateGroupCallingHandler_ getInstance_(Context context, Object view) {
        return new StateGroupCallingHandler_(context, view);
    }

    public static StateGroupCallingHandler_ getInstance_(Context context) {
        // The view defaults to null.
        return getInstance_(context, null);
    }

    /**
     * Each collaborator is created or fetched for context_, the getInstance_ ones with this object
     * as their second argument; faceBeautySp must be set here because triggerGroupCall reads the
     * thin level from it.
     */
    private void init_() {
        phoneSp = new PhoneSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        sessionSp = new SessionSP_(context_);
        audioManager = ((AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        app = MainApp_.getInstance();
        // Keeps the parent's context field equal to context_.
        context = context_;
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        // callService comes from ReflectInterfaceProxy over the bound context, so group calls and
        // state changes made by the parent reach that context object.
        callService = ((ICallService) ReflectInterfaceProxy.newInstance(ICallService.class, context_));
    }

    /**
     * Replacing the context re-runs init_, renewing every collaborator including callService;
     * handler_ is kept as it was.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Initialised before the constructor body, so it is ready by the time init_ runs and any
     * override posts work.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void sendBubbleCountMessage() {
        // Each call schedules its own run 2000 ms later on the main thread, and pending runs are
        // not removed.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                StateGroupCallingHandler_.super.sendBubbleCountMessage();
            }
        }, 2000);
    }

    @Override
    public void switchCamera(final boolean front) {
        // Posted without delay, so this returns before the camera actually switches.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                StateGroupCallingHandler_.super.switchCamera(front);
            }
        });

    }

    @Override
    public void missVideoCall(final int route, final String talkerMd5, final byte[] serverAddr, final String remote) {
        // Queued on BackgroundExecutor with zero delay; anything it throws goes to the default
        // uncaught exception handler of the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StateGroupCallingHandler_.super.missVideoCall(route, talkerMd5, serverAddr, remote);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void addCallMessage(final long talkLength, final String networkDown, final String otherSideNetwork, final boolean isMissed, final boolean isRequest, final boolean needPlusUnread, final int creditCost) {
        // The record is written on a worker thread, so it may not yet be stored when this method
        // returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StateGroupCallingHandler_.super.addCallMessage(talkLength, networkDown, otherSideNetwork, isMissed, isRequest, needPlusUnread, creditCost);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
