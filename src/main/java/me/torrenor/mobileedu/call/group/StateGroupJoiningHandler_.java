/*
 * Wires a StateGroupJoiningHandler to its collaborators and moves some of its methods onto other
 * threads. Instances come only from getInstance_; the constructor stores the context and calls
 * init_, which assigns the inherited fields, and rebind repeats that with a new context.
 * switchCamera and sendBubbleCountMessage are posted to the main looper. addCallMessage and
 * missVideoCall run the parent's code on BackgroundExecutor, so they return before the work is
 * done. onEnter, finishGroupCall and changeContactRoleResp are not overridden and run on the
 * caller's thread.
 */
package me.torrenor.mobileedu.call.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.GroupVideoActions_;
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
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;

public class StateGroupJoiningHandler_ extends StateGroupJoiningHandler {

	/**
	 * Context given to every helper in init_; replaced by rebind before the fields are rebuilt.
	 */
	private Context context_;
	private Object view_;
	/**
	 * Main-looper handler, so posted runnables run on the UI thread whatever thread posts them.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());
	
	private StateGroupJoiningHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	/**
	 * Returns a new handler each time; isGroupCallFinish therefore starts false in every instance
	 * and is not shared between them.
	 */
	public static StateGroupJoiningHandler_ getInstance_(Context context, Object view) {
		return new StateGroupJoiningHandler_(context, view);
	}
	
	public static StateGroupJoiningHandler_ getInstance_(Context context) {
		// Delegates with a null view.
		return getInstance_(context, null);
	}
	
    /**
     * Fills the parent's fields, including groupCacheManager and groupVideoActions used in
     * onEnter. The preference wrappers are newly constructed, the helpers come from their
     * getInstance_ factories with this as the view, and callService is a reflective ICallService
     * proxy built from context_.
     */
    private void init_() {
        phoneSp = new PhoneSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        sessionSp = new SessionSP_(context_);
        audioManager = ( (android.media.AudioManager) context_.getSystemService(android.content.Context.AUDIO_SERVICE));
        app = MainApp_.getInstance();
        // Keeps the parent's context field the same as context_, also after rebind.
        context = context_;
        device = Device_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
        groupVideoActions = GroupVideoActions_.getInstance_(context_, this);
			callService = ((ICallService) org.androidannotations.api.ReflectInterfaceProxy.newInstance(ICallService.class, context_)
);
    }

    /**
     * Since init_ reassigns every field, helpers obtained before rebind are replaced rather than
     * updated.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void sendBubbleCountMessage() {
        // The parent's method runs 2000 ms later on the main thread; nothing cancels an earlier
        // post, so repeated calls each send.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                StateGroupJoiningHandler_.super.sendBubbleCountMessage();
            }
        }
        , 2000L);
    }

    public void switchCamera(final boolean flag) {
        // Defers the parent's switchCamera to the main thread; flag is captured as a final.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                StateGroupJoiningHandler_.super.switchCamera(flag);
            }
        });
    }

    public void addCallMessage(final long time, final String duduNum, final String name, final boolean free, final boolean inComing, final boolean miss, final int duration) {
        // Zero-delay task with empty id and serial; the parameters are final so the task can read
        // them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    StateGroupJoiningHandler_.super.addCallMessage(time, duduNum, name, free, inComing, miss, duration);
                } catch (Throwable e) {
                    // Forwards any Throwable to the default uncaught handler, so a failure in the
                    // background work surfaces as a crash instead of being lost on the executor
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public void missVideoCall(final int direction, final String contactName, final byte state[], final String roomId) {
        // Same background pattern as addCallMessage, so the missed-call work does not run on the
        // caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    StateGroupJoiningHandler_.super.missVideoCall(direction, contactName, state, roomId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
