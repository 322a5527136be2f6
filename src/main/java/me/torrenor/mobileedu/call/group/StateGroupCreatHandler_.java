/*
 * Wires a StateGroupCreatHandler to its collaborators and moves several of its methods onto other
 * threads. The private constructor is reached only through getInstance_; it stores the context and
 * calls init_, which fills the inherited fields, and rebind repeats init_ with a new context.
 * switchCamera and sendBubbleCountMessage are posted to the main looper, the second after a delay.
 * missVideoCall, addCallMessage and createGroupVideoRoom run the parent's code on
 * BackgroundExecutor, so each of these calls returns before that work has run.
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

public class StateGroupCreatHandler_ extends StateGroupCreatHandler {

	/**
	 * Context handed to every collaborator in init_; rebind replaces it before rebuilding them.
	 */
	private Context context_;
	private Object view_;
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
	 * calls switchCamera or sendBubbleCountMessage.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());
	
	private StateGroupCreatHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	/**
	 * Builds a new handler on every call; nothing here caches or reuses an instance.
	 */
	public static StateGroupCreatHandler_ getInstance_(Context context, Object view) {
		return new StateGroupCreatHandler_(context, view);
	}
	
	public static StateGroupCreatHandler_ getInstance_(Context context) {
		// Same as the two-argument factory with a null view.
		return getInstance_(context, null);
	}
	
    /**
     * Assigns the dependency fields declared in the parent. The preference wrappers are
     * constructed new each time, the other helpers come from their own getInstance_ factories with
     * this as the view, and callService is a reflective ICallService proxy made from context_.
     */
    private void init_() {
        sessionSp = new SessionSP_(context_);
        phoneSp = new PhoneSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        audioManager = ( (android.media.AudioManager) context_.getSystemService(android.content.Context.AUDIO_SERVICE));
        app = MainApp_.getInstance();
        // Keeps the parent's context field equal to context_, which matters after rebind swaps the
        // context.
        context = context_;
        notifyUtils = NotifyUtils_.getInstance_(context_, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
        sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
        userHandler = UserHandler_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        toastUtils = ToastUtils_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        groupVideoActions = GroupVideoActions_.getInstance_(context_, this);
        groupCacheManager = GroupCacheManager_.getInstance_(context_, this);
			callService = ((ICallService) org.androidannotations.api.ReflectInterfaceProxy.newInstance(ICallService.class, context_)
);
    }

    /**
     * Rebuilds all fields through init_, so helpers taken before the call are replaced rather than
     * updated.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void switchCamera(final boolean flag) {
        // The parent's switchCamera runs later on the main thread; flag is final so the runnable
        // can capture it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                StateGroupCreatHandler_.super.switchCamera(flag);
            }
        });
    }

    public void sendBubbleCountMessage() {
        // Runs the parent's method 2000 ms later on the main thread; nothing cancels an earlier
        // post, so two calls schedule two sends.
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                StateGroupCreatHandler_.super.sendBubbleCountMessage();
            }
        }
        , 2000L);
    }

    public void missVideoCall(final int direction, final String contactName, final byte state[], final String roomId) {
        // Task with empty id and serial and zero delay; arguments are final so the task can
        // capture them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    StateGroupCreatHandler_.super.missVideoCall(direction, contactName, state, roomId);
                } catch (Throwable e) {
                    // Handing the Throwable to the default handler reports a background failure
                    // like an uncaught crash instead of letting it vanish on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public void addCallMessage(final long time, final String duduNum, final String name, final boolean free, final boolean inComing, final boolean miss, final int duration) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    StateGroupCreatHandler_.super.addCallMessage(time, duduNum, name, free, inComing, miss, duration);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public void createGroupVideoRoom() {
        // Unlike the other background tasks, this one carries the id
        // "background.create.video.room", which BackgroundExecutor can use to cancel it by that
        // id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("background.create.video.room", 0, "") {

            @Override
            public void execute() {
                try {
                    StateGroupCreatHandler_.super.createGroupVideoRoom();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
