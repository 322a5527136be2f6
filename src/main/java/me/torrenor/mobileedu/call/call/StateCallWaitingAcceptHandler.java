/*
 * Handles the outgoing-call phase in which the local user has dialled and waits for the peer to
 * answer. onEnter marks the call as Calling, starts the ringback tone and the camera, and queues
 * two delayed background tasks: a 20-second silence tip and, when TCP is down, a 5-second
 * disconnection broadcast. Signalling callbacks then move callService to another state handler:
 * user or peer hangup and busy lead to the waiting-close handler, reject and a system call lead to
 * idle, and every accept variant leads to the incoming-wait-connect handler. onLeave cancels both
 * delayed tasks by their ids and stops the ringback, so pending tips are dropped once the state
 * changes.
 */
package me.torrenor.mobileedu.call.call;

import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.handler.DeviceFactory;
import me.torrenor.mobileedu.handler.SpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.util.PickupDetector;
import me.torrenor.mobileedu.util.ToastUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;

@EBean
public class StateCallWaitingAcceptHandler extends AbstractStateHandler {

    @SystemService
    Vibrator vibrator;
    @Bean(ToastUtils.class)
    IToastUtils toastUtils;

    /**
     * True between onEnter and onLeave.
     */
    boolean isAlive = true;
    /**
     * Snapshot of systemStatus.isTcpConnected() taken in onEnter. onTcpDisconnected queues the
     * 5-second check again only when this is true, because when it was false onEnter already
     * queued it.
     */
    boolean isTcpConnected = false;
    /**
     * Tracks whether ringback is on, so the volume keys toggle it: key down stops it only while it
     * plays, and key up restarts it only while it is stopped.
     */
    boolean musicPlaying = false;
    /**
     * Set when a type 100 command carries bit 0x02.
     */
    boolean isPeerSlience = false;

    @Bean(SpeakerHandler.class)
    ISpeakerHandler speakerHandler;

    /**
     * Unregistered in onLeave when non-null.
     */
    private PickupDetector mDetector;

    @Override
    public void onEnter(AbstractStateHandler prevState) {
        // Video messages stay stopped for the whole state; onLeave restarts them.
        voipAndroidManager.stopAllPlayingVideoMessage();
        CallState.getInstance().setStatus(CallState.Status.Calling);
        isAlive = true;

        // Queued with a 20-second delay under BACKGROUND_ID_DELAY_SHOW_SILIENCE. The tip shows
        // only if neither onLeave nor a type 100 command without bit 0x02 cancels it first. The
        // peer's nickname is put into the format string.
        delayShowTip(String.format(context.getString(R.string.tips_peer_is_silience), callService.getNickName()), true, false);

        startPlayMusic();
        startCamera();

        // Resets the per-call tap count that every ending path passes to addCallMessage.
        bubbleClickCount = 0;

        // 检测tcp
        if (!systemStatus.isTcpConnected()) {
            // Queued only when TCP is down now. The task checks again after 5 seconds, so a link
            // that comes up in between sends no broadcast.
            delay5sShowTcpNotConnected();
        }
        isTcpConnected = systemStatus.isTcpConnected();

        if (networkUtils.is2GNetWork()) {
            show2GNetworkTips();
        }

        // Sets the speaker from PickupDetector.isPickingUp() again, since startPlayMusic does so
        // only when sound is on.
        initPickupDetector();

    }

    /**
     * The subclass posts this to the UI thread, so onEnter can call it from any thread.
     */
    @UiThread
    void show2GNetworkTips() {
        toastUtils.toastCostumeWaiting(app.getString(R.string.tips_2g));
    }

    static final String BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING = "delay5sShowTcpNotConnected";//tcp延迟5s连接不上，才显示 连接不上
    private static final String BACKGROUND_ID_DELAY_SHOW_SILIENCE = "delay_show_silience";

    /**
     * The 5000 ms delay and the id come from this annotation; onTcpConnected and onLeave cancel
     * pending runs by that id.
     */
    @Background(delay = 5000, id = BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING)
    void delay5sShowTcpNotConnected() {
        // Checked again after the delay because the link may have recovered by then.
        if (!systemStatus.isTcpConnected()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live.tcp.disconnected"));
        }
    }

    @Override
    public void onTcpDisconnected() {
        if (isTcpConnected) {
            delay5sShowTcpNotConnected();
        }
    }

    @Override
    public void onTcpConnected() {
        // Drops any pending disconnection broadcast; passing true also interrupts one that is
        // already running.
        BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING, true);
    }

    /**
     * The local user cancels before the peer answers. The attempt is logged as a missed outgoing
     * call with an empty tip, and the bubble count is sent; the subclass delays that send by 2 s.
     */
    @Override
    public void userHangup() {
        Utils.debug("CallService user huangup " + this);
        playBeep(R.raw.sound_reject);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("live.cancel.call"));
        // Example of the arguments: useTime 0, no traffic data, empty tips, isMissed true,
        // incoming false, no unread increment, and the taps counted since onEnter.
        addCallMessage(0, "", "", true, false, false, bubbleClickCount);
        sendBubbleCountMessage();
        notifyUtils.cancelTalkingNotification();
        callService.setState(callService.getWaitingCloseHandler());
        callService.cancelCall();
        unregisterPickupDetector();
    }

    /**
     * A phone call takes over the device. The attempt is logged like a user hangup, but the state
     * goes straight to idle and the UI is told through system.call.hungup.
     */
    @Override
    public void onSystemCallStart() {
        Utils.debug("CallService onSystemCallStart " + this);
        addCallMessage(0, "", "", true, false, false, bubbleClickCount);
        sendBubbleCountMessage();
        notifyUtils.cancelTalkingNotification();
        callService.setState(callService.getIdleStateHandler());
        callService.cancelCall();
        unregisterPickupDetector();

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("system.call.hungup"));

    }

    /**
     * The peer side ends the attempt without answering, reported as a call-timeout event. The
     * missed-call tip names the peer.
     */
    @Override
    public void hangup(int errCode, String callRoomId) {
        Utils.debug("CallService hangup " + this);
        callService.cancelCall();
        playBeep(R.raw.sound_reject);
        callService.setState(callService.getWaitingCloseHandler());
        String tips = String.format(context.getString(R.string.xxx_missed_a_call), callService.getNickName());
        addCallMessage(0, "", tips, true, false, false, bubbleClickCount);
        sendBubbleCountMessage();
        eventSender.sendCallTimeoutHangupEvent(errCode);
        notifyUtils.cancelTalkingNotification();
        app.sendOneGAEvent("Call", "call_out_timeout");
        unregisterPickupDetector();
    }

    /**
     * The peer is already in another call. Unlike hangup, no reject beep plays and cancelCall is
     * not called here.
     */
    @Override
    public void busy(int errCode, String callRoomId) {
        Utils.debug("CallService busy " + this);
        callService.setState(callService.getWaitingCloseHandler());
        String tips = String.format(context.getString(R.string.xxx_is_a_call), callService.getNickName());
        addCallMessage(0, "", tips, true, false, false, bubbleClickCount);
        sendBubbleCountMessage();
        eventSender.sendLiveCallBusyEvent();
        notifyUtils.cancelTalkingNotification();
        unregisterPickupDetector();
    }

    /**
     * Counts taps during the wait; the total is reported when the attempt ends.
     */
    @Override
    public void bubbleClick() {
        bubbleClickCount++;
    }

    /**
     * The peer declines. The state goes to idle rather than waiting-close, and a
     * live_reject_by_other broadcast lets the UI react.
     */
    @Override
    public void reject(int errCode, String callRoomId) {
        Utils.debug("CallService reject " + this);
        playBeep(R.raw.sound_reject);
        callService.setState(callService.getIdleStateHandler());
        String tips = String.format(context.getString(R.string.tips_call_reject), callService.getNickName());
        addCallMessage(0, "", tips, true, false, false, bubbleClickCount);
        Intent intent = new Intent("live_reject_by_other");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        notifyUtils.cancelTalkingNotification();
        sendBubbleCountMessage();
        unregisterPickupDetector();
    }

    /**
     * The peer answered with video. extraData goes to sendCallInfo before the switch to the
     * wait-connect handler, and the phone vibrates for 300 ms.
     */
    @Override
    public void videoAccept(int sequence, String callRoomId, byte[] extraData) {
        Utils.debug("CallService videoAccept " + this);
        sendCallInfo(extraData);
        callService.setState(callService.getIncomingWaitConnectHandler());
        CallState.getInstance().setVideoCall(true);
        vibrator.vibrate(300);
    }

    /**
     * The peer answered with voice only, so the local video encoder is turned off and the call is
     * flagged as non-video. The base implementation runs first.
     */
    @Override
    public void audioAccept(int sequence, String callRoomId, byte[] extraData) {
        super.audioAccept(sequence, callRoomId, extraData);
        activeVideoEncoder(false);
        sendCallInfo(extraData);
        callService.setState(callService.getIncomingWaitConnectHandler());
        eventSender.sendLivePeerSwitch2VoiceEvent();
        CallState.getInstance().setVideoCall(false);
    }

    /**
     * Handled the same way as videoAccept.
     */
    @Override
    public void groupAccept(int sequence, String callRoomId, byte[] extraData) {
        Utils.debug("CallService groupAccept " + this);
        sendCallInfo(extraData);
        callService.setState(callService.getIncomingWaitConnectHandler());
        CallState.getInstance().setVideoCall(true);
        vibrator.vibrate(300);
    }

    /**
     * Same as videoAccept, plus the tip_connect_together toast.
     */
    @Override
    public void callAcceptTogether(int errCode, String callRoomId, byte[] extraData) {
        Utils.debug("CallService callAcceptTogether " + this);
        sendCallInfo(extraData);
        callService.setState(callService.getIncomingWaitConnectHandler());
        CallState.getInstance().setVideoCall(true);
        app.toast(R.string.tip_connect_together);
        vibrator.vibrate(300);
    }

    /**
     * Acknowledgements and the offline notice are only logged; the state does not change.
     */
    @Override
    public void serverAckCall(int sequence, String callRoomId) {
        Utils.debug("CallService server received call");
    }

    @Override
    public void peerAckCall(int errCode, String callRoomId) {
        Utils.debug("CallService peer received call");
    }

    @Override
    public void peerOffline(int errCode, String callRoomId) {
        Utils.debug("CallService peer is offline,try push");
    }

    @Override
    public void onLiveReady() {
    }

    @Override
    public void videoIncoming(int errCode, String callRoomId, byte[] extraData) {
        Utils.debugFormat("CallService videoIncoming from:%s %s", callRoomId, toString());
        if (callRoomId.equals(callService.getPeerId())) {// 对方同时呼叫自己，直接接听
            Utils.debug("CallService auto accept " + this);
            sendCallInfo(extraData);
            stopPlayMusic();
            callService.setState(callService.getIncomingWaitConnectHandler());
            app.toast(R.string.tip_connect_together);
            callService.acceptCall();
            vibrator.vibrate(300);
        } else {
            // Another caller gets a busy reply, and the outgoing call to the current peer is
            // issued again.
            Utils.debug("CallService auto busy " + this);
            callService.busyCall();
            callService.call(callService.getPeerId());
        }
    }

    /**
     * 取消距离传感器检测和power锁
     */
    private void unregisterPickupDetector() {
        app.onProximityChangedNeedPowerLock(false);
    }

    @Override
    public void onLeave(AbstractStateHandler nextState) {
        // Counterpart of the stop in onEnter.
        voipAndroidManager.restartAllPlayingVideoMessage();
        isAlive = false;
        // Both delayed tasks are cancelled by id, so a pending tip or broadcast is dropped after
        // this state is left.
        BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING, true);
        BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_SILIENCE, true);
        stopPlayMusic();
        if (mDetector != null) {
            mDetector.unRegister();
        }
    }

    /**
     * Does nothing when isSound() is false. Other MP3s are stopped first so ringback plays alone.
     * The audio_play device stays locked while it plays, and stopPlayMusic unlocks it.
     */
    private void startPlayMusic() {
        Utils.debug("CallService startPlayMusic " + this);
        if (isSound()) {
            voipAndroidManager.stopAllMp3Files();
            voipAndroidManager.playMp3File(R.raw.ringback, true, true, false, VoipAndroid.MP3_TYPE.MUSIC);
            musicPlaying = true;
            speakerHandler.changeSpeaker(PickupDetector.isPickingUp());
            DeviceFactory.getDevice("audio_play").lock();
        }
    }

    @Override
    public void onVolumnKeydown() {
        Utils.debug("CallService onVolumnKeydown " + this);
        if (isSound() && musicPlaying) {
            stopPlayMusic();
        }
    }

    @Override
    public void onVolumnKeyUp() {
        Utils.debug("CallService onVolumnKeyUp " + this);
        if (isSound() && !musicPlaying) {
            startPlayMusic();
        }
    }

    /**
     * Runs unconditionally: it stops all MP3 playback, not just ringback, and unlocks audio_play.
     * onLeave and the same-peer auto-accept also call it.
     */
    private void stopPlayMusic() {
        Utils.debug("CallService stopPlayMusic " + this);
        voipAndroidManager.stopAllMp3Files();
        musicPlaying = false;
        DeviceFactory.getDevice("audio_play").unlock();
    }

    /**
     * While the call screen is in the background, the camera is stopped, a talking notification is
     * shown and the peer is told video is paused. onActivityResume undoes each step.
     */
    @Override
    public void onActivityPause() {
        Utils.debug("CallService onActivityPause " + this);
        callService.stopCamera();
        String content = context.getString(R.string.nofity_content_video);
        String title = context.getString(R.string.notify_title_calling);
        notifyUtils.sendTalkingNotification(context, callService.getPeerId(), title, content);
        sendVideoPauseOrResumeCommand(true);
        CallState.getInstance().setMyActivityActive(false);
    }

    @Override
    public void onActivityResume() {
        Utils.debug("CallService onActivityResume " + this);
        notifyUtils.cancelTalkingNotification();
        startCamera();
        sendVideoPauseOrResumeCommand(false);
        CallState.getInstance().setMyActivityActive(true);
    }

    /**
     * Appended to debug log lines to identify the state.
     */
    @Override
    public String toString() {
        return "-StateCallWaitingAccept";
    }

    void initPickupDetector() {
        speakerHandler.changeSpeaker(PickupDetector.isPickingUp());
    }

    /**
     * Reads the integer under the value key and acts on three command types; any other type is
     * ignored.
     */
    @Override
    public void onCommand(int commandType, JSONObject jobj) {
        int value = jsonUtils.getInt(jobj, "value");
        Utils.debugFormat("CallService onCommand type:%d value:%d %s", commandType, value, toString());
        switch (commandType) {
            // Type 5: value 0 means the peer closed or paused its camera, and 1 means it is open.
            // For value 0, peerManualCloseCamera and the peer video pause become true and the peer
            // costume is enabled. On a video call, peerCameraOpen becomes false.
            case 5:
                Utils.debugFormat("CallService stateCallWaitingAcceptHandler type TYPE_VIDEO_PAUSE");
                CallState.getInstance().setPeerManualCloseCamera(value == 0);
                callService.setPeerVideoPause(value == 0);
                if (value == 0 && !CallState.getInstance().isPeerCostumeEnable()) {
                    CallState.getInstance().setPeerCostumeEnable(true);
                }
                if (CallState.getInstance().isVideoCall()) {
                    CallState.getInstance().setPeerCameraOpen(value == 1);
                }
                break;
            // Type 100 is a bit mask. Value 3 (0x02|0x01) leaves the silence tip pending, sets
            // isPeerSlience and shows the system-call toast. Value 0 cancels the pending silence
            // tip and shows nothing.
            case 100:
                if ((value & 0x02) == 0) {  // 如果是正常通信的话，去掉已有对方无声的延迟提示
                    BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_SILIENCE, true);
                } else {
                    isPeerSlience = true;
                }

                if ((value & 0x01) > 0) {// peer is in system Call,没有声音
                    toast(context.getString(R.string.tips_peer_is_systemcall));
                }
                break;
            // Type 200: our camera is stopped and marked as closed by hand, and a switch-to-voice
            // event is sent.
            case 200:
                Utils.debug("CostumeStatusCommand " + value);
                callService.stopCamera();
                CallState.getInstance().setMyManualCloseCamera(true);
                eventSender.sendLivePeerSwitch2VoiceEvent();
                break;
        }
    }

    /**
     * The subclass posts this to the main thread.
     */
    @UiThread
    void toast(String msg) {
        toastUtils.toast(msg);
    }

    /**
     * Runs 20 s after being queued unless it is cancelled by id; it then just shows msg through
     * toast.
     */
    @Background(delay = 20000, id = BACKGROUND_ID_DELAY_SHOW_SILIENCE)
    void delayShowTip(String msg, boolean closePauseCamera, boolean closeAudio) {
        Utils.debug("CallService peer is silence");
        toast(msg);
    }

}
