/*
 * Wraps StateGroupLivingHandler so that it can be built from a Context and so that many inherited
 * calls run later on another thread. init_ fills the inherited fields with preference wrappers,
 * system services, the app instance and helper objects, then calls afterInject. Overridden methods
 * return at once. They replay the parent's method either on the main-thread Handler, or as a
 * BackgroundExecutor task that can be delayed and has its own exception routing. A caller
 * therefore cannot rely on the parent's work having finished, or even started, when one of these
 * methods returns.
 */
package me.torrenor.mobileedu.call.group;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.GroupVideoActions_;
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
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class StateGroupLivingHandler_
    extends StateGroupLivingHandler
    
{

    /**
     * Context used by init_ to reach system services and build helpers; rebind replaces it.
     */
    private Context context_;
    /**
     * Kept from getInstance_ but not read anywhere in this class.
     */
    private Object view_;
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread whatever
     * thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * The constructor is private; instances come only from getInstance_, and each call builds a
     * new object with its own full set of helpers.
     */
    private StateGroupLivingHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static StateGroupLivingHandler_ getInstance_(Context context, Object view) {
        return new StateGroupLivingHandler_(context, view);
    }

    /**
     * Same as the two-argument form with a null view.
     */
    public static StateGroupLivingHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Each helper receives this as its second argument, which the helpers' own getInstance_
     * methods take as their view. The order matters where one step reads another's result, as with
     * netHandler and callService below.
     */
    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
        sessionSp = new SessionSP_(context_);
        phoneSp = new PhoneSP_(context_);
        costumSp = new CostumSP_(context_);
        vibrator = ((Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE));
        audioManager = ((AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        app = MainApp_.getInstance();
        context = context_;
        userHandler = UserHandler_.getInstance_(context_, this);
        speakerHandler = SpeakerHandler_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        paintHandler = PaintHandler_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        sceneActions = SceneActions_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        groupVideoActions = GroupVideoActions_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // Replaces the plain NetHandler_ just built with a proxy around it, so that every later
        // netHandler call goes through NetHandlerRetryInvocationHandler.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
        // afterInject runs before callService is assigned below. On the first init_ it sees
        // callService as null; after rebind it sees the proxy from the previous init_.
        afterInject();
        // callService is a dynamic ICallService proxy built from the context, not a concrete
        // object.
        callService = ((ICallService) ReflectInterfaceProxy.newInstance(ICallService.class, context_));
    }

    /**
     * Runs init_ again, so every injected field is rebuilt against the new context and the earlier
     * helper instances are dropped; view_ keeps its old value.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Posting twice puts the parent's switchCamera behind everything already on the main queue,
     * plus anything queued before the outer Runnable runs, so it is done after those UI steps.
     */
    public void switchCamera() {
        handler_.post(new Runnable() {


            public void run() {
                StateGroupLivingHandler_.this.handler_.post(new Runnable() {


                    public void run() {
                        StateGroupLivingHandler_.super.switchCamera();
                    }

                });
            }

        });
    }

    /**
     * The parent's method runs on the main thread 2000 ms later; calling this twice schedules two
     * separate runs.
     */
    public void sendBubbleCountMessage() {
        handler_.postDelayed(new Runnable() {


            public void run() {
                StateGroupLivingHandler_.super.sendBubbleCountMessage();
            }

        }, 2000L);
    }

    /**
     * Same double post as switchCamera(), so the parent's tip is shown only after the main queue
     * has drained twice.
     */
    public void showOther2GNetworkTips() {
        handler_.post(new Runnable() {


            public void run() {
                StateGroupLivingHandler_.this.handler_.post(new Runnable() {


                    public void run() {
                        StateGroupLivingHandler_.super.showOther2GNetworkTips();
                    }

                });
            }

        });
    }

    /**
     * This overload posts only once, so it can run ahead of work that the no-argument switchCamera
     * has queued on the main thread.
     */
    public void switchCamera(final boolean isFront) {
        handler_.post(new Runnable() {


            public void run() {
                StateGroupLivingHandler_.super.switchCamera(isFront);
            }

        });
    }

    /**
     * Runs the parent's method on a background thread after 1500 ms under the id
     * "SendCommandChangeToReceiver", which BackgroundExecutor can use to cancel it while pending.
     */
    public void delaySendCommandChangeToReceiver() {
        BackgroundExecutor
            .execute(new BackgroundExecutor.Task("SendCommandChangeToReceiver", 1500, "") {


                public void execute() {
                    try {
                        StateGroupLivingHandler_.super.delaySendCommandChangeToReceiver();
                    } catch (Throwable e) {
                        // A Throwable from the parent goes to the default uncaught-exception
                        // handler, so it is reported like a crash instead of ending quietly inside
                        // the executor task.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }

            });
    }

    /**
     * Background task with a 1000 ms delay and an empty id, so it cannot be cancelled by name.
     */
    public void enableAudioIO() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.enableAudioIO();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * isPickup is captured as a final parameter, and the parent sees the value from call time, 500
     * ms later under id "handle_pickup".
     */
    public void handlePickupDelay(final boolean isPickup) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("handle_pickup", 500, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.handlePickupDelay(isPickup);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * All seven arguments are captured at call time and handed to the parent on a background
     * thread with no delay; byte and string arguments are passed as the same references.
     */
    public void addCallMessage(final long useTime, final String trafficData, final String tips, final boolean isMissed, final boolean incoming, final boolean unReadPlusOne, final int bubbleCount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.addCallMessage(useTime, trafficData, tips, isMissed, incoming, unReadPlusOne, bubbleCount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public void sendLiveDuration() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.sendLiveDuration();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The parent's delayPause starts 2000 ms after this returns, on a background thread rather
     * than the caller's.
     */
    public void delayPause() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.delayPause();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * extra is passed as the same array reference, so changes the caller makes to it before the
     * task runs are visible to the parent.
     */
    public void missVideoCall(final int status, final String nameMd5, final byte[] extra, final String roomId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.missVideoCall(status, nameMd5, extra, roomId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Starts the parent's heartbeat logic 5000 ms later on a background thread, under an id that
     * allows cancellation.
     */
    public void beginSendHeartBeatViaHttp() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("thread_send_beat_heart_via_http", 5000, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.beginSendHeartBeatViaHttp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * First run of the parent's periodic group-info read starts after 3000 ms, under its own id.
     */
    public void readGroupInfoPeriod() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("thread_read_group_info_period", 3000, "") {


            public void execute() {
                try {
                    StateGroupLivingHandler_.super.readGroupInfoPeriod();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }


}
