/*
 * Base state handler for the call state machine: it answers every CallListener callback and UI or
 * lifecycle event with a default, mostly just a debug log, which state subclasses override where
 * they must react. The injected ICallService owns the current state and the call data (peer id,
 * room id, direction, call info), and the kickoff, close and uiClosed paths send it back to its
 * idle handler. Shared helpers turn finished or missed calls into chat-history messages, send
 * status commands to the peer, start the camera with face-beauty settings read from preferences,
 * and tell the UI about changes through local broadcasts and EventSender events. State is shared
 * through the CallState singleton, the beauty and encoder fields, and bubbleClickCount.
 */
package me.torrenor.mobileedu.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.handwin.im.CallListener;
import com.handwin.im.CallType;
import com.handwin.im.NetworkType;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.call.call.BooleanRunnable;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.JsonHandler_;
import me.torrenor.mobileedu.handler.MissCallNotificationHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IMissCallNotificationHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.intent.TipInfo_;
import me.torrenor.mobileedu.model.CallInfo;
import me.torrenor.mobileedu.model.GameInfo;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.SequenceGenerator;
import me.torrenor.mobileedu.util.ToastUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态处理器基类
 *
 */
@EBean
public class AbstractStateHandler implements CallListener {

    /**
     * Root context injected by AndroidAnnotations; used for local broadcasts, string resources and
     * missed-call notifications.
     */
    @RootContext
    public Context context;
    /**
     * Application object; supplies the JSON handler instance, the isNewLive flag checked by close,
     * the broadcast manager in sendCallInfo and timing events.
     */
    @App
    public MainApp app;
    /**
     * Login session store; addCallMessage writes to the database only when it reports a session.
     */
    @Pref
    public SessionSP_ sessionSp;
    /**
     * Phone preferences; initBeauty reads cpuCapacity from it into the encoder parameters.
     */
    @Pref
    public PhoneSP_ phoneSp;
    /**
     * Face-beauty preferences (enable flag, light, color, smoothing and template index) that
     * initBeauty copies into the fields of this class.
     */
    @Pref
    public FaceBeautySP_ faceBeautySp;

    /**
     * Queried for the ringer mode by isSound and isViberate.
     */
    @SystemService
    public AudioManager audioManager;

    /**
     * Native call engine access: holds or resumes the video pipeline, plays sound files and
     * switches between front and back camera.
     */
    @Bean(VoipAndroidManager.class)
    public IVoipAndroidManager voipAndroidManager;

    @Bean(ConfigHandler.class)
    public IConfig configHandler;

    @Bean(UserHandler.class)
    public IUserHandler userHandler;

    /**
     * Gives message ids for the reminder messages, which unlike call records are not stamped with
     * the clock.
     */
    @Bean
    public SequenceGenerator sequenceGenerator;

    /**
     * Stores call records and reminders, looks them up by room id, raises unread counts and keeps
     * the stored bubble sum per peer.
     */
    @Bean(DBHandler.class)
    public IDBHandler dbHandler;

    @Bean(Device.class)
    public IDevice device;

    @Bean(ToastUtils.class)
    public IToastUtils toastUtils;

    @Bean(JsonUtils.class)
    public IJsonUtils jsonUtils;

    @Bean(NetworkUtils.class)
    public INetwork networkUtils;

    @Bean(AnalyticsUtils.class)
    public IAnalyticsUtils analyticsUtils;

    /**
     * Sends status commands to the peer, over the reliable, in-call or group path.
     */
    @Bean(DuduMessageActions.class)
    public IDuduMessageActions duduMessageActions;

    /**
     * Owning call service, bound through the context event; source of peer id, room id, call
     * direction and call info, and the only way this class switches state, via setState.
     */
    @ContextEvent
    public ICallService callService;

    /**
     * Raises the missed-call notification when the call service was launched from the background.
     */
    @Bean(MissCallNotificationHandler.class)
    public IMissCallNotificationHandler missCallNotificationHandler;

    @Bean(NotifyUtils.class)
    public INotifyUtils notifyUtils;

    /**
     * Holds one-shot camera-forbidden and audio-forbidden flags that become reminder messages
     * after a call record.
     */
    @Bean(SystemStatus.class)
    public ISystemStatus systemStatus;

    @Bean(CameraHandler.class)
    public CameraHandler cameraHandler;

    /**
     * Posts live-state, camera, costume and chat-list events to UI listeners.
     */
    @Bean(EventSender.class)
    public IEventSender eventSender;

    /**
     * Like most callbacks in this class, it only logs which state received the event, so a state
     * that ignores an event needs no code for it.
     */
    @Override
    public void gameIncoming(int status, String peerName, int gameType, int gameId, byte[] bytes) {
        Utils.debug("CallService gameIncoming in current state " + this);
    }

    @Override
    @Deprecated
    public void gameStart(int status, String from, int gameType, int gameId, String s2) {
        Utils.debug("CallService gameStart in current state " + this);
    }

    @Override
    public void waitingData(int status, String peerName, int timeout) {
        // Unlike its neighbours, logs the timeout instead of the state.
        Utils.debug("CallService waitingData in current state " + timeout);
    }

    @Override
    public void recoverData(int status, String peerID) {
        Utils.debug("CallService recoverData in current state " + this);
    }

    @Override
    public void gameAccept(int status, String peerName, int gameType, int gameID, byte[] videoType) {
        Utils.debug("CallService gameAccept in current state " + this);
    }

    @Override
    public void gameHangup(int status, String peerName, int gameType, int gameID) {
        Utils.debug("CallService gameHangup in current state " + this);
    }

    @Override
    public void videoIncoming(int status, String peerName, byte[] videoType) {
        Utils.debug("CallService videoIncoming in current state " + this);
    }

    @Override
    @Deprecated
    public void audioIncoming(int status, String peerName, byte[] videoType) {
        Utils.debug("CallService audioIncoming in current state " + this);
    }

    @Override
    public void videoAccept(int status, String peerName, byte[] videoType) {
        Utils.debug("CallService videoAccept in current state " + this);
    }

    @Override
    public void audioAccept(int status, String peerName, byte[] videoType) {
        Utils.debug("CallService audioAccept in current state " + this);
    }

    @Override
    public void hangup(int status, String peerName) {
        Utils.debug("CallService hangup in current state " + this);
    }

    @Override
    public void busy(int status, String peerName) {
        Utils.debug("CallService busy in current state " + this);
    }

    /**
     * 对端不在线
     *
     * @param status   系统码
     * @param peerName 对端id
     */
    @Override
    public void peerOffline(int status, String peerName) {
        Utils.debug("CallService peerOffline in current state " + this);
    }

    @Override
    public void reject(int status, String peerName) {
        Utils.debug("CallService reject in current state " + this);
    }

    @Override
    public void missAudioCall(int status, String peerName, byte[] callerInfo, String roomId) {
        Utils.debug("CallService missAudioCall in current state " + this);
        // Delegating means a missed voice call is stored exactly like a missed video call, as a
        // "video_call" message with missed set.
        missVideoCall(status, peerName, callerInfo, roomId);
    }

    @Override
    public void missGameCall(int status, String peerName, int gameId, int gameType, byte[] callerInfo, String roomId) {
        Utils.debug("CallService missGameCall in current state " + this);
    }


    /**
     * Runs on a background thread because it reads the contact and writes the database.
     */
    @Override
    @Background
    public void missVideoCall(int status, String peerName, byte[] callerInfo, String roomId) {
        Utils.debug("CallService missVideoCall ");

        final DuduContact contact = userHandler.getUserInfo(peerName);
        // A caller without stored contact info leaves no chat record and raises no notification.
        if (contact == null) {
            Utils.debug("CallService missVideoCall contact is null");
            return;
        }

        // Missed call: zero talk time, empty traffic and tips, missed flag set.
        String msgRaw = saveMsgrawToJson(0L, "", "", true);

        DuduMessage data = new DuduMessage().setMsgType("video_call")
                .setSender(peerName)
                .setConversationId(peerName)
                .setMsgRaw(msgRaw)
                .setNickname(contact.getShowName())
                .setAvatarUrl(contact.getAvatarUrl())
                .setRoomId(roomId);

        // plusTag true raises the unread count and a missed-call notification; the contact's
        // setting is passed to the database as the mode flag.
        addCallMessage(data, true, contact.getSetting());
    }

    @Override
    public void peerAckCall(int status, String peerName) {
        Utils.debug("CallService peerAckCall in current state " + this);
    }

    @Override
    public void setQosParameter(String param) {
        Utils.debug("CallService setQosParameter in current state " + this);
    }

    @Override
    public void sendMediaDataStart(int status, String peerName, CallType callType, NetworkType netType,
                                   int cpuLevel, int aspect, String peerSdp, String peerOS,
                                   String voipSdp, int bitRate) {
        Utils.debug("CallService sendMediaDataStart in current state " + this);
    }

    @Override
    public void callAcceptTogether(int status, String peerName, byte[] videoType) {
        Utils.debug("CallService callAcceptTogether in current state " + this);
    }

    @Override
    public void gameAcceptTogether(int status, String peerName, int gameType, int gameID, byte[] videPlayType) {
        Utils.debug("CallService gameAcceptTogether in current state " + this);
    }

    @Override
    public void serverAckCall(int status, String peerName) {
        Utils.debug("CallService serverAckCall in current state " + this);
    }

    /**
     * Starts the camera (unless the user closed it by hand) before logging.
     */
    public void onLiveReady() {
        startCamera();
        Utils.debug("CallService onLiveReady in current state " + this);
    }

    public void closeGroupCall() {
        Utils.debug("CallService closeGroupCall " + this);
    }

    @Override
    public void groupAccept(int status, String peerName, byte[] bytes) {
        Utils.debug("CallService groupAccept in current state " + this);
    }

    @Override
    public void groupReject(int status, String peerName, byte[] bytes) {
        Utils.debug("CallService groupReject in current state " + this);
    }

    @Override
    public void groupHangup(int status, String s, byte[] callerInfo) {
        Utils.debug("CallService groupHangup in current state " + this);
    }

    public void finishGroupCall() {
        Utils.debug("CallService group user hangup " + this);
    }

    public void onUserAccept() {
    }

    public void onUserReject() {
        Utils.debug("CallService onUserReject in current state " + this);
    }

    /**
     * Empty hook given the handler being left; a subclass overrides it to set up its own state.
     */
    public void onEnter(AbstractStateHandler old) {
    }

    /**
     * Empty hook given the handler about to take over; a subclass overrides it to tear down its
     * own state.
     */
    public void onLeave(AbstractStateHandler next) {
    }

    public void userHangup() {
        Utils.debug("CallService huangup in current state " + this);
    }

    public void switchCamera() {
        Utils.debug("CallService switchCamera in current state " + this);
    }

    public void onUserCall(String to, String type) {
        Utils.debug("CallService onUserCall in current state " + this);
    }


    /**
     * Default for a state that cannot start a group call: it reports failure to the UI through the
     * group-busy broadcast.
     */
    public void onUserGroupCall(String groupID, int contactInnerId, GroupVideoResult groupVideoResult) {
        Utils.debug("CallService onUserGroupCall in current state " + this);
        processGroupCallFail();
    }

    public void onActivityPause() {
        Utils.debug("CallService onActivityPause in current state " + this);
    }

    public void onActivityResume() {
        // Returning to the call screen removes the ongoing-call notification before anything else.
        notifyUtils.cancelTalkingNotification();
        Utils.debug("CallService onActivityResume in current state " + this);
    }

    public void bubbleClick() {
        Utils.debug("CallService bubbleClick in current state " + this);
    }

    public void setDescription(String from, String description) {
        Utils.debug("CallService setDescription in current state " + this);
    }

    public void onVolumnKeydown() {
        Utils.debug("CallService onVolumnKeydown  in " + this);
    }

    public void onVolumnKeyUp() {
        Utils.debug("CallService onVolumnKeyUp  in " + this);
    }

    public NetworkType getNetworkType() {
        return networkUtils.getNetworkType();
    }

    /**
     * Parses the peer's call info, copies its costume into CallState (marked enabled) and into the
     * call service, then broadcasts it to the UI under "call_info". getCallInfo never returns
     * null, so the getters here cannot fail on a missing object.
     */
    protected void sendCallInfo(byte[] callInfoData) {
        Intent intent = new Intent("live_other_side_callinfo");
        CallInfo callInfo = getCallInfo(callInfoData);
        CallState.getInstance().setPeerCostume(
                callInfo.getCostume() == null ? "zhi" : callInfo.getCostume());
        CallState.getInstance().setPeerCostumeEnable(true);
        CallState.getInstance().setPeerCallInfo(callInfo);
        callService.setCallInfo(callInfo);
        intent.putExtra("call_info", callInfo);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    public void onCostumeClick(int id) {
        Utils.debug("CallService onCostumeClick " + this);
    }

    public void onSwitch2voice() {
        Utils.debug("CallService onSwitch2voice " + this);
    }

    public void onCostumeStatus(boolean open) {

    }

    /**
     * This and the three event helpers below only forward to EventSender; states call them after
     * changing the matching CallState values so listeners read fresh data.
     */
    protected void stateChanged() {
        eventSender.sendLiveStateChangeEvent();
    }

    protected void peerCostumeChange() {
        eventSender.sendLivePeerCostumeChangeEvent();
    }

    protected void myCameraOpenCloseChange() {
        eventSender.sendLiveMyCameraChangeEvent();
    }

    protected void peerCameraOpenCloseChange() {
        eventSender.sendLivePeerCameraOpenCloseChangeEvent();
    }

    /**
     * Callback shape for a handler that takes a command's JSON payload.
     */
    public interface JsonCommand {
        void doCommand(JSONObject json);
    }

    /**
     * Callback shape for a handler that takes a command's int value.
     */
    public interface Command {
        void doCommand(int value);
    }

    /**
     * Asks the live activity, through a local broadcast, to come to the foreground.
     */
    public void bringActivityToFront() {
        Utils.debug("CallService bringActivityToFront");
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("live.activity.bringtofront"));
    }

    protected void peerProximityChange() {
        eventSender.sendLivePeerProximityChangeEvent();
    }

    protected void sendVideoPauseOrResumeCommand(boolean pause) {
        // Reliable status command with key 7: pause=true sends value 0, pause=false sends value 1.
        sendStatusCommand(7, pause ? 0 : 1);
    }

    protected void sendGroupVideoPauseOrResumeCommand(boolean pause) {
        // Same key and values as the one-to-one form, sent on the group path.
        sendGroupStatusCommand(7, pause ? 0 : 1);
    }

    public void onCommand(int code, JSONObject info) {
        Utils.debugFormat("CallService onCommand in current state %s", this);
    }

    public void onCommandByteArray(byte[] buffer) {
        Utils.debugFormat("CallService onCommandByteArray in current state %s", this);
    }

    public void onCameraStatusChanged(boolean on) {
        Utils.debug("CallService onCameraStatusChanged:" + on);
        // Reports the camera state to the peer with key 5: on sends 1, off sends 0.
        sendStatusCommand(5, on ? 1 : 0);
    }

    public void gameUserAccept(String from, GameInfo gameInfo) {
        Utils.debug("CallService gameUserAccept in current state " + this);
    }

    public void gameUserHangup() {
        Utils.debug("CallService gameUserHangup in current state " + this);
    }

    public void onGameEnter() {
        Utils.debug("CallService onGameEnter in current state " + this);
    }

    public void onGameLeave() {
        Utils.debug("CallService onGameLeave in current state " + this);
    }

    public void onActivityRestore() {
        Utils.debug("CallService onActivityRestore in current state " + this);
    }

    public void onBitRateChange(int br) {
        Utils.debug("CallService onBitRateChange in current state " + this);
    }

    public void onMediaSwitch(int type) {
        Utils.debug("CallService onMediaSwitch in current state " + this);
    }

    public void onGameInvite(String from, String messageUuid, GameInfo gameInfo) {

    }

    /**
     * Encoder and beauty values. screenAspect and defBitrate keep these defaults and feed
     * getParamsMap; cpuCapacity and the beauty fields are replaced from preferences each time
     * initBeauty runs.
     */
    public int screenAspect = 1820;
    public boolean isBeautyOn = true;
    public int faceBeautyLightLevel = 7;
    public int faceBeautyColorLevel = 10;
    public int faceBeautyTemplateStrength = 125;
    public int faceBeautyEpoLevel = 3;
    public int faceBeautyTemplateIndex = 0;

    public int defBitrate = 256;
    public int cpuCapacity = 3;

    public void setMute(boolean b) {

    }

    public void closeCamera() {

    }

    public void openCamera() {

    }

    public void onLiveSwitch() {
        Utils.debugFormat("CallService onLiveSwitch %s", this.toString());
    }

    public void initOrResetVideoEncoder() {
    }

    /**
     * When the user has not closed the camera by hand, marks it open in CallState, starts it with
     * the encoder parameters, applies beauty settings and then tells the UI with
     * "live.camera.start"; otherwise it does nothing at all.
     */
    public void startCamera() {
        if (!CallState.getInstance().isMyManualCloseCamera()) {
            CallState.getInstance().setMyCameraOpen(true);
            callService.startCamera(getParamsMap());
            setFaceBeautyLevel();
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("live.camera.start"));
        }
    }

    /**
     * Builds the string map the camera start expects. With the defaults and the front camera:
     * camera_position "front", codec_bitrate "256", codec_aspect "1820", cpu_capacity "3", the
     * last changed once initBeauty has read preferences.
     */
    public Map<String, String> getParamsMap() {
        Utils.debug("CallService getParamsMap front " + callService.isFront());
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("camera_position", callService.isFront() ? "front" : "back");
        paramsMap.put("codec_bitrate", String.valueOf(defBitrate));
        paramsMap.put("codec_aspect", String.valueOf(screenAspect));
        paramsMap.put("cpu_capacity", String.valueOf(cpuCapacity));
        return paramsMap;
    }

    /**
     * true resumes the video pipeline and false holds it; nothing else is touched.
     */
    public void activeVideoEncoder(boolean open) {
        Utils.debug("CallService activeVideoEncoder " + open + " " + this);
        if (open) {
            voipAndroidManager.resumeVideoPipeline();
        } else {
            voipAndroidManager.holdVideoPipeline();
        }
    }

    public void sendFacePostion(int postion) {

    }

    public void voiceMessaagePlayOver() {
        Utils.debugFormat("CallService voiceMessaagePlayOver %s", this.toString());
    }

    /**
     * Re-reads preferences on every call, so a changed setting applies the next time the camera
     * starts. Beauty runs only when enabled and on the front camera. The color level is passed
     * only for template 1, else -1: with index 0 and light 7 it sends (-1, 7). The off branch
     * resets color, light and template before switching beauty off.
     */
    public void setFaceBeautyLevel() {
        initBeauty();
        if (isBeautyOn && callService.isFront()) {
            cameraHandler.setFaceBeautyColorAndLight(
                    faceBeautyTemplateIndex == 1 ? faceBeautyColorLevel : -1,
                    faceBeautyLightLevel);
            cameraHandler.setFaceBeautySmooth(faceBeautyEpoLevel);
            cameraHandler.setFaceBeautyTemplate(faceBeautyTemplateIndex, faceBeautyTemplateStrength);
            cameraHandler.switchFaceBeauty(true);
            Utils.debug("CallService setFaceBeautyLevel on");
        } else {
            cameraHandler.setFaceBeautyColorAndLight(-1, -1);
            cameraHandler.setFaceBeautyTemplate(0, 0);
            cameraHandler.switchFaceBeauty(false);
            Utils.debug("CallService setFaceBeautyLevel off");
        }
    }


    public void setBeauty() {

    }

    public void initBeauty() {
        // Template strength comes from the camera handler for the chosen template, not from
        // preferences, replacing the default 125. Each call also counts one analytics event,
        // "face_on_count" or "face_off_count".
        cpuCapacity = phoneSp.cpuCapacity().get();
        isBeautyOn = faceBeautySp.enable().get();
        faceBeautyLightLevel = faceBeautySp.lightLevel().get();
        faceBeautyColorLevel = faceBeautySp.colorLevel().get();
        faceBeautyEpoLevel = faceBeautySp.epoLevel().get();
        faceBeautyTemplateIndex = faceBeautySp.templateIndex().get();
        faceBeautyTemplateStrength = cameraHandler.getBeautyTemplateStrength(faceBeautyTemplateIndex);
        String key = isBeautyOn ? "face_on_count" : "face_off_count";
        analyticsUtils.addSingleEvent(key);
    }

    public void mainStart() {
        Utils.debug("CallService mainStart  in " + this);
    }

    /**
     * Wraps content and the fixed flag in a tip intent and broadcasts it to the call UI.
     */
    public void showTip(String content, boolean fixed, boolean mine) {
        Utils.debugFormat("CallService tip:%s", content);
        TipInfo_ tip = new TipInfo_().setTip(content).setFixed(fixed);
        LocalBroadcastManager.getInstance(context).sendBroadcast(tip.getIntent_());
    }

    /**
     * Never returns null. Null bytes give a fresh info with costume "zhi"; otherwise the bytes are
     * decoded as UTF-8 JSON, a failed parse gives an empty info, and an empty costume falls back
     * to "zhi". Costume is always marked enabled. Example: bytes of "{}" give an info with costume
     * "zhi".
     */
    public CallInfo getCallInfo(byte[] callInfoData) {
        CallInfo callInfo = null;

        if (callInfoData == null) {
            callInfo = new CallInfo();
            callInfo.setCostumeEnabled(true);
            callInfo.setCostume("zhi");
        } else {
            String str = new String(callInfoData, Charset.forName("UTF-8"));
            Utils.debug("getCallInfo : " + str);
            callInfo = JsonHandler_.getInstance_(app).fromJson(str, CallInfo.class);
            if (callInfo == null) {
                callInfo = new CallInfo();
            }
            callInfo.setCostumeEnabled(true);
            if (TextUtils.isEmpty(callInfo.getCostume())) {
                callInfo.setCostume("zhi");
            }
        }

        return callInfo;
    }

    /**
     * Same decoding and defaults as getCallInfo, kept as a separate entry point for group calls.
     */
    public CallInfo getGroupCallInfo(byte[] callInfoData) {
        CallInfo callInfo = null;
        if (callInfoData == null) {
            callInfo = new CallInfo();
            callInfo.setCostumeEnabled(true);
            callInfo.setCostume("zhi");
        } else {
            String str = new String(callInfoData, Charset.forName("UTF-8"));
            Utils.debug("getCallInfo : " + str);
            callInfo = JsonHandler_.getInstance_(app).fromJson(str, CallInfo.class);
            if (callInfo == null) {
                callInfo = new CallInfo();
            }
            callInfo.setCostumeEnabled(true);
            if (TextUtils.isEmpty(callInfo.getCostume())) {
                callInfo.setCostume("zhi");
            }
        }

        return callInfo;
    }

    /**
     * Stamps the message (new UUID, current time as send time and as message id, user
     * conversation, status 3) and stores it, then updates unread count, notification and chat
     * list. send time and message id come from two clock reads and can differ by a millisecond.
     */
    public void addCallMessage(DuduMessage data, boolean plusTag, int modeFlag) {
        long timeNow = System.currentTimeMillis();
        data.setMsgUUID(Utils.getUUID())
                .setSendTime(System.currentTimeMillis())
                .setMsgId(timeNow)
                .setConversationType(ConversationType.USER)
                .setMsgStatus(3);

        Utils.debug("CallService add addCallMessage2 " + data.getSender());

        String session = sessionSp.session().get();
        boolean needRefreshChatList = false;

        // Stores only with a session and only if no message exists for this room id, so a second
        // record for the same room is dropped and the chat list is not refreshed for it.
        if (!Utils.isNull(session)) {
            DuduMessage dbMsg = dbHandler.getDuduMessageByRoomId(data.getRoomId());
            if (dbMsg == null) {
                Utils.debug("CallService add call addCallMessage3 ");
                dbHandler.addDuduMessage(data, modeFlag);
                needRefreshChatList = true;
            }
        }

        Utils.debug("CallService add call addCallMessage4");

        // Unread count and notification follow plusTag even when the insert was skipped as a
        // duplicate.
        if (plusTag) {
            dbHandler.unReadSumPlus(data.getConversationId(), 1, data.getMsgType());
            // A service launched from the background uses the missed-call notification handler;
            // otherwise a direct notification names the sender.
            if (callService.isLaunchFromBackground()) {
                missCallNotificationHandler.triggerMissCallNotification();
            } else {
                notifyUtils.sendMissedCallNotification(context, data.getSender());
            }
        }

        if (!Utils.isNull(session) && needRefreshChatList) {
            refreshChatList(data, plusTag);
        }

        Utils.debug("CallService add call addCallMessage5 ");
        // Cleared after each record so the next one takes the normal notification path unless the
        // flag is set again.
        callService.setLaunchFromBackground(false);
    }

    /**
     * Background record of a finished call built from the call service. incoming picks type and
     * sender: "video_call" from the peer, or "video_call_out" from the own uid; the conversation
     * is always the peer. Nickname and avatar are chosen by the call service's own direction flag.
     * Reminder messages follow the record.
     */
    @Background
    public void addCallMessage(long talkTimeSeconds, String trafficData, String tips, boolean missed, boolean incoming, boolean unReadPlusOne, int bubbleCount) {
        String messageRaw = saveMsgrawToJson(talkTimeSeconds, trafficData, tips, missed);

        Utils.debug("CallService addCallMessage0 ");

        DuduMessage data = new DuduMessage().setMsgType(incoming ? "video_call" : "video_call_out")
                .setSender(incoming ? (callService.getPeerId()) : configHandler.getUid())
                .setConversationId(callService.getPeerId())
                .setMsgRaw(messageRaw)
                .setNickname(callService.isIncoming() ? callService.getNickName() : configHandler.getNickname())
                .setAvatarUrl(callService.isIncoming() ? callService.getAvatarUrl() : configHandler.getAvatarUrl())
                .setRoomId(callService.getRoomId());

        Utils.debug("CallService addCallMessage1 ");

        addCallMessage(data, unReadPlusOne, callService.getContactSetting());
        addCameraForbiddenMessage();
        addAudioForbiddenMessage();
    }

    /**
     * One-shot: the flag is cleared before writing, so each time it is set yields one text
     * reminder in the fixed conversation, with a sequence id and one unread.
     */
    private void addCameraForbiddenMessage() {
        if (systemStatus.isCameraForbidden()) {
            systemStatus.setCameraForbidden(false);
            DuduContact contact = userHandler.getUserInfo("88888888888888888888888888888888");
            String cameraForbiddenReminder = context.getString(R.string.camera_forbidden_reminder);
            DuduMessage data = new DuduMessage()
                    .setMsgType("text")
                    .setConversationId("88888888888888888888888888888888")
                    .setSender("88888888888888888888888888888888")
                    .setNickname(contact.getDuduNickname())
                    .setMsgRaw(cameraForbiddenReminder)
                    .setAvatarUrl(contact.getAvatarUrl())
                    .setMsgId(sequenceGenerator.getSequence());
            dbHandler.addDuduMessage(data, contact.getSetting());
            dbHandler.unReadSumPlus(data.getConversationId(), 1, data.getMsgType());
        }
    }

    /**
     * Same one-shot pattern as the camera reminder, with the audio text and flag.
     */
    private void addAudioForbiddenMessage() {
        if (systemStatus.isAudioForbidden()) {
            systemStatus.setAudioForbidden(false);
            DuduContact contact = userHandler.getUserInfo("88888888888888888888888888888888");
            String audioForbiddenReminder = context.getString(R.string.audio_forbidden_reminder);
            DuduMessage data = new DuduMessage()
                    .setMsgType("text")
                    .setConversationId("88888888888888888888888888888888")
                    .setSender("88888888888888888888888888888888")
                    .setNickname(contact.getDuduNickname())
                    .setMsgRaw(audioForbiddenReminder)
                    .setAvatarUrl(contact.getAvatarUrl())
                    .setMsgId(sequenceGenerator.getSequence());
            dbHandler.addDuduMessage(data, contact.getSetting());
            dbHandler.unReadSumPlus(data.getConversationId(), 1, data.getMsgType());
        }
    }

    /**
     * Sends the conversation update before the new-message event; needSound carries plusTag, so
     * only unread-raising records ask for a sound.
     */
    private void refreshChatList(DuduMessage data, boolean needSound) {
        eventSender.conversationUpdate();
        Utils.debug("CallService refreshChatList " + data.toString());

        eventSender.newMessages(new DuduMessage[]{data}, needSound);
    }

    /**
     * Besides building the JSON, it reports the talk time to analytics twice, through the
     * analytics SDK and the app timing event, on every call. A missed call from missVideoCall
     * gives talkTime 0, empty trafficData and tips, missed 1, the current bubble_count and
     * is_have_bubbled false. A JSONException is only printed, and whatever was put so far is
     * returned.
     */
    private String saveMsgrawToJson(long talkTimeSeconds, String trafficData, String tips, boolean missed) {
        MobclickAgent.onEventDuration(context, "video_call_time", talkTimeSeconds);

        JSONObject json = new JSONObject();
        try {
            json.put("talkTime", talkTimeSeconds);
            json.put("trafficData", trafficData);
            json.put("tips", tips);
            json.put("missed", missed ? 1 : 0);
            json.put("bubble_count", getMyTempBubbleCount());
            json.put("is_have_bubbled", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        app.sendOneGATimingEvent("Call", "call_time", talkTimeSeconds);
        return json.toString();
    }

    /**
     * Runs on the UI thread 2000 ms after being called, and sends the system message only when
     * bubbles were clicked during this call.
     */
    @UiThread(delay = 2000)
    public void sendBubbleCountMessage() {
        if (getMyTempBubbleCount() > 0) {
            callService.sendSystemMessage(4, 1, configHandler.getUid(), callService.getPeerId(), 0, null, createBubbleMessage(), Utils.getUUID());
        }
    }

    /**
     * Builds {"type":"send_bubble_count","info":{...}} with sender, peer, this call's and total
     * bubble counts, room id and call type "video"; returns an empty string if JSON building
     * fails.
     */
    private String createBubbleMessage() {
        String result = "";
        try {
            JSONObject info = new JSONObject();
            info.put("from", configHandler.getUid());
            info.put("to", callService.getPeerId());
            info.put("bubble_count", getMyTempBubbleCount());
            info.put("bubble_sum_count", getMySumBubbleCount());
            info.put("room_id", callService.getRoomId());
            info.put("call_type", "video");

            JSONObject wrapper = new JSONObject();
            wrapper.put("type", "send_bubble_count");
            wrapper.put("info", info);
            result = wrapper.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private int getMyTempBubbleCount() {
        return bubbleClickCount == 0 ? 0 : bubbleClickCount;
    }

    /**
     * Stored total for the peer plus this call's clicks: stored 10 and 3 clicks give 13.
     */
    private int getMySumBubbleCount() {
        return dbHandler.getMySumBubbleCount(callService.getPeerId()) + bubbleClickCount;
    }

    /**
     * Bubble clicks in the current call; read by the message, JSON and total helpers and not reset
     * by this class.
     */
    public int bubbleClickCount;

    public void onSystemCallStart() {

    }

    public void onSystemCallEnd() {

    }

    /**
     * Reliable path; sendStatusCommandInCall below uses the in-call path, and both share the peer
     * guard in doSendStatusCommand.
     */
    public void sendStatusCommand(int key, int value) {
        doSendStatusCommand(key, value, true);
    }

    public void sendStatusCommandInCall(int key, int value) {
        doSendStatusCommand(key, value, false);
    }

    /**
     * Without a peer id the command is dropped with only a log; the room id is read but may be
     * null.
     */
    private void doSendStatusCommand(int key, int value, boolean reliable) {
        final String to = callService.getPeerId();
        if (to == null) {
            Utils.debug("CallService peerId is null, return");
            return;
        }
        String roomId = callService.getRoomId();
        Utils.debugFormat("CallService sendStatusCommand type : %d, value : %d, roomId : %s", key, value, roomId);
        if (reliable) {
            duduMessageActions.sendStatusCommand(to, key, value, roomId);
        } else {
            duduMessageActions.sendStatusCommandInCall(to, key, value, roomId);
        }
    }

    /**
     * Same null peer guard as the one-to-one form, always sent on the group path.
     */
    public void sendGroupStatusCommand(int key, int value) {
        final String peerId = callService.getPeerId();
        if (peerId == null) {
            Utils.debug("CallService peerId is null,return");
            return;
        }
        String roomId = callService.getRoomId();
        Utils.debugFormat("CallService sendStatusCommand type:%d value:%d roomId:%s", key, value, roomId);

        duduMessageActions.sendGroupStatusCommand(peerId, key, value, roomId);
    }

    public void startGroupVideo(String groupId, String groupRegion, int seq) {
        Utils.debugFormat("CallService startGroupVideo %s -%s", groupId, this.toString());
    }

    public void joinGroupVideo(String groupId, int contactSeq) {
        Utils.debugFormat("CallService joinGroupVideo %s -%s", groupId, this.toString());

    }

    public void watchGroupVideo(String groupId, int contactSeq) {
        Utils.debugFormat("CallService watchGroupVideo %s -%s", groupId, this.toString());
    }

    public void exitGroupVideo(String groupId) {
        Utils.debugFormat("CallService exitGroupVideo %s -%s", groupId, this.toString());
    }

    public void onGroupVideoCallBusy() {
        Utils.debugFormat("CallService onGroupVideoCallBusy -%s", this.toString());
    }

    public void onStartup() {

    }

    /**
     * Goes to idle before sending the close event, so the close is handled with the idle state
     * already set.
     */
    public void kickoff() {
        callService.setState(callService.getIdleStateHandler());
        eventSender.sendCloseLiveEvent();
    }

    public boolean onVoipConfigChanged() {
        return false;
    }

    public void onTcpDisconnected() {

    }

    public void onTcpConnected() {

    }

    /**
     * Does nothing while app.isNewLive is set; otherwise returns the service to its idle handler.
     */
    public void close() {
        if (!app.isNewLive) {
            Utils.debug("CallService close " + this);
            callService.setState(callService.getIdleStateHandler());
        }
    }

    public void onSystemLiving() {

    }

    /**
     * Blocks the calling thread and returns nothing, so a caller must re-check its condition
     * afterwards. timeout 3 allows up to 30 checks; a timeout of zero or less never runs the
     * check. An interrupt is printed and the loop keeps polling.
     */
    public void waitAndCheck(BooleanRunnable runnable, int timeout) {
        // polls every 100 ms for up to timeout seconds
        int maxIterateTime = timeout * 10;
        for (int i = 0; i < maxIterateTime; ++i) {
            if (runnable.run()) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true only in normal ringer mode; silent and vibrate both count as no sound.
     */
    public boolean isSound() {
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * true in normal or vibrate mode, so it holds whenever isSound does.
     */
    public boolean isViberate() {
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Plays the sound file only when the ringer allows sound, through the music stream type.
     */
    public void playBeep(int pid) {
        if (isSound()) {
            voipAndroidManager.playMp3File(pid, true, false, false, VoipAndroid.MP3_TYPE.MUSIC);
        }
    }

    /**
     * Broadcasts the status together with call direction, peer id and call info so the UI can
     * update without querying the service.
     */
    public void sendCallStatus(int status) {
        Intent i = new Intent("live.status");
        i.putExtra("call.status", status);
        i.putExtra("is_incomming", callService.isIncoming());
        i.putExtra("from", callService.getPeerId());
        i.putExtra("call_info", callService.getCallInfo());
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Unlike close, always returns the service to idle, whatever isNewLive says.
     */
    public void uiClosed() {
        callService.setState(callService.getIdleStateHandler());
    }

    /**
     * Posted to the UI thread; asks the call engine to switch between front and back camera.
     */
    @UiThread
    public void switchCamera(boolean b) {
        voipAndroidManager.switchCameraFrontBack(true);
    }

    /**
     * Broadcasts "live.group.call.busy" with the group id the service is calling, so the UI can
     * report the failed group call.
     */
    public void processGroupCallFail() {
        Intent intent = new Intent("live.group.call.busy");
        intent.putExtra("group_id", callService.getCallingGroupId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Utils.debug("CallService processGroupCallFail " + this);
    }

    public void onEarPhoneStateChange(boolean toEarPhone) {
        Utils.debugFormat("CallService onEarPhoneStateChange state:%s ", toEarPhone, this.toString());
    }


}
