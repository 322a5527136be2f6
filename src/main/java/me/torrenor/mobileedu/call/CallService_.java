/*
 * Extends CallService so that, when the service is created, its dependencies are set, its call and
 * game events arrive as broadcasts, and each piece of work runs on a chosen thread. onCreate runs
 * init_ first. init_ assigns the shared-preference wrappers, the application object and the helper
 * singletons, then registers thirty-six receivers, each of which forwards one action to a
 * CallService method, and finally calls afterInject. Most overridden methods either post the
 * superclass call to the main looper through handler_ or queue it on BackgroundExecutor, usually
 * under the serial key "call" so those tasks run one after another. onDestroy removes every
 * registration through the same registrar that made it.
 */
package me.torrenor.mobileedu.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.handwin.im.CallType;
import com.handwin.im.NetworkType;

import java.util.Map;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FaceBeauty_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.net.protocol.DeviceTraversingResult;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemCallingSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;
import org.json.JSONObject;

/**
 * The lint check for components missing from the manifest is silenced here. IntentBuilder_ below
 * builds intents for CallService_.class, so these intents start this subclass rather than
 * CallService.
 */
@SuppressLint("Registered")
public class CallService_ extends CallService {

    /**
     * Each receiver below has its own IntentFilter, and init_ adds exactly one action to it before
     * registering. The action string is the only link to the sender, so changing it here without
     * changing the sender stops delivery.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes the whole Intent on. onGameInvite is overridden below, so onReceive only queues the
     * work on the "call" serial executor and returns at once on the main thread.
     */
    private final BroadcastReceiver onGameInviteReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Qualified with CallService_.this because inside the anonymous receiver a bare
            // onGameInvite would not resolve to the service method.
            CallService_.this.onGameInvite(intent);
        }

    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Reads nothing from the Intent. onReceiveClosed takes no arguments, so any extras a sender
     * puts on "live.ui.closed" never reach the service.
     */
    private final BroadcastReceiver onReceiveClosedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveClosed();
        }

    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    /**
     * The disconnect Intent is handed on whole. Its handling waits behind any "call" task
     * submitted earlier, so a hangup queued just before a disconnect finishes first.
     */
    private final BroadcastReceiver receiveDisconnectTCPReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.receiveDisconnectTCP(intent);
        }

    };
    private final IntentFilter intentFilter4_ = new IntentFilter();
    /**
     * Forwards "live.costume.click" with its Intent. The matching "live.costume.status" action
     * goes to a different receiver and method, onReceiveCostumeSwitch.
     */
    private final BroadcastReceiver onCostumeClickReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onCostumeClick(intent);
        }

    };
    private final IntentFilter intentFilter5_ = new IntentFilter();
    /**
     * This receiver is registered with the Context, not LocalBroadcastManager, so it can receive
     * "interactive_notification" from the call notification's buttons, which the system sends for
     * this app. It is not exported, so other apps cannot answer or reject a call through it. It must
     * also be unregistered through the Context.
     */
    private final BroadcastReceiver onReceiveInteractiveNotificationReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceiveInteractiveNotification is not overridden in this class, so it runs
            // directly inside onReceive on the main thread, and any slow work in it blocks that
            // thread.
            CallService_.this.onReceiveInteractiveNotification(intent);
        }

    };
    private final IntentFilter intentFilter6_ = new IntentFilter();
    /**
     * Pause and resume ("live.resume", below) both end up on the "call" serial queue, so their
     * handlers run in the order the broadcasts were delivered to these receivers.
     */
    private final BroadcastReceiver onRecivePauseReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onRecivePause();
        }

    };
    private final IntentFilter intentFilter7_ = new IntentFilter();
    /**
     * No payload is passed on. The handler has to read the changed configuration from its own
     * sources, not from this broadcast.
     */
    private final BroadcastReceiver onReceiveVoipConfigChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveVoipConfigChanged();
        }

    };
    private final IntentFilter intentFilter8_ = new IntentFilter();
    /**
     * "live_reject" leads to onUserReject, which is queued under "call". This is a different path
     * from rejectCall, which uses no serial key.
     */
    private final BroadcastReceiver onUserRejectReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onUserReject();
        }

    };
    private final IntentFilter intentFilter9_ = new IntentFilter();
    /**
     * Forwards "live.restore". onActivityRestore is overridden below and runs on the "call"
     * executor, not on the main thread where this receiver is called.
     */
    private final BroadcastReceiver onActivityRestoreReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onActivityRestore();
        }

    };
    private final IntentFilter intentFilter10_ = new IntentFilter();
    /**
     * The notification-driven accept has its own action, "live_notification_accpet", separate from
     * "live_accpet", so the two can be told apart.
     */
    private final BroadcastReceiver onUserNotificationAcceptReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onUserNotificationAccept();
        }

    };
    private final IntentFilter intentFilter11_ = new IntentFilter();
    /**
     * "live.switch.renderer" carries no data on to onReceiveSwitchRenderer; the base class decides
     * what to switch to.
     */
    private final BroadcastReceiver onReceiveSwitchRendererReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveSwitchRenderer();
        }

    };
    private final IntentFilter intentFilter12_ = new IntentFilter();
    /**
     * Triggered by "live.switch2voice". The work is queued on "call" behind any earlier call-state
     * task.
     */
    private final BroadcastReceiver receiveSwitch2voiceReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.receiveSwitch2voice();
        }

    };
    private final IntentFilter intentFilter13_ = new IntentFilter();
    /**
     * onReceiveEarPhoneEvent is not overridden here, so it runs on the main thread inside
     * onReceive. The Intent is passed whole so the handler can read the headset state from its
     * extras.
     */
    private final BroadcastReceiver onReceiveEarPhoneEventReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveEarPhoneEvent(intent);
        }

    };
    private final IntentFilter intentFilter14_ = new IntentFilter();
    /**
     * "live.user.hangup" leads to onReceiveHungup. That path differs from hangup(status,
     * peerName), which takes a status and a peer name and is called directly, not through a
     * broadcast.
     */
    private final BroadcastReceiver onReceiveHungupReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveHungup();
        }

    };
    private final IntentFilter intentFilter15_ = new IntentFilter();
    /**
     * Forwards "live.call.bubble.click"; the handler runs on the "call" executor.
     */
    private final BroadcastReceiver onReceiveBubbleClickReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveBubbleClick();
        }

    };
    private final IntentFilter intentFilter16_ = new IntentFilter();
    /**
     * receiveSecretaryInfo is not overridden in this class, so it runs on the main thread inside
     * onReceive with the broadcast Intent.
     */
    private final BroadcastReceiver receiveSecretaryInfoReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.receiveSecretaryInfo(intent);
        }

    };
    private final IntentFilter intentFilter17_ = new IntentFilter();
    /**
     * "switch_camera" leads to switchCamera, which is queued on "call". switchCameraFrontBack
     * instead posts to the main thread, so the two camera paths do not share a queue.
     */
    private final BroadcastReceiver switchCameraReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.switchCamera();
        }

    };
    private final IntentFilter intentFilter18_ = new IntentFilter();
    /**
     * Forwards "system_living" with no payload.
     */
    private final BroadcastReceiver onReceiveSystemLivingReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveSystemLiving();
        }

    };
    private final IntentFilter intentFilter19_ = new IntentFilter();
    /**
     * Resume handling goes through the same serial queue as pause, so a pause followed quickly by
     * a resume is handled in that order.
     */
    private final BroadcastReceiver onReciveResumeReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReciveResume();
        }

    };
    private final IntentFilter intentFilter20_ = new IntentFilter();
    /**
     * The key-down and key-up volume events use separate actions and receivers, but both are
     * queued under "call", so each down is handled before a later up.
     */
    private final BroadcastReceiver onReceiveVolumnKeyDownReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveVolumnKeyDown();
        }

    };
    private final IntentFilter intentFilter21_ = new IntentFilter();
    /**
     * "live.close" is a different action from "live.ui.closed" above; it leads to onReceiveClose,
     * not onReceiveClosed.
     */
    private final BroadcastReceiver onReceiveCloseReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveClose();
        }

    };
    private final IntentFilter intentFilter22_ = new IntentFilter();
    /**
     * Forwards "live_call" with its Intent, so the handler can read the target of the call from
     * the extras.
     */
    private final BroadcastReceiver onUserCallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onUserCall(intent);
        }

    };
    private final IntentFilter intentFilter23_ = new IntentFilter();
    /**
     * onReceiveKickoff is not overridden here, so it runs on the main thread inside onReceive.
     */
    private final BroadcastReceiver onReceiveKickoffReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveKickoff();
        }

    };
    private final IntentFilter intentFilter24_ = new IntentFilter();
    /**
     * Game accept, costume status, game hangup and game enter/leave all reach methods queued under
     * "call", so game events keep the order in which they were broadcast.
     */
    private final BroadcastReceiver onGameUserAcceptReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onGameUserAccept(intent);
        }

    };
    private final IntentFilter intentFilter25_ = new IntentFilter();
    private final BroadcastReceiver onReceiveCostumeSwitchReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveCostumeSwitch(intent);
        }

    };
    private final IntentFilter intentFilter26_ = new IntentFilter();
    private final BroadcastReceiver onGameUserHangupReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onGameUserHangup(intent);
        }

    };
    private final IntentFilter intentFilter27_ = new IntentFilter();
    /**
     * The end of a system call is queued on the same serial key as its start
     * ("me.torrenor.mobilecg_system_incomming"), so an end never overtakes a start that was
     * delivered earlier.
     */
    private final BroadcastReceiver onReceiveSystemCallEndReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveSystemCallEnd();
        }

    };
    private final IntentFilter intentFilter28_ = new IntentFilter();
    /**
     * Forwards "live.main.start" with no payload.
     */
    private final BroadcastReceiver onReceiveMainStartReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveMainStart();
        }

    };
    private final IntentFilter intentFilter29_ = new IntentFilter();
    /**
     * "live_accpet" leads to onUserAccept with the Intent. The notification accept above calls
     * onUserNotificationAccept with no Intent.
     */
    private final BroadcastReceiver onUserAcceptReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onUserAccept(intent);
        }

    };
    private final IntentFilter intentFilter30_ = new IntentFilter();
    private final BroadcastReceiver onReceiveGameEnterReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveGameEnter();
        }

    };
    private final IntentFilter intentFilter31_ = new IntentFilter();
    private final BroadcastReceiver onReceiveVolumnKeyUpReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveVolumnKeyUp();
        }

    };
    private final IntentFilter intentFilter32_ = new IntentFilter();
    /**
     * TCP login and disconnect both queue on "call", so a login followed by a disconnect is
     * processed in that order.
     */
    private final BroadcastReceiver receiveLoginTCPReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.receiveLoginTCP(intent);
        }

    };
    private final IntentFilter intentFilter33_ = new IntentFilter();
    /**
     * Forwards "live_is_ready" with no payload.
     */
    private final BroadcastReceiver onReceiveLiveReadyReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveLiveReady();
        }

    };
    private final IntentFilter intentFilter34_ = new IntentFilter();
    private final BroadcastReceiver onReceiveSystemCallCommingReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveSystemCallComming();
        }

    };
    private final IntentFilter intentFilter35_ = new IntentFilter();
    /**
     * Forwards "live.openclose.camera" without data; the handler decides whether to open or close.
     */
    private final BroadcastReceiver onReceiveCameraOpenCloseCommandReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveCameraOpenCloseCommand();
        }

    };
    private final IntentFilter intentFilter36_ = new IntentFilter();
    private final BroadcastReceiver onReceiveGameLeaveReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallService_.this.onReceiveGameLeave();
        }

    };
    /**
     * Bound to the main looper. Runnables posted by startCamera, getUserInfoResultResp,
     * switchCameraFrontBack, delayStartCamera and getDeviceTraversingResp therefore run on the UI
     * thread, whichever thread called those methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    
    /**
     * Returns a builder that targets this class; the ServiceIntentBuilder methods on it then start
     * or stop the service.
     */
    public static CallService_.IntentBuilder_ intent(Context context) {
        return new CallService_.IntentBuilder_(context);
    }

    /**
     * Sets every injected field before any receiver is registered, and only then calls
     * afterInject. A broadcast delivered later therefore finds all dependencies set, and
     * afterInject can rely on both the fields and the registrations.
     */
    private void init_() {
        // Each preference wrapper is built fresh with this service as its Context, so each service
        // instance has its own wrapper objects.
        this.serverSp = new ServerSP_(this);
        this.sessionSp = new SessionSP_(this);
        this.userInfoSp = new UserInfoSP_(this);
        this.costumSp = new CostumSP_(this);
        this.systemCallingSp = new SystemCallingSP_(this);
        this.app = MainApp_.getInstance();
        // Each helper comes from its own getInstance_ factory, with this service passed as both
        // arguments.
        this.dbHandler = DBHandler_.getInstance_(this, this);
        this.device = Device_.getInstance_(this, this);
        this.systemStatus = SystemStatus_.getInstance_(this, this);
        this.videoMessagePlayUtils = VideoMessagePlayUtils_.getInstance_(this, this);
        this.userHandler = UserHandler_.getInstance_(this, this);
        this.cameraHandler = CameraHandler_.getInstance_(this, this);
        this.imageUtils = ImageUtils_.getInstance_(this, this);
        this.audioHandler = AudioHandler_.getInstance_(this, this);
        this.contactsAction = ContactsActions_.getInstance_(this, this);
        this.eventSender = EventSender_.getInstance_(this, this);
        this.systemAction = SystemActions_.getInstance_(this, this);
        this.faceBeauty = FaceBeauty_.getInstance_(this, this);
        this.imService = IMService_.getInstance_(this, this);
        this.voipAndroidManager = VoipAndroidManager_.getInstance_(this, this);
        this.jsonUtils = JsonUtils_.getInstance_(this, this);
        this.networkUtils = NetworkUtils_.getInstance_(this, this);
        this.speakerHandler = SpeakerHandler_.getInstance_(this, this);
        this.languageUtils = LanguageUtils_.getInstance_(this, this);
        // Each filter receives exactly one action, so each broadcast action maps to one receiver
        // and one method. Adding a second action to an existing filter would send it to that same
        // method.
        this.intentFilter1_.addAction("game.invite");
        // LocalBroadcastManager delivers only broadcasts sent through it within this process, and
        // it calls onReceive on the main thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onGameInviteReceiver_, this.intentFilter1_);
        this.intentFilter2_.addAction("live.ui.closed");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveClosedReceiver_, this.intentFilter2_);
        this.intentFilter3_.addAction("me.torrenor.mobilecg_tcp_disconnect");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiveDisconnectTCPReceiver_, this.intentFilter3_);
        this.intentFilter4_.addAction("live.costume.click");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onCostumeClickReceiver_, this.intentFilter4_);
        this.intentFilter5_.addAction("interactive_notification");
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so newer devices use the flag
        // form of registerReceiver.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(this.onReceiveInteractiveNotificationReceiver_, this.intentFilter5_, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older devices the permission overload is used instead: only senders holding the
            // named permission are delivered. The null Handler means onReceive runs on the main
            // thread, like the other receivers.
            this.registerReceiver(this.onReceiveInteractiveNotificationReceiver_, this.intentFilter5_, "me.torrenor.mobileedu.permission.CALL_NOTIFICATION", null);
        }
        this.intentFilter6_.addAction("live.pause");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onRecivePauseReceiver_, this.intentFilter6_);
        this.intentFilter7_.addAction("voip.config.changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveVoipConfigChangedReceiver_, this.intentFilter7_);
        this.intentFilter8_.addAction("live_reject");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onUserRejectReceiver_, this.intentFilter8_);
        this.intentFilter9_.addAction("live.restore");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onActivityRestoreReceiver_, this.intentFilter9_);
        this.intentFilter10_.addAction("live_notification_accpet");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onUserNotificationAcceptReceiver_, this.intentFilter10_);
        this.intentFilter11_.addAction("live.switch.renderer");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveSwitchRendererReceiver_, this.intentFilter11_);
        this.intentFilter12_.addAction("live.switch2voice");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiveSwitch2voiceReceiver_, this.intentFilter12_);
        // HEADSET_PLUG is sent by the platform, not through LocalBroadcastManager, so this
        // receiver is registered on the Context. The platform sends it as a sticky broadcast, so
        // registering can deliver the current headset state at once.
        this.intentFilter13_.addAction("android.intent.action.HEADSET_PLUG");
        this.registerReceiver(this.onReceiveEarPhoneEventReceiver_, this.intentFilter13_);
        this.intentFilter14_.addAction("live.user.hangup");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveHungupReceiver_, this.intentFilter14_);
        this.intentFilter15_.addAction("live.call.bubble.click");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveBubbleClickReceiver_, this.intentFilter15_);
        this.intentFilter16_.addAction("me.torrenor.mobilecg_torrenor_secretary_information");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiveSecretaryInfoReceiver_, this.intentFilter16_);
        this.intentFilter17_.addAction("switch_camera");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.switchCameraReceiver_, this.intentFilter17_);
        this.intentFilter18_.addAction("system_living");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveSystemLivingReceiver_, this.intentFilter18_);
        this.intentFilter19_.addAction("live.resume");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReciveResumeReceiver_, this.intentFilter19_);
        this.intentFilter20_.addAction("live.volume.keydown");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveVolumnKeyDownReceiver_, this.intentFilter20_);
        this.intentFilter21_.addAction("live.close");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveCloseReceiver_, this.intentFilter21_);
        // "live_call" starts an outgoing call through onUserCall. The direct entry point
        // call(peerName) further down is queued the same way.
        this.intentFilter22_.addAction("live_call");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onUserCallReceiver_, this.intentFilter22_);
        this.intentFilter23_.addAction("me.torrenor.mobilecg_kick_off");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveKickoffReceiver_, this.intentFilter23_);
        this.intentFilter24_.addAction("game.user.accept");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onGameUserAcceptReceiver_, this.intentFilter24_);
        this.intentFilter25_.addAction("live.costume.status");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveCostumeSwitchReceiver_, this.intentFilter25_);
        this.intentFilter26_.addAction("game.user.hangup");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onGameUserHangupReceiver_, this.intentFilter26_);
        this.intentFilter27_.addAction("me.torrenor.mobilecg_system_call_end");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveSystemCallEndReceiver_, this.intentFilter27_);
        this.intentFilter28_.addAction("live.main.start");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveMainStartReceiver_, this.intentFilter28_);
        this.intentFilter29_.addAction("live_accpet");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onUserAcceptReceiver_, this.intentFilter29_);
        this.intentFilter30_.addAction("game.enter");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveGameEnterReceiver_, this.intentFilter30_);
        this.intentFilter31_.addAction("live.volume.keyup");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveVolumnKeyUpReceiver_, this.intentFilter31_);
        this.intentFilter32_.addAction("me.torrenor.mobilecg_login_tcp");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiveLoginTCPReceiver_, this.intentFilter32_);
        this.intentFilter33_.addAction("live_is_ready");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveLiveReadyReceiver_, this.intentFilter33_);
        this.intentFilter34_.addAction("me.torrenor.mobilecg_system_incomming");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveSystemCallCommingReceiver_, this.intentFilter34_);
        this.intentFilter35_.addAction("live.openclose.camera");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveCameraOpenCloseCommandReceiver_, this.intentFilter35_);
        this.intentFilter36_.addAction("game.leave");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.onReceiveGameLeaveReceiver_, this.intentFilter36_);
        // Runs last, once every field is assigned and every receiver registered.
        this.afterInject();
    }

    /**
     * init_ runs before super.onCreate, so CallService.onCreate already sees injected fields and
     * registered receivers.
     */
    @Override
    public void onCreate() {
        this.init_();
        super.onCreate();
    }

    /**
     * Each unregister uses the registrar of its registration: the Context for the notification and
     * headset receivers, LocalBroadcastManager for the rest. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver it does not hold, so moving a registration to the
     * other registrar means moving its unregister as well.
     */
    @Override
    public void onDestroy() {
        // Unregistering only stops new deliveries. Tasks already queued on BackgroundExecutor or
        // posted to handler_ still run after this method returns.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onGameInviteReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveClosedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveDisconnectTCPReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onCostumeClickReceiver_);
        // Matches the registerReceiver call on the Context in init_, whichever of the two
        // overloads was taken.
        this.unregisterReceiver(this.onReceiveInteractiveNotificationReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onRecivePauseReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveVoipConfigChangedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onUserRejectReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onActivityRestoreReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onUserNotificationAcceptReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSwitchRendererReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveSwitch2voiceReceiver_);
        // Matches the Context registration of the HEADSET_PLUG receiver.
        this.unregisterReceiver(this.onReceiveEarPhoneEventReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveHungupReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveBubbleClickReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveSecretaryInfoReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.switchCameraReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSystemLivingReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReciveResumeReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveVolumnKeyDownReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveCloseReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onUserCallReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveKickoffReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onGameUserAcceptReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveCostumeSwitchReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onGameUserHangupReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSystemCallEndReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveMainStartReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onUserAcceptReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveGameEnterReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveVolumnKeyUpReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveLoginTCPReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveLiveReadyReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSystemCallCommingReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveCameraOpenCloseCommandReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveGameLeaveReceiver_);
    }

    /**
     * Returns at once and runs CallService.startCamera later on the main thread. The caller's Map
     * is captured by reference, so entries changed before the runnable runs are seen by the
     * superclass.
     */
    @Override
    public void startCamera(final Map<String, String> params) {
        // Posting rather than running inline means that even a call made on the main thread
        // finishes only after the current main-thread task.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CallService_.super.startCamera(params);
            }
        });
    }

    /**
     * User-info results can arrive on any thread and are moved to the main thread here. uid and
     * contact are passed on unchanged, including null.
     */
    @Override
    public void getUserInfoResultResp(final String uid, final DuduContact contact) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CallService_.super.getUserInfoResultResp(uid, contact);
            }
        });
    }

    /**
     * Callers must not assume the camera has switched when this returns; the switch happens when
     * the main looper reaches the posted runnable.
     */
    @Override
    public void switchCameraFrontBack(final boolean front) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CallService_.super.switchCameraFrontBack(front);
            }
        });
    }

    /**
     * Waits 100 ms on the main looper before running CallService.delayStartCamera. For example, a
     * call at t=0 runs at about t=100 ms, or later if the main thread is busy then.
     */
    @Override
    public void delayStartCamera(final Map<String, String> params) {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                CallService_.super.delayStartCamera(params);
            }
        }, 100l);
    }

    /**
     * Moves the traversing result to the main thread before the superclass sees it. result is
     * passed on as given, with no null check.
     */
    @Override
    public void getDeviceTraversingResp(final DeviceTraversingResult result) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CallService_.super.getDeviceTraversingResp(result);
            }
        });
    }

    /**
     * Queued on BackgroundExecutor with id "", no delay and serial "call". Tasks that share a
     * serial run one at a time in submission order, so this reject never overlaps another queued
     * "call" task. The method returns before the work starts.
     */
    @Override
    public void reject(final int status, final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                // The try block wraps the whole superclass call, so nothing it throws escapes the
                // task.
                try {
                    CallService_.super.reject(status, peerName);
                } catch (Throwable e) {
                    // Anything thrown, Errors included, goes to the process-wide default
                    // uncaught-exception handler. It reaches the same handler as an uncaught throw
                    // on a plain thread, instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * extra is captured by reference. If the caller reuses the byte array before the task runs,
     * the superclass sees the new contents. The int arguments are copied when the task is built.
     */
    @Override
    public void gameAccept(final int status, final String peerName, final int gameId, final int mediaType, final byte[] extra) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.gameAccept(status, peerName, gameId, mediaType, extra);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued behind any earlier "call" task. For example, if finishGroupCall was submitted first,
     * it completes before this starts.
     */
    @Override
    public void startGroupVideo(final String groupId, final String groupRegion, final int seq) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.startGroupVideo(groupId, groupRegion, seq);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * status and peerName are passed on unchanged. The acknowledgement is handled in order with
     * the other call-state callbacks on "call".
     */
    @Override
    public void serverAckCall(final int status, final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.serverAckCall(status, peerName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from onGameInviteReceiver_. Moving the work to the executor keeps the main-thread
     * onReceive short.
     */
    @Override
    public void onGameInvite(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onGameInvite(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Like gameAccept, this captures the caller's extra array rather than a snapshot of it.
     */
    @Override
    public void callAcceptTogether(final int status, final String peerName, final byte[] extra) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.callAcceptTogether(status, peerName, extra);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Ten arguments are captured at call time. The ints cpuLevel, aspect and bitRate are copied,
     * while the object arguments are shared with the caller until the task runs.
     */
    @Override
    public void sendMediaDataStart(final int status, final String peerName, final CallType callType, final NetworkType netType, final int cpuLevel, final int aspect, final String peerSdp, final String peerOS, final String voipSdp, final int bitRate) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.sendMediaDataStart(status, peerName, callType, netType, cpuLevel, aspect, peerSdp, peerOS, voipSdp, bitRate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from receiveDisconnectTCPReceiver_ with the broadcast Intent, which is read later on
     * the executor thread.
     */
    @Override
    public void receiveDisconnectTCP(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.receiveDisconnectTCP(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Costume clicks are queued on "call", so several rapid clicks are handled one by one in
     * delivery order.
     */
    @Override
    public void onCostumeClick(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onCostumeClick(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Uses an empty serial, which BackgroundExecutor treats as no serial. The task can start at
     * once on a pool thread and may run alongside a "call" task instead of waiting for it.
     */
    @Override
    public void rejectCall() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    CallService_.super.rejectCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The JSONObject is the caller's own instance and is read later on the executor thread. type
     * is copied when the task is built.
     */
    @Override
    public void onReceiveCommand(final int type, final JSONObject obj) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveCommand(type, obj);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live_reject" and queued under "call". rejectCall has no serial, so if both are
     * submitted close together they can finish in either order.
     */
    @Override
    public void onUserReject() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onUserReject();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * joinGroupVideo and watchGroupVideo take the same arguments and share the "call" queue, so a
     * join and a watch for one group run one after the other, never together.
     */
    @Override
    public void joinGroupVideo(final String groupId, final int contactSeq) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.joinGroupVideo(groupId, contactSeq);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.restore" with no data; the restore handling runs on the executor, off the
     * main thread.
     */
    @Override
    public void onActivityRestore() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onActivityRestore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from the notification-accept broadcast. acceptCall, by contrast, is not serialized.
     */
    @Override
    public void onUserNotificationAccept() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onUserNotificationAccept();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Switching to voice is queued on "call", so it cannot run while another call-state task such
     * as hangup is in progress.
     */
    @Override
    public void receiveSwitch2voice() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.receiveSwitch2voice();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.user.hangup". It shares the "call" queue with hangup(status, peerName),
     * so the two never run at the same time.
     */
    @Override
    public void onReceiveHungup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveHungup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued on "call", whereas switchCameraFrontBack runs on the main thread. This class puts no
     * order between the two paths.
     */
    @Override
    public void switchCamera() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.switchCamera();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reports a hangup with a status and peer name. Because of the "call" serial it runs only
     * after every "call" task submitted before it.
     */
    @Override
    public void hangup(final int status, final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.hangup(status, peerName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Like rejectCall, uses no serial, so a cancel can start while an earlier "call" task is still
     * running.
     */
    @Override
    public void cancelCall() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    CallService_.super.cancelCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * medal and the other object arguments are handed on as given; gameId and callType are copied
     * ints.
     */
    @Override
    public void missGameCall(final int status, final String peerName, final int gameId, final int callType, final byte[] extra, final String medal) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.missGameCall(status, peerName, gameId, callType, extra, medal);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "system_living" and handled on the "call" executor.
     */
    @Override
    public void onReceiveSystemLiving() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveSystemLiving();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Starting an outgoing call is queued on "call", so it waits for any running call-state task
     * before it begins.
     */
    @Override
    public void call(final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.call(peerName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same arguments and threading as gameAccept; both share the "call" queue, so they run one at
     * a time.
     */
    @Override
    public void gameAcceptTogether(final int status, final String peerName, final int gameId, final int mediaType, final byte[] extra) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.gameAcceptTogether(status, peerName, gameId, mediaType, extra);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live_call"; the Intent is read on the executor thread.
     */
    @Override
    public void onUserCall(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onUserCall(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Shares the "call" queue with onReceiveSystemCallComming, so an end delivered after a start
     * is handled after it.
     */
    @Override
    public void onReceiveSystemCallEnd() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveSystemCallEnd();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.main.start" and queued on "call".
     */
    @Override
    public void onReceiveMainStart() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveMainStart();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Key-up handling waits for any earlier key-down on the same queue.
     */
    @Override
    public void onReceiveVolumnKeyUp() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveVolumnKeyUp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs on "call" when "me.torrenor.mobilecg_system_incomming" arrives.
     */
    @Override
    public void onReceiveSystemCallComming() {
        // Because the task shares the "call" queue with onReceiveSystemCallEnd, an end arriving
        // right after this event is handled only once this one is done.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveSystemCallComming();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * No serial, so the busy signal is not held back by queued "call" tasks. busy(status,
     * peerName), further down, is serialized.
     */
    @Override
    public void busyCall() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    CallService_.super.busyCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * No serial, so acceptCall can run at the same time as a "call" task such as onUserAccept.
     */
    @Override
    public void acceptCall() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    CallService_.super.acceptCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Submissions are not serialized, so successive positions may not be handled in the order
     * given. For example, 1 then 2 may be applied as 2 then 1.
     */
    @Override
    public void sendFacePosition(final int position) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    CallService_.super.sendFacePosition(position);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * startup is queued on "call" like the call-state callbacks, so later "call" tasks run after
     * it.
     */
    @Override
    public void startup() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.startup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Shares arguments and queue with joinGroupVideo.
     */
    @Override
    public void watchGroupVideo(final String groupId, final int contactSeq) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.watchGroupVideo(groupId, contactSeq);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The QoS string is passed on unchanged. Applying it waits for earlier "call" tasks.
     */
    @Override
    public void setQosParameter(final String voipQosSetting) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.setQosParameter(voipQosSetting);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.ui.closed". This is separate from onReceiveClose, which handles
     * "live.close".
     */
    @Override
    public void onReceiveClosed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveClosed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.pause"; it runs before any resume delivered after it.
     */
    @Override
    public void onRecivePause() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onRecivePause();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "voip.config.changed". Serial order puts the config change after any call-state
     * task queued earlier.
     */
    @Override
    public void onReceiveVoipConfigChanged() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveVoipConfigChanged();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * peerAckCall and serverAckCall share the "call" queue and run in the order they are called.
     */
    @Override
    public void peerAckCall(final int status, final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.peerAckCall(status, peerName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Serialized under "call", unlike busyCall.
     */
    @Override
    public void busy(final int status, final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.busy(status, peerName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Finishing a group call waits for earlier "call" tasks, such as a pending startGroupVideo.
     */
    @Override
    public void finishGroupCall() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.finishGroupCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.switch.renderer" with no data.
     */
    @Override
    public void onReceiveSwitchRenderer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveSwitchRenderer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.call.bubble.click" and queued on "call".
     */
    @Override
    public void onReceiveBubbleClick() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveBubbleClick();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * peer_name is passed on as given. The incoming game is handled in order with other call
     * events.
     */
    @Override
    public void gameIncoming(final int status, final String peer_name, final int gameId, final int mediaType, final byte[] extra) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.gameIncoming(status, peer_name, gameId, mediaType, extra);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * reason and extra are passed on unchanged. A missed call is handled after any "call" task
     * submitted before it.
     */
    @Override
    public void missVideoCall(final int status, final String peerName, final byte[] extra, final String reason) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.missVideoCall(status, peerName, extra, reason);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * recoverData and waitingData share the "call" queue, so their handlers never run together.
     */
    @Override
    public void recoverData(final int status, final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.recoverData(status, peerName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.resume"; it is handled after any pause delivered before it.
     */
    @Override
    public void onReciveResume() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReciveResume();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.volume.keydown" and queued on "call".
     */
    @Override
    public void onReceiveVolumnKeyDown() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveVolumnKeyDown();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * timeout is passed on unchanged. No delay is applied here; the task is queued with a delay of
     * 0.
     */
    @Override
    public void waitingData(final int status, final String peerName, final int timeout) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.waitingData(status, peerName, timeout);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.close". This is separate from onReceiveClosed, which handles
     * "live.ui.closed".
     */
    @Override
    public void onReceiveClose() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveClose();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * uid and extra are passed on as given. The incoming video call waits for earlier "call"
     * tasks.
     */
    @Override
    public void videoIncoming(final int status, final String uid, final byte[] extra) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.videoIncoming(status, uid, extra);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "game.user.accept"; the Intent is read on the executor thread.
     */
    @Override
    public void onGameUserAccept(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onGameUserAccept(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.costume.status". It is ordered with costume clicks on the same queue.
     */
    @Override
    public void onReceiveCostumeSwitch(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveCostumeSwitch(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "game.user.hangup". gameHangup, further down, is the version that takes status,
     * peer, game and media type.
     */
    @Override
    public void onGameUserHangup(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onGameUserHangup(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Peer-offline handling waits for earlier "call" tasks, so an earlier call attempt is
     * processed first.
     */
    @Override
    public void peerOffline(final int status, final String peerName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.peerOffline(status, peerName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live_accpet"; the Intent is read on the executor thread.
     */
    @Override
    public void onUserAccept(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onUserAccept(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Game enter and game leave share the "call" queue, so an enter is handled before a leave
     * delivered after it.
     */
    @Override
    public void onReceiveGameEnter() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveGameEnter();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The extra array is shared with the caller until the task runs.
     */
    @Override
    public void videoAccept(final int status, final String peerName, final byte[] extra) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.videoAccept(status, peerName, extra);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "me.torrenor.mobilecg_login_tcp"; it is ordered with receiveDisconnectTCP on
     * "call".
     */
    @Override
    public void receiveLoginTCP(final Intent intent) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.receiveLoginTCP(intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live_is_ready" and queued on "call".
     */
    @Override
    public void onReceiveLiveReady() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveLiveReady();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * All four arguments are copied or shared as given. The hangup runs after earlier "call"
     * tasks.
     */
    @Override
    public void gameHangup(final int status, final String peerName, final int gameId, final int mediaType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.gameHangup(status, peerName, gameId, mediaType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "live.openclose.camera". It runs on the executor, not on the main-thread
     * handler used by startCamera.
     */
    @Override
    public void onReceiveCameraOpenCloseCommand() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveCameraOpenCloseCommand();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Reached from "game.leave" and handled after any earlier game enter.
     */
    @Override
    public void onReceiveGameLeave() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {
            public void execute() {
                try {
                    CallService_.super.onReceiveGameLeave();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds intents that target CallService_; its start and stop methods come from
     * ServiceIntentBuilder.
     */
    public static class IntentBuilder_ extends ServiceIntentBuilder<CallService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // Passes CallService_.class, not CallService.class, so the intent starts this subclass
            // with its init_ and receivers.
            super(context, CallService_.class);
        }
    }

}
