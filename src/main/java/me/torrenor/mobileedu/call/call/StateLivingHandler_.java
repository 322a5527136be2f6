/*
 * Subclass of StateLivingHandler that fills the handler's dependency fields and reroutes a set of
 * its methods onto other threads. A factory call builds a fresh instance, and its constructor runs
 * init_. That step assigns the shared-preference wrappers, system services, the application and
 * the helper beans, then calls afterInject, then builds the callService proxy. The overriding
 * methods do none of the work themselves. Camera switches and network tips are posted to the main
 * looper, while call records, missed calls, audio, pickup and pause work go to BackgroundExecutor,
 * several after a fixed delay, each forwarding its captured arguments to the superclass method.
 */
package me.torrenor.mobileedu.call.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.SceneActions_;
import me.torrenor.mobileedu.call.ICallService;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.MissCallNotificationHandler_;
import me.torrenor.mobileedu.handler.PaintHandler_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class StateLivingHandler_ extends StateLivingHandler {

    /**
     * Context the dependencies are built from; rebind replaces it before everything is rebuilt.
     */
    private Context context_;
    private Object view_;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the
     * caller is on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private StateLivingHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Creates a new instance on every call; nothing is cached here, so two calls give two handlers
     * with separate state.
     */
    public static StateLivingHandler_ getInstance_(Context context, Object view) {
        return new StateLivingHandler_(context, view);
    }

    public static StateLivingHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Order matters: every field the superclass may read in afterInject is assigned before it,
     * except callService. That field is still unset on first construction and still holds the
     * previous proxy during rebind. Helpers get this as their second argument.
     */
    private void init_() {
        phoneSp = new PhoneSP_(context_);
        sessionSp = new SessionSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        audioManager = (AudioManager) context_.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE);
        app = MainApp_.getInstance();
        context = context_;
        eventSender = EventSender_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        sceneActions = SceneActions_.getInstance_(context_, this);
        speakerHandler = SpeakerHandler_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        paintHandler = PaintHandler_.getInstance_(context_, this);
        afterInject();
        // The proxy is built from context_, so it changes whenever rebind supplies a new context.
        callService = ((ICallService) ReflectInterfaceProxy.newInstance(ICallService.class, context_));
    }

    /**
     * Swaps the context and reruns init_, so every helper and the proxy are rebuilt and
     * afterInject runs a second time on the same object.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns at once; isFront is captured by value and the switch happens later on the main
     * thread.
     */
    public void switchCamera(final boolean isFront) {
        handler_.post(new Runnable() {

            public void run() {
                StateLivingHandler_.super.switchCamera(isFront);
            }

        }
        );
    }

    public void sendBubbleCountMessage() {
        // With a 2000 ms delay the bubble count goes out about two seconds after the call, on the
        // main thread, and each call schedules its own send.
        handler_.postDelayed(new Runnable() {

            public void run() {
                StateLivingHandler_.super.sendBubbleCountMessage();
            }

        }
        , 2000);
    }

    /**
     * Tips are shown from the main thread even when the caller is a background task.
     */
    public void showOther2GNetworkTips() {
        handler_.post(new Runnable() {

            public void run() {
                StateLivingHandler_.super.showOther2GNetworkTips();
            }

        }
        );
    }

    /**
     * Same main-thread hop as the one-argument switchCamera, for the variant without a side.
     */
    public void switchCamera() {
        handler_.post(new Runnable() {

            public void run() {
                StateLivingHandler_.super.switchCamera();
            }

        }
        );
    }

    /**
     * Runs the superclass write on a background thread with no delay, so the caller returns before
     * the record exists; Task takes an id, a delay in milliseconds and a serial.
     */
    public void addCallMessage(final long useTime, final String trafficData, final String tips, final boolean isMissed, final boolean incoming, final boolean unReadPlusOne, final int bubbleCount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    StateLivingHandler_.super.addCallMessage(useTime, trafficData, tips, isMissed, incoming, unReadPlusOne, bubbleCount);
                } catch (Throwable e) {
                    // A Throwable from the superclass goes to the process default
                    // uncaught-exception handler instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The extra array is captured by reference, not copied, so changes the caller makes to it
     * before the task runs are seen by the superclass.
     */
    public void missVideoCall(final int status, final String nameMd5, final byte[] extra, final String roomId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    StateLivingHandler_.super.missVideoCall(status, nameMd5, extra, roomId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void delaySendCommandChangeToReceiver() {
        // Named "SendCommandChangeToReceiver" and started after 1500 ms; the name lets
        // BackgroundExecutor identify the task by id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SendCommandChangeToReceiver", 1500, "") {

            public void execute() {
                try {
                    StateLivingHandler_.super.delaySendCommandChangeToReceiver();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void sendLiveDuration() {
        // Starts on a background thread after a 100 ms delay; like the other wrappers it returns
        // immediately and reports nothing to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100, "") {

            public void execute() {
                try {
                    StateLivingHandler_.super.sendLiveDuration();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void enableAudioIO() {
        // Audio input and output are enabled only one second after this call, off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {

            public void execute() {
                try {
                    StateLivingHandler_.super.enableAudioIO();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void handlePickupDelay(final boolean isPickup) {
        // Uses the id "handle_pickup" with a 500 ms delay; isPickup is fixed at call time, so a
        // later call does not change a task already queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("handle_pickup", 500, "") {

            public void execute() {
                try {
                    StateLivingHandler_.super.handlePickupDelay(isPickup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void delayPause() {
        // The superclass pause runs two seconds later on a background thread, not on the caller's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {

            public void execute() {
                try {
                    StateLivingHandler_.super.delayPause();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
