/*
 * Runs the live phase of a call: entering sets the shared CallState to Living, starts the call,
 * and begins a repeating duration report, and leaving tears the call down and resets that state to
 * Idle. Peer status messages arrive through onCommand, which routes each integer type either to a
 * handler taking the message's int "value" or to one taking the whole JSON object. Byte-array
 * messages are routed by their second byte to the paint handler. Pickup, system-call, activity,
 * network and bitrate events each update CallState and then recompute needActiveVideo to switch
 * the video encoder on or off.
 */
package me.torrenor.mobileedu.call.call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.handwin.im.CallType;
import com.handwin.im.NetworkType;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.SceneActions;
import me.torrenor.mobileedu.actions.interfaces.ISceneActions;
import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.events.SlideSceneInfo;
import me.torrenor.mobileedu.handler.PaintHandler;
import me.torrenor.mobileedu.handler.SpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobileedu.handler.interfaces.IPaintHandler;
import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.intent.TipInfo_;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.PickupDetector;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;

@EBean
public class StateLivingHandler extends AbstractStateHandler implements IAudioWindCallback {

    /**
     * Holds the first three bitrates applied by handleBitRateChange; when the third is added,
     * bitRateUploaded is set and the list stops growing.
     */
    private List<Integer> bitRatesCache = new ArrayList();

    /**
     * Maps a command type to a handler that receives the message's int "value" field. onCommand
     * checks this map before jsonCommands, so a type registered in both never reaches its JSON
     * handler.
     */
    private SparseArray<Command> commands = new SparseArray();

    /**
     * Maps a command type to a handler that receives the whole JSON message; it is consulted only
     * when commands has no entry for the type.
     */
    protected SparseArray<JsonCommand> jsonCommands = new SparseArray();

    @Bean(ImageUtils.class)
    protected IImageUtils imageUtils;

    @Bean(SpeakerHandler.class)
    protected ISpeakerHandler speakerHandler;

    @Bean(SceneActions.class)
    protected ISceneActions sceneActions;

    @SystemService
    protected Vibrator vibrator;

    @Bean(PaintHandler.class)
    public IPaintHandler paintHandler;

    /**
     * Time in ms of the last applied bitrate change; onBitRateChange ignores changes within 10 s
     * after it, and the initial 0 lets the first change through.
     */
    private long timeChangeBitrate = 0L;

    /**
     * Time in ms of the last isSpeedLow toggle; both speedLowCloseCamera and speedHightOpenCamera
     * need more than 10 s since it before toggling again.
     */
    private long timeSwitchStart = 0;

    /**
     * True from onEnter until onLeave; sendLiveDuration schedules its next run only while this is
     * set.
     */
    private boolean isAlive = false;

    private boolean bitRateUploaded = false;

    /**
     * Set by speedLowCloseCamera and cleared by speedHightOpenCamera; while set, onBitRateChange
     * and media-switch type 1 leave the bitrate alone.
     */
    private boolean isSpeedLow = false;

    protected long enterEarPhoneTime;

    protected long enterEarPhoneDuration;

    /**
     * Set by onSystemCallStart; while true, handlePickUpRegradlessOfStatus ignores sensor changes.
     */
    protected boolean isSystemCall = false;

    /**
     * Counts media-switch type 2 reports since onEnter reset it to 0.
     */
    private int speedLowTime = 0;

    /**
     * Estimated loudness from audioDB; it is sent with each duration event and read by
     * audioIsWind.
     */
    private int volume = 0;

    /**
     * Start time of the live phase, set in onEnter; the duration events and the call message
     * written in onLeave measure elapsed time from it.
     */
    private long requestTime;

    /**
     * Hangup status used by onLeave: 1208 adds the network-timeout text to the call message, and
     * any other value adds none. onEnter and userHangup reset it to 2000.
     */
    private int hangupStatus = 2000;

    private static final String PICKUP_ID = "handle_pickup";

    /**
     * True once delaySendCommandChangeToReceiver has sent the pickup commands; guarded by this
     * object, so the put-down path sends the matching commands only when the pickup ones went out.
     */
    private boolean pickupCommandSend = false;

    /**
     * Registers the peer command handlers. Each uses a distinct type key (1, 2, 5, 7, 8, 9, 13,
     * 14, 15, 16, 200, and JSON type 20), so the order of these calls does not matter.
     */
    @AfterInject
    protected void afterInject() {
        initCommandBlowBubble();
        initProximityCommand();
        initOtherSideStatusChange();
        initOtherSideVideoPause();
        initOtherSideSystemCallStatus();
        initVideoChatStatusCommand();
        intCostumeStatusCommand();
        intCostumeAnimatorCommand();
        initSwitch2voiceCommand();
        intCameraStatusCommand();
        initOtherFacePosition();
        initSlideSceneCommand();
    }

    /**
     * Type 5, peer camera status: value 0 marks the camera as closed by the peer, pauses the peer
     * video, and turns the peer costume on if it was off. In a video call, peerCameraOpen follows
     * value == 1, so any value other than 0 or 1 clears both the manual-close flag and
     * peerCameraOpen.
     */
    private void intCameraStatusCommand() {
        commands.put(5, new Command() {
            @Override
            public void doCommand(int value) {
                Utils.debug("ReceiveStatusCommand >> CallService CameraStatusCommand " + value);
                CallState.getInstance().setPeerManualCloseCamera(value == 0);
                callService.setPeerVideoPause(value == 0);
                if (value == 0 && !CallState.getInstance().isPeerCostumeEnable()) {
                    CallState.getInstance().setPeerCostumeEnable(true);
                    peerCostumeChange();
                }
                if (CallState.getInstance().isVideoCall()) {
                    CallState.getInstance().setPeerCameraOpen(value == 1);
                    peerCameraOpenCloseChange();
                }
            }
        });
    }

    /**
     * Type 200, peer switched to voice: stops the local camera and marks the call as voice only.
     * onSwitch2voice sends this type to peers whose version is newer than 3.0.0.
     */
    private void initSwitch2voiceCommand() {
        commands.put(200, new Command() {
            @Override
            public void doCommand(int value) {
                Utils.debug("CostumeStatusCommand " + value);
                callService.stopCamera();
                CallState.getInstance().setVideoCall(false);
                eventSender.sendLivePeerSwitch2VoiceEvent();
            }
        });
    }

    /**
     * Type 14 passes a costume id to the animator event; onCostumeClick sends the same type with
     * the clicked id.
     */
    private void intCostumeAnimatorCommand() {
        commands.put(14, new Command() {
            @Override
            public void doCommand(int value) {
                Utils.debug("CostumeStatusCommand " + value);
                eventSender.sendLiveCostumeAnimatorEvent(value);
            }
        });
    }

    /**
     * Type 13, peer costume on (1) or off. If the peer turns a costume on while mine is off, my
     * own video is set to show large.
     */
    private void intCostumeStatusCommand() {
        commands.put(13, new Command() {
            @Override
            public void doCommand(int value) {
                Utils.debug("CostumeStatusCommand " + value);
                CallState.getInstance().setPeerCostumeEnable(value == 1);
                if (value == 1 && !CallState.getInstance().isMyCostumeEnable()) {
                    CallState.getInstance().setShowMeInBig(true);
                }
                peerCostumeChange();
            }
        });
    }

    /**
     * Type 15: value 0 sets the peer video-chat flag. onLiveSwitch sends this type with 0 when the
     * status is no longer Living.
     */
    private void initVideoChatStatusCommand() {
        commands.put(15, new Command() {
            @Override
            public void doCommand(int value) {
                Utils.debug("VideoChatStatusCommand " + value);
                CallState.getInstance().setPeerVideoChat(value == 0);
            }
        });
    }

    /**
     * Type 1, peer proximity: value 0 means the peer holds the phone to the ear. peerCameraOpen
     * follows value == 1 only when the peer has not closed the camera by hand and the peer's
     * activity is active.
     */
    private void initProximityCommand() {
        commands.put(1, new Command() {
            public void doCommand(int value) {
                CallState.getInstance().setPeerPickup(value == 0);
                if (!CallState.getInstance().isPeerManualCloseCamera() && CallState.getInstance().isPeerActivityActive()) {
                    CallState.getInstance().setPeerCameraOpen(value == 1);
                }
                peerProximityChange();
            }
        });
    }

    /**
     * Type 8 reports the time elapsed since requestTime as a one-off duration event; the value is
     * ignored.
     */
    private void initCommandBlowBubble() {
        commands.put(8, new Command() {
            public void doCommand(int value) {
                eventSender.sendLiveDurationTimeEvent(System.currentTimeMillis() - requestTime, 1, false);
            }
        });
    }

    /**
     * Type 2, peer earphone: value 0 sets peerEarphone, and value 1 vibrates for 100 ms when
     * vibration is enabled. The pickup path sends 2 with 0 on pickup and with 1 on put-down.
     */
    private void initOtherSideStatusChange() {
        commands.put(2, new Command() {
            public void doCommand(int value) {
                if (value == 1 && isViberate()) {
                    vibrator.vibrate(100);
                }
                CallState.getInstance().setPeerEarphone(value == 0);
                stateChanged();
            }
        });
    }

    /**
     * Type 7, peer video pause (0) or resume (any other value). The whole message is ignored while
     * the peer has closed the camera by hand. peerActivityActive is set first because
     * needActiveVideo reads it in the resume branch.
     */
    private void initOtherSideVideoPause() {
        commands.put(7, new Command() {
            public void doCommand(int value) {
                Utils.debug("ReceiveStatusCommand >> CallService VideoStatusCommand " + value);
                if (!CallState.getInstance().isPeerManualCloseCamera()) {
                    CallState.getInstance().setPeerActivityActive(value == 1);
                    if (value == 0) {
                        activeVideoEncoder(false);
                        callService.setPeerVideoPause(true);
                        handlePeerCameraOnOff(false);
                    } else {
                        if (isViberate()) {
                            vibrator.vibrate(100);
                        }
                        activeVideoEncoder(needActiveVideo());
                        callService.setPeerVideoPause(false);
                        handlePeerCameraOnOff(true);
                    }
                }
            }
        });
    }

    /**
     * Changes peerCameraOpen and notifies listeners only when the value actually differs, so
     * repeated pause or resume messages do not send duplicate notifications.
     */
    private void handlePeerCameraOnOff(boolean on) {
        if (CallState.getInstance().isPeerCameraOpen() != on) {
            CallState.getInstance().setPeerCameraOpen(on);
            peerCameraOpenCloseChange();
        }
    }


    /**
     * Type 9, peer system call: value 0 freezes the last video frame and broadcasts a fixed tip,
     * and value 1 clears that tip. Any other value sends no broadcast but still records the peer
     * as not in a system call.
     */
    private void initOtherSideSystemCallStatus() {
        commands.put(9, new Command() {
            public void doCommand(int value) {
                TipInfo_ ti = null;
                CallState.getInstance().setPeerStateCall(value == 0);
                if (value == 0) {
                    callService.showLastVideo();
                    ti = new TipInfo_().setTip(context.getString(R.string.tips_peer_is_systemcall)).setFixed(true);
                }
                if (value == 1) {
                    if (isViberate()) {
                        vibrator.vibrate(100);
                    }
                    ti = new TipInfo_().setClearTip(true).setTip(context.getString(R.string.tips_peer_is_systemcall));
                }
                if (ti != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(ti.getIntent_());
                }
                stateChanged();
            }
        });
    }

    /**
     * Type 16 passes the peer's face position to the UI; sendFacePostion sends the same type.
     */
    private void initOtherFacePosition() {
        commands.put(16, new Command() {
            @Override
            public void doCommand(int value) {
                eventSender.sendFaceInfoEvent(value);
            }
        });
    }

    /**
     * If either side is on 2G, the call is switched to voice before startCall runs, so the later
     * needActiveVideo check already returns false. initPickupDetector turns the speaker off, and
     * handlePickup then applies the current sensor reading, ignoring it while an earphone is in.
     */
    public void sendMediaDataStart(int status, String targetUid, CallType type, NetworkType networkType, int speedupScene, int videoAspectRatio, String audioSdp, String targetOs, String videoSdp, int defbitrate) {
        Utils.debug("CallService sendMediaDataStart " + this);
        callService.setOtherSizeNetwork(networkType);
        if (networkType == NetworkType.NETWORK_2G || networkUtils.is2GNetWork()) {
            CallState.getInstance().setVideoCall(false);
            callService.stopCamera();
            stateChanged();
            showOther2GNetworkTips();
        }
        voipAndroidManager.startCall(false, true, defbitrate, videoAspectRatio, audioSdp, videoSdp);
        activeVideoEncoder(needActiveVideo());
        initPickupDetector();
        handlePickup(PickupDetector.isPickingUp(), true);
    }

    public void setDescription(String uid, String description) {
        super.setDescription(uid, description);
    }

    /**
     * Stores the given status for the message onLeave writes, broadcasts "live_hungup" with that
     * status, cancels the talking notification, plays the reject sound and reports the room as
     * closed.
     */
    public void hangup(int status, String reason) {
        Utils.debug("CallService hangup " + status);
        hangupStatus = status;
        voipAndroidManager.stopPlayingAudioMessage(true);
        Intent i = new Intent("live_hungup");
        i.putExtra("status", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        notifyUtils.cancelTalkingNotification();
        playBeep(R.raw.sound_reject);
        eventSender.sendCallCloseEvent(false, CallState.getInstance().getRoomId());
    }

    public void uiClosed() {
        super.uiClosed();
    }

    /**
     * Any incoming video request during a live call gets the base handling and is then answered as
     * busy.
     */
    public void videoIncoming(int status, String from, byte[] data) {
        super.videoIncoming(status, from, data);
        callService.busyCall();
    }

    /**
     * After a voice message finishes playing, the speaker is set again from the current proximity
     * reading.
     */
    public void voiceMessaagePlayOver() {
        super.voiceMessaagePlayOver();
        changeSpeaker(PickupDetector.isPickingUp());
    }

    /**
     * Reuses hangup with status 0, so onLeave adds no timeout text; the other arguments are
     * ignored.
     */
    public void gameHangup(int status, String reason, int losterId, int proficiency) {
        hangup(0, reason);
    }

    /**
     * Resets hangupStatus to 2000 so onLeave adds no timeout text. The call is then cancelled and
     * the handler switched to the idle state before the reject sound plays.
     */
    public void userHangup() {
        Utils.debug("CallService userHangup " + this);
        hangupStatus = 2000;
        callService.cancelCall();
        callService.setState(callService.getIdleStateHandler());
        voipAndroidManager.stopPlayingAudioMessage(true);
        playBeep(R.raw.sound_reject);
        eventSender.sendCloseLiveEvent();
    }

    /**
     * Starts the live phase. The 2G check switches to voice before startLiveCall, and requestTime
     * is set just before sendLiveDuration, so the first report shows about 0 ms. For a voice call
     * with a peer whose version is not newer than 3.0.0, a video-pause command is sent now and
     * again after 2 s through delayPause.
     */
    public void onEnter(AbstractStateHandler state) {
        CallState.getInstance().setShowMeInBig(false);
        CallState.getInstance().setStatus(CallState.Status.Living);
        callService.setMute(false);
        if (networkUtils.is2GNetWork()) {
            Utils.debug("CallServie is 2G network");
            CallState.getInstance().setVideoCall(false);
            stateChanged();
            eventSender.sendLivePeerSwitch2VoiceEvent();
        }
        hangupStatus = 2000;
        cameraHandler.addAudioListenser(this);
        callService.setIsSpeedLow(false);
        callService.setPeerVideoPause(!CallState.getInstance().isPeerCameraOpen());
        Utils.debug("CallService startLiveCall : " + callService.getPeerNetworkType());
        callService.startLiveCall();
        initBeauty();
        if (callService.getPeerNetworkType() != NetworkType.NETWORK_2G) {
            Utils.debug("CallService startDecode thread");
        }
        callService.setFront(true);
        initOrResetVideoEncoder();
        speedLowTime = 0;
        isAlive = true;
        requestTime = System.currentTimeMillis();
        sendLiveDuration();
        enableProximityChangedNeedPowerLock();
        Utils.debug("CallService proximity hold " + app.getPowerLock().isHeld());
        eventSender.sendLivingStartEvent();
        CallState.getInstance().setShowMeInBig(false);
        String firstVersion = "3.0.0";
        if (!CallState.getInstance().isVersionBigger(firstVersion, false) && !CallState.getInstance().isVideoCall()) {
            Utils.debug("CallService old version voice accept,send pause");
            sendVideoPauseOrResumeCommand(true);
            delayPause();
        }
    }

    /**
     * Runs on the UI thread and shows the peer-on-2G toast only when the app was not in the
     * background.
     */
    @UiThread
    void showOther2GNetworkTips() {
        if (!app.wasInBackground) {
            String msg = app.getString(R.string.tips_other_is_2g);
            toastUtils.toastCostumeUp(msg);
        }
    }

    /**
     * Runs on a background thread 2 s after being called and repeats the pause command for older
     * peers.
     */
    @Background(delay = 2000)
    protected void delayPause() {
        sendVideoPauseOrResumeCommand(true);
    }

    /**
     * Only turns the speaker off; the handlePickup call that follows sets the real state.
     */
    protected void initPickupDetector() {
        changeSpeaker(false);
    }

    /**
     * Runs 500 ms later under PICKUP_ID. Any direct pickup handling cancels tasks with that id, so
     * only the newest sensor reading is applied.
     */
    @Background(delay = 500, id = PICKUP_ID)
    protected void handlePickupDelay(boolean isPickingUp) {
        handlePickup(isPickingUp, true);
    }

    /**
     * Pickup changes are ignored while the status is ChatLiving.
     */
    void handlePickup(boolean isPickingUp, boolean careEarphone) {
        if (!CallState.getInstance().isStatus(CallState.Status.ChatLiving)) {
            handlePickUpRegradlessOfStatus(isPickingUp, careEarphone);
        }
    }

    /**
     * Cancels any delayed pickup task, then, unless careEarphone is set and an earphone is in,
     * stores the pickup and routes audio to match. In a video call, a pickup schedules the
     * receiver commands after 1.5 s. For example, putting the phone down 1 s after picking it up
     * cancels them, the flag stays false and nothing is sent; putting it down after 2 s finds the
     * flag set and sends types 2 and 1 with value 1.
     */
    private void handlePickUpRegradlessOfStatus(boolean isPickingUp, boolean careEarphone) {
        if (!isSystemCall) {
            BackgroundExecutor.cancelAll(PICKUP_ID, true);
            Utils.debug("CallService Sensor status changed isPickingUp = " + isPickingUp);
            if (careEarphone && speakerHandler.isEarphoneOn()) {
                return;
            }
            CallState.getInstance().setMyPickup(isPickingUp);
            changeSpeaker(isPickingUp);
            if (CallState.getInstance().isVideoCall()) {
                if (isPickingUp) {
                    delaySendCommandChangeToReceiver();
                } else {
                    BackgroundExecutor.cancelAll("SendCommandChangeToReceiver", true);
                    synchronized (this) {
                        if (pickupCommandSend) {
                            sendStatusCommand(2, 1);
                            sendStatusCommand(1, 1);
                        }
                        pickupCommandSend = false;
                    }
                }
                boolean needActiveVideo = needActiveVideo();
                Utils.debug("CallService active video encode " + needActiveVideo);
                activeVideoEncoder(needActiveVideo());
            }
        }
    }

    /**
     * Besides the base handling, sends the clicked costume id to the peer as type 14.
     */
    public void onCostumeClick(int costumeId) {
        super.onCostumeClick(costumeId);
        sendStatusCommand(14, costumeId);
    }

    /**
     * Sends types 1 and 2 with value 0 after 1.5 s unless cancelled first. It locks the same
     * object as the put-down path, so the flag and the commands always change together.
     */
    @Background(delay = 1500, id = "SendCommandChangeToReceiver")
    protected void delaySendCommandChangeToReceiver() {
        synchronized (this) {
            sendStatusCommand(1, 0);
            sendStatusCommand(2, 0);
            pickupCommandSend = true;
        }
    }

    /**
     * Video encoding is wanted only when every condition holds: a video call, no system call on
     * either side, neither side on 2G, neither phone at the ear, and both activities active. Any
     * single false condition turns encoding off.
     */
    public boolean needActiveVideo() {
        return CallState.getInstance().isVideoCall() && !callService.isSystemCall()
                && callService.getOtherSizeNetwork() != NetworkType.NETWORK_2G && !networkUtils.is2GNetWork()
                && !CallState.getInstance().isMyPickup() && !CallState.getInstance().isPeerPickup()
                && CallState.getInstance().isMyActivityActive() && CallState.getInstance().isPeerActivityActive()
                && !CallState.getInstance().isPeerSystemCall() && !CallState.getInstance().isMySystemCall();
    }

    private void changeSpeaker(boolean on) {
        speakerHandler.changeSpeaker(on);
    }

    /**
     * Clears isAlive first so the duration loop stops, then stops the call and the video messages.
     * It writes the call message with the elapsed time and the timeout text for status 1208. Then
     * it resets CallState to video call and Idle, stops the scene if this user started it, and
     * clears the scene and room id.
     */
    public void onLeave(AbstractStateHandler state) {
        isAlive = false;
        cameraHandler.removeAudioListener(this);
        voipAndroidManager.stopCall();
        voipAndroidManager.stopAllPlayingVideoMessage();
        voipAndroidManager.restartAllPlayingVideoMessage();
        String content = hangupStatus == 1208 ? context
                .getString(R.string.call_network_timeout) : "";
        addCallMessage(System.currentTimeMillis() - requestTime, "", content, false, callService.isIncoming(), false, 0);
        callService.stopLivingCall();
        playBeep(R.raw.sound_reject);
        app.onProximityChangedNeedPowerLock(false);
        cameraHandler.switchFaceBeauty(faceBeautySp.enable().get());
        CallState.getInstance().setVideoCall(true);
        voipAndroidManager.unmuteSpeaker();
        CallState.getInstance().setStatus(CallState.Status.Idle);
        VideoSceneInfo videoSceneInfo = CallState.getInstance().getVideoSceneInfo();
        if (videoSceneInfo != null) {
            if (configHandler.getUid().equals(videoSceneInfo.getSponsorId())) {
                sceneActions.stopScene(configHandler.getPhoneCode(), videoSceneInfo.getRoomId(), videoSceneInfo, null);
            }
            CallState.getInstance().setVideoSceneInfo(null);
        }
        CallState.getInstance().setRoomId(null);
    }

    public void mainStart() {
        Utils.debug("CallService mainStart not handle in " + this);
    }

    /**
     * For peers whose version is not newer than 3.0.0, closing the camera sends a video pause and
     * opening it sends a resume.
     */
    public void onCameraStatusChanged(boolean open) {
        super.onCameraStatusChanged(open);
        String firstVersion = "3.0.0";
        if (!CallState.getInstance().isVersionBigger(firstVersion, false)) {
            sendVideoPauseOrResumeCommand(!open);
        }
    }

    /**
     * Tells the peer whether a costume is on, as type 13 with 1 or 0.
     */
    public void onCostumeStatus(boolean hasCostume) {
        sendStatusCommand(13, hasCostume ? 1 : 0);
    }

    /**
     * In a video call, shows the talking notification, tells the peer the video is paused, and
     * stops the camera unless it was already closed by hand. The encoder state is recomputed in
     * every case.
     */
    public void onActivityPause() {
        if (CallState.getInstance().isVideoCall()) {
            Utils.debug("CallService onActivityPause " + this);
            String content = context.getString(R.string.nofity_content_video);
            String title = context.getString(R.string.notify_title_talking);
            notifyUtils.sendTalkingNotification(context, callService.getPeerId(), title, content);
            sendVideoPauseOrResumeCommand(true);
            if (!CallState.getInstance().isMyManualCloseCamera()) {
                callService.stopCamera();
            }
        }
        activeVideoEncoder(needActiveVideo());
    }

    /**
     * In a video call where callService does not report the activity as paused, this returns early
     * and skips the encoder recompute at the end. Otherwise it sends a resume and restarts the
     * camera unless it was closed by hand.
     */
    public void onActivityResume() {
        super.onActivityResume();
        if (CallState.getInstance().isVideoCall()) {
            if (!callService.isActivityPause()) {
                return;
            }
            Utils.debug("CallService onActivityResume " + this);
            sendVideoPauseOrResumeCommand(false);
            if (!CallState.getInstance().isMyManualCloseCamera()) {
                startCamera();
            }
            // Resume clears isSystemCall only for video calls; onSystemCallEnd also clears it.
            // While isSystemCall is set, pickup handling does nothing.
            isSystemCall = false;
        }
        activeVideoEncoder(needActiveVideo());
    }

    /**
     * Sends the living-start event again and recomputes the encoder state.
     */
    public void onActivityRestore() {
        Utils.debug("CallService onActivityRestore " + this);
        eventSender.sendLivingStartEvent();
        activeVideoEncoder(needActiveVideo());
    }

    /**
     * Runs on the UI thread. Switching to the front camera restores the saved beauty and
     * thin-level settings. Switching to the back camera turns beauty off, sets the thin level to
     * 10, turns my costume off and shows my video large.
     */
    @UiThread
    public void switchCamera() {
        callService.setFront(!callService.isFront());
        if (callService.isFront()) {
            isBeautyOn = faceBeautySp.enable().get();
            callService.setMyThinLevel(faceBeautySp.thinLevel().get());
        } else {
            isBeautyOn = false;
            callService.setMyThinLevel(10);
            CallState.getInstance().setMyCostumeEnable(false);
            CallState.getInstance().setShowMeInBig(true);
            voipAndroidManager.setCostumeMode(false);
            stateChanged();
        }
        cameraHandler.switchFaceBeauty(isBeautyOn);
        voipAndroidManager.switchCameraFrontBack(callService.isFront());
    }

    /**
     * Each call is scheduled by the background annotation with a 100 ms delay, so the method
     * reruns about every 100 ms, sending the elapsed time and the current volume, until onLeave
     * clears isAlive.
     */
    @Background(delay = 100)
    protected void sendLiveDuration() {
        eventSender.sendLiveDurationTimeEvent(System.currentTimeMillis() - requestTime, volume, true);
        if (volume > 0) {
        }
        if (isAlive) {
            sendLiveDuration();
        }
    }

    /**
     * Applies the same camera-dependent beauty and thin-level rules as switchCamera without
     * switching cameras, then sets the beauty level.
     */
    public void setBeauty() {
        if (callService.isFront()) {
            isBeautyOn = faceBeautySp.enable().get();
            callService.setMyThinLevel(faceBeautySp.thinLevel().get());
        } else {
            isBeautyOn = false;
            callService.setMyThinLevel(10);
        }
        setFaceBeautyLevel();
    }

    /**
     * Audio input and output come back 1 s later through enableAudioIO. The peer is told the
     * system call ended (type 9, value 1), and isSystemCall is cleared before the speaker is set
     * from the proximity reading.
     */
    public void onSystemCallEnd() {
        Utils.debug("CallService onSystemCallEnd " + this);
        enableAudioIO();
        activeVideoEncoder(needActiveVideo());
        sendStatusCommand(9, 1);
        isSystemCall = false;
        changeSpeaker(PickupDetector.isPickingUp());
    }

    @Background(delay = 1000)
    protected void enableAudioIO() {
        voipAndroidManager.enableAudioIO(true);
    }

    /**
     * Tells the peer, as type 9 with value 0, that a system call is in progress.
     */
    public void onSystemLiving() {
        Utils.debug("CallService onSystemLiving " + this);
        sendStatusCommand(9, 0);
    }

    /**
     * Unlike onSystemCallEnd, audio input and output are cut at once rather than after a delay,
     * and the peer is told with type 9, value 0.
     */
    public void onSystemCallStart() {
        Utils.debug("CallService onSystemCallStart " + this);
        voipAndroidManager.disableAudioIO();
        activeVideoEncoder(needActiveVideo());
        sendStatusCommand(9, 0);
        // From here on, pickup handling is a no-op until the system call ends or a video-call
        // resume clears isSystemCall.
        isSystemCall = true;
    }

    /**
     * After the base handling, looks the type up in commands and passes it the int "value" field;
     * if the type is not there, it looks in jsonCommands and passes the whole object. Unknown
     * types are dropped.
     */
    public void onCommand(int type, JSONObject obj) {
        super.onCommand(type, obj);
        Command cmd = commands.get(type);
        if (cmd != null) {
            int value = jsonUtils.getInt(obj, "value");
            cmd.doCommand(value);
        } else {
            JsonCommand jsonCommand = jsonCommands.get(type);
            if (jsonCommand != null) {
                jsonCommand.doCommand(obj);
            }
        }
    }

    /**
     * Expects at least two bytes; the second byte selects paint drawing (18) or undo (19), and any
     * other value is ignored.
     */
    public void onCommandByteArray(byte[] data) {
        super.onCommandByteArray(data);
        int flag = Byte.valueOf(data[1]).intValue();
        switch (flag) {
            case 18:
                paintHandler.handlePaintDrawCommand(data);
                break;
            case 19:
                paintHandler.handlePaintRevokeCommand(data);
                break;
        }
    }

    public String toString() {
        return "-StateLiving";
    }

    public void onLiveReady() {
    }


    /**
     * Ignores changes on 2G, while the speed is low, for non-positive rates, and for changes under
     * 5% of defBitrate. It also ignores them within 10 s of the last change. For example, with
     * defBitrate 500, 520 is dropped because 20 < 25, while 530 is applied if more than 10 s have
     * passed.
     */
    public void onBitRateChange(int bitRate) {
        Utils.debug("CallService onBitRateChange " + bitRate);
        if (getNetworkType() == NetworkType.NETWORK_2G || isSpeedLow) {
            return;
        }
        if (bitRate <= 0 || defBitrate == bitRate || Math.abs(defBitrate - bitRate) < defBitrate * 0.05) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        if (timeNow - timeChangeBitrate > 10 * 1000) {
            handleBitRateChange(bitRate);
        }
    }

    /**
     * Makes the rate the new default, rebuilds the encoder with it, stamps the change time that
     * onBitRateChange checks, and adds the rate to the cache while it holds fewer than three.
     */
    private void handleBitRateChange(int bitRate) {
        Utils.debug("CallService handleBitRateChange : " + bitRate);
        defBitrate = bitRate;
        initOrResetVideoEncoder();
        timeChangeBitrate = System.currentTimeMillis();
        if (!bitRateUploaded) {
            if (bitRatesCache.size() < 3) {
                bitRatesCache.add(bitRate);
            }
            if (bitRatesCache.size() == 3) {
                bitRateUploaded = true;
            }
        }
    }


    /**
     * On any network except 2G: type 1 cuts the bitrate to 60% (500 becomes 300) unless the speed
     * is already low; type 2 tries to enter low-speed mode and counts the report; type 3 tries to
     * leave low-speed mode and marks the connection good.
     */
    public void onMediaSwitch(int mediaSwitch) {
        if (getNetworkType() == NetworkType.NETWORK_2G) {
            return;
        }
        switch (mediaSwitch) {
            case 1:
                Utils.debug("CallService speed down");
                if (!isSpeedLow) {
                    handleBitRateChange((int) (defBitrate * 0.6));
                }
                break;

            case 2:
                Utils.debug("CallService speed too low");
                speedLowCloseCamera();
                speedLowTime++;
                if (speedLowTime == 2) {
                }
                break;

            case 3:// speed high
                Utils.debug("CallService connection is good");
                speedHightOpenCamera();
                CallState.getInstance().setConnBad(false);
                eventSender.sendConnectionEvent(false);
                connectionLost = false;
                break;
        }

    }

    /**
     * Set by waitingData and cleared by recoverData or media-switch type 3, so each connection-bad
     * or connection-good event is sent once per change.
     */
    private boolean connectionLost = false;

    @Override
    public void waitingData(int status, String from, int fromId) {
        Utils.debug("CallService no data in 5s");
        if (!connectionLost) {
            connectionLost = true;
            CallState.getInstance().setConnBad(true);
            eventSender.sendConnectionEvent(true);
        }
    }

    @Override
    public void recoverData(int status, String from) {
        if (connectionLost) {
            CallState.getInstance().setConnBad(false);
            eventSender.sendConnectionEvent(false);
            connectionLost = false;
        }
    }

    /**
     * Freezes the last video frame, unless low-speed mode is already on or the activity is paused.
     * It turns the mode on only when more than 10 s have passed since the last toggle, then
     * broadcasts the change and tells callService.
     */
    @SuppressLint("SimpleDateFormat")
    protected void speedLowCloseCamera() {

        if (isSpeedLow || callService.isActivityPause()) {
            return;
        }
        callService.showLastVideo();
        long timeNow = System.currentTimeMillis();
        if (timeNow - timeSwitchStart > 10 * 1000) {
            isSpeedLow = true;
            timeSwitchStart = timeNow;
        } else {
            return;
        }
        sendSpeedChangeEvent(isSpeedLow);

        callService.setIsSpeedLow(true);
    }

    /**
     * Mirrors speedLowCloseCamera: it leaves low-speed mode only when the activity is not paused
     * and more than 10 s have passed since the last toggle.
     */
    void speedHightOpenCamera() {
        if (isSpeedLow && !callService.isActivityPause()) {

            long timeNow = System.currentTimeMillis();
            if (timeNow - timeSwitchStart > 10 * 1000) {
                isSpeedLow = false;
                timeSwitchStart = timeNow;
            } else {
                return;
            }
            sendSpeedChangeEvent(isSpeedLow);
            callService.setIsSpeedLow(false);
        }
    }

    public void onUserCall(String from, String params) {
    }

    /**
     * Broadcasts "live_speed_change" with the new low-speed flag to local receivers.
     */
    private void sendSpeedChangeEvent(boolean isSpeedLow) {
        Intent intentSpeedChangeChaned = new Intent("live_speed_change");
        intentSpeedChangeChaned.putExtra("is_speed_low", isSpeedLow);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentSpeedChangeChaned);
    }

    private boolean isWind;

    /**
     * On the device model named in a string resource, a wind report is ignored while volume is
     * below 1. Wind can still be switched off on that model.
     */
    @Override
    public void audioIsWind(boolean wind) {
        if (wind) {
            boolean isMX3 = device.getDeviceModel().equals(app.getString(R.string.meizu_mx3));
            if (volume < 1 && isMX3) {
                return;
            }
        }
        isWind = wind;
    }

    @Override
    public void audioDB(int db) {
        if (isWind || device.getDeviceModel().equals(app.getString(R.string.meizu_mx3))) {
            // Volume grows exponentially with the distance of db from 10 and is truncated to int.
            // For example, db 10 gives 0, db 30 gives 1, and db 40 gives 25. Without wind, volume
            // is 0, except on the model whose wind check needs it.
            volume = (int) (0.002 * Math.pow(1.371, Math.abs(db - 10)));
        } else {
            volume = 0;
        }
    }

    @Override
    public void audioNotification(int code) {
    }

    /**
     * Peers newer than 3.0.0 receive type 200; older peers receive a video pause instead.
     */
    @Override
    public void onSwitch2voice() {
        super.onSwitch2voice();
        callService.stopCamera();
        CallState.getInstance().setVideoCall(false);
        String flag = "3.0.0";
        if (CallState.getInstance().isVersionBigger(flag, true)) {
            sendStatusCommand(200, 0);
        } else {
            sendVideoPauseOrResumeCommand(true);
        }
    }

    /**
     * Requests the proximity power lock from needProximityChanged, but only when no earphone is
     * in.
     */
    private void enableProximityChangedNeedPowerLock() {
        if (!speakerHandler.isEarphoneOn()) {
            app.onProximityChangedNeedPowerLock(needProximityChanged());
        }
    }

    /**
     * Once the status is no longer Living, the peer gets type 15 with value 0 and the proximity
     * power lock is released.
     */
    @Override
    public void onLiveSwitch() {
        super.onLiveSwitch();
        if (!CallState.getInstance().isStatus(CallState.Status.Living)) {
            sendStatusCommand(15, 0);
            app.onProximityChangedNeedPowerLock(false);
        }
    }

    /**
     * Sends the local face position to the peer as type 16.
     */
    @Override
    public void sendFacePostion(int position) {
        sendStatusCommandInCall(16, position);
    }

    /**
     * Returns a constant false, so every caller that passes its result to the app asks for the
     * proximity power lock to be off.
     */
    private boolean needProximityChanged() {
        return false;
    }

    /**
     * Plugging in an earphone releases the power lock and, if the phone is at the ear, runs
     * put-down handling with careEarphone false so the earphone check does not block it.
     */
    public void onEarPhoneStateChange(boolean inSet) {
        super.onEarPhoneStateChange(inSet);
        if (inSet) {
            app.onProximityChangedNeedPowerLock(false);
            if (CallState.getInstance().isMyPickup()) {
                handlePickup(false, false);
            }
        } else {
            app.onProximityChangedNeedPowerLock(needProximityChanged());
        }
    }


    /**
     * Registers JSON type 20, which reads the slide page, page count, group id, url and scene id
     * from the message and passes them on as a slide-scene event.
     */
    protected void initSlideSceneCommand() {
        jsonCommands.put(20, new JsonCommand() {
            @Override
            public void doCommand(JSONObject json) {
                int page = jsonUtils.getInt(json, "page");
                int totalPage = jsonUtils.getInt(json, "total_page");
                String groupId = jsonUtils.getString(json, "group_id");
                String url = jsonUtils.getString(json, "url");
                String sceneId = jsonUtils.getString(json, "scene_id");
                
                SlideSceneInfo slideSceneInfo = SlideSceneInfo.newInstance()
                        .setPage(page)
                        .setTotalPage(totalPage)
                        .setGroupId(groupId)
                        .setUrl(url)
                        .setSceneId(sceneId);
                eventSender.sendSlideSceneInfo(slideSceneInfo);
            }
        });
    }
}
