/*
 * Runs as a long-lived Android service that receives every call, game and group-video signal from
 * the messaging layer, plus local UI broadcasts, and forwards each one to the state handler held
 * in curState. The state handlers decide what happens next: they switch state through setState and
 * read shared call data back through the ICallService getters and setters, such as peer id, room
 * id, game info, renderers and flags. Most dispatchers run on the serial "call" background queue,
 * so signals are handled one at a time in arrival order. The service also draws local preview
 * frames and decoded peer frames into two registered renderers, holding frames back during camera
 * flip animations and before the call is live. After injection it seeds the voip SDP, registers
 * its listeners and logs in when a stored session exists.
 */
package me.torrenor.mobileedu.call;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.handwin.im.AdaptiveInfo;
import com.handwin.im.CallListener;
import com.handwin.im.CallType;
import com.handwin.im.MediaListener;
import com.handwin.im.NetworkType;
import com.palmwin.proxy.JsonProxy;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Map;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.SystemActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.activity.DialogActivity;
import me.torrenor.mobileedu.call.call.StateCallWaitingAcceptHandler_;
import me.torrenor.mobileedu.call.call.StateIncomingWaitHandler_;
import me.torrenor.mobileedu.call.call.StateLivingHandler;
import me.torrenor.mobileedu.call.call.StateLivingHandler_;
import me.torrenor.mobileedu.call.call.StateNotificationIncomingHandler_;
import me.torrenor.mobileedu.call.call.StateWaitingCloseHandler_;
import me.torrenor.mobileedu.call.group.StateGroupCallingHandler_;
import me.torrenor.mobileedu.call.group.StateGroupCreatHandler_;
import me.torrenor.mobileedu.call.group.StateGroupJoiningHandler_;
import me.torrenor.mobileedu.call.group.StateGroupLivingHandler_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.events.CameraStatusEvent;
import me.torrenor.mobileedu.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobileedu.handler.AudioHandler;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.FaceBeauty;
import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.handler.SpeakerHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IFaceBeauty;
import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.handler.interfaces.IVideoMessagePlayUtils;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.VoipComplete;
import me.torrenor.mobileedu.intent.CostumeStatus_;
import me.torrenor.mobileedu.intent.TCPLoginIntent_;
import me.torrenor.mobileedu.model.CallInfo;
import me.torrenor.mobileedu.model.GameInfo;
import me.torrenor.mobileedu.model.VideoFrame;
import me.torrenor.mobileedu.net.protocol.DeviceTraversingResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemCallingSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the messaging layer's call and media listener callbacks and the camera data callback.
 * AndroidAnnotations generates the concrete subclass that performs the injections, receiver
 * registrations and thread hops declared by the annotations here.
 */
@SuppressLint("Registered")
@EService
public class CallService extends Service implements ICallService,
        CallListener, MediaListener, ICameraVoipDataCallback {
    /**
     * Set in afterInject and cleared in onDestroy only while it still points at this object, so
     * getInstance returns null before injection and after destruction.
     */
    private static ICallService instance;
    /**
     * Static, so the flag lasts for the process rather than one service object; inside this class
     * only videoIncoming sets it, and always to true, when the app was in the background.
     */
    static boolean background = false;
    /**
     * Starts as an adapter so getCallEvent has an object to return before any listener registers;
     * unregisterCallEvent puts a fresh adapter back.
     */
    private static CallEvent callEvent = new CallEventAdapter();
    @App
    MainApp app;
    @Bean(VideoMessagePlayUtils.class)
    IVideoMessagePlayUtils videoMessagePlayUtils;
    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    SessionSP_ sessionSp;
    @Pref
    CostumSP_ costumSp;
    @Pref
    SystemCallingSP_ systemCallingSp;
    @Bean(SystemActions.class)
    ISystemActions systemAction;
    @Pref
    ServerSP_ serverSp;
    @Bean
    IMService imService;
    @Bean(UserHandler.class)
    public IUserHandler userHandler;
    @Bean(Device.class)
    IDevice device;
    @Bean(NetworkUtils.class)
    public INetwork networkUtils;
    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(ContactsActions.class)
    IContactsActions contactsAction;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(SpeakerHandler.class)
    ISpeakerHandler speakerHandler;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(JsonUtils.class)
    IJsonUtils jsonUtils;
    @Bean(AudioHandler.class)
    IAudioHandler audioHandler;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(FaceBeauty.class)
    IFaceBeauty faceBeauty;
    /**
     * Set by the live.pause receiver and cleared by live.resume; state handlers read it through
     * isActivityPause.
     */
    boolean isActivityPause = false;
    /**
     * The active state. Every signal dispatcher forwards to it, and only afterInject and setState
     * assign it.
     */
    AbstractStateHandler curState;
    IVideoRender myRender;
    IVideoRender peerRender;
    VoipImage lastPreview = null;

    private boolean incoming = false;
    private boolean isFront = true;
    private String peerId;
    private DuduContact contact;
    private boolean living = false;
    private boolean isGame = false;
    /**
     * False until the first live peer frame arrives; that frame fires the connected event instead
     * of being drawn.
     */
    private boolean hasFirstFrame = false;
    private boolean voipConfigChanged = false;
    /**
     * peerViewPause and previewPause hold back drawing of peer and local frames while a flip
     * animation runs; each is cleared halfway through its animation or by resumePreview.
     */
    private boolean peerViewPause = false;
    /**
     * Set through setPeerVideoPause; while true, decoded peer frames are still stored as the last
     * peer frame but are not drawn.
     */
    private boolean peerVideoPause = false;
    /**
     * True after showLastVideo has drawn the last peer frame blurred; cleared when a new peer
     * frame is drawn, so showLastVideo acts once per pause.
     */
    private boolean peerVideoBlur = false;
    private boolean previewPause = false;
    /**
     * True while a camera stop is pending; startCamera checks it and hands off to delayStartCamera
     * so a start waits for the stop.
     */
    private boolean cameraStopping = false;
    private boolean isSystemCall = false;
    private boolean isSpeedLow = false;
    private boolean isEarPhone = false;
    private boolean isJoinGroupVideo = false;
    private boolean isStartGroupVideo = false;
    /**
     * 0 for front and 1 for back, as getCameraType produces; compared with each new frame to
     * detect that the camera was switched.
     */
    private int peerCameraType = 0;
    private int previewCameraType = 0;
    private String startCallFrom = null;
    private NetworkType peerNetworkType;
    private NetworkType otherSizeNettype = NetworkType.NETWORK_UNKNOWN;
    private VideoFrame lastFrame = null;
    private VoipImage lastPeerView = null;
    private Object lastFrameLock = new Object();
    private CallInfo callInfo;
    private GameInfo gameInfo;
    private OrientationEventListener orientationListener;
    private int orientation;
    private int myThineLevel;
    private boolean needCloseCameraWhenExit;
    /**
     * Set by sendMediaDataStart when its extra string is empty; while true every decoded peer
     * frame gets rotation 1 before any drawing.
     */
    private boolean isVoipCompatibableMode = false;
    private String groupId;
    private int contactSeq;
    private GroupVideoResult groupVideoInfo;
    private String messageUuid;

    @Override
    public void setIsSpeedLow(boolean isSpeedLow){
        this.isSpeedLow = isSpeedLow;
    }

    @Override
    public IVideoRender getPeerRender() {
        return peerRender;
    }

    @Override
    public void setPeerRender(IVideoRender render) {
        // The debug line dereferences render, so callers pass a non-null renderer; resetRender is
        // the path that clears both renderers.
        Utils.debugFormat("CallService setPeerRender render:%s", render.toString());
        peerRender = render;
    }

    @Override
    public IVideoRender getMyRender() {
        return myRender;
    }

    @Override
    public void setMyRender(IVideoRender render) {
        Utils.debugFormat("CallService setMyRender render:%s", render.toString());
        myRender = render;
    }

    @Override
    public void setLaunchFromBackground(boolean isBackground) {
        background = isBackground;
    }

    @Override
    public boolean isLaunchFromBackground() {
        return background;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; other code reaches the service through the static getInstance.
        return null;
    }

    @Override
    public boolean isActivityPause() {
        return isActivityPause;
    }

    @Override
    public void setStartFrom(String startFrom) {
        this.startCallFrom = startFrom;
    }

    @Override
    public String getStartCallFrom() {
        return startCallFrom;
    }

    @Override
    public boolean isFront() {
        return isFront;
    }

    @Override
    public void setFront(boolean front) {
        isFront = front;
    }

    @Override
    public void setMyThinLevel(int thinLevel) {
        this.myThineLevel = thinLevel;
    }

    @Override
    public NetworkType getPeerNetworkType() {
        return peerNetworkType;
    }

    @Override
    public void setPeerNetworkType(NetworkType networkType) {
        this.peerNetworkType = networkType;
    }

    @AfterInject
    void afterInject() {
        // Published first so handlers created below and any getInstance caller see this service.
        instance = this;
        Utils.debug("CallService service start");
        // Every session begins in the idle state; startup then lets it run its onStartup hook.
        this.curState = StateIdleHandler_.getInstance_(this);
        // The voip library returns two SDP strings: index 0 is passed as the plain SDP and index 1
        // as the voip SDP.
        String[] sdp = VoipAndroid.getVoipSdp();
        imService.setSDP(sdp[0]);
        imService.setVoipSdp(sdp[1]);
        // Client mode is 2 when the app was in the background at injection time, otherwise 1.
        imService.setClientMode(app.wasInBackground ? 2 : 1);
        // Queued on the serial call queue, so onStartup runs after afterInject returns and ahead
        // of any signal queued later.
        startup();
        imService.setCallListener(this);
        imService.setMediaListener(this);
        initrientationListener();
        cameraHandler.addListener(this);
        // Restores from preferences whether a phone call was in progress; the system-call
        // receivers keep it current afterwards.
        isSystemCall = systemCallingSp.isSystemCallling().get();
        eventSender.register(this);
        Utils.debug("CallService service started");
        login();
    }

    /**
     * Does nothing beyond logging when no session is stored; otherwise refreshes or uses the
     * server addresses, then sends a heartbeat if the message server already reports a login.
     */
    private void login() {
        Utils.debug("MessageService login");
        String session = sessionSp.session().get();
        if (!Utils.isNull(session)) {
            updateServerUrl();
            //如果已经登录过，客户端没有被杀掉，就发送心跳来login
            if (imService.messageServerIsLogined()) {
                Utils.debug("autoLogin cancel.");
                imService.backGroudSendHeartBeat();
            }
        } else {
            Utils.debug("session is null. do not login.");
        }
    }

    /**
     * Builds the language and the four-digit country code from the stored phone code. Stale
     * addresses trigger a fetch of new server URLs; fresh ones are used directly to connect to the
     * TCP server and read the file server config.
     */
    private void updateServerUrl() {
        String langCountry = languageUtils.getCurrentLanguage();
        String regionCode = PhoneFormatterFactory.getCountryCodeFourDigits(userInfoSp.phoneCode().get());
        if (checkIsServerOutOfDate()) {
            systemAction.doGetServerUrl(langCountry, regionCode);
        } else {
            //直接登录
            systemAction.loginToTcpServer(langCountry, regionCode);
            systemAction.readFileServerConfig();
        }
    }

    /**
     * Starts as out of date and becomes fresh only when both the TCP and file server values are
     * present, neither starts with "[Ljava", the default text of a Java array's toString, which
     * this code treats as no address, and the last update is recent enough.
     */
    private boolean checkIsServerOutOfDate() {
        boolean outOfDate = true;
        if (!Utils.isNull(serverSp.serverTcp().get()) && !Utils.isNull(serverSp.serverFile().get()) && !(serverSp.serverTcp().get().startsWith("[Ljava")) && !(serverSp.serverFile().get().startsWith("[Ljava"))) {
            // Example: an update 23 hours ago gives 82,800,000 ms, below the 86,400,000 ms limit,
            // so the addresses are kept; at 25 hours they are refetched.
            long lastTime = serverSp.updateTime().get();
            long timeNow = System.currentTimeMillis();
            // 1天更新
            if ((timeNow - lastTime) < 1000 * 60 * 60 * 24) {
                outOfDate = false;
            }
        }
        return outOfDate;
    }

    public static ICallService getInstance() {
        return instance;
    }

    @Override
    public void registerCallEvent(CallEvent event) {
        // Only one listener is kept; registering replaces the previous one without telling it.
        callEvent = event;
    }

    @Override
    public void unregisterCallEvent(CallEvent event) {
        // Identity check, so an owner that has already been replaced cannot remove its successor's
        // listener.
        if (callEvent == event) {
            callEvent = new CallEventAdapter();
        }
    }

    @Override
    public CallEvent getCallEvent() {
        return callEvent;
    }

    /**
     * Keeps the last raw device orientation in orientation; faceBeauty reads it with the thin
     * level to compute the draw fit rate of local frames.
     */
    private void initrientationListener() {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                orientation = i;
            }
        };

        //启动OrientationListener
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
            Utils.debug("debug:orientationListener enable ");
        } else {
            // Disabled when the device cannot report orientation; orientation then stays at its
            // default of 0.
            orientationListener.disable();
            Utils.debug("debug:orientationListener disable");
        }
    }

    @Background(serial = "call")
    void startup() {
        // Runs on the serial call queue, so the state's onStartup is ordered with every other
        // queued call signal.
        Utils.debug("CallService startup");
        curState.onStartup();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.debug("CallService onCreate");
    }

    @Override
    public void onDestroy() {
        Utils.debug("CallService service onDestroy");
        // Undoes each registration made in afterInject so the event bus, camera and messaging
        // layer stop calling into a destroyed service.
        eventSender.unregister(this);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        cameraHandler.removeListener(this);
        imService.setCallListener(null);
        imService.setMediaListener(null);
        // Cleared only if no newer service instance has replaced this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void audioAccept(int status, String peer_name, byte[] extra) {
        // Unlike most signal dispatchers this one runs on the caller's thread rather than on the
        // call queue.
        curState.audioAccept(status, peer_name, extra);
    }

    @Override
    public void audioIncoming(int status, String peer_name, byte[] extra) {
        // Message audio playback is stopped and the call is marked audio-only before the state
        // handler sees the incoming audio call; runs on the caller's thread.
        if (audioHandler.isPlaying()) {
            audioHandler.stopPlay();
        }
        CallState.getInstance().setVideoCall(false);
        curState.audioIncoming(status, peer_name, extra);
    }


    @Override
    @Background(serial = "call")
    public void busy(int status, String peer_name) {
        // Background(serial) methods share one executor per serial key, so all "call" tasks run
        // one at a time in the order they were submitted.
        curState.busy(status, peer_name);
    }

    @Override
    @Background(serial = "call")
    public void callAcceptTogether(int status, String peer_name, byte[] extra) {
        // The accept-together flag and the room id in CallState are set before the state handler
        // runs so it can read both; reset clears the flag.
        isAcceptTogether = true;
        String roomId = imService.getRoomId();
        CallState.getInstance().setRoomId(roomId);
        Utils.debugFormat("CallService getRoomId after callAcceptTogether >> %s", roomId);
        curState.callAcceptTogether(status, peer_name, extra);
    }

    @Override
    @Background(serial = "call")
    public void gameAccept(int status, String peer_name, int game_id,
                           int net_type, byte[] extra) {
        Utils.debug("CallService gameAccept --CallService");
        curState
                .gameAccept(status, peer_name, game_id, net_type, extra);
    }

    @Override
    @Background(serial = "call")
    public void gameAcceptTogether(int status, String peer_name, int game_id,
                                   int net_type, byte[] extra) {
        curState.gameAcceptTogether(
                status, peer_name, game_id, net_type, extra);
    }

    @Override
    @Background(serial = "call")
    public void gameHangup(int status, String peer_name, int game_id,
                           int net_type) {
        curState.gameHangup(status, peer_name, game_id, net_type);
    }

    @Override
    @Background(serial = "call")
    public void gameIncoming(int status, String peer_name, int game_id,
                             int net_type, byte[] extra) {
        // The peer and a fresh GameInfo, with net_type stored as the media type, are recorded
        // before dispatch so the state handler and getGameInfo see the incoming game.
        this.peerId = peer_name;
        gameInfo = new GameInfo();
        gameInfo.setId(game_id);
        gameInfo.setMediaType(net_type);
        curState.gameIncoming(
                status, peer_name, game_id, net_type, extra);
    }

    @Override
    public void gameStart(int status, String peer_name, int game_id, int net_type, String extra) {

    }

    @Override
    @Background(serial = "call")
    public void waitingData(int status, String peer_name, int game_id) {
        Utils.debug("CallService waitingData : " + game_id);
        curState.waitingData(status, peer_name, game_id);
    }

    @Override
    @Background(serial = "call")
    public void recoverData(int status, String peer_name) {
        Utils.debug("CallService recoverData");
        curState.recoverData(status, peer_name);
    }

    @Override
    @Background(serial = "call")
    public void hangup(int status, String peer_name) {
        // app.isNewLive is cleared before the state handles the hangup; reject, onReceiveHungup
        // and onUserReject do the same.
        app.isNewLive = false;
        curState.hangup(status, peer_name);
    }

    @Override
    public void missAudioCall(int status, String peer_name, byte[] extra, String msg) {
        curState.missAudioCall(status, peer_name, extra, msg);
    }

    @Override
    @Background(serial = "call")
    public void missGameCall(int status, String peer_name, int game_id,
                             int net_type, byte[] extra, String msg) {
        curState.missGameCall(status, peer_name, game_id, net_type, extra, msg);
    }

    @Override
    @Background(serial = "call")
    public void missVideoCall(int status, String peer_name, byte[] extra, String msg) {
        curState.missVideoCall(status, peer_name, extra, msg);
    }

    @Override
    @Background(serial = "call")
    public void peerAckCall(int status, String peer_name) {
        curState.peerAckCall(status, peer_name);
    }

    @Override
    @Background(serial = "call")
    public void peerOffline(int status, String peer_name) {
        curState.peerOffline(status, peer_name);
    }

    @Override
    @Background(serial = "call")
    public void reject(int status, String peer_name) {
        app.isNewLive = false;
        curState.reject(status, peer_name);
    }

    @Override
    @Background(serial = "call")
    public void sendMediaDataStart(int status, String peer_name, CallType ct,
                                   NetworkType nt, int bandwidth, int timeout,
                                   String peer_name1, String sv_detail, String extra, int quality) {
        Utils.debug("CallService sendMediaDataStart --CallService : " + nt);
        // Recorded first so getPeerNetworkType reflects this start when the state handler runs.
        setPeerNetworkType(nt);
        // A null or empty extra turns compatible mode on, which forces rotation 1 on decoded peer
        // frames; any non-empty extra turns it off.
        if (TextUtils.isEmpty(extra)) {
            this.isVoipCompatibableMode = true;
        } else {
            this.isVoipCompatibableMode = false;
        }
        curState.sendMediaDataStart(status, peer_name, ct, nt, bandwidth,
                timeout, peer_name1, sv_detail, extra, quality);

    }

    @Override
    @Background(serial = "call")
    public void setQosParameter(String qos_param) {
        Utils.debug("CallService setQosParameter");
        // The QoS string reaches the voip engine before the state handler sees it.
        voipAndroidManager.setQosParam(qos_param);
        curState.setQosParameter(qos_param);
    }

    @Override
    @Background(serial = "call")
    public void serverAckCall(int status, String peer_name) {
        curState.serverAckCall(status, peer_name);
    }

    @Override
    @Background(serial = "call")
    public void videoAccept(int status, String peer_name, byte[] extra) {
        curState.videoAccept(status, peer_name, extra);
    }

    @Override
    @Background(serial = "call")
    public void videoIncoming(int status, String peer_name, byte[] extra) {
        // sendBroadcastSync runs every local camera.forceclose receiver before returning, so those
        // receivers have finished before the rest of the incoming call handling.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("camera.forceclose"));
        if (audioHandler.isPlaying()) {
            audioHandler.stopPlay();
        }
        videoMessagePlayUtils.stopPlayCurrentVideoAudio();
        Utils.debug("VoipAndroidManager app.wasBackground: " + app.wasInBackground);
        // The engine's audio IO is switched off before the state handles the incoming video call.
        voipAndroidManager.enableAudioIO(false);
        if (app.wasInBackground) {
            setLaunchFromBackground(true);
        }
        curState.videoIncoming(status, peer_name, extra);
        // Records a call-in analytics event after dispatch.
        app.sendOneGAEvent("Call", "call_in");
    }

    @Override
    public void groupAccept(int status, String group_id, byte[] extraData) {
        // The three group signals run on the caller's thread and only log before dispatching.
        Utils.debugFormat("CallService groupAccept status %d, groupId %s", status, group_id);
        curState.groupAccept(status, group_id, extraData);
    }

    @Override
    public void groupReject(int status, String group_id, byte[] extraData) {
        Utils.debugFormat("CallService groupReject status %d, groupId %s", status, group_id);
        curState.groupReject(status, group_id, extraData);
    }

    @Override
    public void groupHangup(int status, String group_id, byte[] extraData) {
        Utils.debugFormat("CallService groupHangup status %d, groupId %s", status, group_id);
        curState.groupHangup(status, group_id, extraData);
    }

    @Override
    public AbstractStateHandler getIncomingWaitHandler() {
        // Each handler getter asks the generated handler class for its instance bound to this
        // service.
        return StateIncomingWaitHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getIdleStateHandler() {
        return StateIdleHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getNotificationIncomingHandler() {
        return StateNotificationIncomingHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getIncomingWaitConnectHandler() {
        // Returns the same living handler as getLivingState, so the wait for the connection is
        // handled by the living state.
        return StateLivingHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getLivingState() {
        return StateLivingHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getWaitingCloseHandler() {
        return StateWaitingCloseHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getCallWaitAcceptHandler() {
        return StateCallWaitingAcceptHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupCreateHandler() {
        return StateGroupCreatHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupJoiningHandler() {
        return StateGroupJoiningHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupCallingHandler() {
        return StateGroupCallingHandler_.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupLivingHandler() {
        return StateGroupLivingHandler_.getInstance_(this);
    }

    @Override
    public void startLiveActivity(CallInfo callInfo) {
    }

    @Override
    public void setState(AbstractStateHandler stateHandler) {
        // The outgoing state's onLeave receives the new state, and the incoming state's onEnter
        // receives the previous one.
        Utils.debug("CallService state change: " + curState + "->"
                + stateHandler);
        curState.onLeave(stateHandler);
        AbstractStateHandler prev = curState;
        Utils.debug("CallService state leave: " + curState);
        // Current before its onEnter runs: a state that onEnter moves on to stays current, and the answer to a
        // call that onEnter places reaches this state.
        curState = stateHandler;
        Utils.debug("CallService state enter: " + curState);
        stateHandler.onEnter(prev);
    }

    @Receiver(actions = Intent.ACTION_HEADSET_PLUG, local = false)
    void onReceiveEarPhoneEvent(Intent intent) {
        // Ignored unless a call is live. The headset broadcast's state extra 0 means unplugged; 1
        // or any other value counts as a headset, and a missing extra defaults to 0. The state
        // handler is told first, then the audio route follows.
        if (living) {
            final int state = intent.getIntExtra("state", 0);
            switch (state) {
                case 0:
                    isEarPhone = false;
                    break;
                case 1://headset connected
                    isEarPhone = true;
                    break;
                default:
                    isEarPhone = true;
                    break;
            }
            curState.onEarPhoneStateChange(isEarPhone);
            Utils.debug("CallService isEarPhone " + isEarPhone);
            changeSpeaker(isEarPhone);
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_kick_off", local = true)
    void onReceiveKickoff() {
        // Local kick-off broadcast; the current state decides how to end or keep the call.
        curState.kickoff();
    }

    public void changeSpeaker(boolean isEarPhone) {
        speakerHandler.changeSpeaker(isEarPhone);
    }

    @Override
    @Background(serial = "call")
    @Receiver(actions = "live_is_ready", local = true)
    public void onReceiveLiveReady() {
        // A pending camera stop is cancelled before the state reacts, so the camera can stay on
        // when the live screen is ready.
        cameraHandler.cancelStopCamera();
        curState.onLiveReady();
    }

    @Override
    @Background(serial = "call")
    public void finishGroupCall() {
        // CallState goes back to Idle only from GroupCalling or GroupLiving; other statuses are
        // left alone before the state finishes the group call.
        if (CallState.getInstance().isStatus(CallState.Status.GroupCalling)
                || CallState.getInstance().isStatus(CallState.Status.GroupLiving)) {
            CallState.getInstance().setStatus(CallState.Status.Idle);
        }
        curState.finishGroupCall();
    }

    @Receiver(actions = "voip.config.changed", local = true)
    @Background(serial = "call")
    public void onReceiveVoipConfigChanged() {
        Utils.debug("CallService onReceiveVoipConfigChanged");
        // When the current state does not handle the change and returns false, the flag is kept
        // for a later state to read and clear through isVoipConfigChanged and
        // setVoipConfigChanged.
        if (!curState.onVoipConfigChanged()) {
            voipConfigChanged = true;
        }
    }

    @Receiver(actions = "live.restore", local = true)
    @Background(serial = "call")
    void onActivityRestore() {
        Utils.debug("CallService onActivityRestore");
        curState.onActivityRestore();
        CallState.getInstance().setMyActivityActive(true);
    }

    @Override
    @Background(serial = "call")
    public void onReceiveCommand(int command, JSONObject data) {
        // Missing keys are read through jsonUtils, whose defaults decide the value, room id and
        // scene id used below.
        int value = jsonUtils.getInt(data, "value");
        String roomId = jsonUtils.getString(data, "roomId");
        String sceneId = jsonUtils.getString(data, "scene_id");
        // The command is dropped only when neither id matches; a matching room id or a matching
        // scene id alone is enough.
        if (!isSameRoomId(getRoomId(), roomId) && !isSameSceneId(getSceneId(), sceneId)) {
            Utils.debug("CallService receiveCommand different roomId or sceneId,abandon.");
            return;
        }
        Utils.debugFormat("CallService onReceiveCommand type : %d, value : %d ", command, value);
        switch (command) {
            // Command 5 also records the peer camera as open only when value is 1, before the
            // state receives the full JSON.
            case 5:
                CallState.getInstance().setPeerCameraOpen(value == 1);
                break;
            default:
                break;
        }
        curState.onCommand(command, data);
    }

    @Override
    public void onReceiveCommandByteArray(byte[] data) {
        curState.onCommandByteArray(data);
    }

    /**
     * Null or empty ids never match. Besides exact equality, an 8-character id matches a longer id
     * that ends with it: "AB12345678" and "12345678" match, while "AB12345678" and "1234567" do
     * not.
     */
    private boolean isSameRoomId(String myRoomId, String peerRoomId) {
        if (TextUtils.isEmpty(myRoomId) || TextUtils.isEmpty(peerRoomId)) {
            return false;
        }
        if (myRoomId.equals(peerRoomId)) {
            return true;
        }
        return (peerRoomId.length() == 8 && myRoomId.endsWith(peerRoomId))
                || (myRoomId.length() == 8 && peerRoomId.endsWith(myRoomId));
    }

    private boolean isSameSceneId(String mySceneId, String peerSceneId) {
        if (TextUtils.isEmpty(mySceneId) || TextUtils.isEmpty(peerSceneId)) {
            return false;
        }
        return mySceneId.equals(peerSceneId);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveCameraStatus(CameraStatusEvent event) {
        Utils.debug("CallService camera status:" + event.getData());
        CallState.getInstance().setMyCameraOpen(event.getData());
        eventSender.sendLiveMyCameraChangeEvent();
    }

    @Override
    @Background(serial = "call")
    @Receiver(actions = "live.user.hangup", local = true)
    public void onReceiveHungup() {
        Utils.debug("CallService onReceiveHungup");
        app.isNewLive = false;
        curState.userHangup();
    }

    @Background(serial = "call")
    @Receiver(actions = "live.call.bubble.click", local = true)
    void onReceiveBubbleClick() {
        Utils.debug("CallService onReceiveBubbleClick");
        curState.bubbleClick();
    }

    @Background(serial = "call")
    @Receiver(actions = "live.openclose.camera", local = true)
    void onReceiveCameraOpenCloseCommand() {
        // Flips the manual-close flag and acts on the new value: closed stops the camera, open
        // restarts it with the current state's parameters. CallState's camera flag is updated
        // after the request is issued.
        CallState.getInstance().setMyManualCloseCamera(!CallState.getInstance().isMyManualCloseCamera());
        if (CallState.getInstance().isMyManualCloseCamera()) {
            cameraHandler.stopCamera(null);
            CallState.getInstance().setMyCameraOpen(false);
        } else {
            startCamera(curState.getParamsMap());
            CallState.getInstance().setMyCameraOpen(true);
        }
    }

    @Background(serial = "call")
    @Receiver(actions = "live.volume.keydown", local = true)
    void onReceiveVolumnKeyDown() {
        Utils.debug("CallService onReceiveVolumnKeyDown");
        curState.onVolumnKeydown();
    }

    @Background(serial = "call")
    @Receiver(actions = "live.volume.keyup", local = true)
    void onReceiveVolumnKeyUp() {
        Utils.debug("CallService onReceiveVolumnKeyUp");
        curState.onVolumnKeyUp();
    }

    @Background(serial = "call")
    @Receiver(actions = "live.close", local = true)
    void onReceiveClose() {
        Utils.debug("CallService onReceiveClose");
        curState.close();
    }

    @Background(serial = "call")
    @Receiver(actions = "live.costume.status", local = true)
    void onReceiveCostumeSwitch(Intent intent) {
        CostumeStatus_ status = CostumeStatus_.build(intent);
        curState.onCostumeStatus(status.isOpen());
    }

    @Background(serial = "call")
    @Receiver(actions = "live.ui.closed", local = true)
    void onReceiveClosed() {
        Utils.debug("CallService onReceiveClosed");
        curState.uiClosed();
    }

    @Background(serial = "call")
    @Receiver(actions = "live_accpet", local = true)
    public void onUserAccept(Intent intent) {
        // is_video defaults to true when the extra is absent. The state handler is notified before
        // the video flag is stored.
        boolean isVideo = intent.getBooleanExtra("is_video", true);
        curState.onUserAccept();
        CallState.getInstance().setVideoCall(isVideo);
        if (isVideo) {
            imService.acceptVideo(this.getCallInfoString());
        } else {
            // A voice answer stops the local camera and uses acceptVoice only when the peer's call
            // info reports a version bigger than 3.0.0; for other peers the answer goes out as a
            // video accept.
            stopCamera();
            if (CallState.getInstance().getPeerCallInfo().versionIsBigger("3.0.0")) {
                imService.acceptVoice(this.getCallInfoString());
            } else {
                imService.acceptVideo(this.getCallInfoString());
            }
        }
    }

    @Background(serial = "call")
    @Receiver(actions = "live_notification_accpet", local = true)
    public void onUserNotificationAccept() {
        Utils.debug("CallService onUserNotificationAccept");
        // This path answers with video and does not pass through the state handler.
        imService.acceptVideo(this.getCallInfoString());
    }

    @Background(serial = "call")
    @Receiver(actions = "live_call", local = true)
    void onUserCall(Intent intent) {
        Utils.debug("CallService onUserCall");
        // "from" carries the peer id and "call.from" where the call was started; both go to the
        // state unchanged.
        String peerId = intent.getStringExtra("from");
        String callFrom = intent.getStringExtra("call.from");
        curState.onUserCall(peerId, callFrom);
    }

    @Background(serial = "call")
    @Receiver(actions = "game.enter", local = true)
    void onReceiveGameEnter() {
        Utils.debug("CallService onReceiveGameEnter");
        curState.onGameEnter();
    }

    @Background(serial = "call")
    @Receiver(actions = "game.leave", local = true)
    void onReceiveGameLeave() {
        Utils.debug("CallService onReceiveGameLeave");
        curState.onGameLeave();
    }

    @Background(serial = "call")
    @Receiver(actions = "live.main.start", local = true)
    void onReceiveMainStart() {
        Utils.debug("CallService onReceiveMainStart");
        curState.mainStart();
    }

    @Background(serial = "call")
    @Receiver(actions = "live.switch.renderer", local = true)
    void onReceiveSwitchRenderer() {
        Utils.debug("CallService onReceiveSwitchRenderer");
        // Redraws the last local frame into the local renderer after the renderers swap; a frame
        // with empty data is skipped. While the peer video is blurred, the blur rect covers only
        // the top-left point for this one draw.
        systemStatus.getLastFrame(data -> {
            if (data.data.length != 0) {
                IVideoRender render = getMyRender();
                if (render != null) {
                    if (peerVideoBlur) {//如果对方视频处于模糊状态 那render在画一张本地的图片时只画左上角的点
                        render.setBlurRect(0, 0, 1, 1);
                    }
                    render.render(data, faceBeauty.getDrawFitRate(myThineLevel, orientation), true);
                    render.setBlurRect(0, 0, 0, 0);//画面切换回去之后要还原
                }
            }

        });
    }

    @Override
    public void playConnectedAnimation() {
        // The connected animation is driven by the first-video-frame event on the live screen.
        eventSender.sendLiveFirstVideoFrameEvent();
    }

    private void setRendererAlpha(IVideoRender render, float alpha) {
        if (render != null) {
            render.setAlpha(alpha);
        }
    }

    @Receiver(actions = "live.pause", local = true)
    @Background(serial = "call")
    void onRecivePause() {
        Utils.debug("CallService onRecivePause");
        // The state's pause hook runs before CallState and the local flag record the pause.
        curState.onActivityPause();
        CallState.getInstance().setMyActivityActive(false);
        isActivityPause = true;
    }

    @Receiver(actions = "live.resume", local = true)
    @Background(serial = "call")
    void onReciveResume() {
        // The activity is marked active before the state's resume hook; afterwards the pause flag
        // and both frame gates are cleared.
        CallState.getInstance().setMyActivityActive(true);
        curState.onActivityResume();
        isActivityPause = false;
        resumePreview();
    }

    @Receiver(actions = "me.torrenor.mobilecg_system_incomming", local = true)
    @Background(serial = "call")
    void onReceiveSystemCallComming() {
        Utils.debug("CallService onReceiveSystemCallComming");
        // The three system-call receivers keep isSystemCall and CallState's system-call flag equal
        // before notifying the state.
        isSystemCall = true;
        CallState.getInstance().setMySystemCall(true);
        curState.onSystemCallStart();
    }

    @Receiver(actions = "me.torrenor.mobilecg_system_call_end", local = true)
    @Background(serial = "call")
    void onReceiveSystemCallEnd() {
        CallState.getInstance().setMySystemCall(false);
        isSystemCall = false;
        curState.onSystemCallEnd();
    }

    @Receiver(actions = "system_living", local = true)
    @Background(serial = "call")
    void onReceiveSystemLiving() {
        CallState.getInstance().setMySystemCall(true);
        isSystemCall = true;
        curState.onSystemLiving();
    }

    @Receiver(actions = "live_reject", local = true)
    @Background(serial = "call")
    void onUserReject() {
        Utils.debug("CallService user reject");
        app.isNewLive = false;
        // The reject is sent to the server before the state handles it; the notification receiver
        // also reaches this method for its reject button.
        imService.reject();
        curState.onUserReject();
    }

    @Receiver(actions = "switch_camera", local = true)
    @Background(serial = "call")
    void switchCamera() {
        Utils.debug("CallService switch camera");
        curState.switchCamera();
    }

    @Receiver(actions = "live.costume.click", local = true)
    @Background(serial = "call")
    void onCostumeClick(Intent intent) {
        // A missing costume.animator extra gives 0.
        int animator = intent.getIntExtra("costume.animator", 0);
        curState.onCostumeClick(animator);
    }

    @Receiver(actions = "game.invite", local = true)
    @Background(serial = "call")
    void onGameInvite(Intent intent) {
        Utils.debug("CallService onGameInvite");
        String from = intent.getStringExtra("from");
        // Stores the invited game and the message id in fields so later handlers and getGameInfo
        // see them.
        gameInfo = (GameInfo) intent.getSerializableExtra("game_info");
        messageUuid = intent.getStringExtra("message.uuid");
        curState.onGameInvite(from, messageUuid, gameInfo);
    }

    @Override
    public void onLiveSwitch() {
        curState.onLiveSwitch();
    }

    @Receiver(actions = "game.user.hangup", local = true)
    @Background(serial = "call")
    void onGameUserHangup(Intent intent) {
        Utils.debug("CallService onGameUserHangup");
        String to = intent.getStringExtra("from");
        // Reads the GameInfo into a local variable, sends the game hangup to the given peer with
        // its id and media type, then notifies the state; the gameInfo field keeps its earlier
        // value.
        GameInfo gameInfo = (GameInfo) intent.getSerializableExtra("game_info");
        imService.hangupGame(to, gameInfo.getId(), gameInfo.getMediaType());
        curState.gameUserHangup();
    }

    @Receiver(actions = "game.user.accept", local = true)
    @Background(serial = "call")
    void onGameUserAccept(Intent intent) {
        Utils.debug("CallService onGameUserAccept");
        // Peer id and game info are stored before the state handles the accept.
        this.peerId = intent.getStringExtra("from");
        gameInfo = (GameInfo) intent.getSerializableExtra("game_info");
        curState.gameUserAccept(peerId, gameInfo);
    }

    /**
     * Holds the address from the last secretary-information broadcast until the traversing
     * response arrives and is paired with it.
     */
    private String addressStr;

    @Receiver(actions = "me.torrenor.mobilecg_torrenor_secretary_information", local = true)
    void receiveSecretaryInfo(Intent intent) {
        Utils.debug("CallService receiveSecretaryInfo");
        addressStr = intent.getStringExtra("address");
        String deviceId = intent.getStringExtra("description");
        systemAction.getDeviceTraversing(deviceId);
    }

    @Background(serial = "call")
    @Receiver(actions = "me.torrenor.mobilecg_login_tcp", local = true)
    void receiveLoginTCP(Intent intent) {
        Utils.debug("CallService receiveLoginTCP");
        TCPLoginIntent_ tcpIntent = TCPLoginIntent_.build(intent);
        // Only a successful TCP login reaches the state; failures are just logged.
        if (tcpIntent.isSuccess()) {
            curState.onTcpConnected();
        }
    }

    @Receiver(actions = "interactive_notification", local = false)
    void onReceiveInteractiveNotification(Intent intent) {
        // Button 0 accepts, button 1 rejects, and -1 for a missing extra or any other id does
        // nothing. Accept goes straight to the state handler without sending an accept here;
        // reject goes through onUserReject, which does send one.
        int buttonId = intent.getIntExtra("intent_buttonid_tag", -1);
        switch (buttonId) {
            case 0:
                curState.onUserAccept();
                collapseStatusBar();
                break;
            case 1:
                onUserReject();
                collapseStatusBar();
                break;
            default:
                break;
        }
    }

    private void collapseStatusBar() {
        // Collapses the notification shade by reflection on StatusBarManager: API 16 and below
        // call collapse, later versions call collapsePanels. Any failure, including a missing
        // service or method, is printed and ignored.
        int currentApiVersion = Build.VERSION.SDK_INT;
        try {
            Object service = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            if (service != null) {
                Method collapse;
                if (currentApiVersion <= 16) {
                    collapse = statusbarManager.getMethod("collapse");
                } else {
                    collapse = statusbarManager.getMethod("collapsePanels");
                }
                collapse.setAccessible(true);
                collapse.invoke(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Background(serial = "call")
    @Receiver(actions = "live.switch2voice", local = true)
    void receiveSwitch2voice() {
        curState.onSwitch2voice();
    }

    @Background(serial = "call")
    @Receiver(actions = "me.torrenor.mobilecg_tcp_disconnect", local = true)
    void receiveDisconnectTCP(Intent intent) {
        Utils.debug("CallService receiveDisconnectTCP");
        Utils.debug("Disconnected from tcp");
        curState.onTcpDisconnected();
    }

    @UiThread
    @ViewInterfaceMethod
    public void getDeviceTraversingResp(DeviceTraversingResult result) {
        // Arrives on the UI thread; a null result is ignored, otherwise the stored address and the
        // returned description go to the current state.
        if (result != null) {
            curState.setDescription(addressStr, result.getDescription());
        }
    }

    @Override
    public String getPeerId() {
        return this.peerId;
    }

    @Override
    public void setPeerId(String peerId) {
        // The cached contact is cleared and a lookup started; its result arrives in
        // getUserInfoResultResp. Until then getAvatarUrl returns "" and getNickName falls back to
        // a direct user lookup.
        this.peerId = peerId;
        this.contact = null;
        contactsAction.getUserInfo(peerId);
    }

    @Override
    public boolean isIncoming() {
        return this.incoming;
    }

    @Override
    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    @Override
    @Background(serial = "call")
    public void call(String peerId) {
        this.setPeerId(peerId);
        // Places a video call with this user's call info, then caches the room id the messaging
        // layer now reports so getRoomId and command filtering use it.
        imService.videoCall(peerId, getCallInfoString());
        String roomId = imService.getRoomId();
        CallState.getInstance().setRoomId(roomId);
        Utils.debugFormat("CallService getRoomId after call >> %s", roomId);
    }

    @Override
    public boolean groupCall(String groupId, int contactSeq, GroupVideoResult groupVideoResult) {
        // Returns the messaging layer's result; room id, ssrc and UDP server come from the group
        // video result, and the call info uses the normal one-to-one format.
        return imService.groupCall(groupId, groupVideoResult.getRoomId(), groupVideoResult.getSsrc(), contactSeq, groupVideoResult.getUdpServer(), getCallInfoString());
    }

    @Override
    @Background
    public void acceptCall() {
        imService.acceptVideo(this.getCallInfoString());
    }

    @Override
    @Background
    public void rejectCall() {
        imService.reject();
    }

    @Override
    @Background
    public void busyCall() {
        imService.busyCall();
    }

    @Override
    public GameInfo getGameInfo() {
        return gameInfo;
    }

    @Override
    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @UiThread
    @ViewInterfaceMethod
    public void getUserInfoResultResp(String uid, DuduContact duduContact) {
        // Stores the looked-up contact for the avatar, nickname and setting getters.
        contact = duduContact;
    }

    @Override
    public String getAvatarUrl() {
        return contact == null ? "" : contact.getAvatarUrl();
    }

    @Override
    public String getNickName() {
        // Falls back to a direct lookup when the asynchronous result has not arrived yet; an empty
        // string is returned when neither source has the contact.
        if (contact == null) {
            contact = userHandler.getUserInfo(this.peerId);
        }
        return contact == null ? "" : contact.getShowName();
    }

    @Override
    public String getRoomId() {
        String roomId;
        // CallState中已有roomId时直接使用，否则从底层获取并保存
        if (CallState.getInstance().getRoomId() != null) {
            roomId = CallState.getInstance().getRoomId();
        } else {
            Utils.debugFormat("CallService getRoomId");
            // A null result is stored as well, so the next call asks the messaging layer again.
            roomId = imService.getRoomId();
            CallState.getInstance().setRoomId(roomId);
            Utils.debugFormat("CallService getRoomId result=%s", roomId);
        }
        return roomId;
    }

    @Override
    public String getSceneId() {
        return CallState.getInstance().getSceneId();
    }

    @Override
    public int getContactSetting() {
        // 0 stands for no contact loaded.
        return contact == null ? 0 : contact.getSetting();
    }

    private String getCallInfoString() {
        // Builds this user's profile from preferences, with the app version name and 0 as the last
        // argument, serialized to JSON with the costume disabled.
        CallInfo info = new CallInfo(userInfoSp.uid().get(),
                userInfoSp.nickname().get(), userInfoSp.mobile().get(),
                userInfoSp.phoneCode().get(), userInfoSp.avatarUrl().get(),
                Utils.getVersionName(app.getApplicationContext()), 0);
        // 还没有Costume数据时从本地读取一次
        if (CallState.getInstance().getMyCostume() == null) {
            // The stored costume only seeds CallState; it is not placed in the call info.
            CallState.getInstance().setMyCostume(costumSp.dbProject().get());
        }
        info.setCostumeEnabled(false);
        String callInfo = JsonProxy.toJson(info);
        Utils.debugFormat(("CallService callInfo:%s "), callInfo);
        return callInfo;
    }

    private String getGroupCallInfoString(String uid) {
        // Same profile as getCallInfoString but with the given uid, the stored costume attached
        // and the costume enabled.
        CallInfo info = new CallInfo(uid, userInfoSp.nickname().get(), userInfoSp.mobile().get(),
                userInfoSp.phoneCode().get(), userInfoSp.avatarUrl().get(),
                Utils.getVersionName(app.getApplicationContext()), 0);
        info.setCostume(costumSp.dbProject().get());
        info.setCostumeEnabled(true);
        String callInfo = JsonProxy.toJson(info);
        Utils.debugFormat(("CallService callInfo:%s "), callInfo);
        return callInfo;
    }

    @Override
    public void updateNetwork() {
        Utils.debug("CallService update network");
        // The same device IP is reported both as local IP and inside the network update, alongside
        // the current network type.
        imService.setLocalIp(device.getIpAddress());
        imService.setNetwork(true, networkUtils.getNetworkType(),
                device.getIpAddress());
    }

    private CallInfo getCallInfo(byte[] extra) {
        // Decodes the bytes as UTF-8 JSON into a CallInfo; a null array gives null.
        if (extra == null) {
            return null;
        }
        String json = new String(extra, Charset.forName("UTF-8"));
        Utils.debug("getCallInfo : " + json);
        CallInfo info = JsonProxy.fromJson(
                json, CallInfo.class);
        return info;
    }

    @Override
    public void startLiveCall() {
        Utils.debug("CallService startLiveCall");
        // Opens the gate for peer frames in onVoipDecodedDataCallback and clears the local preview
        // gate.
        living = true;
        previewPause = false;
    }

    @Override
    public void stopLivingCall() {
        Utils.debug("CallService stopLiveCall");
        living = false;
        previewPause = false;
    }

    @Override
    public void setHasFirstFrame(boolean has) {
        hasFirstFrame = has;
    }

    @Override
    public void reset() {
        // Returns per-call values to their defaults at call end: both camera types to front (0),
        // no call info, not living, preview gate open, proximity power lock released, speaker
        // route reset and accept-together cleared.
        previewCameraType = 0;
        peerCameraType = 0;
        callInfo = null;
        living = false;
        previewPause = false;
        app.onProximityChangedNeedPowerLock(false);
        speakerHandler.changeSpeaker(false);
        isAcceptTogether = false;
    }

    @Override
    @Background
    public void cancelCall() {
        imService.hangup();
    }

    @Override
    public void setPeerVideoPause(boolean pause) {
        Utils.debug("CallService peerVideoPause " + pause);
        peerVideoPause = pause;
        IVideoRender render = getPeerRender();
        if (render != null) {
            // The renderer is told video is on when pause is false and off when it is true.
            render.videoChanged(!pause);
        }
    }

    @Override
    public void showLastVideo() {
        // Acts only when the peer video is not already blurred and a peer renderer exists. The
        // last stored peer frame is requested with the blur point set, drawn with scale 1 plus its
        // facelift, and the rect is reset right after the request is issued.
        if (!peerVideoBlur) {
            IVideoRender render = getPeerRender();
            if (render != null) {
                render.setBlurRect(0, 0, 1, 1);//设置左上角左上点为模糊点
                peerVideoBlur = true;
                systemStatus.getLastPeerFrame(new ObjectGetter<VoipImage>() {
                    @Override
                    public void getter(VoipImage data) {
                        getPeerRender().render(data, 1f+data.facelift, false);
                    }
                });
                render.setBlurRect(0, 0, 0, 0);//立即还原为无模糊
            }
        }
    }

    public void resetPeerRender() {
        getPeerRender().setBlurRect(0, 0, 0, 0);
    }

    @Override
    public void clearMyBlur() {
        // Removes the local blur and redraws the last stored local frame with the current fit
        // rate; a null frame is skipped.
        IVideoRender render = getMyRender();
        if (render != null) {
            render.setBlurRect(0, 0, 0, 0);
            systemStatus.getLastFrame(new ObjectGetter<VoipImage>() {

                @Override
                public void getter(VoipImage data) {
                    if (data != null && render != null) {
                        render.render(data, faceBeauty.getDrawFitRate(myThineLevel, orientation), true);
                    }
                }
            });
        }
    }

    public void setIncomingBlur() {
        // Does the same as clearMyBlur: clears the local blur and redraws the last local frame.
        IVideoRender render = getMyRender();
        if (render != null) {
            render.setBlurRect(0, 0, 0, 0);
            systemStatus.getLastFrame(new ObjectGetter<VoipImage>() {

                @Override
                public void getter(VoipImage data) {
                    if (data != null && render != null) {
                        render.render(data, faceBeauty.getDrawFitRate(myThineLevel, orientation), true);
                    }
                }
            });
        }
    }

    @Override
    public void sendSystemMessage(int msgType, int tokenIntervalTime, String dstUserId, String groupId, int timeToLive, String tokenKey, String tokenList, String msgSignature) {
        imService.sendSystemMessage(msgType, tokenIntervalTime, dstUserId, groupId, timeToLive, tokenKey, tokenList, msgSignature);
    }

    @Override
    public void resumePreview() {
        // Reopens both frame gates without waiting for a flip animation to pass its midpoint.
        previewPause = false;
        peerViewPause = false;
    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage out) {
        // While the camera permission dialog flag is set, each preview frame asks the dialog to
        // close.
        if (DialogActivity.showCameraPermission) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("live.close_dialog"));
        }
        IVideoRender myRender = getMyRender();
        if (myRender != null) {
            myRender.update();
        }
        // A change between front (0) and back (1) starts a flip animation and holds back drawing.
        // The callback reopens the gate once more than half the duration has passed: with a 400 ms
        // animation, frames resume after 200 ms.
        if (getCameraType(out) != this.previewCameraType && myRender != null) {
            Utils.debug("CallService camera turn " + this.previewCameraType);
            this.previewCameraType = getCameraType(out);
            lastPreview = out;
            previewPause = true;
            playTurnAnimator(myRender, lastPreview, true, (float angle, long timeInDuration, long duration) -> {
                if (previewPause && 2 * timeInDuration > duration) {
                    Utils.debug("CallService my camera turned");
                    previewPause = false;
                    lastPeerView = null;
                }
            });
        }
        if (!previewPause && myRender != null) {
            // Local frames are drawn with the fit rate from the thin level and current
            // orientation.
            float fitRate = faceBeauty.getDrawFitRate(myThineLevel, orientation);
            myRender.render(out, fitRate, true);
        }
    }

    private int getCameraType(VoipImage img) {
        return img.isFrontCamera ? 0 : 1;
    }

    @Override
    public void voiceMessagePlayOver() {
        curState.voiceMessaagePlayOver();
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage out) {
        IVideoRender peerRender = getPeerRender();
        CallState.getInstance().setFirstVideoReceived(true);//这行代码必须放在这里 即使这个回调没有继续进行下去
        if (peerRender != null) {
            peerRender.update();
        }
        try {
            // Gates in order: low speed drops the frame; compatible mode forces rotation; frames
            // before the call is live are dropped; otherwise the frame is stored as the last peer
            // frame even when paused.
            if (isSpeedLow) {
                Utils.debug("CallService peer video speed too low");
            } else {
                if (isVoipCompatibableMode) {
                    out.rotation = 1;
                }
                if (!living) {
                    Utils.debug("CallService peer video not living");
                } else {
                    systemStatus.setLastPeerFrame(out);
                    if (peerVideoPause) {
                        Utils.debug("CallService peer video pause");
                    } else if (!hasFirstFrame) {
                        Utils.debug("CallService receive peer first frame pause");
                        hasFirstFrame = true;
                        peerCameraType = getCameraType(out);
                        playConnectedAnimation();
                    } else if (getPeerRender() != null) {
                        if (getCameraType(out) != this.peerCameraType) {
                            this.peerCameraType = getCameraType(out);
                            Utils.debug("CallService other camera turn");
                            lastPeerView = out;
                            peerViewPause = true;
                            // A switch to the back camera (1) disables the peer costume, clears
                            // show-me-in-big and asks the state to refresh before the flip
                            // animation starts.
                            if (peerCameraType == 1) {
                                CallState.getInstance().setPeerCostumeEnable(false);
                                CallState.getInstance().setShowMeInBig(false);
                                curState.stateChanged();
                            }
                            playTurnAnimator(
                                    peerRender, lastPeerView, false, (float angle, long timeInDuration, long duration) -> {
                                        // Same midpoint rule as the local flip: a 400 ms animation
                                        // lets peer frames through after 200 ms.
                                        if (peerViewPause && timeInDuration > duration / 2) {
                                            Utils.debug("CallService peer camera turned");
                                            peerViewPause = false;
                                            lastPeerView = null;
                                        }
                                    });
                        }
                        // Frames are drawn only when no flip is pending; drawing one clears the
                        // blur flag so showLastVideo can act again.
                        if (peerViewPause) {
                            Utils.debug("CallService peerViewPause wait animator over");
                        } else {
                            peerVideoRender(out);
                            peerVideoBlur = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remoteVideoChanged(boolean enable) {
        Utils.debug("CallSerive remoteVideoChanged "+enable);
        // Only a disable triggers showLastVideo; re-enabling is handled by new frames clearing the
        // blur.
        if(!enable){
            showLastVideo();
        }
    }

    private void peerVideoRender(VoipImage out) {
        if (peerRender != null) {
            // Peer frames are scaled by 1 plus the facelift carried in the frame.
            peerRender.render(out, 1f+out.facelift, false);
        }
    }

    void playTurnAnimator(IVideoRender render, VoipImage lastImg, boolean myView,
                          GLFlipAnimation.CallBack callBack) {
        // Starts the renderer's flip animation; the callback receives the angle, the elapsed time
        // and the total duration.
        render.startFlipAnimation(callBack);
    }

    @UiThread(delay = 100)
    void delayStartCamera(Map<String, String> params) {
        Utils.debug("CallService startCamera,stopping. delay start");
        if (cameraStopping) {
            delayStartCamera(params);
        } else {
            cameraHandler.startCamera(params, true, true);
        }
    }

    @Override
    @UiThread
    public void startCamera(Map<String, String> params) {
        Utils.debug("CallService startCamera " + params + "  cameraStopping: " + cameraStopping);
        // Runs on the main thread; starts at once when no stop is pending, passing true for both
        // handler flags.
        if (cameraStopping) {
            delayStartCamera(params);
        } else {
            cameraHandler.startCamera(params, true, true);
        }
        Utils.debug("CallService startCamera over");
    }

    @Override
    public void stopCamera() {
        Utils.debug("CallService stopCamera");
        // Raises cameraStopping only around the handler call, which gets no completion callback;
        // CallState then records the camera as closed.
        cameraStopping = true;
        cameraHandler.stopCamera(null);
        cameraStopping = false;
        CallState.getInstance().setMyCameraOpen(false);
        Utils.debug("CallService stopCamera over");
    }

    @Override
    public void stopCamera(VoipComplete callback) {
        // Keeps cameraStopping true until the handler reports completion or an error, so
        // startCamera waits for this stop; the caller's callback, if given, runs afterwards.
        cameraStopping = true;
        cameraHandler.stopCamera(new VoipComplete() {

            @Override
            public void onComplete() {
                cameraStopping = false;
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int err) {
                cameraStopping = false;
                if (callback != null) {
                    callback.onError(err);
                }
            }
        });
    }

    @Override
    public NetworkType getOtherSizeNetwork() {
        return otherSizeNettype;
    }

    @Override
    public void setOtherSizeNetwork(NetworkType type) {
        otherSizeNettype = type;
    }

    @Override
    public boolean isSystemCall() {
        return isSystemCall;
    }

    @Override
    public CallInfo getCallInfo() {
        return callInfo;
    }

    @Override
    public void setCallInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    @Override
    public boolean isVoipConfigChanged() {
        return voipConfigChanged;
    }

    @Override
    public void setVoipConfigChanged(boolean changed) {
        voipConfigChanged = changed;
    }

    @Override
    public boolean isGame() {
        return isGame;
    }

    @Override
    public void setGame(boolean isGame) {
        Utils.debug("CallSerice set game " + isGame);
        this.isGame = isGame;
    }

    @Override
    public void audioDecoededDataReceive(byte[] asbuf, int poll_time) {
    }

    @Override
    public void audioUndecoededDataReceive(byte[] data, int poll_time,
                                           int head_byte, long send_time) {
    }

    @Override
    public void mediaAdaptive(int mediaType, int bitRate) {
        // Bit-rate changes reach the state only while it is a living state; other states do not
        // see them.
        if (curState instanceof StateLivingHandler) {
            curState.onBitRateChange(bitRate);
        }
    }

    @Override
    public void mediaAdaptiveInfo(int mediaType, AdaptiveInfo adaptiveInfo, int duration) {
    }

    @Override
    public void mediaSwitch(int mediaType, int switchValue) {
        // Media switch values follow the same rule and are forwarded only to a living state.
        if (curState instanceof StateLivingHandler) {
            curState.onMediaSwitch(switchValue);
        }
    }

    @Override
    public void videoDecoededDataReceive(byte[] data, int width, int height) {
    }

    @Override
    public void videoUndecoededDataReceive(byte[] data, int encode_type, int key_frame, int video_direction,
                                           int camPosition, int fitRate, long timestamp) {

    }

    @Override
    public void resetRender() {
        // Both renderers are dropped, so frame callbacks skip drawing until new renderers are set.
        Utils.debugFormat("CallService resetRender myRender:%s,peerRender:%s", myRender == null ? "null" : myRender.toString(), peerRender == null ? "null" : peerRender.toString());
        myRender = null;
        peerRender = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start broadcasts that the call service is up and repeats login. START_STICKY asks
        // the system to recreate the service after it is killed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("live.call.service.startup"));
        login();
        return START_STICKY;
    }

    @Override
    @Background(serial = "call")
    public void startGroupVideo(String groupId, String groupRegion, int seq) {
        // The group video requests go through the call queue so they are ordered with call
        // signals.
        curState.startGroupVideo(groupId, groupRegion, seq);
    }

    @Override
    @Background(serial = "call")
    public void joinGroupVideo(String groupId, int seq) {
        curState.joinGroupVideo(groupId, seq);
    }

    @Override
    @Background(serial = "call")
    public void watchGroupVideo(String groupId, int seq) {
        curState.watchGroupVideo(groupId, seq);
    }

    @Override
    public void exitGroupVideo(String groupId) {
        // Runs on the caller's thread; the group video info is cleared after the state handles the
        // exit.
        curState.exitGroupVideo(groupId);
        groupVideoInfo = null;
    }

    @Override
    public void setMute(boolean isMute) {
        // true mutes and false unmutes the local voice in the voip engine.
        if (isMute) {
            voipAndroidManager.muteVoice();
        } else {
            voipAndroidManager.unMuteVoice();
        }
    }

    @Override
    public void rotateCamera() {
        curState.switchCamera();
    }

    @Override
    public void closeCamera() {
        // Marks the camera manually closed and resets the facing to front, so the next openCamera
        // starts with the front camera.
        CallState.getInstance().setMyCameraOpen(false);
        CallState.getInstance().setMyManualCloseCamera(true);
        isFront = true;
        stopCamera();
        curState.onCameraStatusChanged(false);
    }

    @Override
    public void openCamera() {
        CallState.getInstance().setMyCameraOpen(true);
        CallState.getInstance().setMyManualCloseCamera(false);
        // switchCameraFrontBack and startCamera are both main-thread methods queued in this order,
        // so the front camera is selected before the start request.
        switchCameraFrontBack(true);
        startCamera(curState.getParamsMap());
        curState.onCameraStatusChanged(true);
    }

    @UiThread
    void switchCameraFrontBack(boolean isFront) {
        voipAndroidManager.switchCameraFrontBack(isFront);
    }

    @Override
    public boolean isJoinGroupVideo() {
        return isJoinGroupVideo;
    }

    @Override
    public void setIsJoinGroupVideo(boolean isJoinGroupVideo) {
        this.isJoinGroupVideo = isJoinGroupVideo;
    }

    @Override
    public boolean isStartVideoGroup() {
        return isStartGroupVideo;
    }

    @Override
    public void setIsStartVideoGroup(boolean isStartVideoGroup) {
        this.isStartGroupVideo = isStartVideoGroup;
    }

    @Override
    public String getCallingGroupId() {
        return groupId;
    }

    @Override
    public void setCallingGroupId(String callingGroupId) {
        this.groupId = callingGroupId;
    }

    @Override
    public String getCallGroupRegion() {
        return groupRegion;
    }

    @Override
    public void setCallingGroupRegion(String groupRegion) {
        this.groupRegion = groupRegion;
    }

    @Override
    public int getContactInnerId() {
        return contactSeq;
    }

    @Override
    public void setContactInnerId(int contactSeq) {
        this.contactSeq = contactSeq;
    }

    private String groupRegion;

    @Override
    public void setGroupVideoInfo(GroupVideoResult groupVideoResult) {
        this.groupVideoInfo = groupVideoResult;
    }

    @Override
    public GroupVideoResult getGroupVideoInfo() {
        return groupVideoInfo;
    }

    @Override
    @Background
    public void sendFacePosition(int position) {
        curState.sendFacePostion(position);
    }

    @Override
    public boolean isIdle() {
        // True only when the state object is the idle handler and CallState reports Idle,
        // WaitingClose or PreviewCalling; either condition alone is not enough.
        if (curState instanceof StateIdleHandler && (CallState.getInstance().isStatus(CallState.Status.Idle) || CallState.getInstance().isStatus(CallState.Status.WaitingClose) || CallState.getInstance().isStatus(CallState.Status.PreviewCalling))) {
            return true;
        }
        return false;
    }

    //本地进行一次统一接听
    private boolean isAcceptTogether = false;

    @Override
    public void setAcceptTogether(boolean isAcceptTogether) {
        this.isAcceptTogether = isAcceptTogether;
    }

    @Override
    public boolean isAcceptTogether() {
        return isAcceptTogether;
    }
}
