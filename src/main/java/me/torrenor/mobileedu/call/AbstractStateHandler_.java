/*
 * Subclass of AbstractStateHandler that fills the parent's dependency fields and moves some of its
 * methods onto other threads. Every getInstance_ call builds a new object, whose init_ creates
 * preference wrappers, the audio service and helper objects from context_. switchCamera and
 * sendBubbleCountMessage run the parent logic on the main looper, the second one after two
 * seconds. addCallMessage and missVideoCall run the parent logic on BackgroundExecutor, so those
 * callers return at once and see neither results nor exceptions.
 */
package me.torrenor.mobileedu.call;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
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

public class AbstractStateHandler_
    extends AbstractStateHandler
{

    /**
     * Bound to the main looper rather than the caller's thread, so posted work reaches UI-thread
     * code even when the call comes from a background thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;
    /**
     * Kept as given (null from the one-argument factory); nothing here reads it again.
     */
    private Object view_;

    private AbstractStateHandler_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * No caching: each call yields a fresh handler with its own freshly built helpers.
     */
    public static AbstractStateHandler_ getInstance_(Context context, Object view) {
        AbstractStateHandler_ instance = new AbstractStateHandler_(context, view);
        return instance;
    }

    public static AbstractStateHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Every helper is built from context_, so a later rebind must rerun this whole method to point
     * them at the new Context. Most helpers also receive this object as their second argument.
     */
    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
        phoneSp = new PhoneSP_(context_);
        sessionSp = new SessionSP_(context_);
        audioManager = ((AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        app = MainApp_.getInstance();
        context = context_;
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        callService = ICallService.class.cast(ReflectInterfaceProxy.newInstance(ICallService.class, context_));
    }

    /**
     * Replaces the context and rebuilds every field through init_, so helper objects taken from
     * this handler earlier still hold the previous context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Always posts, even from the main thread, so the parent switch runs after the current message
     * finishes rather than inline.
     */
    public void switchCamera(final boolean isFront) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AbstractStateHandler_.super.switchCamera(isFront);
            }

        });
    }

    /**
     * Waits 2000 ms before running the parent method; repeated calls queue separate runs that are
     * not merged.
     */
    public void sendBubbleCountMessage() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                AbstractStateHandler_.super.sendBubbleCountMessage();
            }

        }, 2000);
    }

    public void addCallMessage(final long useTime, final String trafficData, final String tips, final boolean isMissed, final boolean incoming, final boolean unReadPlusOne, final int bubbleCount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                // Any Throwable, errors included, is handed to the thread's default
                // uncaught-exception handler rather than disappearing inside the executor.
                try {
                    AbstractStateHandler_.super.addCallMessage(useTime, trafficData, tips, isMissed, incoming, unReadPlusOne, bubbleCount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same background hand-off as addCallMessage; the extra array is passed by reference, so edits
     * the caller makes before the task runs are seen by the parent method.
     */
    public void missVideoCall(final int status, final String nameMd5, final byte[] extra, final String roomId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AbstractStateHandler_.super.missVideoCall(status, nameMd5, extra, roomId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
