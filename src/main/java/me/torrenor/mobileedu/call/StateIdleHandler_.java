/*
 * Generated AndroidAnnotations subclass that builds a StateIdleHandler and wires its dependencies.
 * init_ fills the inherited fields from the current context: preference wrappers, the audio
 * service, the app singleton, helper beans and a reflective ICallService proxy. Four methods are
 * rerouted: the bubble count message and the camera switch run on the main looper, and
 * call-message and missed-call work run on BackgroundExecutor.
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
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.RealTimeBackgroundSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UpdateSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class StateIdleHandler_ extends StateIdleHandler {
	private Context context_;
	private Object view_;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	private StateIdleHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}
	
	/**
	 * Each call constructs a new instance; nothing is cached here.
	 */
	public static StateIdleHandler_ getInstance_(Context context, Object view) {
		return new StateIdleHandler_(context, view);
	}
	
	public static StateIdleHandler_ getInstance_(Context context) {
		return StateIdleHandler_.getInstance_(context, null);
	}

	private void init_() {
		faceBeautySp = new FaceBeautySP_(context_);
		sessionSp = new SessionSP_(context_);
		phoneSp = new PhoneSP_(context_);
		realTimeBackgroundSP = new RealTimeBackgroundSP_(context_);
		updateSp = new UpdateSP_(context_);
		costumSp = new CostumSP_(context_);
		// "audio" is the value of Context.AUDIO_SERVICE.
		audioManager = (AudioManager) context_.getSystemService("audio");
		app = MainApp_.getInstance();
		context = context_;
		configHandler = ConfigHandler_.getInstance_(context_, this);
		missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(context_, this);
		networkUtils = NetworkUtils_.getInstance_(context_, this);
		device = Device_.getInstance_(context_, this);
		jsonUtils = JsonUtils_.getInstance_(context_, this);
		voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
		dbHandler = DBHandler_.getInstance_(context_, this);
		cameraHandler = CameraHandler_.getInstance_(context_, this);
		toastUtils = ToastUtils_.getInstance_(context_, this);
		duduMessageActions = DuduMessageActions_.getInstance_(context_, this);
		notifyUtils = NotifyUtils_.getInstance_(context_, this);
		userHandler = UserHandler_.getInstance_(context_, this);
		sequenceGenerator = SequenceGenerator_.getInstance_(context_, this);
		analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
		systemStatus = SystemStatus_.getInstance_(context_, this);
		eventSender = EventSender_.getInstance_(context_, this);
		// callService is a proxy that ReflectInterfaceProxy builds for ICallService over the
		// context, so calls on it go through reflection rather than a direct object reference.
		callService = (ICallService) ReflectInterfaceProxy.newInstance(ICallService.class, context_);
	}

	/**
	 * Replaces the context and reruns init_, so every dependency, including the preference
	 * wrappers and the callService proxy, is rebuilt for the new context; handler_ and view_ are
	 * left as they were.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	public void sendBubbleCountMessage() {
		// The parent method runs 2000 ms later on the main thread, and each call schedules its own
		// separate run.
		handler_.postDelayed(new Runnable() {
			@Override
			public void run() {
				StateIdleHandler_.super.sendBubbleCountMessage();
			}
		}, 2000L);
	}

	@Override
	public void switchCamera(final boolean front) {
		// Posted rather than run inline, so the caller gets control back before the camera
		// actually switches.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				StateIdleHandler_.super.switchCamera(front);
			}
		});
	}

	@Override
	public void addCallMessage(final long useTime, final String trafficData, final String tips, final boolean isMissed, final boolean incoming, final boolean unReadPlusOne, final int bubbleCount) {
		// Runs the parent method on a background thread with an empty id and serial and no delay;
		// any Throwable is handed to the default uncaught exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					StateIdleHandler_.super.addCallMessage(useTime, trafficData, tips, isMissed, incoming, unReadPlusOne, bubbleCount);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void missVideoCall(final int seq, final String from, final byte[] data, final String type) {
		// Uses the same background dispatch and error forwarding as addCallMessage.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					StateIdleHandler_.super.missVideoCall(seq, from, data, type);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
