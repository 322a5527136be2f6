/*
 * Builds a StateIncomingWaitHandler with its collaborators and moves four of its methods onto
 * other threads. getInstance_ makes a new object whose constructor runs init_. init_ fills the
 * injected fields from context_: shared-preference wrappers, the audio service, the app instance,
 * the other beans and a proxy for callService. Each overriding method hands its arguments
 * unchanged to the parent's method inside a task and returns at once. A caller such as
 * onUserReject therefore moves on to playBeep before the call record is written.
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

/**
 * Subclass that runs sendBubbleCountMessage and switchCamera on the main thread and runs
 * addCallMessage and missVideoCall on BackgroundExecutor.
 */
public class StateIncomingWaitHandler_ extends StateIncomingWaitHandler {

    /**
     * The context every collaborator in init_ is built from; rebind replaces it and reruns init_.
     */
    private Context context_;
    private Object view_;
    /**
     * Main-looper handler, so posted work runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Private, so instances come only from getInstance_.
     */
    private StateIncomingWaitHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Returns a new instance each time, not a shared one.
     */
    public static StateIncomingWaitHandler_ getInstance_(Context context, Object view) {
        return new StateIncomingWaitHandler_(context, view);
    }

    /**
     * Same as the two-argument form with no view.
     */
    public static StateIncomingWaitHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * No afterInject() is called here. callService is assigned last, so nothing reached during
     * init_ may use it.
     */
    private void init_() {
        sessionSp = new SessionSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        phoneSp = new PhoneSP_(context_);
        // Taken from the system service, unlike the beans below.
        audioManager = (AudioManager) context_.getSystemService(Context.AUDIO_SERVICE);
        app = MainApp_.getInstance();
        context = context_;
        // Each bean below is requested with this handler as its view argument. Whether it returns
        // a shared or a new object is up to that bean's own getInstance_.
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        // callService is an ICallService proxy made from context_ rather than a bean. Each
        // setState and rejectCall in the parent goes through it.
        callService = ((ICallService) ReflectInterfaceProxy.newInstance(ICallService.class, context_));
    }

    /**
     * Replaces every collaborator with a new one bound to the new context. view_ keeps its value.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void switchCamera(final boolean isFront) {
        // post returns at once; the switch runs later on the UI thread, even when called from a
        // background thread.
        handler_.post(new Runnable() {

            public void run() {
                // The explicit super call reaches the parent's code; calling switchCamera here
                // would reach this override and post again without end.
                StateIncomingWaitHandler_.super.switchCamera(isFront);
            }

        }
        );
    }

    public void sendBubbleCountMessage() {
        // Runs on the UI thread 2000 ms after the call.
        handler_.postDelayed(new Runnable() {

            public void run() {
                StateIncomingWaitHandler_.super.sendBubbleCountMessage();
            }

        }
        , 2000);
    }

    /**
     * Returns before the parent's missVideoCall has run, and nothing reports its result back to
     * the caller.
     */
    public void missVideoCall(final int status, final String nameMd5, final byte[] extra, final String roomId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    StateIncomingWaitHandler_.super.missVideoCall(status, nameMd5, extra, roomId);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of being
                    // dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Queues the record and returns. In onUserReject and hangup the state is already idle by then,
     * and the record, such as a missed call counted as unread, is written afterwards on the
     * executor's thread.
     */
    public void addCallMessage(final long useTime, final String trafficData, final String tips, final boolean isMissed, final boolean incoming, final boolean unReadPlusOne, final int bubbleCount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    StateIncomingWaitHandler_.super.addCallMessage(useTime, trafficData, tips, isMissed, incoming, unReadPlusOne, bubbleCount);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler instead of being
                    // dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
