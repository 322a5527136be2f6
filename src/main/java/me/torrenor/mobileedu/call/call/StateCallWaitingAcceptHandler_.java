/*
 * Subclass of StateCallWaitingAcceptHandler that wires its dependencies and gives the annotated
 * methods their threading. init_ fills every injected field from a Context, and rebind repeats
 * that for a new one. Methods marked @UiThread are posted to a Handler on the main looper.
 * @Background ones are submitted to BackgroundExecutor with the delay and id from their
 * annotation, so the base class's cancelAll calls by those ids can drop them. Each of these
 * overrides returns at once, and the real work runs later through super.
 */
package me.torrenor.mobileedu.call.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.call.ICallService;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.MissCallNotificationHandler_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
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

public class StateCallWaitingAcceptHandler_ extends StateCallWaitingAcceptHandler {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread calls the
     * override.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;
    private Object view_;

    private StateCallWaitingAcceptHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Each call builds a fresh instance with its own dependencies; nothing is cached.
     */
    public static StateCallWaitingAcceptHandler_ getInstance_(Context context, Object view) {
        return new StateCallWaitingAcceptHandler_(context, view);
    }

    public static StateCallWaitingAcceptHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Needs context_ to be set first, since every bean is built from it. callService is a
     * reflective ICallService proxy over context_.
     */
    private void init_() {
        phoneSp = new PhoneSP_(context_);
        sessionSp = new SessionSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        audioManager = (AudioManager) context_.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE);
        app = MainApp_.getInstance();
        // The base class reads context, which holds the same object as context_.
        context = context_;
        systemStatus = SystemStatus_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        speakerHandler = SpeakerHandler_.getInstance_(context_, this);
        callService = (ICallService) ReflectInterfaceProxy.newInstance(ICallService.class, context_);
    }

    /**
     * Runs init_ again, so every dependency is rebuilt for the new context while handler_ is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Posted rather than run directly, so the call returns before the camera switches.
     */
    @Override
    public void switchCamera(final boolean isSwitchingToFront) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                StateCallWaitingAcceptHandler_.super.switchCamera(isSwitchingToFront);
            }

        });
    }

    /**
     * Runs 2000 ms later on the main thread, so on the call-ending paths the bubble count goes out
     * about 2 s after the state change.
     */
    @Override
    public void sendBubbleCountMessage() {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                StateCallWaitingAcceptHandler_.super.sendBubbleCountMessage();
            }

        }, 2000);
    }

    @Override
    public void toast(final String msg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                StateCallWaitingAcceptHandler_.super.toast(msg);
            }

        });
    }

    @Override
    public void show2GNetworkTips() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                StateCallWaitingAcceptHandler_.super.show2GNetworkTips();
            }

        });
    }

    @Override
    public void addCallMessage(final long useTime, final String trafficData, final String tips, final boolean isMissed, final boolean incoming, final boolean unReadPlusOne, final int bubbleCount) {
        // Empty id and zero delay: the task runs off the calling thread as soon as the executor
        // allows and cannot be cancelled by id. The arguments are final copies, so a later change
        // to the bubble count does not affect this message.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StateCallWaitingAcceptHandler_.super.addCallMessage(useTime, trafficData, tips, isMissed, incoming, unReadPlusOne, bubbleCount);
                } catch (Throwable e) {
                    // Exceptions go to the default uncaught handler instead of being lost inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void missVideoCall(final int status, final String nameMd5, final byte[] extra, final String roomId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    StateCallWaitingAcceptHandler_.super.missVideoCall(status, nameMd5, extra, roomId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void delay5sShowTcpNotConnected() {
        // The id equals BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING and the delay is 5000 ms. Each
        // call queues another task, and one cancelAll with the id removes all of them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("delay5sShowTcpNotConnected", 5000, "") {
            @Override
            public void execute() {
                try {
                    StateCallWaitingAcceptHandler_.super.delay5sShowTcpNotConnected();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void delayShowTip(final String msg, final boolean closePauseCamera, final boolean closeAudio) {
        // The id equals BACKGROUND_ID_DELAY_SHOW_SILIENCE and the delay is 20000 ms. The super
        // call then hands the toast back to the main thread through the toast override.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("delay_show_silience", 20000, "") {
            @Override
            public void execute() {
                try {
                    StateCallWaitingAcceptHandler_.super.delayShowTip(msg, closePauseCamera, closeAudio);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
