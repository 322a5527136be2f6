/*
 * Drives a group live video call: onEnter marks the shared CallState as GroupLiving, starts the
 * live call and video encoder, broadcasts "live.group.living" and starts polling the room for
 * participants. onLeave undoes this and resets CallState to Idle. Incoming JSON commands are
 * dispatched through the inherited jsonCommands map, which afterInject adjusts before use. While
 * TCP is down, a background loop sends heartbeats over HTTP. That loop and the participant poll
 * run as AndroidAnnotations background tasks under fixed ids, so onLeave and onTcpConnected can
 * cancel them by id.
 */
package me.torrenor.mobileedu.call.group;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.handwin.im.NetworkType;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupVideoActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.call.call.StateLivingHandler;
import me.torrenor.mobileedu.constant.GroupVideoInfo;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.EViewInterfaceMethod;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;

@EBean
public class StateGroupLivingHandler extends StateLivingHandler implements
		IAudioWindCallback {

	/**
	 * Set through audioIsWind and read by audioDB to decide whether the level is computed or
	 * forced to 0.
	 */
	private boolean isWind;
	/**
	 * Level derived in audioDB; on the device model named by the meizu_mx3 resource, audioIsWind
	 * accepts a wind report only once this is at least 1.
	 */
	private int volume = 0;

	/**
	 * Task ids given to BackgroundExecutor.cancelAll so pending runs of each loop can be dropped
	 * as a group.
	 */
	private static final String SEND_HEART_BEAT_VIA_HTTP = "thread_send_beat_heart_via_http";
	private static final String READ_GROUP_INFO_PERIOD = "thread_read_group_info_period";
	/**
	 * Guards the heartbeat loop so only one chain runs; clearing it ends the chain after its
	 * current pass.
	 */
	private boolean sendHeartBeatRunning = false;
	/**
	 * Counts participant polls; calls after the third do nothing.
	 */
	private int readGroupInfoTryTimes = 0;

	@Pref
	CostumSP_ costumSp;

	@Bean(GroupCacheManager.class)
	IGroupCacheManager groupCacheManager;

	@Bean(GroupVideoActions.class)
	IGroupVideoActions groupVideoActions;

	@Bean(value = NetHandler.class, invocationHandler = NetHandlerRetryInvocationHandler.class)
	INetHandler netHandler;

	@AfterInject
	@Override
	protected void afterInject() {
		super.afterInject();
		// Command 7 is dropped from the inherited handlers so it is ignored in this state; group
		// handlers are registered next.
		jsonCommands.remove(7);
		initGroupVideoCostumeCommand();
		initSlideSceneCommand();
	}

	@Override
	public void onEnter(AbstractStateHandler preStateHandler) {
		CallState.getInstance().setShowMeInBig(false);
		// 设置状态为GroupLiving
		CallState.getInstance().setStatus(CallState.Status.GroupLiving);

		// 设置正在聊天对象
		CallState.getInstance().setPeerId(systemStatus.getChattingGroup());
		// On our own 2G link the call is downgraded to audio and listeners are notified before the
		// live call starts.
		if (networkUtils.is2GNetWork()) {
			// 如果是2g网络，关闭视频
			Utils.debug("CallService is 2G network");
			CallState.getInstance().setVideoCall(false);
			stateChanged();
		}

		// 开启声音的监听
		cameraHandler.addAudioListenser(this);
		// 关闭静音
		callService.setMute(false);
		// 关闭省流量
		callService.setIsSpeedLow(false);
		// 控制视频暂停选项
		callService.setPeerVideoPause(!CallState.getInstance().isPeerCameraOpen());
		Utils.debug("CallService startLiveCall : "
				+ callService.getPeerNetworkType());
		callService.startLiveCall();

		// 初始化美颜
		initBeauty();

		if (callService.getPeerNetworkType() != NetworkType.NETWORK_2G) {
			Utils.debug("CallService startDecode thread");

		}
		callService.setFront(true);

		// 初始化视频编码器
		initOrResetVideoEncoder();

		/**
		 * 对方是2g网络而自己不是时，显示tips
		 */
		if (callService.getPeerNetworkType() == NetworkType.NETWORK_2G
				&& !networkUtils.is2GNetWork()) {
			// 视频情况下，对方网络不好
			showOther2GNetworkTips();

		}
		Utils.debug("CallService proximity hold " + app.getPowerLock().isHeld());
		// 自己显示在小窗
		CallState.getInstance().setShowMeInBig(false);

		// 自定义的本地广播，使界面能够跟随状态刷新
		Intent intent = new Intent("live.group.living");
		intent.putExtra("group_id",
				callService.getCallingGroupId());
		intent.putExtra("group_call_is_join",
				callService.isJoinGroupVideo());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		// First poll runs 3000 ms later on a background thread.
		readGroupInfoPeriod();
	}

	@Override
	public void videoIncoming(int byteCount, String peer, byte[] data) {
		super.videoIncoming(byteCount, peer, data);
		callService.busyCall();
	}

	@Override
	public void onLeave(AbstractStateHandler nextState) {
		// Clearing the flag before cancelling stops a heartbeat pass already running from
		// scheduling another.
		sendHeartBeatRunning = false;
		BackgroundExecutor.cancelAll(SEND_HEART_BEAT_VIA_HTTP, true);
		BackgroundExecutor.cancelAll(READ_GROUP_INFO_PERIOD, true);

		cameraHandler.removeAudioListener(this);
		voipAndroidManager.stopCall();

		callService.stopLivingCall();
		cameraHandler.switchFaceBeauty(faceBeautySp.enable().get());
		CallState.getInstance().setVideoCall(true);
		voipAndroidManager.unmuteSpeaker();
		CallState.getInstance().setStatus(CallState.Status.Idle);
		CallState.getInstance().setPeerId(null);
	}

	@UiThread
	void showOther2GNetworkTips() {
		if (!app.wasInBackground) {
			String msg = app.getString(R.string.tips_other_is_2g);
			toastUtils.toastCostumeUp(msg);
		}
	}

	@Override
	@UiThread
	public void switchCamera() {
		// Toggles the lens; front restores the saved beauty setting and thin level, back turns
		// beauty off and fixes the thin level at 10.
		callService.setFront(!callService.isFront());
		if (callService.isFront()) {
			isBeautyOn = faceBeautySp.enable().get();
			callService.setMyThinLevel(faceBeautySp.thinLevel().get());
		} else {
			isBeautyOn = false;
			callService.setMyThinLevel(10);
		}
		cameraHandler.switchFaceBeauty(isBeautyOn);
		voipAndroidManager.switchCameraFrontBack(callService.isFront());
	}

	@Override
	public void groupHangup(int flag, String groupId, byte[] payload) {
		Utils.debug("CallService groupHangup " + flag);
		// Switches to the idle handler, then clears the talking notification and tells the UI
		// which group hung up.
		callService.setState(callService.getIdleStateHandler());

		notifyUtils.cancelTalkingNotification();

		Intent intent = new Intent("live_group_hungup");
		intent.putExtra("group_id", groupId);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void finishGroupCall() {
		super.finishGroupCall();
		callService.setState(callService.getIdleStateHandler());

		callService.cancelCall();
	}

	@Override
	public void onCameraStatusChanged(boolean status) {
	}

	@Override
	public void onCostumeStatus(boolean status) {
		// Reports costume state to peers as status command 13 with value 1 for on and 0 for off.
		sendStatusCommand(13,
				status ? 1 : 0);
	}

	@Override
	public void onActivityPause() {
		if (CallState.getInstance().isVideoCall()) {
			Utils.debug("CallService onActivityPause " + this);
			String content = context.getString(R.string.nofity_content_video);
			String title = context.getString(R.string.notify_title_talking);

			notifyUtils.sendTalkingNotification(context,
					callService.getPeerId(), title, content);
			// The camera and encoder are stopped in the background only if the user had not closed
			// the camera by hand; onActivityResume reverses this under the same check.
			if (!CallState.getInstance().isMyManualCloseCamera()) {
				activeVideoEncoder(false);
				callService.stopCamera();
			}
		}
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		if (CallState.getInstance().isVideoCall()
				&& callService.isActivityPause()) {
			Utils.debug("CallService onActivityResume " + this);
			if (!CallState.getInstance().isMyManualCloseCamera()) {
				startCamera();
				// Restarts encoding only when needActiveVideo allows it.
				activeVideoEncoder(needActiveVideo(true));
			}
			isSystemCall = false;
		}
	}

	public boolean needActiveVideo(boolean activeVideo) {
		// True only when video is requested, isMyPickup is false, no system call is active and
		// neither side is on 2G; a 2G peer or local link alone returns false.
		boolean needActiveVideo = activeVideo && !CallState.getInstance().isMyPickup()
				&& !callService.isSystemCall()
				&& callService.getOtherSizeNetwork() != NetworkType.NETWORK_2G
				&& !networkUtils.is2GNetWork();
		Utils.debug("CallService needActiveVideo: " + needActiveVideo
				+ " otherSize network" + callService.getOtherSizeNetwork()
				+ " network:" + networkUtils.is2GNetWork());
		return needActiveVideo;
	}

	@Override
	public void onEarPhoneStateChange(boolean earPhone) {
		Utils.debugFormat("CallService onEarPhoneStateChange state:%s ", earPhone,
			toString());
	}

	@Override
	public void audioNotification(int key) {
	}

	@Override
	public void audioDB(int db) {
		// Example: db 30 gives |30-10| = 20, 1.371^20 ≈ 550, times 0.002 ≈ 1.1, so volume 1; db 29
		// gives ≈ 0.8, so 0. The level reaches 1 only when db is at least 20 away from 10.
		if (this.isWind || device.getDeviceModel()
				.equals(app.getString(R.string.meizu_mx3))) {
			this.volume = (int) (0.002 * Math.pow(1.371, Math.abs(db - 10)));
		} else {
			this.volume = 0;
		}
	}

	@Override
	public void audioIsWind(boolean isWind) {
		if (isWind) {
			boolean isMX3 = device.getDeviceModel()
					.equals(app.getString(R.string.meizu_mx3));
			// On other devices a wind report is always accepted; a report of no wind always clears
			// the flag.
			if (volume >= 1 || !isMX3) {
				this.isWind = isWind;
			}
		} else {
			this.isWind = isWind;
		}
	}

	@Override
	public void joinGroupVideo(String groupId,
			final int contactSeq) {
		super.joinGroupVideo(groupId, contactSeq);
		DuduGroup group = groupCacheManager.getDuduGroup(groupId);
		if (group == null) {
			Utils.debug("CallService join groupVideo fail because cannot find duduGroup");
		}
		// Requests contact role 1 for the cached group; the reply comes back through
		// changeContactRoleResp.
		groupVideoActions.changeContactRole(group, 1);
	}

	@Override
	public void onCommand(int commandId, JSONObject json) {
		super.onCommand(commandId, json);
		// The base class handles the command first; a registered handler here then runs as well,
		// and ids with no handler are ignored.
		JsonCommand command = jsonCommands.get(commandId);
		if (command != null) {
			command.doCommand(json);
		}
	}

	private void initGroupVideoCostumeCommand() {
		jsonCommands.put(17,
				new JsonCommand() {
					@Override
					public void doCommand(JSONObject value) {
						String groupId = jsonUtils.getString(value, "groupId");
						String costume = jsonUtils.getString(value, "costume");
						int status = jsonUtils.getInt(value, "status");
						String roomId = jsonUtils.getString(value, "roomId");
						int seq = jsonUtils.getInt(value, "seq");

						// Commands for a group other than the one in the call are dropped.
						if (!groupId.equals(callService.getCallingGroupId())) {
							return;
						}

						Intent intent = createBaseGroupVideoIntent(
								"group_video_call_info",
								roomId, groupId, seq);
						intent.putExtra("costume_in_use", costume);
						// video_pause is the inverse of the video bit in status; costume_status is
						// its costume bit.
						intent.putExtra("video_pause",
								!GroupVideoInfo.isVideoEnable(status));
						intent.putExtra("costume_status",
								GroupVideoInfo.isCostumeEnable(status));
						LocalBroadcastManager.getInstance(app).sendBroadcast(
								intent);
					}

				});
	}

	private Intent createBaseGroupVideoIntent(String action, String roomId,
			String groupId, int seq) {
		Intent intent = new Intent(action);
		intent.putExtra("group_id", groupId);
		intent.putExtra("seq", seq);
		intent.putExtra("room_id", roomId);
		return intent;
	}

	@EViewInterfaceMethod
	void changeContactRoleResp(GroupVideoResult groupVideoResult, int status, int role) {
		int join_result_success = status;
		// Status 2000 means success, and only then is the result stored as the call's group video
		// info; the UI receives the broadcast in every case.
		if (join_result_success == 2000) {
			callService.setGroupVideoInfo(groupVideoResult);
			sendVideoGroupJoinSuccessIntent(status, groupVideoResult, role);
		} else {
			sendVideoGroupJoinSuccessIntent(status, groupVideoResult, role);
		}
	}

	private void sendVideoGroupJoinSuccessIntent(int status, GroupVideoResult groupVideoResult, int role) {
		Intent intent = new Intent("group_video_join_success");
		intent.putExtra("group_call_is_join", callService.isJoinGroupVideo());
		intent.putExtra("group_video_info", groupVideoResult);
		intent.putExtra("group_video_contact_role", role);
		intent.putExtra("group_id", callService.getCallingGroupId());
		intent.putExtra("status", status);
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
	}

	@Override
	public void onTcpDisconnected() {
		super.onTcpDisconnected();
		Utils.debug("CallService onTcpDisconnected startSendHeartBeatViaHttp");
		// Heartbeats go over HTTP until onTcpConnected or onLeave stops them.
		startSendHeartBeatViaHttp();
}

	private void startSendHeartBeatViaHttp() {
		if (!sendHeartBeatRunning) {
			sendHeartBeatRunning = true;
			beginSendHeartBeatViaHttp();
		}
	}

	@Background(delay = 5000, id = SEND_HEART_BEAT_VIA_HTTP)
	void beginSendHeartBeatViaHttp() {
		Utils.debug("CallService sendHeartBeatViaHttp");
		// Sends the peer id, which onEnter set to the chatting group, with the call's room id.
		netHandler.sendGroupVideoHeartBeat(CallState.getInstance().getPeerId(),
				CallState.getInstance().getRoomId());
		if (sendHeartBeatRunning) {
			// Calling the annotated method again queues another run after 5000 ms under the same
			// id rather than recursing directly.
			beginSendHeartBeatViaHttp();
		}
	}

	@Override
	public void onTcpConnected() {
		super.onTcpConnected();
		Utils.debug("CallService onTcpConnected stopSendHeartBeatViaHttp");
		sendHeartBeatRunning = false;
		BackgroundExecutor.cancelAll(SEND_HEART_BEAT_VIA_HTTP, true);
	}

	@Override
	public String toString() {
		return "-StateGroupLiving";
	}

	@Background(delay = 3000, id = READ_GROUP_INFO_PERIOD)
	void readGroupInfoPeriod() {
		Utils.debug("CallService group readGroupInfoPeriod ");
		readGroupInfoTryTimes++;
		// Only tries 1 to 3 contact the server; each further call only increments the counter.
		if (readGroupInfoTryTimes <= 3) {
			CreateGroupVideoResult result = netHandler.postForGetGroupVideoInfoResult(
					callService.getCallGroupRegion(), callService.getCallingGroupId(), callService.getGroupVideoInfo().getRoomId());
			boolean needContinue = true;
			if (result != null) {
				List<MemberInfo> memberInfos = new ArrayList<MemberInfo>();
				GroupVideoResult groupVideoResult = result.getGroupVideoResult();
				// A result with a participant list ends the need to retry; each participant found
				// as a contact of the calling group becomes a MemberInfo whose second argument is
				// true only for our own uid.
				if (groupVideoResult != null && groupVideoResult.getParticipant() != null) {
					needContinue = false;
					List<String> participants = groupVideoResult.getParticipant();
					for (String participant : participants) {
						DuduGroupContact groupContact = dbHandler.getGroupContact(callService.getCallingGroupId(), participant);
						if (groupContact != null) {
							MemberInfo info = new MemberInfo(groupContact.getInnerId(), participant.equals(configHandler.getUid()), "zhi", true);
							memberInfos.add(info);
						}
					}
					Utils.debugFormat("CallService group readGroupInfoPeriod members: %d", memberInfos.size());
					eventSender.sendOnGroupVideoResult(groupVideoResult);
					eventSender.sendOnReadGroupVideoResult(memberInfos);
				}
				// Any non-null result queues another poll, which makes at most the remaining tries
				// before the counter limit.
				readGroupInfoPeriod();
			}
			// With no usable result, another poll is queued while fewer than 3 tries have been
			// made.
			if (needContinue && readGroupInfoTryTimes < 3) {
				readGroupInfoPeriod();
			}
		}
	}
}
