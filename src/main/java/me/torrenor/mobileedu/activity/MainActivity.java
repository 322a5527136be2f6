/*
 * Runs the main screen: a conversation list under a title bar, a live call preview container, and
 * two overlay chat views, one for a single contact and one for a group. Intents, local broadcasts
 * and event-bus events drive it. enterChat picks the single or group path and loads the contact or
 * group in the background when only an id is given. It then plays the open animation, after which
 * onEnterSingleChat or onEnterGroupChat sets currentChatView, the closable used by Back, and the
 * chatting id in systemStatus; exitChat and closeChat undo all of this. Call progress lives in the
 * CallState singleton, and the call handlers lock livePreviewContainerView while they move the
 * chat view between call, presentation and normal modes. The openChatAnimatorOver flag drops new
 * open requests while an open or close animation is still pending.
 */
package me.torrenor.mobileedu.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.MessageService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ConversationActions;
import me.torrenor.mobileedu.actions.CostumeActions;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IConversationActions;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.activity.view.BaseChatView;
import me.torrenor.mobileedu.activity.view.ConversationListView;
import me.torrenor.mobileedu.activity.view.GroupChatView;
import me.torrenor.mobileedu.activity.view.LivePreviewContainerView;
import me.torrenor.mobileedu.activity.view.SingleChatView;
import me.torrenor.mobileedu.activity.view.interfaces.IClosable;
import me.torrenor.mobileedu.fragment.ContactsFragment_;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.call.CallState.Status;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.events.CallEndEvent;
import me.torrenor.mobileedu.events.CallSceneInfo;
import me.torrenor.mobileedu.events.CloseLiveViewEvent;
import me.torrenor.mobileedu.events.ConversationUpdateEvent;
import me.torrenor.mobileedu.events.LoadingStatusEvent;
import me.torrenor.mobileedu.handler.AudioHandler;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.SpeakerHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.intent.TCPLoginIntent_;
import me.torrenor.mobileedu.intent.TipInfo_;
import me.torrenor.mobileedu.listener.MainEntry;
import me.torrenor.mobileedu.listener.NeedCamera;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.GameInfo;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.sp.ConversationShareTimeSp_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.sp.OneTimeSP_;
import me.torrenor.mobileedu.sp.PeopleYouMayKnowSp_;
import me.torrenor.mobileedu.sp.RealTimeBackgroundSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SettingSP_;
import me.torrenor.mobileedu.sp.StatusSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.TimestampSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.AudioUtils;
import me.torrenor.mobileedu.util.CallUtils;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.PickupDetector;
import me.torrenor.mobileedu.util.SDCard;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.ToastUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.ICallUtils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.ISDCard;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;
import me.torrenor.mobileedu.views.GlobalTouchLayout;
import me.torrenor.mobileedu.views.crop.Crop;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
@EActivity(R.layout.activity_main)
public class MainActivity extends PreviewActivity implements NeedCamera, MainEntry, PickupDetector.PickupDetectListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Value of the come_from extra that makes checkCall place an outgoing call instead of only
     * opening the chat.
     */
    public static final String COME_FROM_CALL = "call";

    /**
     * Window in milliseconds for the second Back press: within 1000 ms of the first press,
     * onKeyDown sends the task to the back; a later press only shows the exit hint again.
     */
    private static final long MAX_TIME_PEROID = 1000;

    private static final int COSTUME_TYPE_UP = 0;
    private static final int COSTUME_TYPE_DOWN = 1;
    private static final int COSTUME_TYPE_WAIT = 2;

    /**
     * Static flag that is true from onStart until onDestroy; onStop does not reset it.
     */
    public static boolean isInMain = false;
    @App
    MainApp app;
    @Bean(CostumHandler.class)
    ICostum costumHandler;
    @Pref
    SystemSP_ systemSp;
    @Pref
    CostumSP_ costumSp;
    @Pref
    RealTimeBackgroundSP_ realTimeBackgroundSP;
    @Pref
    StatusSP_ statusSp;
    /**
     * Id of the contact or group to open at launch; afterViews opens it, and checkCall may also
     * call it.
     */
    @Extra("from")
    String from;
    /**
     * A DuduContact or DuduGroup passed whole; when its type matches the chat type, its id
     * replaces from and the background load is skipped.
     */
    @Extra("from_entity")
    Object fromEntity;
    /**
     * Compared with COME_FROM_CALL in checkCall.
     */
    @Extra("come_from")
    String comeFrom;
    @Extra("game_info")
    GameInfo gameInfo;
    /**
     * When true, afterViews reports the network to imService as available before anything else
     * runs.
     */
    @Extra("need_reconnect")
    boolean needReconnect = false;

    /**
     * Read once by onEnterSingleChat to open the recorder on entry, then reset to false so later
     * entries do not open it.
     */
    @Extra("from_local_list")
    boolean fromLocalList = false;

    @Bean(IMService.class)
    IMService imService;

    @Extra("is_from_black_list")
    public boolean isFromBlackList;

    @Extra("is_group")
    public boolean isGroup = false;

    @Pref
    FaceBeautySP_ faceBeautySp;
    /**
     * Only read back through getOffset.
     */
    @Extra
    int offset;
    /**
     * group_chat selects the group path in enterChat; any other value, including null, takes the
     * single-chat path.
     */
    @Extra("chat_type")
    String chatType;

    @Pref
    PeopleYouMayKnowSp_ peopleYouMayKnowSp;

    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    OneTimeSP_ oneTimeSp;
    @Pref
    SettingSP_ settingSP;
    /**
     * Time in ms of the last counted Back press, 0 before the first one; it is compared against
     * MAX_TIME_PEROID.
     */
    private long fristBackKeyDown = 0;
    /**
     * Screen height divided by width, scaled by 1024 and truncated. For example, 1920 by 1080
     * gives 1.777 × 1024 = 1820. openCamera hands it to the camera.
     */
    private int screenAspect = 0;
    /**
     * True while playChatViewAnimation runs; Back presses are ignored meanwhile.
     */
    private boolean isAnimating = false;
    /**
     * Read in onPause: while it is false, any playing audio stops when the screen pauses.
     */
    private boolean isNearEar = false;
    private Animator gaussBlurAnimator = null;

    /**
     * Action run by Back while a chat is open. It is set on chat entry and cleared in closeChat;
     * when it is null, Back falls through to the double-press exit.
     */
    IClosable closable;

    @ViewById(R.id.id_conversation_list_view)
    ConversationListView conversationListView;

    @ViewById(R.id.layout_main_title)
    RelativeLayout layoutTitle;

    @ViewById(R.id.id_live_view_container)
    LivePreviewContainerView livePreviewContainerView;

    @ViewById(R.id.id_single_chat_view)
    SingleChatView singleChatView;

    @ViewById(R.id.id_group_chat_view)
    GroupChatView groupChatView;

    @ViewById(R.id.txt_tips)
    TextView txtTips;
    @ViewById(R.id.relative_root)
    GlobalTouchLayout relativeRoot;
    @ViewById(R.id.layout_view_contacts)
    View layoutViewContacts;

    /**
     * The chat view now on screen. It is set in onEnterSingleChat or onEnterGroupChat and cleared
     * in closeChat, and most receivers do nothing while it is null.
     */
    BaseChatView currentChatView;

    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Bean(ToastUtils.class)
    IToastUtils toastUtils;

    private KeyguardManager.KeyguardLock myLock;
    private PowerManager.WakeLock wakeLock;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(AudioHandler.class)
    IAudioHandler audioHandler;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(SDCard.class)
    ISDCard sdCard;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(FileUtils.class)
    IFile fileUtils;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageAction;
    @Bean(Device.class)
    IDevice device;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Pref
    LangSP_ langSP;
    @Pref
    ScreenSP_ screenSp;
    @Pref
    ServerSP_ serverSp;
    @Pref
    TimestampSP_ timestampSp;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;

    @Bean(NetworkUtils.class)
    INetwork network;

    @Bean(CostumeActions.class)
    ICostumeAction costumeAction;

    @Pref
    ConversationShareTimeSp_ conversationShareTimeSp;

    @Bean(ConversationActions.class)
    IConversationActions conversationAction;

    @Bean(CallUtils.class)
    ICallUtils callUtils;

    @Bean
    AudioUtils audioUtils;

    @Bean(SpeakerHandler.class)
    ISpeakerHandler speakerHandler;

    private PopupWindow windowUpTip;

    @SystemService
    KeyguardManager keyguardManager;

    @SystemService
    PowerManager powerManager;

    private AnimatorSet animatorSet;

    private int screenWidth;

    private int screenHeight;

    View[] nonBeautySettingViews;

    @Bean(TimeUtils.class)
    ITimeUtils timeUtils;

    private PopupWindow windowDownTip;
    private PopupWindow windowWaitTip;

    private int curPosition = 0;

    /**
     * False from the start of an open or close animation until its end handler runs.
     * onChattingContactLoaded and onChattingGroupLoaded ignore requests meanwhile, and the onEnter
     * methods return early.
     */
    private boolean openChatAnimatorOver = true;

    /**
     * Kept so onResume can mark the chat open again in systemStatus and clear its unread count
     * after a pause; closeChat clears them.
     */
    String chattingUserId = null;
    String chattingGroupId = null;

    /**
     * Last contact and group bound to the chat views. The show animation's end handler passes
     * these to the onEnter methods, so they must be set before that animation starts.
     */
    private DuduContact chattingContact;
    private DuduGroup chattingGroup;

    Object tipViewLock = new Object();

    /**
     * Tip texts in display order: hideTextTips shows the first one left, or hides the tip text
     * when none remain.
     */
    private List<String> fixedTips = new Vector<>(); // 常驻类型的tips

    private boolean isTipsAtMyPosition = true;

    /**
     * Sets isInMain on every start, including a return from the stopped state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isInMain = true;
    }

    @AfterViews
    void afterViews() {
        // Runs before the logout check, so a reconnect request carried by the intent is passed on
        // even if the screen then closes.
        checkNeedReconnect(needReconnect);
        // No chat view is open yet, so the shared status must not name an open single or group
        // chat.
        systemStatus.setChatting(null);
        systemStatus.setChattingGroup(null);
        // Without a stored user id, or after logout, the screen finishes at once and skips all
        // setup and event registration.
        if (app.isLogout || TextUtils.isEmpty(userInfoSp.uid().get())) {
            finish();
            return;
        }
        getWindow().setFormat(PixelFormat.RGBA_8888);
        nonBeautySettingViews = new View[]{layoutTitle, conversationListView};
        initAfterView();
        // Opens the chat named by the launch extras without animation.
        if (from != null || fromEntity != null) {
            enterChat(chatType, from, fromEntity, true);
        }
        // An incoming call already in progress takes priority: the incoming UI is shown and
        // live_is_ready is broadcast. Otherwise checkCall may start an outgoing call from the
        // extras.
        if (CallState.getInstance().isStatus(Status.Incoming)) {
            onReceiveIncoming();
            sendLocalBroadCast(new Intent("live_is_ready"));
        } else {
            checkCall(comeFrom, from);
        }
        // Event-bus registration comes last; onDestroy unregisters.
        eventSender.register(this);
    }

    /**
     * Reads the stored screen size, starts the login checks, loads the conversation list, reports
     * the main-screen mode and starts the message service.
     */
    private void initAfterView() {
        Utils.debug("MainActivity initAfterView");
        screenWidth = screenSp.width().get();
        screenHeight = screenSp.height().get();
        // Float math avoids integer division before the ratio is scaled by 1024.
        screenAspect = (int) ((screenHeight * 1.0f) / screenWidth * 1024);
        Utils.debug("ScreenAspect in MainActivity is : " + screenAspect);
        autoLogin();
        conversationListView.initialize();
        // The costume enable setting picks which mode name is reported, both as a GA event and to
        // analyticsUtils.
        String action = costumSp.enable().get() ? "ui_main_mode_jump"
                        : "ui_main_mode_normal";
        app.sendOneGAEvent("UI", action);
        String modeEvent = costumSp.enable().get() ? "main_jump_mode"
                        : "main_fullscreen_mode";
        analyticsUtils.addSingleEvent(modeEvent);
        // onResume starts the message service again each time the screen returns.
        MessageService_.intent(context).start();
    }

    /**
     * Handles a hang-up of a one-to-one call. It marks the call idle, may toast why it ended, then
     * broadcasts that the live UI closed and asks closeLive to tear it down.
     */
    @Receiver(actions = "live_hungup", local = true)
    void onReceiveHangup(Intent intent) {
        // Holds the same lock as the other call handlers, so state changes and preview updates
        // from different receivers do not interleave.
        synchronized (livePreviewContainerView) {
            // The state goes to Idle before closeLive, which returns early while any call is still
            // active.
            CallState.getInstance().setStatus(Status.Idle);
            int status = intent.getIntExtra("status", 0);
            String txtTip = getString(R.string.tips_call_ended);
            if (status == 1208) { // network error
                txtTip = getString(R.string.call_network_timeout);
            }
            Utils.debugFormat("CallService LivingState: isLiving :%d,isChatLiving:%d,isCalling:%d,CallState:%s",
                            livePreviewContainerView.isLiving() ? 1 : 0,
                            livePreviewContainerView.isChatLiving() ? 1 : 0,
                            livePreviewContainerView.isCalling() ? 1 : 0,
                            CallState.getInstance().getStatus());
            // The end toast appears only in the foreground and only while a live view is up; fixed
            // tips are cleared first so they do not stay behind it.
            if (!app.wasInBackground && livePreviewContainerView.isLiving()) {
                clearFixTip();
                int top = app.getResources().getDimensionPixelSize(R.dimen.call_tips_top);
                toastUtils.toastTop(txtTip, top);
            }
            sendLocalBroadCast(new Intent("live.ui.closed"));
            closeLive(null);
        }
    }

    @Receiver(actions = "setting.update.language", local = true)
    void onLanguageChange() {
        // Finishes and starts a fresh instance, so every view reloads in the new language.
        finish();
        MainActivity_.intent(context).flags(272629760)
                        .start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageLoadingReceiver(LoadingStatusEvent event) {
        boolean start = event.getData();
        if (currentChatView != null) {
            currentChatView.showNetLoadingAnim(start);
        }
    }

    @Receiver(actions = "enter.chat", local = true)
    @UiThread
    void onReceiveEnterChat(Intent intent) {
        String from = intent.getStringExtra("from");
        String chatType = intent.getStringExtra("chat_type");
        // Ignored when the chat with that id is already open.
        if (!app.isChating(from)) {
            enterChat(chatType, from);
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_contact_delete_one", local = true)
    void onContactDeleted(Intent intent) {
        String from = intent.getStringExtra("from");
        // Closes the single chat, with force set, when the deleted contact is the one being
        // chatted with; the intent must carry from.
        if (chattingContact != null && from.equals(chattingContact.getDuduUid())) {
            exitChat(singleChatView, false, true);
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_system_incomming", local = true)
    void onReceiveSystemCallComming() {
        if (currentChatView != null) {
            currentChatView.cancelRecordVideo();
        }
    }

    /**
     * Scales each stored beauty level around its neutral point. alpha = 2 × scale / 100 − 1 is −1,
     * 0 and 1 for scale 0, 50 and 100. Color, light and smooth levels are centred on 10 and the
     * template strength on 50. For example, a light level of 16 at scale 75 gives (16 − 10) × 0.5
     * + 10 = 13. Nothing happens while beauty is off.
     */
    public void setBeauty(float scale) {
        if (isBeautyOn()) {
            int index = faceBeautySp.templateIndex().get();
            int color = faceBeautySp.colorLevel().get() - 10;
            int light = faceBeautySp.lightLevel().get() - 10;
            int epo = faceBeautySp.epoLevel().get() - 10;
            int epo2 = cameraHandler.getBeautyTemplateStrength(index) - 50;
            float alpha = 2.0f * scale / 100 - 1;
            light = (int) (light * alpha) + 10;
            color = (int) (color * alpha) + 10;
            epo = (int) (epo * alpha) + 10;
            epo2 = (int) (epo2 * alpha) + 50;
            // Only template 1 keeps a color level; every other template sends −1 for color.
            if (index != 1) {
                color = -1;
            }
            cameraHandler.setFaceBeautyColorAndLight(color, light);
            cameraHandler.setFaceBeautySmooth(epo);
            cameraHandler.setFaceBeautyTemplate(index, epo2);
        }
    }

    /**
     * Runs on the serial call executor, so it never overlaps other call work. The camera starts
     * only when no call is active, but the screen aspect is always passed.
     */
    @Background(serial = "call")
    void openCamera() {
        Utils.debug("MainActivity openCamera");
        if (CallState.getInstance().isIdle()) {
            Utils.debug("MainActivity openCamera is idle");
            cameraHandler.startCamera(null, false, false);
        }
        cameraHandler.setScreen(screenAspect);
    }

    /**
     * Requests the server addresses again when the cached ones are missing or out of date.
     */
    private void autoLogin() {
        // Nothing to do while the message server session is logged in.
        if (imService.messageServerIsLogined()) {
            Utils.debug("autoLogin cancel.");
        } else {
            // Shows the offline banner, but the server list check still runs.
            if (!network.isNetworkAvailable()) {
                showHideNetworkError(true);
            }

            if (checkIsServerOutOfDate()) {
                // The region code comes from the stored phone code in its four-digit form.
                String regionCode = PhoneFormatterFactory.getCountryCodeFourDigits(userInfoSp.phoneCode().get());
                systemActions.doGetServerUrl(langCountry, regionCode);
            }
        }
    }

    @UiThread
    void showHideNetworkError(boolean show) {
        Utils.debug("showHideNetworkError " + show);
        conversationListView.showHideNetworkError(show);
    }

    /**
     * Returns true, meaning refetch, unless all of these hold: both the TCP and file server
     * entries are set, neither starts with [Ljava (the default toString text of a Java array), and
     * the last update was under 24 hours (86400000 ms) ago.
     */
    private boolean checkIsServerOutOfDate() {
        boolean result = true;
        if (!Utils.isNull(serverSp.serverTcp().get())) {
            if (!Utils.isNull(serverSp.serverFile().get())) {
                if (!serverSp.serverTcp().get().startsWith("[Ljava") &&
                                !serverSp.serverFile().get().startsWith("[Ljava")) {
                    long lastTime = serverSp.updateTime().get();
                    long timeNow = System.currentTimeMillis();
                    if (timeNow - lastTime < 86400000L) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    @Receiver(actions = "me.torrenor.mobilecg_new_contact_number_change", local = true)
    void receiveNewContact(Intent intent) {
    }

    @Receiver(actions = "me.torrenor.mobilecg_contact_refresh_all", local = true)
    void receiveChangeContacts(Intent intent) {
        doReceiveChangeContacts();
    }

    /**
     * Reloads the conversation list. When a single chat is open, it rereads that contact from the
     * database and rebinds it; a null result keeps the old contact.
     */
    @UiThread
    void doReceiveChangeContacts() {
        conversationListView.getAllConversations();
        if (chattingContact != null && currentChatView != null && currentChatView instanceof SingleChatView) {
            DuduContact contact = dbHandler.getDuduContact(chattingContact.getDuduUid());
            if (contact != null) {
                chattingContact = contact;
                singleChatView.setContact(chattingContact);
            }
        }
    }

    /**
     * A system locale change reaches the app's locale setting only when the user has not picked a
     * language in settings.
     */
    @Receiver(actions = "android.intent.action.LOCALE_CHANGED")
    void receiveChangeLocale() {
        Utils.debug("receiveChangeLocale : " + Locale.getDefault().toString());
        // The context locale is reinitialised on every locale change, whether or not a language
        // was picked.
        languageUtils.initContextLocale(false);
        if (Utils.isNull(langSP.selectedLanguage().get())) {
            systemActions.updateLocale(Locale.getDefault());
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_tcp_disconnect", local = true)
    void receiveDisconnectTCP(Intent intent) {
        Utils.debug("Disconnected from tcp");
        // Records 0 as the stored status, then shows the offline banner.
        statusSp.status().put(0);
        showHideNetworkError(true);
    }

    @Receiver(actions = "me.torrenor.mobilecg_login_tcp", local = true)
    void receiveLoginTCP(Intent intent) {
        TCPLoginIntent_ tcpIntent = TCPLoginIntent_.build(intent);
        // After a successful TCP login the offline banner hides, and an open group chat reloads
        // its group video info.
        if (tcpIntent.isSuccess()) {
            showHideNetworkError(false);
            if (currentChatView != null && currentChatView instanceof GroupChatView) {
                ((GroupChatView) currentChatView).loadGroupVideoInfo();
            }
        }
    }

    /**
     * A conversation change refreshes the list, the living view's unread mark and, when a group
     * chat is open, that group's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void conversationUpdate(ConversationUpdateEvent event) {
        doRefreshConversation();
        livePreviewContainerView.livingViewSetUnread();
        if (currentChatView != null && currentChatView instanceof GroupChatView) {
            ((GroupChatView) currentChatView).updateGroup();
        }
    }

    @ViewInterfaceMethod
    void refreshConversation() {
        doRefreshConversation();
    }

    /**
     * Hides the offline banner when logged in but never shows it, then reloads all conversations.
     */
    private void doRefreshConversation() {
        if (imService.messageServerIsLogined()) {
            showHideNetworkError(false);
        }
        conversationListView.getAllConversations();
    }

    @Override
    public void onPickupDetected(boolean isPickingUp) {
    }

    /**
     * Each result handler below passes its result to the open chat view; results that arrive with
     * no suitable chat open are dropped.
     */
    @OnActivityResult(1006)
    void onResultofPPTSelectImg(int resultCode, Intent data) {
        if (currentChatView != null) {
            currentChatView.onPPTImageChooseResult(resultCode, data);
        }
    }

    @OnActivityResult(505)
    void onResultOfGallery(int resultCode, Intent data) {
        if (currentChatView != null) {
            currentChatView.onImageChooseResult(resultCode, data);
        }
    }

    @OnActivityResult(1002)
    void onGroupContactsSelectedForAt(int resultCode, Intent data) {
        if (currentChatView != null && currentChatView instanceof GroupChatView) {
            ((GroupChatView) currentChatView).onAtContactsSelectedForAt(resultCode, data);
        }
    }

    @OnActivityResult(1005)
    void onGroupContactsSelectedForInvite(int resultCode, Intent data) {
        if (currentChatView != null && currentChatView instanceof GroupChatView) {
            ((GroupChatView) currentChatView).onAtContactsSelectedForInvite(resultCode, data);
        }
    }

    @OnActivityResult(1004)
    void onFaceTemplatePickResult(int resultCode, Intent data) {
        if (currentChatView != null) {
            currentChatView.onFaceTemplatePickResult(resultCode, data);
        }
    }

    @ViewInterfaceMethod
    void changeChatting(String otherFrom, String chatType) {
        changeChatting(otherFrom, null, chatType);
    }

    /**
     * Switches an open chat to another contact or group of the same type. If the target differs
     * from the open conversation, the old view is emptied, exited and unbound, then the new target
     * is entered; if it is the same, only the draft is saved. openChatAnimatorOver is forced true
     * so the new load is not ignored.
     */
    void changeChatting(String otherFrom, Object entity, String chatType) {
        // When otherFrom is given it replaces from; otherwise from keeps its value.
        if (Utils.isNotNull(otherFrom)) {
            from = otherFrom;
        }
        openChatAnimatorOver = true;
        if (TextUtils.equals(chatType, "group_chat")) {
            DuduGroup group = null;
            // A DuduGroup entity wins: its id becomes from, and the group is bound directly
            // without a background load.
            if (entity != null && entity instanceof DuduGroup) {
                group = (DuduGroup) entity;
                from = group.getGroupId();
            }
            if (!(TextUtils.equals(from, groupChatView
                            .getConversationId()))) {
                groupChatView.setDatas(new DuduMessage[]{}, false);
                groupChatView.exit(true);
                groupChatView.setGroup(null);
                if (group != null) {
                    enterGroupChat(group);
                } else {
                    // Without an entity, the group is loaded by otherFrom, not by from.
                    enterGroupChat(otherFrom);
                }
            } else {
                groupChatView.saveUnSendMessage(false);
            }
        } else {
            DuduContact contact = null;
            if (entity != null && entity instanceof DuduContact) {
                contact = (DuduContact) entity;
                from = contact.getDuduUid();
            }
            if (!(TextUtils.equals(from, singleChatView.getConversationId()))) {
                singleChatView.setDatas(new DuduMessage[]{}, false);
                singleChatView.exit(true);
                singleChatView.setContact(null);
                if (contact != null) {
                    enterSingleChat(contact);
                } else {
                    enterSingleChat(otherFrom);
                }
            } else {
                singleChatView.saveUnSendMessage(false);
            }
        }
    }

    public void enterSingleChat(String cid) {
        enterSingleChat(cid, false);
    }

    /**
     * Enters a single chat by id: any contact load still queued is cancelled, with interruption,
     * so only the latest request reaches the UI.
     */
    public void enterSingleChat(String cid, boolean disableAnim) {
        BackgroundExecutor.cancelAll("loadChattingContact", true);
        loadChattingContact(cid, disableAnim);
    }

    /**
     * With a contact already at hand, the load is skipped and the chat opens on the calling
     * thread.
     */
    public void enterSingleChat(DuduContact contact) {
        onChattingContactLoaded(contact, false);
    }

    public void enterSingleChat(DuduContact contact, boolean disableAnim) {
        onChattingContactLoaded(contact, disableAnim);
    }

    /**
     * Runs on a background thread in the load_chat_contact queue, one job at a time. Its id lets
     * enterSingleChat cancel it, and it posts the lookup result back to the UI thread.
     */
    @Background(id = "loadChattingContact", serial = "load_chat_contact")
    void loadChattingContact(String uid, boolean disableAnim) {
        DuduContact contact = userHandler.getUserInfo(uid);
        onChattingContactLoadedInUiThread(contact, disableAnim);
    }

    @UiThread
    void onChattingContactLoadedInUiThread(DuduContact contact, boolean disableAnim) {
        onChattingContactLoaded(contact, disableAnim);
    }

    /**
     * Binds the contact and its messages to singleChatView, pauses the camera and closes the
     * keyboard. If no single chat is open, the show animation runs and onEnterSingleChat follows
     * when it ends; otherwise the chat is entered at once. A null contact, or a request while an
     * animation is pending, is ignored.
     */
    void onChattingContactLoaded(DuduContact contact, boolean disableAnimation) {
        if (contact != null) {
            if (openChatAnimatorOver) {
                animUtils.clearOneTimeTipAnimation();
                chattingContact = contact;
                singleChatView.prepareToEnter();
                singleChatView.setContact(contact);
                singleChatView.refreshTalkDatas(false, true);

                Utils.debug("onChattingContactLoaded " + contact.getDuduUid());
                cameraHandler.pause();
                Utils.autoCloseKeyboard(this, null);

                if (!app.isChating()) {
                    // Blocks further open requests until the animation end handler sets it back to
                    // true.
                    openChatAnimatorOver = false;
                    showOrHideSingleChatView(true, disableAnimation);
                } else {
                    onEnterSingleChat(contact);
                }
                // 直到返回时重新打开openGL
                openglRunning = false;
            }
        }
    }

    public void enterGroupChat(String groupId) {
        enterGroupChat(groupId, false);
    }

    public void enterGroupChat(String groupId, boolean disableAnim) {
        // Same cancel-then-load pattern as enterSingleChat, using the group queue and id.
        BackgroundExecutor.cancelAll("loadChattingGroup", true);
        loadChattingGroup(groupId, disableAnim);
    }

    public void enterGroupChat(DuduGroup group) {
        onChattingGroupLoaded(group, false);

    }

    public void enterGroupChat(DuduGroup group, boolean disableAnim) {
        onChattingGroupLoaded(group, disableAnim);

    }

    @Background(id = "loadChattingGroup", serial = "load_chat_group")
    void loadChattingGroup(String groupId, boolean disableAnim) {
        DuduGroup group = userHandler.getGroupFullInfo(groupId);
        onChattingGroupLoadedInUiThread(group, disableAnim);

    }

    @UiThread
    void onChattingGroupLoadedInUiThread(DuduGroup group, boolean disableAnim) {
        onChattingGroupLoaded(group, disableAnim);
    }

    /**
     * Group counterpart of onChattingContactLoaded; it tests for an open group through
     * systemStatus rather than app.isChating().
     */
    void onChattingGroupLoaded(DuduGroup group, boolean disableAnim) {
        if (group != null) {
            if (openChatAnimatorOver) {
                animUtils.clearOneTimeTipAnimation();
                chattingGroup = group;
                groupChatView.prepareToEnter();
                groupChatView.setGroup(group);
                groupChatView.refreshTalkDatas(false, true);

                Utils.debug("onChattingGroupLoaded " + group.getGroupId());
                cameraHandler.pause();
                Utils.autoCloseKeyboard(this, null);

                // With no group open, the show animation runs first; with one open, the new group
                // is entered directly.
                if (systemStatus.getChattingGroup() == null) {
                    openChatAnimatorOver = false;
                    showOrHideGroupChatView(true, disableAnim);
                } else {
                    onEnterGroupChat(group);
                }
                // 直到返回时重新打开openGL
                openglRunning = false;
            }
        }
    }

    /**
     * Cancel, result, accept and timeout of a game session are all handled the same way.
     */
    @Receiver(actions = {
                    "me.torrenor.mobilecg_game_cancel", "me.torrenor.mobilecg_game_result",
                    "me.torrenor.mobilecg_game_accept", "me.torrenor.mobilecg_game_timeout"
    }, local = true)
    void gameRecevier(Intent intent) {
        String action = intent.getAction();
        Utils.debug("gameRecevier action : " + action);
        if (!Utils.isNull(action)) {
            String uuid = intent.getStringExtra("session_uuid");
            // Only intents with a session uuid count: the list refreshes and, if a single chat is
            // open, that game item is redrawn and the chat's unread count cleared.
            if (!Utils.isNull(uuid)) {
                doRefreshConversation();
                if (systemStatus.isChatting()) {
                    singleChatView.refreshGameItem(uuid);
                    dbHandler.cleanUnread(chattingUserId);
                }
            }
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_show_empty_tip_in_chat", local = true)
    void emptyTipReceiver(Intent intent) {
        boolean isForceClear = intent.getBooleanExtra("force_clear_chat_message", false);
        if (currentChatView != null) {
            currentChatView.showEmptyImageTips(isForceClear);
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_chat_list_bottom", local = true)
    void bottomReceiver(Intent intent) {
        if (currentChatView != null) {
            currentChatView.scrollToBottom();
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_contact_refresh_one", local = true)
    void infoRefreshReceiver(Intent intent) {
        String uid = intent.getStringExtra("from");
        // Called whether or not a single chat is open; the conversation list refreshes either way.
        singleChatView.updateContact(uid);
        refreshConversation();
    }

    @Receiver(actions = "me.torrenor.mobilecg_finish_chat_activity", local = true)
    void finishReceiver(Intent intent) {
        if (currentChatView != null) {
            exitChat(currentChatView, false, true);
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_file_upload", local = true)
    void updateProgressReceiver(Intent intent) {
        DuduMessage message = (DuduMessage) intent.getSerializableExtra("message");
        if (message != null && currentChatView != null) {
            currentChatView.imageUploading(message);
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_video_upload_result", local = true)
    void uploadVideoResult(Intent intent) {
        Utils.debug("UploadVideo: uploadVideoResult Receiver");
        DuduMessage message = (DuduMessage) intent.getSerializableExtra("message");
        boolean isSuccess = intent.getBooleanExtra("is_succ", false);
        if (currentChatView != null && currentChatView instanceof SingleChatView) {
            Utils.debug("UploadVideo: uploadVideoResult Receiver call");
            ((SingleChatView) currentChatView).uploadVideoResult(message, isSuccess);
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_share_more_item_click", local = true)
    void clickShareMoreItem(Intent intent) {
        Utils.debug("ShareMore: clickShareMoreItem Receiver");
        ShareMoreData data = (ShareMoreData) intent.getSerializableExtra("share_more_data");
        if (currentChatView != null && currentChatView instanceof SingleChatView) {
            Utils.debug("ShareMore: clickShareMoreItem Receiver >>");
            ((SingleChatView) currentChatView).clickShareMoreItem(data);
        }

    }

    /**
     * Resize shrinks the layout to sit above the keyboard; adjust-nothing leaves it where it is.
     */
    void changeSoftInputMode(boolean isResize) {
        getWindow().setSoftInputMode(
                        isResize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * Final step of opening a single chat, run when the show animation ends or directly when
     * switching chats. It returns early while an animation is still pending, and with a null
     * contact it hides the view without animation. It is synchronized on the activity, as is the
     * group version.
     */
    private synchronized void onEnterSingleChat(DuduContact contact) {
        Utils.debug("enter chat " + openChatAnimatorOver);
        notifyUtils.cancelOfflineMsgDoneNotification();
        if (!openChatAnimatorOver) {
            singleChatView.setNeedOpenRecorderViewOnEnter(false);
            return;
        }

        if (contact == null) {
            singleChatView.setNeedOpenRecorderViewOnEnter(false);
            showOrHideSingleChatView(false, true);
            return;
        }
        eventSender.updateLivingUnRead();
        // The recorder opens on entry only when the chat came from the local list; the flag is
        // used up here.
        singleChatView.setNeedOpenRecorderViewOnEnter(fromLocalList);
        singleChatView.onEnter(contact);
        fromLocalList = false;
        currentChatView = singleChatView;

        // Outside a call, the camera is stopped after a delay; during a call it keeps running
        // under the chat.
        if (CallState.getInstance().isStatus(Status.Idle)) {
            cameraHandler.delayStopCamera();
        }
        // Back in this chat calls exitChat without force.
        closable = new IClosable() {

            @Override
            public void close(FragmentActivity activity, boolean force) {
                exitChat(singleChatView, false, force);
            }
        };
        chattingUserId = contact.getDuduUid();
        // The keyboard resizes the chat while it is open; closeChat returns the window to pan
        // mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        systemStatus.setChatting(contact.getDuduUid());
        openglRunning = false;
        // chattingContact was set to this same contact by onChattingContactLoaded before this
        // call.
        conversationAction.cleanConversationUnread(chattingContact.getDuduUid());
    }

    /**
     * Group counterpart of onEnterSingleChat. It does not consult fromLocalList or update the
     * living unread count, and it sets currentChatView before binding the group.
     */
    private synchronized void onEnterGroupChat(DuduGroup group) {

        notifyUtils.cancelOfflineMsgDoneNotification();
        if (!openChatAnimatorOver) {
            groupChatView.setNeedOpenRecorderViewOnEnter(false);
            return;
        }

        if (group == null) {
            groupChatView.setNeedOpenRecorderViewOnEnter(false);
            showOrHideGroupChatView(false, true);
            return;
        }
        currentChatView = groupChatView;

        if (CallState.getInstance().isIdle()) {
            cameraHandler.delayStopCamera();
        }
        groupChatView.onEnter(group);
        closable = new IClosable() {

            @Override
            public void close(FragmentActivity activity, boolean force) {
                exitChat(groupChatView, false, force);
            }
        };
        chattingGroupId = group.getGroupId();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        systemStatus.setChattingGroup(group.getGroupId());
        openglRunning = false;
        conversationAction.cleanConversationUnread(group.getGroupId());
    }

    @Receiver(actions = "me.torrenor.mobilecg_has_offline_msg", local = true)
    void hasOfflineMessageOver() {
        if (currentChatView != null) {
            conversationAction.cleanConversationUnread(currentChatView.getConversationId());
        }
    }

    /**
     * Registered system-wide rather than locally. A headset state of 0 means unplugged and any
     * other value plugged; the audio device choice is reset either way.
     */
    @Receiver(actions = "android.intent.action.HEADSET_PLUG", local = false)
    void onEarphoneReceiver(Context context, Intent intent) {
        int state = intent.getIntExtra("state", 0);
        boolean isEarPhone;
        switch (state) {
            case 0:
                isEarPhone = false;
                break;
            default:
                isEarPhone = true;
                break;
        }
        Utils.debug("MainActivity onEarphoneReceiver : " + isEarPhone);
        if (currentChatView != null) {
            currentChatView.plugHeadset(isEarPhone);
        }
        voipAndroidManager.resetSpecialAudioDevice();
    }

    @Receiver(actions = "me.torrenor.mobilecg_update_message_in_chat", local = true)
    void updateMessageReceiver(Intent intent) {
        Serializable serializable = intent.getSerializableExtra("message");
        if (serializable != null && serializable instanceof DuduMessage) {
            DuduMessage data = (DuduMessage) serializable;
            if (currentChatView != null) {
                currentChatView.updateMessage(data.getMsgUUID());
            }
        }
    }

    /**
     * Sends the returned message to each selected contact through the open chat view.
     */
    @OnActivityResult(512)
    void onResultOfForward(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (currentChatView != null) {
                ArrayList<BaseContact> uids = (ArrayList<BaseContact>) data.getSerializableExtra("selected_contacts");
                // Returns early when the selection is missing or empty.
                if (uids == null || uids.size() < 1) {
                    return;
                }
                DuduMessage message = (DuduMessage) data.getSerializableExtra("message");
                if (message != null) {
                    // A video message has its embedded JSON rewritten first: the praise count
                    // resets to 0 and, when someone else sent it, it is marked as forwarded. If
                    // the JSON does not parse, or has no extra part, the message is sent
                    // unchanged.
                    if (message.getMsgType().equals("video_sm")) {
                        VideoMessageData videoData = JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
                        if (videoData != null) {
                            if (videoData.getExtra() != null) {
                                if (!message.getSender().equals(userInfoSp.uid().get())) {
                                    videoData.getExtra().setForward(true);
                                }
                                videoData.getExtra().setPraise(0);
                                message.setMsgRaw(videoData.toJsonString());
                            }
                        }
                    }
                    currentChatView.batchSend(message, uids.toArray(new BaseContact[0]));
                }
            }
        }
    }

    @ViewInterfaceMethod
    void exitChat(BaseChatView chatView, boolean doubleClick, boolean force) {
        exitChat(chatView, doubleClick, force, false);
    }

    /**
     * Closes a chat view, but does nothing during a chat-live call.
     */
    void exitChat(BaseChatView chatView, boolean doubleClick, boolean force, boolean disableAnim) {
        if (CallState.getInstance().isStatus(Status.ChatLiving)) {
            return;
        }
        // exit returns true on failure; the view then stays open, and only the camera pause below
        // takes effect.
        boolean fail = chatView.exit(force);
        cameraHandler.pause();
        if (!fail) {
            if (chatView == singleChatView) {
                systemStatus.setChatting(null);
            } else if (chatView == groupChatView) {
                systemStatus.setChattingGroup(null);
            }

            // systemStatus stops naming the chat at once. The hide animation slides when
            // doubleClick is set, fades otherwise, and is skipped with disableAnim. When it ends,
            // the keyboard closes, closeChat runs and the camera resumes.
            openglRunning = true;
            Utils.debug("Camera resume camera exit chat");
            NormalCallback callback = new NormalCallback() {

                @Override
                public void onCallback() {
                    Utils.autoCloseKeyboard(MainActivity.this, null);
                    closeChat(chatView);
                    cameraHandler.resume();
                }
            };
            openChatAnimatorOver = false;
            if (chatView == singleChatView) {
                showOrHideSingleChatView(false, disableAnim, doubleClick, callback);
            } else if (chatView == groupChatView) {
                showOrHideGroupChatView(false, disableAnim, doubleClick, callback);
            }
        }
    }

    public void closeCurrentChatView() {
        if (currentChatView != null) {
            exitChat(currentChatView, false, true);
        }
    }

    /**
     * Resets alpha and slide offset so the next open animation starts from a known state, hides
     * the view, and clears the per-chat state for its type. The window then returns to pan mode.
     */
    private void closeChat(View chatView) {
        chatView.setAlpha(0);
        chatView.setTranslationX(0);
        chatView.setVisibility(View.GONE);
        closable = null;
        if (chatView == singleChatView) {
            systemStatus.setChatting(null);
            singleChatView.setContact(null);
            chattingUserId = null;
        } else if (chatView == groupChatView) {
            systemStatus.setChattingGroup(null);
            groupChatView.setGroup(null);
            chattingGroupId = null;
        }
        currentChatView = null;
        getWindow()
                        .setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void showOrHideSingleChatView(boolean show, boolean disableAnim) {
        showOrHideSingleChatView(show, disableAnim, false, null);
    }

    private void showOrHideGroupChatView(boolean show, boolean disableAnim) {
        showOrHideGroupChatView(show, disableAnim, false, null);
    }

    /**
     * Any open group chat is closed first, so only one chat view shows at a time.
     */
    private void showOrHideSingleChatView(boolean show, boolean disableAnim, boolean doubleClick,
                                          final NormalCallback callback) {
        if (systemStatus.getChattingGroup() != null) {
            groupChatView.exit(true);
            closeChat(groupChatView);
        }
        // Hiding without animation restores the main list at once and runs the callback
        // synchronously. Every other case goes through playChatViewAnimation, whose end handler
        // runs the callback, clears both animation flags and, when showing, enters the chat.
        if (!show && disableAnim) {
            showOrHideMainDirectly(!show);
            openChatAnimatorOver = true;
            if (callback != null) {
                callback.onCallback();
            }
        } else {
            playChatViewAnimation(singleChatView, show, doubleClick, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        callback.onCallback();
                    }
                    isAnimating = false;
                    openChatAnimatorOver = true;
                    if (show) {
                        onEnterSingleChat(chattingContact);
                    }
                }
            }, disableAnim);
        }
    }

    private void showOrHideGroupChatView(boolean show, boolean disableAnim, boolean doubleClick,
                                         final NormalCallback callback) {
        // Mirror of the single-chat version: an open single chat is closed first.
        if (app.isChating()) {
            singleChatView.exit(true);
            closeChat(singleChatView);
        }
        if (!show && disableAnim) {
            showOrHideMainDirectly(!show);
            openChatAnimatorOver = true;
            if (callback != null) {
                callback.onCallback();
            }
        } else {
            playChatViewAnimation(groupChatView, show, doubleClick, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                        callback.onCallback();
                    }
                    isAnimating = false;
                    openChatAnimatorOver = true;
                    if (show) {
                        onEnterGroupChat(chattingGroup);
                    }
                }
            }, disableAnim);
        }
    }

    /**
     * Cross-fades between a chat view and the main list over 300 ms. The list and title run
     * opposite to the chat: on show, the chat fades 0→1 while the list fades 1→0 and shrinks from
     * 1.0 to 0.9, and on hide everything runs in reverse. With disableAnim, the end values are set
     * at once and the listener is called directly with a null animator.
     */
    private void playChatViewAnimation(View chatView, boolean show, boolean doubleClick,
                                       Animator.AnimatorListener listener, boolean disableAnim) {
        float alphaStart = show ? 0.0f : 1.0f;
        float alphaEnd = show ? 1.0f : 0.0f;
        float scaleStart = show ? 0.9f : 1.0f;
        float scaleEnd = show ? 1.0f : 0.9f;

        if (show) {
            // The view must be visible before it animates in; on hide, closeChat makes it GONE
            // afterwards.
            chatView.setVisibility(View.VISIBLE);
        }
        if (!disableAnim) {
            AnimatorSet set = new AnimatorSet();
            int duration = 300;
            set.setDuration(duration);
            ObjectAnimator chatViewShow;
            if (doubleClick) {
                // doubleClick slides the chat view in from its right edge (translation from its
                // width to 0), or out the same way, instead of fading it.
                float translateStart = !show ? 0 : chatView.getWidth();
                float translateEnd = !show ? chatView.getWidth() : 0;
                chatViewShow = ObjectAnimator.ofFloat(chatView, View.TRANSLATION_X, translateStart,
                                translateEnd);
                chatViewShow.setInterpolator(new DecelerateInterpolator());
            } else {
                // The start alpha is set before the animator starts, so the view does not show at
                // its old opacity at first.
                chatView.setAlpha(alphaStart);
                chatViewShow = ObjectAnimator.ofFloat(chatView, View.ALPHA, alphaStart, alphaEnd);
            }
            set.playTogether(
                            ObjectAnimator.ofFloat(conversationListView, View.ALPHA, alphaEnd, alphaStart),
                            ObjectAnimator.ofFloat(conversationListView,
                                            View.SCALE_X, scaleEnd, scaleStart),
                            ObjectAnimator.ofFloat(conversationListView,
                                            View.SCALE_Y, scaleEnd, scaleStart),
                            ObjectAnimator.ofFloat(layoutTitle, View.ALPHA, alphaEnd,
                                            alphaStart), chatViewShow);
            set.addListener(listener);
            isAnimating = true;
            set.start();
        } else {
            chatView.setAlpha(alphaEnd);
            conversationListView.setAlpha(alphaStart);
            layoutTitle.setAlpha(alphaStart);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }

    /**
     * Shows or hides the title and conversation list at once, without animation.
     */
    private void showOrHideMainDirectly(boolean show) {
        // INVISIBLE rather than GONE, so the title and list keep their layout space.
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        layoutTitle.setVisibility(visibility);
        conversationListView.setVisibility(visibility);
        // Restores the full alpha and scale that the hide animation left at 0 and 0.9.
        if (show) {
            layoutTitle.setAlpha(1.0f);
            conversationListView.setAlpha(1.0f);
            conversationListView.setScaleX(1.0f);
            conversationListView.setScaleY(1.0f);
        }
    }

    /**
     * Settings comes back to onSetting with request 701; there, result code 101 logs out.
     */
    @Click(R.id.button_setting)
    void buttonSettingClick() {
        SettingActivity_.intent(this).startForResult(701);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The contacts page of the main screen: the contact list in normal mode (a tap opens the chat,
     * the action opens a call), added the first time the page is shown; a second tap hides it.
     */
    @Click(R.id.txt_contacts)
    void txtContactsClick() {
        // Adds the contacts fragment only once; commitAllowingStateLoss lets the commit run even
        // after the state has been saved.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container,
                    ContactsFragment_.builder().isMainList(true).build()).commitAllowingStateLoss();
        }
        // Each tap flips the contacts page between shown and hidden.
        layoutViewContacts.setVisibility(layoutViewContacts.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Click(R.id.txt_my_groups)
    void txtMyGroupsClick() {
        MyGroupsActivity_.intent(this).start();
    }

    @Click(R.id.txt_multi_language)
    void txtMultiLanguageClick() {
        LanguageSelectActivity_.intent(this).start();
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// After a state restore, Back gets a closable that does nothing, so it neither closes a
		// chat nor counts toward the double-press exit until closeChat clears it.
		closable = new IClosable() {

			@Override
			public void close(FragmentActivity activity, boolean force) {
			}
		};
	}

	@OnActivityResult(701)
	public void onSetting(int resultCode) {
		if (resultCode == 101) {
			performLogout();
			Utils.clearLastUserInfo();
		}
	}

	/**
	 * Volume keys are rebroadcast to the live views and then reported as unhandled, so the system
	 * still changes the volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			sendLocalBroadCast(new Intent("live.volume.keyup"));
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			sendLocalBroadCast(new Intent("live.volume.keydown"));
			break;
		// Back is checked in order. It is swallowed during video chatting. In a group chat during
		// a call, the title back action runs if allowed. It is ignored during chat-live, an
		// animation or audio recording. Otherwise it closes the open chat, or else needs two
		// presses within MAX_TIME_PEROID to leave.
		case KeyEvent.KEYCODE_BACK:
			if (livePreviewContainerView.isInVideoChatting()) {
				break;
			} else if (CallState.getInstance().isNotStatus(Status.Idle) && currentChatView instanceof GroupChatView) {
				if (currentChatView.couldBack()) {
					((GroupChatView) currentChatView).titleBackClick();
				}
			} else if (livePreviewContainerView.isChatLiving()
					|| isAnimating
					|| (currentChatView != null && currentChatView.isRecordingAudio())) {
				// do nothing
			} else if (closable != null) {
				closable.close(this, false);
			} else if (fristBackKeyDown == 0 || System.currentTimeMillis() - fristBackKeyDown > MAX_TIME_PEROID) {
				fristBackKeyDown = System.currentTimeMillis();
				app.toast(R.string.tips_press_to_exit);
				result = true;
			} else {
				cameraHandler.stopCamera(null);
				// Passing !isTaskRoot() lets the call succeed whether or not this is the task
				// root, so the app goes to the background instead of finishing.
				moveTaskToBack(!isTaskRoot());
				fristBackKeyDown = System.currentTimeMillis();
				return true;
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private boolean isBeautyOn() {
		return faceBeautySp.enable().get();
	}

	/**
	 * Marks the app alive and, when it returns from the background, starts loading offline
	 * messages, both before super.onResume.
	 */
	@Override
	protected void onResume() {
		systemStatus.setAppAlive(true);
		systemActions.checkConfigUpdate();
		if (mApp.wasInBackground) {
			app.setLoadingOfflineMsg(true);
			conversationAction.getOfflineMessages();
		}
		super.onResume();
		MiPushClient.clearNotification(getApplicationContext());
		notifyUtils.cancelAllNotification();
		analyticsUtils.addSingleEvent("app_main", device.getIMEI());
		delayToSendAnalyticsDatas();
		MessageService_.intent(context).start();

		// Marks the single chat open again and clears its unread count and notifications, unless a
		// live call is running; the group chat is restored without that check.
		if (chattingUserId != null) {
			if (CallState.getInstance().isNotStatus(Status.Living)) {
				systemStatus.setChatting(chattingUserId);
				cleanChattingUserUnreadCount(chattingUserId);
				if (chattingContact != null) {
					notifyUtils.cancelUserNotifications(chattingContact.getDuduUid());
				}
			}
		}
		if (chattingGroupId != null) {
			systemStatus.setChattingGroup(chattingGroupId);
			cleanChattingUserUnreadCount(chattingGroupId);
			if (chattingGroup != null) {
				notifyUtils.cancelUserNotifications(chattingGroup.getGroupId());
			}
		}
		sendLocalBroadCast(new Intent("live.resume"));
		// A dropped message server session triggers the same reconnect path used for launch
		// intents.
		if (!imService.messageServerIsLogined()) {
			checkNeedReconnect(true);
		}
		Utils.debug(getClass() + " ---> Resume over");
	}

	/**
	 * Clears and reloads only when the id has unread messages, so the list is not reloaded for
	 * nothing; a null or empty id is skipped.
	 */
	void cleanChattingUserUnreadCount(String user) {
		if (!Utils.isNull(user) && dbHandler.getUnReadSumAll(user) > 0) {
			dbHandler.cleanUnread(user);
			refreshConversation();
		}

	}

	/**
	 * Runs 500 ms after onResume on the UI thread.
	 */
	@UiThread(delay = 500)
	void delayToSendAnalyticsDatas() {
		sendAnalyticsDatasToServer();
	}

	/**
	 * 距上次上报超过一小时时，将未发送的统计数据上报
	 */
	private void sendAnalyticsDatasToServer() {
		long lastTime = settingSP.analyticsDatasUploadTime().get();
		// 3600 × 1000 ms is one hour.
		if (System.currentTimeMillis() - lastTime > 3600 * 1000) {
			analyticsUtils.sendEvents(true);
		}
	}

	/**
	 * Closes any open chat first, saves the exit time, clears the static running flags and the
	 * shared status, and opens the login screen when a restart or logout is pending.
	 */
	@Override
	protected void onDestroy() {
		closeCurrentChatView();
		timestampSp.exitTime().put(System.currentTimeMillis());
		SplashActivity.isRunning = false;
		isInMain = false;
		NotifyUtils_.getInstance_(this).cancelAllNotification();
		systemStatus.clear();
		if (isNeedRestart || app.isLogout) {
			LoginActivity_.intent(context).start();
		}
		super.onDestroy();
		eventSender.unregister(this);
	}

	/**
	 * The logout flag is set before finish, so onDestroy opens the login screen.
	 */
	private void performLogout() {
		app.isLogout = true;
		finish();
	}

	@Override
	public void finish() {
		if (!needCamera()) {
			super.finish();
		} else {
			super.finish();
		}

	}

	/**
	 * When false, onPause does not broadcast live.pause; the setter near the end controls it.
	 */
	private boolean canPauseLive = true;
	/**
	 * When false, onPause does not mark the app as not alive; the setter near the end controls it.
	 */
	private boolean canSetAppLive = true;

	@Override
	protected void onPause() {
		super.onPause();
		if (canSetAppLive) {
			systemStatus.setAppAlive(false);
		}
		dialogHandle.closeNormalDialog();
		dialogHandle.closeShareDialog();
		if (currentOpenGLView != null) {
			currentOpenGLView.onPause();
		}
		// An audio message recording is stopped only when a single chat is open and no call runs.
		if (app.isChating() && CallState.getInstance().isStatus(Status.Idle)) {
			voipAndroidManager.stopRecordingAudioMessage();
		}
		// Playback continues through a pause only while isNearEar is true.
		if (audioHandler.isPlaying() && !isNearEar) {
			audioHandler.stopPlay();
		}
		animUtils.clearOneTimeTipAnimation();
		Utils.autoCloseKeyboard(this, currentChatView);
		if (canPauseLive) {
			sendLocalBroadCast(new Intent("live.pause"));
		}
		// Drops the screen-on flags, keyguard disable and wake lock that unlockScreen took when a
		// call started.
		releaseUnlockScreen();
	}

	@UiThread(delay = 300)
	void initAfterViewDelay() {
		initAfterView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (currentChatView != null) {
			// An undefined keyboard state leaves the chat view's hard-keyboard setting unchanged.
			if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
				Utils.debug("HardKeyboard being connected.");
				currentChatView.setHardKeyboard(true);
			} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
				Utils.debug("HardKeyboard disconnected.");
				currentChatView.setHardKeyboard(false);
			}
		}
	}

	/**
	 * Passes the network type and device IP address to imService as available; does nothing when
	 * false.
	 */
	private void checkNeedReconnect(boolean needReconnect) {
		if (needReconnect) {
			imService.setNetwork(true, network.getNetworkType(), device.getIpAddress());
		}
	}

	/**
	 * Handles a relaunch of the running screen. It repeats the logout check from afterViews, then
	 * lets a call request from the intent win. In the idle state the requested chat opens without
	 * animation; during an incoming call the incoming UI shows and the screen wakes. Other call
	 * states ignore the intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (app.isLogout || TextUtils.isEmpty(userInfoSp.uid().get())) {
			finish();
			return;
		}
		if (intent != null) {
			boolean needReconnect = intent.getBooleanExtra("need_reconnect", false);
			checkNeedReconnect(needReconnect);

			String from = intent.getStringExtra("from");
			String comeFrom = intent.getStringExtra("come_from");
			// Only fromLocalList is copied into a field; the other extras stay local, so the
			// @Extra fields keep their first launch values.
			fromLocalList = intent.getBooleanExtra("from_local_list", false);
			if (!checkCall(comeFrom, from)) {
				switch (CallState.getInstance().getStatus()) {
					case Idle:
						String chatType = intent.getStringExtra("chat_type");
						Serializable entity = intent.getSerializableExtra("from_entity");
						enterChat(chatType, from, entity, true);
						break;
					case Incoming:
						reUnlockScreen();
						sendLocalBroadCast(new Intent("live_is_ready"));
						onReceiveIncoming();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Starts an outgoing call only for a call request made while no call is active. The state goes
	 * to Calling before the request, the calling view opens, and the chat with that user is
	 * entered. Returns false when nothing was started.
	 */
	public boolean checkCall(String comeFrom, String from) {
		boolean result = true;
		if (COME_FROM_CALL.equals(comeFrom) && CallState.getInstance().isIdle()) {
			CallState.getInstance().setStatus(Status.Calling);
			callUtils.requestCall(this, from, true, "find");
			showCallingView(userHandler.getUserInfo(from), 0);
			enterSingleChat(from);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Starts a call from the main screen. The idle check here asks CallService, not CallState; the
	 * chat switches to the contact before the call request is sent.
	 */
	public void startCall(String from, DuduContact contact) {
		if (CallService.getInstance().isIdle()) {
			changeChatting(from, contact, "single_chat");
			CallState.getInstance().setStatus(Status.Calling);
			callUtils.requestCall(this, from, true, "main");
			showCallingView(userHandler.getUserInfo(from), 0);
		}
	}

	/**
	 * Only reapplies the keyguard disable and wake lock that unlockScreen created earlier; unlike
	 * unlockScreen, it sets no window flags.
	 */
	void reUnlockScreen() {
		if (myLock != null) {
			myLock.disableKeyguard();
		}
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@ViewInterfaceMethod
	public void enterChat(String chatType, String cid) {
		enterChat(chatType, cid, null, false);
    }

	public void enterChat(String chatType, String cid, Object entity) {
		enterChat(chatType, cid, entity, false);
	}

	/**
	 * Opens a chat from an id or an entity, and does nothing when both are missing.
	 */
	@ViewInterfaceMethod
	public void enterChat(String chatType, String cid, Object entity, boolean disableAnimation) {
		if (Utils.isNull(cid) && entity == null) {
			return;
		}
		// Groups: if a different group is open, it switches with changeChatting; otherwise it
		// opens the group, and a group that is already open is entered again directly.
		if (TextUtils.equals(chatType, "group_chat")) {
			DuduGroup group = null;
			if (entity != null && entity instanceof DuduGroup) {
				group = (DuduGroup) entity;
				cid = group.getGroupId();
			}
			if (systemStatus.getChattingGroup() != null
							&& !(TextUtils.equals(systemStatus.getChattingGroup(),
							cid))) {
				changeChatting(cid, entity, "group_chat");
			} else {
				if (group != null) {
					enterGroupChat(group, disableAnimation);
				} else {
					enterGroupChat(cid, disableAnimation);
				}
			}
		} else {
			DuduContact contact = null;
			if (entity != null && entity instanceof DuduContact) {
				contact = (DuduContact) entity;
				cid = contact.getDuduUid();
			}
			// Single chats: it switches when another contact is open, opens when none is, and does
			// nothing when that contact's chat is already open.
			if (app.isChating() && !app.isChating(cid)) {
				changeChatting(cid, entity, "single_chat");
			} else if (!app.isChating(cid)) {
				if (contact != null) {
					enterSingleChat(contact, disableAnimation);
				} else {
					enterSingleChat(cid, disableAnimation);
				}
			}
		}
	}

	/**
	 * Keeps the screen on and shows it over the lock screen for the call; onCallEnd and onPause
	 * undo this.
	 */
	@Receiver(actions = "me.torrenor.mobilecg_call_start", local = true)
	@UiThread
	void onCallStart() {
		Utils.debug("MainActivity onCallStart");
		unlockScreen();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCallEnd(CallEndEvent event) {
		Utils.debug("MainActivity onCallEnd");
		releaseUnlockScreen();
	}

	@Receiver(actions = { "me.torrenor.mobilecg_group_refresh", "me.torrenor.mobilecg_group_info_update" }, local = true)
	void onGroupDismiss(Intent intent) {
		String groupId = intent.getStringExtra("group_id");
		Utils.debugFormat("onGroupDismiss groupId %s", groupId);
		// When the refreshed group is the one open, it is reread from the database and its
		// messages redrawn; a missing row keeps the old group.
		if (groupId != null && groupId.equals(systemStatus.getChattingGroup())) {
			DuduGroup newGroup = dbHandler.getDuduGroup(groupId);
			if (newGroup != null) {
				groupChatView.setGroup(newGroup);
				groupChatView.refreshTalkDatas(false, true);
			}
		}
	}

	/**
	 * 处理服务端通知的，当前在视频通话中的演示特效
	 */
	@Receiver(actions = "group_video_call_info", local = true)
	void costumeUseInGroupVideo(Intent intent) {
		String costume = intent.getStringExtra("costume_in_use");
		String groupId = intent.getStringExtra("group_id");
		String roomId = intent.getStringExtra("room_id");
		boolean isVideoPause = intent.getBooleanExtra("video_pause", false);
		// Costume status defaults to enabled when the extra is absent.
		boolean isCustumeEnable = intent.getBooleanExtra("costume_status", true);
		int seq = intent.getIntExtra("seq", 0);
		// The intent must carry group_id; an update for a group other than the open one is only
		// logged.
		if (groupId.equals(systemStatus.getChattingGroup())) {
			groupChatView.updateGroupCallInfo(seq, roomId, costume, isVideoPause, isCustumeEnable);
		} else {
			dumpNotMatchGroupId(groupId, systemStatus.getChattingGroup());
		}
	}

	/**
	 * Debug logging of both ids, with a separate message for an empty one.
	 */
	private void dumpNotMatchGroupId(String groupId, String chattingGroupId) {
		if (!TextUtils.isEmpty(groupId)) {
			Utils.debugFormat("GroupVideo groupId %s", groupId);
		} else {
			Utils.debugFormat("GroupVideo groupId is empty");
		}
		if (!TextUtils.isEmpty(chattingGroupId)) {
			Utils.debugFormat("GroupVideo chattingGroupId %s", chattingGroupId);
		} else {
			Utils.debugFormat("GroupVideo chattingGroupId is empty");
		}
	}

	/**
	 * Stops the group video call only when the hang-up names the group now open.
	 */
	@Receiver(actions = "live_group_hungup", local = true)
	void hanndleGroupHungup(Intent intent) {
		if (currentChatView != null && currentChatView instanceof GroupChatView) {
			String groupID = intent.getStringExtra("group_id");
			if (groupID != null && groupID.equals(systemStatus.getChattingGroup())) {
				((GroupChatView) currentChatView).handleStopVideoCall();
			}
		}
	}

	/**
	 * Starts the group video call UI only when the group_id extra, which must be present, matches
	 * the open group.
	 */
	@Receiver(actions = "live.group.living", local = true)
	void groupVideoStart(Intent intent) {
		String groupId = intent.getStringExtra("group_id");
		boolean isJoinVideo = intent.getBooleanExtra("group_call_is_join", false);
		if (groupId.equals(systemStatus.getChattingGroup())) {
			groupChatView.onGroupLiveStart(isJoinVideo);
		}
	}

	/**
	 * Passes the join result to the group chat only when the group_id extra, which must be
	 * present, matches the open group.
	 */
	@Receiver(actions = "group_video_join_success", local = true)
	void groupVieoJoinSuccess(Intent intent) {
		GroupVideoResult groupVideoResult = (GroupVideoResult) intent.getSerializableExtra("group_video_info");
		int targetRole = intent.getIntExtra("group_video_contact_role", 0);
		String groupId = intent.getStringExtra("group_id");
		boolean isJoinVideo = intent.getBooleanExtra("group_call_is_join", false);
		int status = intent.getIntExtra("status", 0);
		if (groupId.equals(systemStatus.getChattingGroup())) {
			groupChatView.processJoinGroupVideoResult(groupVideoResult, status, targetRole);
		}
	}

	/**
	 * A busy reply for any other group is only logged.
	 */
	@Receiver(actions = "live.group.call.busy", local = true)
	void groupCallBusy(Intent intent) {
		String groupId = intent.getStringExtra("group_id");
		if (groupId.equals(systemStatus.getChattingGroup())) {
			groupChatView.onGroupCallBusy();
		} else {
			Utils.debug("GroupCallTest in mainActivity groupId is not match");
			dumpNotMatchGroupId(groupId, systemStatus.getChattingGroup());
		}
	}

	/**
	 * A picked picture path is sent to cropImage.
	 */
	@OnActivityResult(1001)
	void onResultOfBackground(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String path = data.getStringExtra("pic_path");
			if (!Utils.isNull(path)) {
				cropImage(path);
			}
		}
	}

	/**
	 * Refuses to crop without free space for at least the source file's size. The output goes to
	 * the avatar cache dir under a timestamped name such as avatar_<millis>.png.
	 */
	private void cropImage(String path) {
		File f = new File(path);
		if (!sdCard.isAvaiableSpace(f.length())) {
			app.toast(R.string.need_more_space);
			return;
		}

		Uri uri = Uri.fromFile(new File(path));
		String dstPath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AVATAR) + "avatar_"
				+ System.currentTimeMillis() + ".png";
		Uri dstUri = Uri.fromFile(new File(dstPath));
		// The crop box keeps the screen's width-to-height ratio.
		Crop.of(uri, dstUri).withAspect(screenWidth, screenHeight).start(this);
	}

	@OnActivityResult(6709)
	void onResultOfCropImg(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String path = Crop.getOutput(data).getPath();
			if (!Utils.isNull(path)) {
			}
		}
	}

	public boolean isCalling() {
		return livePreviewContainerView.isCalling();
	}

	@Override
	public boolean needCamera() {
		return false;
	}

	/**
	 * Shows the calling view for the contact, then moves the call into the chat view. Both callers
	 * pass a width of 0.
	 */
	private void showCallingView(DuduContact duduContact, int width) {
		synchronized (livePreviewContainerView) {
			livePreviewContainerView.handleShowCallingView(duduContact,width);
			switch2Chat();
		}
	}

	/**
	 * Shows the incoming-call UI. It rechecks the Incoming state under the lock, because the state
	 * may have changed since the caller tested it. It then clears tips and dialogs, shows the UI,
	 * wakes the screen and saves the open chat's draft.
	 */
	void onReceiveIncoming() {
		Log.d(TAG, "onReceiveIncoming ");
		synchronized (livePreviewContainerView) {

			if (CallState.getInstance().isNotStatus(Status.Incoming)) {
				return;
			}
			clearFixTip();
			dialogHandle.closeNormalDialog();
			dialogHandle.closeShareDialog();
			livePreviewContainerView.handleReceiveIncoming();
			reUnlockScreen();
			if (currentChatView != null) {
				currentChatView.saveUnSendMessage(false);
			}
		}
	}

	/**
	 * Calls again the contact stored in CallState; that contact must not be null.
	 */
	void reCall() {
		DuduContact contact = CallState.getInstance().getContactInfo();
		startCall(contact.getDuduUid(), contact);
	}

	/**
	 * When true, closeLive passes false as the second refresh flag to the single chat instead of
	 * true.
	 */
	private boolean needSendINeed2CUMessage = false;

	public void setNeedSendMessage(boolean send) {
		needSendINeed2CUMessage = send;
	}

	/**
	 * Posted to the UI thread. It returns while any call is active, so callers set the state to
	 * Idle first.
	 */
	@UiThread
	public void closeLive() {
		Utils.debugFormat("CallService closeLive callState:%s", CallState.getInstance().getStatus());

		synchronized (livePreviewContainerView) {
			if (CallState.getInstance().isNotIdle()) {
                return;
            }
			livePreviewContainerView.handleCloseLive();
			openglRunning = false;
			// A single chat opens the recorder if one was requested; otherwise it returns to edit
			// mode and restarts playing video messages. It then leaves live mode, switches to full
			// layout and reloads messages.
			if (app.isChating()) {
				if (singleChatView.isNeedOpenRecorderViewOnEnter()) {
					singleChatView.setNeedOpenRecorderViewOnEnter(false);
					singleChatView.showRecorderView(0);
				} else {
					if (singleChatView.switchToEditMode()) {
						voipAndroidManager.restartAllPlayingVideoMessage();
					}
				}
				hangupLive();
				singleChatView.switch2Full();
				singleChatView.refreshTalkDatas(false, needSendINeed2CUMessage ? false : true);
			} else if (app.isChattingGroup()) {
				if (!groupChatView.isShowingVideoPreview() && !groupChatView.isRecordingVideoOrAudio()) {
					voipAndroidManager.restartAllPlayingVideoMessage();
				}
			}
			Utils.autoCloseKeyboard(this, null);
			// chattingUserId may be null here; cleanChattingUserUnreadCount skips that case.
			cleanChattingUserUnreadCount(chattingUserId);
			sendLocalBroadCast(new Intent("live.ui.closed"));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void closeLive(CloseLiveViewEvent event) {
		closeLive();
	}

	@Receiver(actions = "live_reject_by_other", local = true)
	void onReceiveRejectByOther() {
		this.clearFixTip();
		String tips = String.format(context.getString(R.string.tips_call_reject), getNickname());
		// Shows the reject tip with the peer's nickname and closes the live view 1000 ms later
		// through tipsDelay.
		showAlertTips(tips, new Runnable() {

			@Override
			public void run() {
				closeLive(null);
			}
		});
	}

	@Receiver(actions = "live.tip", local = true)
	void onReceiveTip(Intent intent) {
		TipInfo_ tipInfo = TipInfo_.build(intent);
		// A tip with text and the clear flag removes that text. A fixed tip with text is shown as
		// a toast, and a non-fixed one is ignored.
		if (!TextUtils.isEmpty(tipInfo.getTip())) {
			if (tipInfo.isClearTip()) {
				hideTextTips(tipInfo.getTip());
			} else {
				if (tipInfo.isFixed()) {
					showAlertTips(tipInfo.getTip(), null);
				}
			}
		} else {
			// With no text, the clear flag clears every fixed tip.
			if (tipInfo.isClearTip()) {
				clearFixTip();
			}
		}
	}

	/**
	 * 接收到系统来电时，立即挂断实时视频
	 */
	@Receiver(actions = "system.call.hungup", local = true, registerAt = Receiver.RegisterAt.OnCreateOnDestroy)
	void onReceiveSystemCallWhenCalling() {
		// The state goes to Idle first, because closeLive returns while a call is active.
		CallState.getInstance().setStatus(Status.Idle);
		closeLive();
	}

	@Receiver(actions = "live.tcp.disconnected", local = true)
	void onReceiveTcpIsDisconnected() {
		showAlertTips(getResources().getString(R.string.tips_tcp_is_disconnected), null);
	}

	/**
	 * Only a connected status removes the disconnected tip; a failed one leaves it.
	 */
	@Receiver(actions = "me.torrenor.mobilecg_net_status", local = true)
	void onReceiveTcpIsConnected(Intent intent) {
		boolean isConnected = intent.getBooleanExtra("is_succ", false);
		if (isConnected) {
			hideTextTips(getResources().getString(R.string.tips_tcp_is_disconnected));
		}
	}

	@Receiver(actions = "live_accept_together", local = true)
	void onReceiveCallTogether() {
		showAlertTips(getString(R.string.tip_connect_together), null);
	}

	/**
	 * Paired with onReceiveLiveConneted, which hides the same connecting text.
	 */
	@Receiver(actions = "live.begin.connecte", local = true)
	synchronized void onReceiveBeginConnect() {
		showAlertTips(getString(R.string.tips_connecting), null);
	}

	@Receiver(actions = "live_connected", local = true)
	synchronized void onReceiveLiveConneted() {
		hideTextTips(getString(R.string.tips_connecting));
	}

	/**
	 * Shows the text as a toast near the top, then runs callback 1000 ms later on the UI thread; a
	 * null callback does nothing.
	 */
	public void showAlertTips(String text, Runnable callback) {

		int top = app.getPxFromDp(R.dimen.call_tips_top);
		toastUtils.toastTop(text, top);
		tipsDelay(callback);
	}

	public void showAlertTips(String text) {
		showAlertTips(text, null);
	}

	@UiThread(delay = 1000)
	void tipsDelay(Runnable callback) {
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Applies a scene change only during Living or ChatLiving, and only for the current call's
	 * room.
	 */
	public void processSceneStatus(CallSceneInfo callSceneInfo) {
		Utils.debug("CallSceneDebug processSceneStatus status: " + CallState.getInstance().getStatus());
		synchronized (livePreviewContainerView) {
			if (CallState.getInstance().isNotStatus(Status.Living)
							&& CallState.getInstance().isNotStatus(Status.ChatLiving)) {
				return;
			}
			if (!callSceneInfo.getVideoSceneInfo().getRoomId().equals(CallState.getInstance().getRoomId())) {
				Utils.debug("CallSceneDebug processSceneStatus room id not match");
				return;
			}
			// If the peer's chat is not open, it opens without animation. When no animation is
			// pending, that runs synchronously, so currentChatView is already the single chat when
			// showPresentationChatView checks it. A peer missing from storage drops the update.
			if (!app.isChating(CallState.getInstance().getPeerId())) {
				DuduContact contact = userHandler.getUserInfo(CallState.getInstance().getPeerId());
				if (contact == null) {
					return;
				}
				Utils.debug("CallSceneDebug processSceneStatus enter chat");
				enterSingleChat(contact, true);
			}

			showPresentationChatView(callSceneInfo);
		}
	}

	/**
	 * Shows the live view in chat mode. The single chat changes only when it is the current view;
	 * the peer's unread count is cleared in every case.
	 */
	void showPresentationChatView(final CallSceneInfo callSceneInfo) {
		livePreviewContainerView.handleShowChatLive();

		if (singleChatView == currentChatView) {
			Utils.debugFormat("CallSceneDebug delayShowPresentationChatView command %d",
							callSceneInfo.getCommandType());
			// Command type 1 hides the live preview and puts the single chat into presentation
			// mode; any other command leaves live mode.
			if (callSceneInfo.getCommandType() == 1) {
				livePreviewContainerView.setVisibility(View.GONE);
				singleChatView.switch2Presentation(callSceneInfo.getVideoSceneInfo());
			} else {
				singleChatView.hangupLive(true);
			}
		}
		cleanChattingUserUnreadCount(CallState.getInstance().getPeerId());
	}

	public void hideLivePreviewContainerView() {
		livePreviewContainerView.setVisibility(View.GONE);
	}

	public void showCallPreviewView(DuduContact contact) {
		livePreviewContainerView.handleShowCallPreview(contact);
	}

	public void hideCallPreviewView() {
		livePreviewContainerView.handleCloseCallPreview();
	}

	/**
	 * Clears edit focus, stops an audio recording in progress and cancels any video recording in
	 * the open chat.
	 */
	private void cancelRecord() {
		if (currentChatView != null) {
			currentChatView.clearEditFocus();
			if (currentChatView.isRecordingAudio()) {
				currentChatView.cancelRecordAudio();
			}
			currentChatView.cancelRecordVideo();
		}
	}

	public String getNickname() {
		return CallState.getInstance().getNickName();
	}

	public void hangupLive() {

		if (currentChatView != null) {
			if (currentChatView instanceof SingleChatView) {
				((SingleChatView) currentChatView).hangupLive(true);
			}
		}
	}

	/**
	 * Moves an active call into the single chat with the peer, opening that chat without animation
	 * if needed. It does nothing when idle or when the peer is not in storage.
	 */
	public void switch2Chat() {
		Utils.debug("CallService switch2chat");
		synchronized (livePreviewContainerView) {
			if (CallState.getInstance().isStatus(Status.Idle)) {
				return;
			}
			if (!app.isChating(CallState.getInstance().getPeerId())) {
				DuduContact contact = userHandler.getUserInfo(CallState.getInstance().getPeerId());
				if (contact == null) {
					return;
				}
				enterSingleChat(contact, true);
			}
			delayShowChatView();
		}
	}

	/**
	 * Shows the live view in chat mode, puts an open single chat into its call layout and clears
	 * the peer's unread count.
	 */
	void delayShowChatView() {
		livePreviewContainerView.handleShowChatLive();

		if (currentChatView != null) {
			if (currentChatView instanceof SingleChatView) {
				((SingleChatView) currentChatView).switch2chat();
			}
		}
		cleanChattingUserUnreadCount(CallState.getInstance().getPeerId());
	}

	/**
	 * 调整 单人聊天界面 的高度
	 */
	public void setSingleChatTop(int h) {
		if (currentChatView == singleChatView) {
			singleChatView.setChatTop(h);
		}
	}

	public void onEmojiPanelShow() {
		onKeyboardOrEmojiPanelShow(true);
	}

	public void onEmojiPanelHide() {
		onKeyboardOrEmojiPanelHide();
	}

	/**
	 * During ChatLiving, PreviewCalling or Calling with a single chat open, moves the call view
	 * and the chat up.
	 */
	private void onKeyboardOrEmojiPanelShow(boolean emojiPanel) {
		if (CallState.getInstance().isStatus(Status.ChatLiving)
						|| CallState.getInstance().isStatus(Status.PreviewCalling)
						|| CallState.getInstance().isStatus(Status.Calling)) {
			if (currentChatView != null && currentChatView instanceof SingleChatView) {
				int h = emojiPanel ? app.getPxFromDp(R.dimen.chat_face_out_h) : 0;
				// howMuch is the room left after the minimum chat height, a video area two-thirds
				// of the screen width, and the emoji panel if shown. For example, root 1800,
				// minimum 600, width 1080 (video 720) and no panel give 480.
				int howMuch = relativeRoot.getHeight() - app.getPxFromDp(R.dimen.chat_min_height)
                                - screenWidth * 2 / 3 - h;
				// Capped at 0, so only a shortfall adds to the shift; otherwise the shift is just
				// minus the video head height.
				if (howMuch > 0) {
					howMuch = 0;
				}
				int translationY = 0 - app.getPxFromDp(
						R.dimen.chat_video_head_height) + howMuch;
				Utils.debugFormat("cgtest translationY: %d", translationY);
				((SingleChatView) currentChatView).onChatVideoTrans(translationY);
				livePreviewContainerView.handleLiveChatViewTranslationY(translationY);
			}
		}
	}

	/**
	 * Always resets the live view's shift, but resets the chat's shift only during ChatLiving.
	 */
	private void onKeyboardOrEmojiPanelHide() {
		livePreviewContainerView.handleLiveChatViewTranslationY(0);
		if (CallState.getInstance().isStatus(Status.ChatLiving)) {
			if (currentChatView != null && currentChatView instanceof SingleChatView) {
				((SingleChatView) currentChatView).onChatVideoTrans(0);
			}
		}
	}

	public void onKeyBoardShow() {
		onKeyboardOrEmojiPanelShow(false);
	}

	public void onKeyBoardHide() {
		onKeyboardOrEmojiPanelHide();
	}

	/**
	 * Keeps the screen on, shows over and dismisses the lock screen, turns the screen on, hides
	 * the soft keyboard, and holds a wake lock that wakes the device.
	 */
	private void unlockScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The keyguard lock and wake lock are created once and reused, and acquire is skipped
		// while the lock is held, so repeated calls do not stack holds.
		if (myLock == null) {
			myLock = keyguardManager.newKeyguardLock("CG_LiveActivity");
		}
		myLock.disableKeyguard();
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(
							PowerManager.ACQUIRE_CAUSES_WAKEUP
											| PowerManager.SCREEN_DIM_WAKE_LOCK,
							"CG_LiveActivity");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	private void releaseUnlockScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		if (myLock != null) {
			myLock.reenableKeyguard();
		}
		// Releases only a held wake lock, since releasing one that is not held throws.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Adds the chosen contact as a mention in an open group chat.
	 */
	@Receiver(actions = "at_contact", local = true)
	void atGroupContact(Intent data) {
		DuduContact contact = (DuduContact) data.getSerializableExtra("dudu_contact");
		if (currentChatView != null && currentChatView instanceof GroupChatView) {
			((GroupChatView) currentChatView).atOneContact(contact);
		}
	}

	/**
	 * Shown only while the app is in the foreground.
	 */
	@UiThread
	public void showShortAlertTip(String tip) {
		if (!app.wasInBackground) {
			showAlertTips(tip);
		}
	}

	@UiThread
	public void clearFixTip() {
		fixedTips.clear();
		hideTextTips(null);
	}

	/**
	 * Removes txt from fixedTips (null removes nothing), then shows the next remaining tip with
	 * face images, or hides the tip text. Any of the three popup tips that is showing is
	 * dismissed.
	 */
	public void hideTextTips(String txt) {
		if (txt != null) {
			fixedTips.remove(txt);
		}
		if (fixedTips.size() > 0) {
			txtTips.setText(faceUtils.getFaceTextImage(fixedTips.get(0), txtTips));
		} else {
			txtTips.setVisibility(View.INVISIBLE);
		}
		if (windowUpTip != null && windowUpTip.isShowing()) {
			dismissPopWindow(windowUpTip);
		}
		if (windowDownTip != null && windowDownTip.isShowing()) {
			dismissPopWindow(windowDownTip);
		}
		if (windowWaitTip != null && windowWaitTip.isShowing()) {
			dismissPopWindow(windowWaitTip);
		}
	}

	public void dismissPopWindow(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
				//no-op
			}
		}
	}

	/**
	 * Marks the recorder to open on entry, closes the live view and opens the single chat with
	 * peerUid. closeLive acts only once the call is idle.
	 */
	public void switchToRecordVideo(String peerUid) {
		singleChatView.setNeedOpenRecorderViewOnEnter(true);
		closeLive(null);
		enterChat("single_chat", peerUid);
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Set to false to keep live running through this screen's onPause.
	 */
	public void setCanPauseLiveOnActivityPause(boolean needPauseLive) {
		canPauseLive = needPauseLive;
	}

	/**
	 * Set to false so onPause leaves the app marked alive.
	 */
	public void setCanSetAppLive(boolean needSetAppLive) {
		canSetAppLive = needSetAppLive;
	}

}
