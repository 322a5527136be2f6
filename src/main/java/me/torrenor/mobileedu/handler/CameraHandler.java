/*
 * Singleton bean that drives the device camera preview through the VoIP manager and passes its
 * frames and audio events to registered listeners. Native callbacks push preview frames into a
 * small blocking queue. A dedicated high-priority HandlerThread takes each frame, stores it as the
 * last frame, optionally blurs a copy, and hands it to the camera listeners. Decoded remote frames
 * go through a second queue that a background loop drains while a call is active, and their
 * VoipImage buffers are recycled through a pool. Start, stop and delayed-stop requests are
 * serialized as CameraCommand objects: while the camera is mid-transition, a new request waits as
 * the single pending command until the running one calls doNextCommand.
 */
package me.torrenor.mobileedu.handler;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.SystemActions;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.activity.DialogActivity;
import me.torrenor.mobileedu.activity.DialogActivity_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.VoipComplete;
import me.torrenor.mobileedu.model.SerializableMap;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.UpdateSP_;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

@EBean(scope = EBean.Scope.Singleton)
public class CameraHandler implements ICamera {

	/**
	 * Queue threshold: the preview queue is cleared once it holds more than 2 frames, and the
	 * decoded queue recycles its oldest frame once it holds more than 2.
	 */
	private static final int IMAGE_BUFFER_SIZE = 2;
	private static final int CAMERA_START_DELAY = 4000;
	private static final int MAX_TRY_COUNT = 3;
	private static final int MSG_START_BLUR = 500;
	private static final int DELAY_START_BLUR = 5000;
	// interval between preview frame dispatches, in ms
	private static final int PERIOD_TIME = 20;
	@Pref
	UpdateSP_ updateSp;
	@Pref
	PhoneSP_ phoneSp;
	@Pref
	FaceBeautySP_ faceBeautySp;
	@Bean(SystemActions.class)
	ISystemActions systemActions;
	@Bean(VoipAndroidManager.class)
	IVoipAndroidManager voipAndroidManager;
	@RootContext
	Context context;
	@App
	MainApp mApp;
	@SystemService
	PowerManager powerManager;
	@SystemService
	ActivityManager activityManager;
	@Bean(SystemStatus.class)
	ISystemStatus systemStatus;
	@Bean(EventSender.class)
	IEventSender eventSender;

	private static final String DELAY_CHECK_NO_DATA_ID = "delayCheckNoData";

	/**
	 * Pool of reusable VoipImage buffers, guarded by synchronizing on the list itself; runDecode
	 * refills it after delivery, and decodedImage refills it when it drops a backlogged frame.
	 */
	private List<VoipImage> decodeImageList = new ArrayList<>();

	/**
	 * Reusable output buffer for blurred preview frames; an empty data array marks that it holds
	 * no blurred copy.
	 */
	private VoipImage blurFrame;
	/**
	 * Filled on the native callback thread and drained by dispatchPreviewImages on the preview
	 * thread.
	 */
	private BlockingQueue<VoipImage> previewImageblockingQueue = new LinkedBlockingQueue<>();
	private BlockingQueue<VoipImage> decodedImageBlockingQueue = new LinkedBlockingQueue<>();
	private RelativeLayout previewView;
	private List<ICameraVoipDataCallback> listCameraListeners;
	private List<IAudioWindCallback> listAudioListeners;

	/**
	 * Default replaced from phoneSp in initCamera.
	 */
	private int cpuLevel = 2;
	private int screenAspect = 1820;
	private CameraStatus cameraStatus = CameraStatus.stopped;

	private int tryCount = 0;
	private boolean isEnableVideoEncode = false;
	/**
	 * Blur radius passed to gaussBlurImage; 0 or less leaves frames unblurred.
	 */
	private int blur = 0;

	/**
	 * Reset on each start attempt; the first delivered frame cancels the pending no-data check.
	 */
	private boolean firstVideoDataReceived = false;

	private VoipAndroid.VideoCallback videoCallback = new VoipAndroid.VideoCallback() {
		@Override
		public void localVideoChanged(boolean isLoacalVideoChanged) {

		}

		@Override
		public void remoteVideoChanged(boolean isRemoteVideoChanged) {
			ICameraVoipDataCallback[] listeners = getListeners();
			for (ICameraVoipDataCallback listener : listeners) {
				listener.remoteVideoChanged(isRemoteVideoChanged);
			}
		}

		@Override
		public void previewImage(VoipImage inOutImage) {
			// The whole backlog is discarded rather than one frame, so listeners jump to the
			// newest image; e.g. 3 queued plus a new one leaves just the new one.
			if(previewImageblockingQueue.size() > IMAGE_BUFFER_SIZE) {
				try {
					Utils.debug("CameraHandler PreviewImage exceed the max count " + IMAGE_BUFFER_SIZE + " currentsize: " + previewImageblockingQueue.size());
					previewImageblockingQueue.clear();
				} catch (Exception e) {
					//just ignore for we will cache another again
				}
			}
			previewImageblockingQueue.add(inOutImage);
		}

		@Override
		public void decodedImage(VoipImage inOutImage) {
			// Size above 2 guarantees take returns without blocking; the oldest frame's buffer
			// goes back to the pool for reuse.
			if (decodedImageBlockingQueue.size() > IMAGE_BUFFER_SIZE) {
				try {
					synchronized (decodeImageList) {
						decodeImageList.add(decodedImageBlockingQueue.take());
					}
				} catch (Exception e) {
					//just ignore for we will cache another again
				}
			}
			// Reuses a pooled buffer, or a new empty one, as the target of copyFrame.
			VoipImage decodeImage = getDecodeVoipImage();
			systemStatus.copyFrame(inOutImage, decodeImage);
			// Frames are queued only while a camera listener exists; otherwise runDecode has
			// nothing to deliver.
			if (listCameraListeners.size() > 0) {
				decodedImageBlockingQueue.add(decodeImage);
			}
		}
	};

	private VoipAndroid.AudioCallback audioCallback = new VoipAndroid.AudioCallback() {
		@Override
		public void remoteAudioChanged(boolean isRemoteAudioChanged) {

		}

		@Override
		public void audioIsWind(boolean isWind) {
			if (listAudioListeners.size() > 0) {
				IAudioWindCallback[] listeners = getAudioListeners();
				for (IAudioWindCallback listener : listeners) {
					listener.audioIsWind(isWind);
				}
			}
		}

		@Override
		public void audioDB(int voicesize) {
			if (listAudioListeners.size() > 0) {
				IAudioWindCallback[] listeners = getAudioListeners();
				for (IAudioWindCallback listener : listeners) {
					listener.audioDB(voicesize);
				}
			}
		}

		@Override
		public void audioNotification(int notification) {
			Utils.debug("CameraHandler audioNotification code " + notification);
			processAudioNotification(notification);
		}

		// Forwards the code to every audio listener, and for codes -4 and -2 also requests setting
		// config 2 from systemActions.
		@Background
		void processAudioNotification(int notification) {
			if (listAudioListeners.size() > 0) {
				IAudioWindCallback[] listeners = getAudioListeners();
				for (IAudioWindCallback listener : listeners) {
					listener.audioNotification(notification);
				}
			}
			if (notification == -4 || notification == -2) {
				systemActions.getSettingConfig(2);
			}
		}
	};

	/**
	 * MSG_START_BLUR turns face beauty off and stops the camera; returning false lets the
	 * Handler's own handleMessage run too.
	 */
	private Handler mHander = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_START_BLUR:
					Utils.debug("CameraHandler handler openGaussBlur " + this.getClass().getSimpleName());
					switchFaceBeauty(false);
					stopCamera(null);
					break;
			}
			return false;
		}
	});

	/**
	 * Counts 100 ms foreground polls in handleVideoPauseDelay; reset by handleVideoPause.
	 */
	private int checkFroegroundCount = 0;
	/**
	 * Keeps runDecode rescheduling itself; cleared by stopCall.
	 */
	private boolean calling = false;
	/**
	 * Blocks the preview thread until a frame arrives, then reposts itself 20 ms later; an
	 * interrupted take yields null and ends the loop, and doStopCamera removes the pending repost.
	 */
	private Runnable dispatchPreviewImages = new Runnable() {
		@Override
		public void run() {
			VoipImage image = null;
			try {
				image = previewImageblockingQueue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (image != null) {
				systemStatus.setLastFrame(image);
				onVideoPreviewYuv();
				mPreviewHandler.postDelayed(dispatchPreviewImages, PERIOD_TIME);
			}
		}
	};
	private Handler mPreviewHandler = null;
	private HandlerThread mPreviewThread = null;

	private Handler mDecoderHandler = null;
	private HandlerThread mDecoderThread = null;

	/**
	 * Holds at most one pending command, because doCommand clears it before adding.
	 */
	private List<CameraCommand> commandsQueue = new ArrayList<>();
	/**
	 * Last command started; when a new command arrives mid-transition, its cancel decides whether
	 * the new one runs at once or waits.
	 */
	private CameraCommand runningCommand = null;

	/**
	 * Order matters: the listener lists must exist before setUpVoip registers callbacks that read
	 * them, and the preview thread must exist before any startCamera posts to mPreviewHandler.
	 */
	@AfterInject
	void initCamera() {
		listCameraListeners = new ArrayList<>();
		listAudioListeners = new ArrayList<>();
		setUpVoip();
		blurFrame = new VoipImage();
		blurFrame.data = new byte[0];
		cpuLevel = phoneSp.cpuCapacity().get();
		startPreivewThread();
		startDecodeThread();
	}

	@Override
	public void setUpVoip() {
		voipAndroidManager.initVoip(updateSp.config().get());
		voipAndroidManager.registerVideoCallback(videoCallback);
		voipAndroidManager.registerAudioCallback(audioCallback);
	}

	private Map<String, String> getPreviewParamsMap() {
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("camera_position", "front");
		paramsMap.put("codec_bitrate", "128");
		paramsMap.put("codec_aspect", String.valueOf(screenAspect));
		paramsMap.put("cpu_capacity", String.valueOf(cpuLevel));
		return paramsMap;
	}

	/**
	 * Adding an already registered listener is ignored.
	 */
	@Override
	public void addListener(ICameraVoipDataCallback cameraListener) {
		synchronized (listCameraListeners) {
			if (!listCameraListeners.contains(cameraListener)) {
				listCameraListeners.add(cameraListener);
			}
		}
	}

	@Override
	public void removeListener(ICameraVoipDataCallback cameraListener) {
		synchronized (listCameraListeners) {
			listCameraListeners.remove(cameraListener);
		}
	}

	@Override
	public void addAudioListenser(IAudioWindCallback audioListener) {
		synchronized (listAudioListeners) {
			if (!listAudioListeners.contains(audioListener)) {
				listAudioListeners.add(audioListener);
			}
		}
	}

	@Override
	public void removeAudioListener(IAudioWindCallback audioListener) {
		synchronized (listAudioListeners) {
			listAudioListeners.remove(audioListener);
		}
	}

	@Override
	public void switchPreview() {
	}

	/**
	 * On applies the stored template index; off sets mode 0.
	 */
	@Override
	public void switchFaceBeauty(boolean isBeautyOn) {
		Utils.debug("CameraHandler switchBeauty " + isBeautyOn);
		int index = faceBeautySp.templateIndex().get();
		if (isBeautyOn) {
			voipAndroidManager.setFaceBeautyMode(index);
		} else {
			voipAndroidManager.setFaceBeautyMode(0);
		}
	}

	/**
	 * Copies the list under the lock so listeners are called outside it and may add or remove
	 * themselves during dispatch.
	 */
	private ICameraVoipDataCallback[] getListeners() {
		synchronized (listCameraListeners) {
			return listCameraListeners.toArray(new ICameraVoipDataCallback[0]);
		}
	}

	private IAudioWindCallback[] getAudioListeners() {
		synchronized (listAudioListeners) {
			return listAudioListeners.toArray(new IAudioWindCallback[0]);
		}
	}

	/**
	 * Reads the last frame back through systemStatus, skipping null frames, frames of non-positive
	 * width, or when no camera listener is registered. When blur has just been turned off,
	 * blurFrame's buffer is released by swapping in an empty array.
	 */
	private void onVideoPreviewYuv() {
		systemStatus.getLastFrame(new ObjectGetter() {
			@Override
			public void getter(Object object) {
				VoipImage inImage = (VoipImage) object;
				if(inImage == null ||  listCameraListeners.size() <= 0 || inImage.width <= 0) {
					return;
				}
				VoipImage out = null;
				if (blur > 0) {
					systemStatus.copyFrame(inImage, blurFrame);
					voipAndroidManager.gaussBlurImage(blurFrame, blur);
					out = blurFrame;
				} else if (blurFrame.data.length > 0) {
					blurFrame.data = new byte[0];
					out = inImage;
				} else {
					out = inImage;
				}
				videoPreview(out);
			}
		});
	}

	private void videoPreview(VoipImage out) {

		// Cancels delayCheckNoData so a working camera never triggers the permission prompt.
		if(!firstVideoDataReceived) {
			firstVideoDataReceived = true;
			BackgroundExecutor.cancelAll(DELAY_CHECK_NO_DATA_ID, true);
		}
		ICameraVoipDataCallback[] listeners = getListeners();
		for (ICameraVoipDataCallback listener : listeners) {
			listener.onVoipPreviewDataCallback(out);
		}
	}

	/**
	 * If the camera is already running, only frame dispatch is restarted and the queue is released
	 * at once. Otherwise the status becomes starting, which makes later commands wait until
	 * startCameraInternal calls doNextCommand.
	 */
	@Override
	public void startCamera(final Map<String, String> params, final boolean enableVideoEncoder, final boolean immediately) {
		Utils.debug("CameraHandler startCamera");
		CameraCommand command = new CameraCommand(new Runnable() {
			@Override
			public void run() {
				Utils.debug("CameraHandler begin start camera");
				// Drops any pending delayed stop so a restarted camera is not stopped 5 s later.
				cancelStopCamera();
				isEnableVideoEncode = enableVideoEncoder;
				if (cameraStatus == CameraStatus.running) {
					mPreviewHandler.post(dispatchPreviewImages);
					doNextCommand();
				} else {
					cameraStatus = CameraStatus.starting;
					eventSender.sendCameraStatusEvent(true);
					startCameraInternal(params);
				}
			}
		});
		doCommand(command);
	}

	/**
	 * Uses the front camera unless camera_position is present and not "front"; e.g.
	 * {"camera_position":"back"} selects the other camera, while a null map or a missing key
	 * selects the front one.
	 */
	@UiThread
	void startCameraInternal(final Map<String, String> params) {

		BackgroundExecutor.cancelAll(DELAY_CHECK_NO_DATA_ID, true);

		boolean isFront;
		if (params == null) {
			isFront = true;
		} else {
			if (params.containsKey("camera_position")) {
				isFront = "front".equals(params.get("camera_position"));
			} else {
				isFront = true;
			}
		}

		int startResult;
		// Counts consecutive attempts; reset to 0 on success.
		tryCount++;
		Utils.debug("CameraHandler tryCount:" + tryCount);
		startResult = voipAndroidManager.startPreview(isFront);

		Utils.debug("CameraHandler startResult:" + startResult);
		firstVideoDataReceived = false;
		// 0 and -1 both count as a successful start
		if (startResult == 0 || startResult == -1) {
			tryCount = 0;
			cameraStatus = CameraStatus.running;
			mPreviewHandler.postDelayed(dispatchPreviewImages, PERIOD_TIME);
			// Schedules the no-data check 3 s later; the first frame cancels it.
			delayCheckNoData();

		} else {
			// For results -2, -3 and -4, requests setting config 1 at most once while the flag is
			// unset, and only during a non-idle call with the camera not forbidden.
			if (startResult == -2 || startResult == -3 || startResult == -4) {
				if (!DialogActivity.showCameraPermission) {
					if (!CallState.getInstance().isIdle() && !systemStatus.isCameraForbidden()) {
						DialogActivity.showCameraPermission = true;
						systemActions.getSettingConfig(1);
					}
				}
			}
			cameraStatus = CameraStatus.stopped;
		}
		// Runs after both success and failure so a waiting command is never stranded.
		doNextCommand();
	}

	/**
	 * Runs only when no frame cancelled it within 3 s, and takes the same prompt path as a failed
	 * start.
	 */
	@Background(delay = 3000, id = DELAY_CHECK_NO_DATA_ID)
	void delayCheckNoData() {

		if (!DialogActivity.showCameraPermission) {
			if (!CallState.getInstance().isIdle() && !systemStatus.isCameraForbidden()) {
				DialogActivity.showCameraPermission = true;
				systemActions.getSettingConfig(1);
			}
		}
	}

	/**
	 * Restarts with the default front camera and the previous encoder flag.
	 */
	@UiThread
	void startCameraOnUiThread() {
		startCamera(null, isEnableVideoEncode, false);
	}

	/**
	 * Marks stopping so later commands wait; doStopCamera is always run on the main thread,
	 * posting there when called from elsewhere.
	 */
	@Override
	public void stopCamera(final VoipComplete callback) {
		Utils.debug("CameraHandler stop camera start cameraStatus: " + cameraStatus);
		CameraCommand command = new CameraCommand(new Runnable() {
			@Override
			public void run() {
				if (cameraStatus != CameraStatus.stopped) {
					cameraStatus = CameraStatus.stopping;
				}
				if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
					doStopCamera(callback);
				} else {
					doeStopCameraInUI(callback);
				}
			}
		});
		doCommand(command);
	}

	@UiThread
	void doeStopCameraInUI(VoipComplete callback) {
		doStopCamera(callback);
	}

	/**
	 * An already stopped camera completes the callback immediately. Otherwise stopPreview finishes
	 * asynchronously, and both completion and error set stopped and release the command queue.
	 */
	void doStopCamera(final VoipComplete callback) {
		BackgroundExecutor.cancelAll(DELAY_CHECK_NO_DATA_ID, true);
		if (cameraStatus == CameraStatus.stopped) {
			if (callback != null) {
				callback.onComplete();
			}
			Utils.debug("CameraHandler stopping||stopped");
			doNextCommand();
		}
		else {
			eventSender.sendCameraStatusEvent(false);
			voipAndroidManager.stopPreview(new VoipComplete() {
				@Override
				public void onComplete() {
					cameraStatus = CameraStatus.stopped;
					if (callback != null) {
						callback.onComplete();
					}
					Utils.debug("CameraHandler stop complete");
					doNextCommand();
				}

				@Override
				public void onError(int errorCode) {
					cameraStatus = CameraStatus.stopped;
					if (callback != null) {
						callback.onError(errorCode);
					}
					doNextCommand();
				}
			});
			mPreviewHandler.removeCallbacks(dispatchPreviewImages);
		}

	}

	@Override
	public void setScreen(int screenAspect) {
		this.screenAspect = screenAspect;
		Utils.debugFormat("CameraHandler onVideoPreviewYuv: screenAspect=%d", screenAspect);
		setFaceBeautyParams();
	}

	/**
	 * Applies nothing when beauty is off; only template 1 receives the stored color level, and
	 * other templates get -1.
	 */
	private void setFaceBeautyParams() {
		if (isBeautyOn()) {
			int light = faceBeautySp.lightLevel().get();
			int color = faceBeautySp.colorLevel().get();
			int smooth = faceBeautySp.epoLevel().get();
			int templateIndex = faceBeautySp.templateIndex().get();
			int strength = getBeautyTemplateStrength(templateIndex);
			setFaceBeautyColorAndLight(templateIndex != 1 ? -1 : color, light);
			setFaceBeautySmooth(smooth);
			setFaceBeautyTemplate(templateIndex, strength);
		}
	}

	/**
	 * Returns the alias at the same position as templateIndex in beauty_template_indexs; an index
	 * not found falls back to position 0.
	 */
	private String getTemplateAlias(int templateIndex) {
		int index = 0;
		int[] indexArray = context.getResources().getIntArray(R.array.beauty_template_indexs);
		for (int i = 0; i < indexArray.length; i++) {
			if (indexArray[i] == templateIndex) {
				index = i;
				break;
			}
		}
		String[] aliasArray = context.getResources().getStringArray(R.array.beauty_template_alias);
		return aliasArray[index];
	}

	@Override
	@SuppressLint("UseSparseArrays")
	public int getBeautyTemplateStrength(int templateIndex) {
		int strength = 86;
		String alias = getTemplateAlias(templateIndex);
		String value = faceBeautySp.templateValue().get();
		if (!Utils.isNull(value) && value.length() >= 2) {
			Pattern p = Pattern.compile(alias + "=(\\d+)");
			Matcher m = p.matcher(value);
			if (m.find()) {
				strength = Integer.parseInt(m.group(1));
			} else {
				if (templateIndex == 1) {
					strength = 125;
				}
			}
		}
		return strength;
	}

	@Override
	@SuppressLint("UseSparseArrays")
	public Map<String, Integer> getBeautyTemplateMap() {
		Map<String, Integer> map = new HashMap<>();
		String value = faceBeautySp.templateValue().get();
		if (!Utils.isNull(value) && value.length() >= 2) {
			Pattern p = Pattern.compile("([a-z]+)=(\\d+)");
			Matcher m = p.matcher(value);
			while (m.find()) {
				map.put(m.group(1), Integer.valueOf(m.group(2)));
			}
		}
		return map;
	}

	@Override
	public boolean isActive() {
		// Unlike isRunning, excludes delayStopping.
		return cameraStatus == CameraStatus.running || cameraStatus == CameraStatus.starting;
	}

	@Override
	public boolean isBeautyOn() {
		return faceBeautySp.enable().get();
	}

	@Override
	public void setFaceBeautyColorAndLight(final int colorLevel, final int lightLevel) {
		voipAndroidManager.setFaceBeautyLightAndColor(lightLevel, colorLevel);
	}

	@Override
	public void setFaceBeautySmooth(final int level) {
		voipAndroidManager.setFaceBeautyStrength(level);
	}

	/**
	 * Template 1 keeps its built-in strength; other templates get the given strength.
	 */
	@Override
	public void setFaceBeautyTemplate(int index, int strength) {
		Utils.debugFormat("CameraHandler setFaceBeautyTemplate :%d %d ", index, strength);
		voipAndroidManager.setFaceBeautyMode(index);
		if (index != 1) {
			voipAndroidManager.setFaceBeautyTemplateStrength(strength);
		}
	}

	/**
	 * Takes the oldest pooled buffer, or creates an empty one when the pool is empty.
	 */
	private VoipImage getDecodeVoipImage() {
		synchronized (decodeImageList) {
			VoipImage image;
			if (decodeImageList.size() == 0) {
				image = new VoipImage();
				image.data = new byte[0];
			} else {
				image = decodeImageList.remove(0);
			}
			return image;
		}
	}

	/**
	 * Missing config resets the flag so a later check can prompt again. The dialog starts in a new
	 * task because context need not be an activity, and only dialog type 1 sets the flag.
	 */
	@UiThread
	@ViewInterfaceMethod
	void showPermissionSetting(int dialogType, String title, Map<String, String> dialogContent) {
		if (title == null || dialogContent == null) {
			Utils.debug("CameraHandler PermissionSetting config get Fail");
			DialogActivity.showCameraPermission = false;
			return;
		}

		Intent permissionSetting = new Intent(context, DialogActivity_.class);
		permissionSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle dataBundle = new Bundle();
		SerializableMap tmpMap = new SerializableMap();
		tmpMap.setMap(dialogContent);
		dataBundle.putInt("dialog_type", dialogType);
		dataBundle.putSerializable("dialog_content", tmpMap);
		permissionSetting.putExtras(dataBundle);
		context.startActivity(permissionSetting);
		if (dialogType == 1) {
			DialogActivity.showCameraPermission = true;
		}
	}

	/**
	 * Sets delayStopping and schedules stopCamera 5 s later. Its cancel override lets any newer
	 * command cancel the timer and run at once instead of waiting.
	 */
	@Override
	public void delayStopCamera() {
		Utils.debug("CameraHandler delayStopCamera");
		CameraCommand command = new CameraCommand(new Runnable() {
			@Override
			public void run() {
				cameraStatus = CameraStatus.delayStopping;
				BackgroundExecutor.cancelAll("delay_stop_camera", true);
				stopCameraAfter5s();
			}
		}) {
			@Override
			boolean cancel() {
				BackgroundExecutor.cancelAll("delay_stop_camera", true);
				return true;
			}
		};
		doCommand(command);
	}

	/**
	 * Drops any older pending command so only the newest survives. During starting, stopping or
	 * delayStopping, the new command waits unless the running one cancels; e.g. startCamera during
	 * delayStopping runs immediately.
	 */
	private void doCommand(CameraCommand command) {
		synchronized (commandsQueue) {
			commandsQueue.clear();
			if (isCameraOperating() && false == runningCommand.cancel()) {
				Utils.debug("CameraHandler command add to queue");
				commandsQueue.add(command);
			} else {
				Utils.debug("CameraHandler run command");
				command.doCommand();
			}
		}
	}

	/**
	 * Called by each command once its transition ends; runs the pending command if any.
	 */
	private void doNextCommand() {
		synchronized (commandsQueue) {
			if (commandsQueue.size() > 0) {
				commandsQueue.remove(0).doCommand();
			}
		}
	}

	/**
	 * Goes through stopCamera; the running delay command cancels successfully, so the stop runs at
	 * once.
	 */
	@Background(delay = 5000, id = "delay_stop_camera")
	void stopCameraAfter5s() {
		Utils.debug("CameraHandler doStopCamera");
		stopCamera(null);
	}

	public void resetBlurFrame() {
		blurFrame.data = new byte[0];
	}

	@Override
	public void cancelStopCamera() {
		Utils.debug("CameraHandler cancelStopCamera");
		BackgroundExecutor.cancelAll("delay_stop_camera", true);
	}

	/**
	 * True when the base activity of the first running task belongs to another package.
	 */
	private boolean isSendtoBackground() {
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(Integer.MAX_VALUE);
		return !taskList.get(0).baseActivity.getPackageName().equals(context.getPackageName());
	}

	/**
	 * In the background the camera stops now. In the foreground it polls for up to 10 × 100 ms and
	 * also schedules a 5 s delayed stop; leaving the foreground during polling cancels that timer
	 * and stops immediately.
	 */
	@Override
	public void handleVideoPause() {
		if (isSendtoBackground()) {
			Utils.debug("CameraHandler handleVideoPause isAppForground false");
			stopCamera(null);
		} else {
			Utils.debug("CameraHandler handleVideoPause isAppForground true");
			checkFroegroundCount = 0;
			handleVideoPauseDelay();
			delayStopCamera();
		}
	}

	@Background(delay = 100)
	void handleVideoPauseDelay() {
		checkFroegroundCount++;
		if (!Utils.isAppForground(mApp)) {
			Utils.debug("CameraHandler handleVideoPauseDelay isAppForground false");
			BackgroundExecutor.cancelAll("delay_stop_camera", true);
			stopCamera(null);
		} else {
			Utils.debug("CameraHandler handleVideoPauseDelay isAppForground true");
			if (checkFroegroundCount < 10) {//timeout 1000ms
				handleVideoPauseDelay();
			}
		}
	}

	@Override
	public void startCall() {
		calling = true;
		runDecode();
	}

	@Override
	public void stopCall() {
		calling = false;
		BackgroundExecutor.cancelAll("decode_mission", true);
	}

	/**
	 * Blocks until a decoded frame arrives, delivers it, returns its buffer to the pool, and
	 * reschedules itself every 20 ms while calling. stopCall cancels this id with interruption, so
	 * a blocked take yields null.
	 */
	@Background(delay = 20, id = "decode_mission")
	void runDecode() {
		VoipImage image = null;
		try {
			image = decodedImageBlockingQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (image != null) {
			ICameraVoipDataCallback[] listeners = getListeners();
			for (ICameraVoipDataCallback listener : listeners) {
				listener.onVoipDecodedDataCallback(image);
			}
			synchronized (decodeImageList) {
				decodeImageList.add(image);
			}
		}
		if (calling) {
			runDecode();
		}
	}

	/**
	 * Binds mPreviewHandler to this thread's looper so the blocking take in dispatchPreviewImages
	 * stays off the main thread.
	 */
	private void startPreivewThread() {
		mPreviewThread = new HandlerThread("PreviewThread");
		mPreviewThread.setPriority(Thread.MAX_PRIORITY);
		mPreviewThread.start();
		mPreviewHandler = new Handler(mPreviewThread.getLooper());
	}

	private void stopPreviewThread() {
		mPreviewThread.quit();
		mPreviewThread = null;
	}

	private void startDecodeThread() {
		mDecoderThread = new HandlerThread("DecodedThread");
		mDecoderThread.setPriority(Thread.MAX_PRIORITY);
		mDecoderThread.start();
		mDecoderHandler = new Handler(mDecoderThread.getLooper());
	}

	private void stopDecodeThread() {
		mDecoderThread.quit();
		mDecoderThread = null;
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}


	@Override
	public boolean isRunning() {
		return cameraStatus.equals(CameraStatus.running) || cameraStatus.equals(CameraStatus.delayStopping) ||
				cameraStatus.equals(CameraStatus.starting);
	}

	private boolean isCameraOperating() {
		Utils.debug("CameraHandler status:" + cameraStatus);
		return cameraStatus == CameraStatus.starting || cameraStatus == CameraStatus.stopping || cameraStatus == CameraStatus.delayStopping;
	}

	/**
	 * Pairs a runnable with a cancel hook; by default a running command cannot be cancelled, so
	 * newer commands wait.
	 */
	class CameraCommand {
		Runnable runnable;

		public CameraCommand(Runnable runnable) {
			this.runnable = runnable;
		}

		void doCommand() {
			// Recorded before running so a nested doCommand sees this command as running.
			runningCommand = this;
			runnable.run();
		}

		boolean cancel() {
			return false;
		}

	}

	public CameraStatus getCameraStatus() {
		return cameraStatus;
	}

	public void setCameraStatus(CameraStatus cameraStatus) {
		this.cameraStatus = cameraStatus;
	}

	/**
	 * starting, stopping and delayStopping are transition states during which new commands wait or
	 * cancel the running one.
	 */
	public enum CameraStatus {
		starting,
		running,
		pause,
		stopping,
		stopped,
		delayStopping
	}
}
