/*
 * Handles the idle state of the call state machine. It turns an incoming video call, a
 * user-started call, or a group start, join or watch request into setup of the shared CallState
 * singleton and callService, then passes control to the next state handler through
 * callService.setState. onEnter tears down the previous call and puts the camera, beauty filter,
 * encoder and render back into their idle setup. onLeave restarts the front camera and broadcasts
 * a local call-start intent whenever the next state is not idle. Voip config from UpdateSP_ is
 * applied at startup, on change notifications, and on entry when callService flags it as changed.
 */
package me.torrenor.mobileedu.call;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.call.call.StateIncomingWaitHandler;
import me.torrenor.mobileedu.call.group.StateGroupJoiningHandler_;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.interfaces.VoipComplete;
import me.torrenor.mobileedu.model.CallInfo;
import me.torrenor.mobileedu.model.GameInfo;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.RealTimeBackgroundSP_;
import me.torrenor.mobileedu.sp.UpdateSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

@EBean
public class StateIdleHandler extends AbstractStateHandler {
	@Pref
	public CostumSP_ costumSp;

	/**
	 * Parsed from the incoming call payload in videoIncoming; its id is then used to look up the
	 * caller's contact.
	 */
	private CallInfo callInfo;

	/**
	 * Set true by videoIncoming; userCalling is true for user-started calls and is cleared by
	 * videoIncoming and onEnter.
	 */
	private boolean calling = false;
	private boolean userCalling = false;
	/**
	 * Peer and start source of the last user-started call, kept after doUserCall has run.
	 */
	private String from;
	private String startFrom;

	@Pref
	public RealTimeBackgroundSP_ realTimeBackgroundSP;
	@Pref
	public UpdateSP_ updateSp;
	 
	@Override
	public void videoIncoming(int status, String from, byte[] data) {
		Utils.debug("CallService videoIncoming" + this);
		callService.updateNetwork();
		// Cancels any pending background task registered under the start_outcoming id,
		// interrupting ones already running, so a queued outgoing start cannot run on top of the
		// incoming call.
		BackgroundExecutor.cancelAll("start_outcoming", true);
		if (app.isLogout || TextUtils.isEmpty(configHandler.getUid())) {// 如果已经退出登录，则直接挂断
			callService.rejectCall();

		} else {
			// A fresh CallState is created first, because initCallState and the setters below all
			// work on the instance returned by getInstance.
			CallState.newInstance(CallState.Status.Incoming);
			initCallState();
			callInfo = getCallInfo(data);
			calling = true;
			userCalling = false;

			callService.setGame(false);
			callService.setFront(true);
			callService.setIncoming(true);
			callService.setPeerId(from);
			CallState.getInstance().setPeerId(from);
			CallState.getInstance().setStatus(CallState.Status.Incoming);
			app.isNewLive = true;
			getContactInfo(callInfo.getId());
			callService.setMyThinLevel(faceBeautySp.thinLevel().get());
			sendCallInfo(data);

			// The two mute flags are separate bits so they travel in one value: a system call
			// gives 1, silent mode gives 2, and both together give 1 | 2 = 3.
			int muteVideo = 0;
			if (callService.isSystemCall()) {// 是系统电话
				muteVideo = 1;
			}
			int muteSound = 0;
			if(!isSound()){//静音
				muteSound = 2;
			}
			
			
			sendStatusCommand(
					100,
					muteVideo | muteSound);

			// During a system phone call the incoming call goes to the notification handler
			// instead of bringing MainActivity to the front.
			if (callService.isSystemCall()) {
				callService.setState(callService.getNotificationIncomingHandler());
			} else {
				MainActivity_.intent(context)
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).start();
				callService.setState(callService.getIncomingWaitHandler());

			}
		}

	}

	/**
	 * Keeps a costume that is already on CallState and falls back to the stored dbProject
	 * preference only when none is set; costume mode is switched off in every case.
	 */
	private void initCallState(){
		if (CallState.getInstance().getMyCostume() == null){
			CallState.getInstance().setMyCostume(costumSp.dbProject().get());
		}
		Utils.debugFormat("StateIdleHandler initCallState myCostume:%s",CallState.getInstance().getMyCostume());
		voipAndroidManager.setCostumeMode(false);
	}
	@Override
	public void onUserCall(String from, String startFrom) {
		callService.updateNetwork();
		Utils.debugFormat("CallService onUserCall to:%s %s", from, toString());
		CallState.newInstance(CallState.Status.Calling);
		initCallState();
		userCalling = true;
		this.from = from;
		this.startFrom = startFrom;
		doUserCall(from, startFrom);
	}

	/**
	 * The state is switched to the wait-accept handler before call() runs, so that handler is
	 * current when the call starts. startFrom is compared with equals, so it must not be null;
	 * only the find and shortcut sources bring MainActivity to the front.
	 */
	private void doUserCall(String from, String startFrom) {
		callService.setGame(false);
		CallState.getInstance().setPeerId(from);
		callService.setMyThinLevel(faceBeautySp.thinLevel().get());
		callService.setIncoming(false);
		callService.setStartFrom(startFrom);
		callService.setFront(true);
		callService.setPeerId(from);
		getContactInfo(from);
		callService.setState(callService.getCallWaitAcceptHandler());
		callService.call(callService.getPeerId());
		if (startFrom.equals("find") || startFrom.equals("shortcut")) {
			MainActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).start();
		}
	}
	//获取联系人信息
	public void getContactInfo(String from) {
		// The lookup runs for any id, but the result is stored on CallState only when it matches
		// the current peer; in videoIncoming the id comes from the call payload while the peer
		// comes from the from argument.
		DuduContact contact = userHandler.getUserInfo(from, true, ContactType.STRANGER);
		if (from.equals(CallState.getInstance().getPeerId())) {
			CallState.getInstance().setContactInfo(contact);
		}
	}

	@Override
	public void onLiveSwitch() {
		super.onLiveSwitch();
		eventSender.sendCloseLiveEvent();

	}

	@Override
	public void onLiveReady() {

	}

	@Override
	public void onGameInvite(String to, String title, GameInfo gameInfo) {

	}

	@Override
	public void gameIncoming(int seq, String from, int gameId, int seatIdx, byte[] data) {
	}

	@Override
	public void onEnter(AbstractStateHandler preState) {
		// The peer is cleared and the status set to Idle unless a preview call is pending, so a
		// PreviewCalling status survives the return to idle.
		CallState.getInstance().setPeerId(null);
		if (CallState.getInstance().isNotStatus(CallState.Status.PreviewCalling)) {
			CallState.getInstance().setStatus(CallState.Status.Idle);
		}
		callService.resetRender();

		eventSender.sendCallEnd(preState instanceof StateIncomingWaitHandler);
		callService.setMute(false);
		app.onProximityChangedNeedPowerLock(false);

		userCalling = false;

		// There are three camera cases: stop it outright when it should close; if the back camera
		// is in use, stop it and start it again once the stop completes; otherwise start it only
		// if it is not running.
		if (needCloseCameraWhenExit()) {
			callService.stopCamera();

		} else if (!callService.isFront()) {
			callService.stopCamera(new VoipComplete() {

				@Override
				public void onComplete() {
					systemStatus.resetLastFrame();
					cameraHandler.startCamera(null, false, true);
				}

				@Override
				public void onError(int error) {
					systemStatus.resetLastFrame();
				}
			});

		}  else if (!cameraHandler.isActive()) {
			Utils.debug("StateIdleHandler onEnter start camera");
			cameraHandler.startCamera(null, false, true);
		}

		// isFront is read after the camera branch; when it is false the beauty filter and encoder
		// are reinitialised and the front camera is selected.
		boolean isFront = callService.isFront();
		if (!isFront) {// 不是前置摄像头时，需要重新初始化

			initBeauty();
			callService.setFront(true);
			initOrResetVideoEncoder();
		}
		systemStatus.resetLastFrame();
		callService.resetRender();
		// Config changes that arrived during a call are applied here, and the flag is cleared so
		// they are applied only once.
		if (callService.isVoipConfigChanged()) {
			updateConfig();
			callService.setVoipConfigChanged(false);
		}
		callService.reset();
	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	/**
	 * Returns true if MainActivity is not active, if neither a single nor a group chat is open, or
	 * if the video preview is hidden while no preview call is pending. Example: a chat open and
	 * the preview shown gives false, so the camera stays on.
	 */
	private boolean needCloseCameraWhenExit() {
		boolean exit = false;
		exit = !app.isActivityActive(MainActivity_.class);
		exit = exit || (!(app.isChating() || app.isChattingGroup()));
		exit = exit
				|| (!systemStatus.isShowVideoPreview() && CallState
						.getInstance().isNotStatus(
								CallState.Status.PreviewCalling));
		return exit;
	}

	@Override
	public void onLeave(AbstractStateHandler newState) {
		// Runs only when moving to a non-idle state. The generated subclass queues switchCamera on
		// the main looper, so the switch may happen after startCamera.
		if (!(newState instanceof StateIdleHandler)) {
			cameraHandler.cancelStopCamera();
			switchCamera(true);
			startCamera();
			systemStatus.resetLastFrame();
			callService.setHasFirstFrame(false);//清除首帧标志
			Intent intent = new Intent("me.torrenor.mobilecg_call_start");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}


	}

	/**
	 * Always reports the change as handled once it has been applied.
	 */
	@Override
	public boolean onVoipConfigChanged() {
		updateConfig();
		return true;
	}

	/**
	 * Does nothing when no config is stored. If the camera is running, it is stopped and started
	 * again once the stop completes, so the new config takes effect; any exception is only logged.
	 */
	private void updateConfig() {
		Utils.debug("CallService update voip config");
		String voipConfig = updateSp.config().get();
		if (!Utils.isNull(voipConfig)) {
			Utils.debug("CallService voip config:" + voipConfig);
			try {
				voipAndroidManager.updateVoipConfig(voipConfig);
				if(cameraHandler.isActive()) {
					cameraHandler.stopCamera(new VoipComplete() {
						@Override
						public void onError(int error) {
						}

						@Override
						public void onComplete() {
							startCamera();
						}
					});
				}
			} catch (Exception e) {
				Utils.debug("CallService voip config fail:" + e.getMessage());
			}
		}
	}

	@Override
	public void onStartup() {
		updateConfig();
	}

	@Override
	public void onGameEnter() {
		startCamera();
	}

	@Override
	public void onGameLeave() {
		Utils.debug("CallService onGameLeave " + this);
	}
	
	@Override
	public void startGroupVideo(String groupId,String region,int startTime) {
		super.startGroupVideo(groupId,region,startTime);
		// Starting a group call creates a new CallState with the group as peer, while
		// joinGroupVideo and watchGroupVideo reuse the current CallState and only change its
		// status.
		CallState.newInstance(CallState.Status.GroupCalling);
		CallState.getInstance().setPeerId(groupId);

		callService.setCallingGroupId(groupId);
		callService.setContactInnerId(startTime);
		callService.setCallingGroupRegion(region);
		// Starting implies joining, so both flags are true here; join sets only the join flag, and
		// watch clears both.
		callService.setIsStartVideoGroup(true);
		callService.setIsJoinGroupVideo(true);
		callService.setMyThinLevel(faceBeautySp.thinLevel().get());
		callService.setIncoming(false);
		callService.setFront(true);

		callService.setState(callService.getGroupCreateHandler());
	}
	
	@Override
	public void joinGroupVideo(String groupId, int startTime) {
		super.joinGroupVideo(groupId,startTime);
		CallState.getInstance().setStatus(CallState.Status.GroupCalling);

		callService.setCallingGroupId(groupId);
		callService.setContactInnerId(startTime);
		
		callService.setIsStartVideoGroup(false);
		callService.setIsJoinGroupVideo(true);
		// A new StateGroupJoiningHandler_ instance is created on each call.
		callService.setState(StateGroupJoiningHandler_.getInstance_(context));
	}
	
	@Override
	public void watchGroupVideo(String groupId, int startTime) {
		super.watchGroupVideo(groupId,startTime);
		CallState.getInstance().setStatus(CallState.Status.GroupCalling);

		callService.setCallingGroupId(groupId);
		callService.setContactInnerId(startTime);
		
		callService.setIsStartVideoGroup(false);
		callService.setIsJoinGroupVideo(false);

		callService.setState(StateGroupJoiningHandler_.getInstance_(context));
	}

	@Override
	public String toString() {
		return "-StateIdle";
	}

	
}
