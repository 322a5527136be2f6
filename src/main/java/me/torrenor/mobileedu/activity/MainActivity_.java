/*
 * Extends MainActivity with the wiring its annotations ask for, and runs that wiring in a fixed
 * order. onCreate installs its own view notifier and lets init_ fill the inherited fields, read
 * the launch extras and load all 37 intent filters. It then calls MainActivity.onCreate and
 * registers the 37 receivers. setContentView later fires onViewChanged, which looks up views,
 * binds clicks and ends in afterViews. Receivers, click listeners and activity results all call
 * back into MainActivity methods. Overridden methods change thread by posting to handler_ on the
 * main looper, or by queueing on BackgroundExecutor, before MainActivity's body runs.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ConversationActions_;
import me.torrenor.mobileedu.actions.CostumeActions_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.activity.view.ConversationListView;
import me.torrenor.mobileedu.activity.view.GroupChatView;
import me.torrenor.mobileedu.activity.view.LivePreviewContainerView;
import me.torrenor.mobileedu.activity.view.SingleChatView;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.model.GameInfo;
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
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.AudioUtils_;
import me.torrenor.mobileedu.util.CallUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.SDCard_;
import me.torrenor.mobileedu.util.TimeUtils_;
import me.torrenor.mobileedu.util.ToastUtils_;
import me.torrenor.mobileedu.views.GlobalTouchLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills MainActivity's preferences, extras, beans, system services and views, registers its
 * broadcast receivers from onCreate to onDestroy, wires its click and activity results, and moves
 * its @UiThread and @Background methods to their threads. Only MainActivity_ is declared in the
 * manifest; it is started through intent(...), whose builder names each extra.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them.
     * Because both sides use these constants, a change here changes both; an intent built
     * elsewhere with literal strings must still match these values.
     */
    public final static String FROM_EXTRA = "from";
    public final static String FROM_ENTITY_EXTRA = "from_entity";
    public final static String COME_FROM_EXTRA = "come_from";
    public final static String GAME_INFO_EXTRA = "game_info";
    public final static String NEED_RECONNECT_EXTRA = "need_reconnect";
    public final static String FROM_LOCAL_LIST_EXTRA = "from_local_list";
    public final static String IS_FROM_BLACK_LIST_EXTRA = "is_from_black_list";
    public final static String IS_GROUP_EXTRA = "is_group";
    public final static String OFFSET_EXTRA = "offset";
    public final static String CHAT_TYPE_EXTRA = "chat_type";

    /**
     * Notifier owned by this activity. init_ registers the activity on it, and every
     * setContentView override fires it, which is what makes onViewChanged run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread, whatever
     * thread made the call. Posted work runs after the current main-thread message finishes, never
     * inline.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Each intentFilterN_ starts with no actions and gets them in init_. It pairs with the
     * receiver declared right after it, so registration has to follow init_, or that receiver
     * would match nothing.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Each receiver only forwards to the MainActivity method with the same stem.
     * LocalBroadcastManager delivers asynchronous broadcasts on the main thread, so these handlers
     * run on the UI thread.
     */
    private final BroadcastReceiver onReceiveHangupReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveHangup(intent);
        }
    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * The intent is dropped here, because onLanguageChange takes no argument.
     */
    private final BroadcastReceiver onLanguageChangeReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onLanguageChange();
        }
    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onReceiveEnterChatReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveEnterChat(intent);
        }
    }
    ;
    private final IntentFilter intentFilter4_ = new IntentFilter();
    private final BroadcastReceiver onContactDeletedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onContactDeleted(intent);
        }
    }
    ;
    private final IntentFilter intentFilter5_ = new IntentFilter();
    private final BroadcastReceiver onReceiveSystemCallCommingReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is dropped before onReceiveSystemCallComming, so no extra that the
            // broadcast holds is read on this path.
            MainActivity_.this.onReceiveSystemCallComming();
        }
    }
    ;
    private final IntentFilter intentFilter6_ = new IntentFilter();
    private final BroadcastReceiver receiveNewContactReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.receiveNewContact(intent);
        }
    }
    ;
    private final IntentFilter intentFilter7_ = new IntentFilter();
    private final BroadcastReceiver receiveChangeContactsReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.receiveChangeContacts(intent);
        }
    }
    ;
    private final IntentFilter intentFilter8_ = new IntentFilter();
    /**
     * This receiver's filter holds a system action, so onCreate registers it on the Context rather
     * than on LocalBroadcastManager, and onDestroy must unregister it the same way.
     */
    private final BroadcastReceiver receiveChangeLocaleReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.receiveChangeLocale();
        }
    }
    ;
    private final IntentFilter intentFilter9_ = new IntentFilter();
    private final BroadcastReceiver receiveDisconnectTCPReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.receiveDisconnectTCP(intent);
        }
    }
    ;
    private final IntentFilter intentFilter10_ = new IntentFilter();
    private final BroadcastReceiver receiveLoginTCPReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.receiveLoginTCP(intent);
        }
    }
    ;
    private final IntentFilter intentFilter11_ = new IntentFilter();
    /**
     * Serves four game actions through intentFilter11_. gameRecevier gets the whole intent and has
     * to branch on getAction() to tell cancel, result, accept and timeout apart.
     */
    private final BroadcastReceiver gameRecevierReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.gameRecevier(intent);
        }
    }
    ;
    private final IntentFilter intentFilter12_ = new IntentFilter();
    private final BroadcastReceiver emptyTipReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.emptyTipReceiver(intent);
        }
    }
    ;
    private final IntentFilter intentFilter13_ = new IntentFilter();
    private final BroadcastReceiver bottomReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.bottomReceiver(intent);
        }
    }
    ;
    private final IntentFilter intentFilter14_ = new IntentFilter();
    private final BroadcastReceiver infoRefreshReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.infoRefreshReceiver(intent);
        }
    }
    ;
    private final IntentFilter intentFilter15_ = new IntentFilter();
    private final BroadcastReceiver finishReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.finishReceiver(intent);
        }
    }
    ;
    private final IntentFilter intentFilter16_ = new IntentFilter();
    private final BroadcastReceiver updateProgressReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.updateProgressReceiver(intent);
        }
    }
    ;
    private final IntentFilter intentFilter17_ = new IntentFilter();
    private final BroadcastReceiver uploadVideoResultReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.uploadVideoResult(intent);
        }
    }
    ;
    private final IntentFilter intentFilter18_ = new IntentFilter();
    private final BroadcastReceiver clickShareMoreItemReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.clickShareMoreItem(intent);
        }
    }
    ;
    private final IntentFilter intentFilter19_ = new IntentFilter();
    private final BroadcastReceiver hasOfflineMessageOverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.hasOfflineMessageOver();
        }
    }
    ;
    private final IntentFilter intentFilter20_ = new IntentFilter();
    /**
     * Registered on the Context for the system headset-plug broadcast. It is the only receiver
     * here that passes the Context on as well as the intent.
     */
    private final BroadcastReceiver onEarphoneReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onEarphoneReceiver(context, intent);
        }
    }
    ;
    private final IntentFilter intentFilter21_ = new IntentFilter();
    private final BroadcastReceiver updateMessageReceiverReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.updateMessageReceiver(intent);
        }
    }
    ;
    private final IntentFilter intentFilter22_ = new IntentFilter();
    private final BroadcastReceiver onCallStartReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onCallStart();
        }
    }
    ;
    private final IntentFilter intentFilter23_ = new IntentFilter();
    /**
     * intentFilter23_ gives this receiver two actions, group refresh and group info update, so
     * onGroupDismiss is called for both of them.
     */
    private final BroadcastReceiver onGroupDismissReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onGroupDismiss(intent);
        }
    }
    ;
    private final IntentFilter intentFilter24_ = new IntentFilter();
    private final BroadcastReceiver costumeUseInGroupVideoReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.costumeUseInGroupVideo(intent);
        }
    }
    ;
    private final IntentFilter intentFilter25_ = new IntentFilter();
    private final BroadcastReceiver hanndleGroupHungupReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.hanndleGroupHungup(intent);
        }
    }
    ;
    private final IntentFilter intentFilter26_ = new IntentFilter();
    private final BroadcastReceiver groupVideoStartReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.groupVideoStart(intent);
        }
    }
    ;
    private final IntentFilter intentFilter27_ = new IntentFilter();
    private final BroadcastReceiver groupVieoJoinSuccessReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.groupVieoJoinSuccess(intent);
        }
    }
    ;
    private final IntentFilter intentFilter28_ = new IntentFilter();
    private final BroadcastReceiver groupCallBusyReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.groupCallBusy(intent);
        }
    }
    ;
    private final IntentFilter intentFilter29_ = new IntentFilter();
    private final BroadcastReceiver onReceiveRejectByOtherReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveRejectByOther();
        }
    }
    ;
    private final IntentFilter intentFilter30_ = new IntentFilter();
    private final BroadcastReceiver onReceiveTipReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveTip(intent);
        }
    }
    ;
    private final IntentFilter intentFilter31_ = new IntentFilter();
    private final BroadcastReceiver onReceiveSystemCallWhenCallingReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveSystemCallWhenCalling();
        }
    }
    ;
    private final IntentFilter intentFilter32_ = new IntentFilter();
    private final BroadcastReceiver onReceiveTcpIsDisconnectedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveTcpIsDisconnected();
        }
    }
    ;
    private final IntentFilter intentFilter33_ = new IntentFilter();
    private final BroadcastReceiver onReceiveTcpIsConnectedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The connected receiver passes its net_status intent on, while the disconnected
            // receiver above passes nothing.
            MainActivity_.this.onReceiveTcpIsConnected(intent);
        }
    }
    ;
    private final IntentFilter intentFilter34_ = new IntentFilter();
    private final BroadcastReceiver onReceiveCallTogetherReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveCallTogether();
        }
    }
    ;
    private final IntentFilter intentFilter35_ = new IntentFilter();
    private final BroadcastReceiver onReceiveBeginConnectReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveBeginConnect();
        }
    }
    ;
    private final IntentFilter intentFilter36_ = new IntentFilter();
    private final BroadcastReceiver onReceiveLiveConnetedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.onReceiveLiveConneted();
        }
    }
    ;
    private final IntentFilter intentFilter37_ = new IntentFilter();
    private final BroadcastReceiver atGroupContactReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity_.this.atGroupContact(intent);
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped first, so that init_'s registerOnViewChangedListener attaches
        // this activity to onViewChangedNotifier_ and not to whatever notifier was current. The
        // previous one is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the preferences, beans, services and extras are
        // already in MainActivity's fields when its onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered from onCreate (filters filled in init_) to onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveHangupReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onLanguageChangeReceiver_, intentFilter2_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveEnterChatReceiver_, intentFilter3_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onContactDeletedReceiver_, intentFilter4_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveSystemCallCommingReceiver_, intentFilter5_);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveNewContactReceiver_, intentFilter6_);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveChangeContactsReceiver_, intentFilter7_);
        // Context registration, because LOCALE_CHANGED is a system broadcast and
        // LocalBroadcastManager only carries in-app broadcasts.
        this.registerReceiver(receiveChangeLocaleReceiver_, intentFilter8_);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveDisconnectTCPReceiver_, intentFilter9_);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveLoginTCPReceiver_, intentFilter10_);
        LocalBroadcastManager.getInstance(this).registerReceiver(gameRecevierReceiver_, intentFilter11_);
        LocalBroadcastManager.getInstance(this).registerReceiver(emptyTipReceiverReceiver_, intentFilter12_);
        LocalBroadcastManager.getInstance(this).registerReceiver(bottomReceiverReceiver_, intentFilter13_);
        LocalBroadcastManager.getInstance(this).registerReceiver(infoRefreshReceiverReceiver_, intentFilter14_);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiverReceiver_, intentFilter15_);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateProgressReceiverReceiver_, intentFilter16_);
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadVideoResultReceiver_, intentFilter17_);
        LocalBroadcastManager.getInstance(this).registerReceiver(clickShareMoreItemReceiver_, intentFilter18_);
        LocalBroadcastManager.getInstance(this).registerReceiver(hasOfflineMessageOverReceiver_, intentFilter19_);
        // Context registration as well, for the system HEADSET_PLUG broadcast.
        this.registerReceiver(onEarphoneReceiverReceiver_, intentFilter20_);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateMessageReceiverReceiver_, intentFilter21_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onCallStartReceiver_, intentFilter22_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onGroupDismissReceiver_, intentFilter23_);
        LocalBroadcastManager.getInstance(this).registerReceiver(costumeUseInGroupVideoReceiver_, intentFilter24_);
        LocalBroadcastManager.getInstance(this).registerReceiver(hanndleGroupHungupReceiver_, intentFilter25_);
        LocalBroadcastManager.getInstance(this).registerReceiver(groupVideoStartReceiver_, intentFilter26_);
        LocalBroadcastManager.getInstance(this).registerReceiver(groupVieoJoinSuccessReceiver_, intentFilter27_);
        LocalBroadcastManager.getInstance(this).registerReceiver(groupCallBusyReceiver_, intentFilter28_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveRejectByOtherReceiver_, intentFilter29_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveTipReceiver_, intentFilter30_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveSystemCallWhenCallingReceiver_, intentFilter31_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveTcpIsDisconnectedReceiver_, intentFilter32_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveTcpIsConnectedReceiver_, intentFilter33_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveCallTogetherReceiver_, intentFilter34_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveBeginConnectReceiver_, intentFilter35_);
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveLiveConnetedReceiver_, intentFilter36_);
        LocalBroadcastManager.getInstance(this).registerReceiver(atGroupContactReceiver_, intentFilter37_);
        // The outer notifier is restored before any view exists. The setContentView overrides fire
        // onViewChangedNotifier_ directly, so view binding still reaches this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and afterViews runs inside setContentView, after BaseActivity.onCreate.
        setContentView(R.layout.activity_main);
    }

    /**
     * Fills MainActivity's dependency fields in place and loads the filters. Nothing here touches
     * views, which do not exist yet at this point.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each preference wrapper is built fresh for this activity instance, with the activity as
        // its Context.
        systemSp = new SystemSP_(this);
        costumSp = new CostumSP_(this);
        realTimeBackgroundSP = new RealTimeBackgroundSP_(this);
        statusSp = new StatusSP_(this);
        faceBeautySp = new FaceBeautySP_(this);
        peopleYouMayKnowSp = new PeopleYouMayKnowSp_(this);
        userInfoSp = new UserInfoSP_(this);
        oneTimeSp = new OneTimeSP_(this);
        settingSP = new SettingSP_(this);
        langSP = new LangSP_(this);
        screenSp = new ScreenSP_(this);
        serverSp = new ServerSP_(this);
        timestampSp = new TimestampSP_(this);
        conversationShareTimeSp = new ConversationShareTimeSp_(this);
        // The app object comes from MainApp_'s static getInstance rather than from
        // getApplication().
        app = MainApp_.getInstance();
        keyguardManager = ((KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE));
        powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
        // Beans come from each class's getInstance_, with this activity passed as both arguments.
        // Whether an instance is shared with other screens is decided inside those classes.
        costumHandler = CostumHandler_.getInstance_(this, this);
        imService = IMService_.getInstance_(this, this);
        userHandler = UserHandler_.getInstance_(this, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(this, this);
        toastUtils = ToastUtils_.getInstance_(this, this);
        faceUtils = FaceUtils_.getInstance_(this, this);
        audioHandler = AudioHandler_.getInstance_(this, this);
        dbHandler = DBHandler_.getInstance_(this, this);
        sdCard = SDCard_.getInstance_(this, this);
        fileHandler = FileHandler_.getInstance_(this, this);
        fileUtils = FileUtils_.getInstance_(this, this);
        imageUtils = ImageUtils_.getInstance_(this, this);
        duduMessageAction = DuduMessageActions_.getInstance_(this, this);
        device = Device_.getInstance_(this, this);
        eventSender = EventSender_.getInstance_(this, this);
        animUtils = AnimUtils_.getInstance_(this, this);
        network = NetworkUtils_.getInstance_(this, this);
        costumeAction = CostumeActions_.getInstance_(this, this);
        conversationAction = ConversationActions_.getInstance_(this, this);
        callUtils = CallUtils_.getInstance_(this, this);
        audioUtils = AudioUtils_.getInstance_(this, this);
        speakerHandler = SpeakerHandler_.getInstance_(this, this);
        timeUtils = TimeUtils_.getInstance_(this, this);
        // Extras are read from getIntent() here, during onCreate. A later intent reaches the
        // fields through the setIntent override instead.
        injectExtras_();
        // Action strings must match exactly what senders broadcast. Some carry the package-style
        // prefix and some do not, so senders have to use these exact literals.
        intentFilter1_.addAction("live_hungup");
        intentFilter2_.addAction("setting.update.language");
        intentFilter3_.addAction("enter.chat");
        intentFilter4_.addAction("me.torrenor.mobilecg_contact_delete_one");
        intentFilter5_.addAction("me.torrenor.mobilecg_system_incomming");
        intentFilter6_.addAction("me.torrenor.mobilecg_new_contact_number_change");
        intentFilter7_.addAction("me.torrenor.mobilecg_contact_refresh_all");
        // This is a system action, so this filter goes to the Context registration rather than to
        // LocalBroadcastManager.
        intentFilter8_.addAction("android.intent.action.LOCALE_CHANGED");
        intentFilter9_.addAction("me.torrenor.mobilecg_tcp_disconnect");
        intentFilter10_.addAction("me.torrenor.mobilecg_login_tcp");
        // intentFilter11_ collects four actions, and all four are routed to gameRecevierReceiver_.
        intentFilter11_.addAction("me.torrenor.mobilecg_game_cancel");
        intentFilter11_.addAction("me.torrenor.mobilecg_game_result");
        intentFilter11_.addAction("me.torrenor.mobilecg_game_accept");
        intentFilter11_.addAction("me.torrenor.mobilecg_game_timeout");
        intentFilter12_.addAction("me.torrenor.mobilecg_show_empty_tip_in_chat");
        intentFilter13_.addAction("me.torrenor.mobilecg_chat_list_bottom");
        intentFilter14_.addAction("me.torrenor.mobilecg_contact_refresh_one");
        intentFilter15_.addAction("me.torrenor.mobilecg_finish_chat_activity");
        intentFilter16_.addAction("me.torrenor.mobilecg_file_upload");
        intentFilter17_.addAction("me.torrenor.mobilecg_video_upload_result");
        intentFilter18_.addAction("me.torrenor.mobilecg_share_more_item_click");
        intentFilter19_.addAction("me.torrenor.mobilecg_has_offline_msg");
        // System action for headset plug and unplug, registered on the Context.
        intentFilter20_.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter21_.addAction("me.torrenor.mobilecg_update_message_in_chat");
        intentFilter22_.addAction("me.torrenor.mobilecg_call_start");
        // Second action on intentFilter23_, so both group actions reach onGroupDismissReceiver_.
        intentFilter23_.addAction("me.torrenor.mobilecg_group_refresh");
        intentFilter23_.addAction("me.torrenor.mobilecg_group_info_update");
        intentFilter24_.addAction("group_video_call_info");
        intentFilter25_.addAction("live_group_hungup");
        intentFilter26_.addAction("live.group.living");
        intentFilter27_.addAction("group_video_join_success");
        intentFilter28_.addAction("live.group.call.busy");
        intentFilter29_.addAction("live_reject_by_other");
        intentFilter30_.addAction("live.tip");
        intentFilter31_.addAction("system.call.hungup");
        intentFilter32_.addAction("live.tcp.disconnected");
        intentFilter33_.addAction("me.torrenor.mobilecg_net_status");
        intentFilter34_.addAction("live_accept_together");
        intentFilter35_.addAction("live.begin.connecte");
        intentFilter36_.addAction("live_connected");
        intentFilter37_.addAction("at_contact");
    }

    /**
     * Every overload notifies after the layout is in place. Each call, a second one included,
     * re-runs onViewChanged: view fields are looked up again, clicks are rebound and afterViews
     * runs again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launching this activity: chain the extra setters on the returned builder,
     * then start it, or call startForResult.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    /**
     * Builder tied to a platform fragment, so startForResult delivers the result to that fragment.
     */
    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    /**
     * Builder tied to a support fragment. startForResult checks this case before all others.
     */
    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Fills view fields from the inflated layout. findViewById returns null for an id the layout
     * lacks, and the cast then leaves that field null instead of failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        conversationListView = ((ConversationListView) hasViews.findViewById(R.id.id_conversation_list_view));
        layoutTitle = ((RelativeLayout) hasViews.findViewById(R.id.layout_main_title));
        livePreviewContainerView = ((LivePreviewContainerView) hasViews.findViewById(R.id.id_live_view_container));
        singleChatView = ((SingleChatView) hasViews.findViewById(R.id.id_single_chat_view));
        groupChatView = ((GroupChatView) hasViews.findViewById(R.id.id_group_chat_view));
        txtTips = ((TextView) hasViews.findViewById(R.id.txt_tips));
        relativeRoot = ((GlobalTouchLayout) hasViews.findViewById(R.id.relative_root));
        layoutViewContacts = hasViews.findViewById(R.id.layout_view_contacts);
        // A click binding is skipped without error when its view is missing, so a layout without
        // one of these ids simply has no handler for it.
        bindClick_(hasViews, R.id.txt_contacts, new Runnable() { public void run() { txtContactsClick(); } });
        bindClick_(hasViews, R.id.txt_my_groups, new Runnable() { public void run() { txtMyGroupsClick(); } });
        bindClick_(hasViews, R.id.txt_multi_language, new Runnable() { public void run() { txtMultiLanguageClick(); } });
        {
            // Same null-check-then-listen pattern as bindClick_, written out inline for
            // button_setting.
            View view = hasViews.findViewById(R.id.button_setting);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.buttonSettingClick();
                    }
                }
                );
            }
        }
        // afterViews comes last, so every view field and click listener above is already set when
        // it runs.
        afterViews();
    }

    /**
     * Wraps a Runnable in an OnClickListener. The clicked View is not passed on, which is why the
     * click methods take no argument.
     */
    private static void bindClick_(HasViews hasViews, int id, final Runnable click) {
        View view = hasViews.findViewById(id);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    click.run();
                }
            }
            );
        }
    }

    /**
     * Each extra overrides its field only when the intent carries it.
     */
    private void injectExtras_() {
        // getExtras returns null when the intent has no extras at all, and in that case every
        // field keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // containsKey guards each read, so a missing key leaves the field's default or earlier
            // value in place. Example: an intent holding only is_group=true and offset=3 sets
            // isGroup to true and offset to 3, and leaves from, chatType and the rest untouched.
            if (extras_.containsKey(FROM_EXTRA)) {
                from = extras_.getString(FROM_EXTRA);
            }
            if (extras_.containsKey(FROM_ENTITY_EXTRA)) {
                // fromEntity accepts any Serializable as it is; the concrete type is whatever the
                // sender put in.
                fromEntity = extras_.getSerializable(FROM_ENTITY_EXTRA);
            }
            if (extras_.containsKey(COME_FROM_EXTRA)) {
                comeFrom = extras_.getString(COME_FROM_EXTRA);
            }
            if (extras_.containsKey(GAME_INFO_EXTRA)) {
                // The cast requires the game_info extra to hold a GameInfo. Any other Serializable
                // type throws ClassCastException here, inside onCreate or setIntent.
                gameInfo = (GameInfo) extras_.getSerializable(GAME_INFO_EXTRA);
            }
            if (extras_.containsKey(NEED_RECONNECT_EXTRA)) {
                // If the key is present but holds a non-boolean, Bundle.getBoolean returns false
                // instead of throwing.
                needReconnect = extras_.getBoolean(NEED_RECONNECT_EXTRA);
            }
            if (extras_.containsKey(FROM_LOCAL_LIST_EXTRA)) {
                fromLocalList = extras_.getBoolean(FROM_LOCAL_LIST_EXTRA);
            }
            if (extras_.containsKey(IS_FROM_BLACK_LIST_EXTRA)) {
                isFromBlackList = extras_.getBoolean(IS_FROM_BLACK_LIST_EXTRA);
            }
            if (extras_.containsKey(IS_GROUP_EXTRA)) {
                isGroup = extras_.getBoolean(IS_GROUP_EXTRA);
            }
            if (extras_.containsKey(OFFSET_EXTRA)) {
                // getInt likewise returns 0 when the stored value under offset is not an int.
                offset = extras_.getInt(OFFSET_EXTRA);
            }
            if (extras_.containsKey(CHAT_TYPE_EXTRA)) {
                chatType = extras_.getString(CHAT_TYPE_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent runs first, so injectExtras_ reads the new intent through getIntent().
        // Only keys the new intent carries change; for every other key the value from the older
        // intent stays.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs before the dispatch below, so any result handling in MainActivity's chain
        // happens first. The request code then picks one handler, and a code not listed falls
        // through the switch and is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1006 :
                MainActivity_.this.onResultofPPTSelectImg(resultCode, data);
                break;
            case  505 :
                MainActivity_.this.onResultOfGallery(resultCode, data);
                break;
            case  1002 :
                MainActivity_.this.onGroupContactsSelectedForAt(resultCode, data);
                break;
            case  1005 :
                MainActivity_.this.onGroupContactsSelectedForInvite(resultCode, data);
                break;
            case  1004 :
                MainActivity_.this.onFaceTemplatePickResult(resultCode, data);
                break;
            case  512 :
                MainActivity_.this.onResultOfForward(resultCode, data);
                break;
            case  701 :
                // onSetting gets only the result code; any data intent returned for this request
                // is not passed on.
                MainActivity_.this.onSetting(resultCode);
                break;
            case  1001 :
                MainActivity_.this.onResultOfBackground(resultCode, data);
                break;
            case  6709 :
                MainActivity_.this.onResultOfCropImg(resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the same 37 receivers onCreate registered, each through the manager it was
        // registered with, and all before super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveHangupReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onLanguageChangeReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveEnterChatReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onContactDeletedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveSystemCallCommingReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveNewContactReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveChangeContactsReceiver_);
        // Context unregister, matching the Context registration of the locale receiver.
        this.unregisterReceiver(receiveChangeLocaleReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveDisconnectTCPReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveLoginTCPReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gameRecevierReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(emptyTipReceiverReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bottomReceiverReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(infoRefreshReceiverReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiverReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateProgressReceiverReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadVideoResultReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clickShareMoreItemReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hasOfflineMessageOverReceiver_);
        // Context unregister, matching the Context registration of the headset receiver.
        this.unregisterReceiver(onEarphoneReceiverReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateMessageReceiverReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onCallStartReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onGroupDismissReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(costumeUseInGroupVideoReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hanndleGroupHungupReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVideoStartReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVieoJoinSuccessReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupCallBusyReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveRejectByOtherReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveTipReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveSystemCallWhenCallingReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveTcpIsDisconnectedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveTcpIsConnectedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveCallTogetherReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveBeginConnectReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onReceiveLiveConnetedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(atGroupContactReceiver_);
        super.onDestroy();
    }

    /**
     * MainActivity's body runs on the main thread through handler_, even when the broadcast
     * already arrives there. The call returns before the body runs.
     */
    @Override
    void onReceiveEnterChat(final Intent intent) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.onReceiveEnterChat(intent);
            }
        }
        );
    }

    /**
     * Callable from any thread. The show flag is captured when called and applied later on the
     * main thread.
     */
    @Override
    void showHideNetworkError(final boolean show) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showHideNetworkError(show);
            }
        }
        );
    }

    /**
     * Posted, so the contact change is applied on the UI thread after the current message has
     * finished.
     */
    @Override
    void doReceiveChangeContacts() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.doReceiveChangeContacts();
            }
        }
        );
    }

    /**
     * contact and disableAnim are captured as finals, so the posted Runnable uses the values of
     * this call even if the caller's variables change afterwards.
     */
    @Override
    void onChattingContactLoadedInUiThread(final DuduContact contact, final boolean disableAnim) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.onChattingContactLoadedInUiThread(contact, disableAnim);
            }
        }
        );
    }

    /**
     * Same posting as the contact version: group and disableAnim are captured, and MainActivity's
     * body runs later on the main thread.
     */
    @Override
    void onChattingGroupLoadedInUiThread(final DuduGroup group, final boolean disableAnim) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.onChattingGroupLoadedInUiThread(group, disableAnim);
            }
        }
        );
    }

    /**
     * Runs 500 ms later on the main looper. Calling it twice queues two separate runs, since
     * nothing here removes an earlier post.
     */
    @Override
    void delayToSendAnalyticsDatas() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.delayToSendAnalyticsDatas();
            }
        }
        , 500L);
    }

    /**
     * MainActivity's initAfterViewDelay runs on the main thread 300 ms after this call.
     */
    @Override
    void initAfterViewDelay() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.initAfterViewDelay();
            }
        }
        , 300L);
    }

    /**
     * Reached from onCallStartReceiver_. Because of the post, the body runs one message after the
     * broadcast, not during it.
     */
    @Override
    void onCallStart() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.onCallStart();
            }
        }
        );
    }

    /**
     * Public, so other objects can call it from any thread. It returns at once, and MainActivity's
     * closeLive runs later on the main thread.
     */
    @Override
    public void closeLive() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.closeLive();
            }
        }
        );
    }

    /**
     * Waits 1000 ms, then hands callback to MainActivity's tipsDelay on the main thread. When the
     * callback itself runs is up to that method.
     */
    @Override
    void tipsDelay(final Runnable callback) {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.tipsDelay(callback);
            }
        }
        , 1000L);
    }

    /**
     * tip is captured at call time. Several calls queue in order and run one after another on the
     * main thread.
     */
    @Override
    public void showShortAlertTip(final String tip) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showShortAlertTip(tip);
            }
        }
        );
    }

    /**
     * Posted to the same handler as showShortAlertTip, so a clear issued after a show runs after
     * that show.
     */
    @Override
    public void clearFixTip() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.clearFixTip();
            }
        }
        );
    }

    /**
     * Queued on BackgroundExecutor with no delay under serial call, so the body runs off the main
     * thread. Tasks sharing a serial run one at a time in submission order.
     */
    @Override
    void openCamera() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "call") {


            @Override
            public void execute() {
                // Any Throwable from MainActivity's body goes to the default uncaught-exception
                // handler, the same path a crash on a plain thread takes, instead of staying
                // inside the executor.
                try {
                    MainActivity_.super.openCamera();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Runs off the main thread under id loadChattingContact and serial load_chat_contact. Repeated
     * loads therefore queue one after another rather than running in parallel, and the id lets
     * BackgroundExecutor cancel them as a group.
     */
    @Override
    void loadChattingContact(final String uid, final boolean disableAnim) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("loadChattingContact", 0, "load_chat_contact") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadChattingContact(uid, disableAnim);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Works like loadChattingContact but has its own id and serial, load_chat_group, so a group
     * load is not ordered behind a contact load.
     */
    @Override
    void loadChattingGroup(final String groupId, final boolean disableAnim) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("loadChattingGroup", 0, "load_chat_group") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadChattingGroup(groupId, disableAnim);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the launch intent for MainActivity_ and chooses who starts it. The intent and
     * lastOptions fields come from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by whichever fragment constructor was used; the
         * Context constructor leaves both null.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            // Context constructor: startForResult will start the activity from this Context
            // itself.
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() is read immediately, so the fragment must already be attached when the
            // builder is made.
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in this order: support fragment, then platform fragment, then the
         * context if it is an Activity, else a plain startActivity. In that last case requestCode
         * is dropped and no result comes back.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The fragment call that takes an options Bundle needs API 16. Older devices
                    // start without lastOptions.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat deals with the options Bundle on each API level itself,
                        // so this branch has no version check.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A Context that is not an Activity cannot receive a result. The intent is
                        // started plainly, and options are passed only from API 16.
                        if (VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        /**
         * Each setter stores one extra under its key constant and returns the builder, so calls
         * chain. Leaving a setter out means injectExtras_ keeps that field's default.
         */
        public MainActivity_.IntentBuilder_ from(String from) {
            return super.extra(FROM_EXTRA, from);
        }

        public MainActivity_.IntentBuilder_ fromEntity(Serializable fromEntity) {
            return super.extra(FROM_ENTITY_EXTRA, fromEntity);
        }

        public MainActivity_.IntentBuilder_ comeFrom(String comeFrom) {
            return super.extra(COME_FROM_EXTRA, comeFrom);
        }

        public MainActivity_.IntentBuilder_ gameInfo(GameInfo gameInfo) {
            return super.extra(GAME_INFO_EXTRA, gameInfo);
        }

        /**
         * Booleans and the int offset are stored as primitives, matching the getBoolean and getInt
         * reads in injectExtras_.
         */
        public MainActivity_.IntentBuilder_ needReconnect(boolean needReconnect) {
            return super.extra(NEED_RECONNECT_EXTRA, needReconnect);
        }

        public MainActivity_.IntentBuilder_ fromLocalList(boolean fromLocalList) {
            return super.extra(FROM_LOCAL_LIST_EXTRA, fromLocalList);
        }

        public MainActivity_.IntentBuilder_ isFromBlackList(boolean isFromBlackList) {
            return super.extra(IS_FROM_BLACK_LIST_EXTRA, isFromBlackList);
        }

        public MainActivity_.IntentBuilder_ isGroup(boolean isGroup) {
            return super.extra(IS_GROUP_EXTRA, isGroup);
        }

        /**
         * offset goes in as an int. A different type stored under the same key by other code would
         * make injectExtras_ read 0.
         */
        public MainActivity_.IntentBuilder_ offset(int offset) {
            return super.extra(OFFSET_EXTRA, offset);
        }

        public MainActivity_.IntentBuilder_ chatType(String chatType) {
            return super.extra(CHAT_TYPE_EXTRA, chatType);
        }

    }

}
