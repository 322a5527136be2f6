/*
 * Base Android activity that ties each screen to the app's shared services. In onCreate it fetches
 * singletons for dialogs, notifications, analytics, camera, language and the IM service, and
 * builds a language_country string used for server login. On each resume it checks login state,
 * starts the camera for subclasses that ask for it, registers local broadcast receivers and
 * records screen analytics; on pause it pauses or stops the camera and may post an ongoing
 * notification. Objects registered through ILifeCycleManager get start, resume, pause, stop and
 * destroy forwarded from the matching activity callbacks. Three local broadcasts drive behaviour
 * across activities: finish-all with an optional restart flag, kick-off, and a local-network
 * alert.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.activity.view.interfaces.ILifeCycle;
import me.torrenor.mobileedu.activity.view.interfaces.ILifeCycleManager;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.ThirdPartyLauncherHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.listener.ActivityDestroyCallback;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.NotifyOnGoingSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;

/**
 * Subclasses rely on every lifecycle override here running through super; an override that skips
 * it leaves receivers, camera state or registered observers out of step with the activity.
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity
        implements ILifeCycleManager {

    protected IMService imService;

    protected ISystemActions systemActions;

    protected Context context = null;

    ISystemStatus systemStatus;

    IDialogHandle dialogHandle;

    INotifyUtils notifyUtils;

    IAnalyticsUtils analyticsUtils;

    ILanguageUtils languageUtils;

    UserInfoSP_ userInfoSp;

    FaceBeautySP_ faceBeautySp;

    protected ICamera cameraHandler;

    boolean proximity = false;

    /**
     * Copied from the finish broadcast's is_need_restart_app extra just before this activity
     * finishes; stays false unless such a broadcast arrived.
     */
    protected boolean isNeedRestart = false;

    /**
     * Set true at the very start of onDestroy, before receivers and observers are torn down;
     * nothing resets it.
     */
    protected boolean isDestoryed = false;

    // 语言 + 国家 例如：zh_cn
    protected String langCountry;

    private NotifyOnGoingSP_ notifyOnGoingSP;

    /**
     * Set by finishAndWaitDestroy, fired at most once from onDestroy, then cleared.
     */
    private ActivityDestroyCallback activityDestroyCallback;

    protected MainApp mApp;

    /**
     * Wall-clock millis of the last onResume; onPause subtracts it to report how long the screen
     * was shown.
     */
    private long resumeTimestamp;


    /**
     * Observers driven by this activity's callbacks. As a HashSet, registering the same object
     * twice has no effect, and the order in which observers are called is not defined.
     */
    private final Set<ILifeCycle> lifeCycleSet = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Utils.debug(getClass().getSimpleName() + " ---> Create");
        super.onCreate(savedInstanceState);

        // Assigned before the service lookups below, several of which are passed context rather
        // than this.
        context = this;

        mApp = MainApp_.getInstance();

        dialogHandle = DialogHandle_.getInstance_(context);

        notifyUtils = NotifyUtils_.getInstance_(context);
        notifyOnGoingSP = new NotifyOnGoingSP_(context);

        analyticsUtils = AnalyticsUtils_.getInstance_(context);

        cameraHandler = CameraHandler_.getInstance_(this);

        languageUtils = LanguageUtils_.getInstance_(this);

        imService = IMService_.getInstance_(this);

        userInfoSp = new UserInfoSP_(this);

        faceBeautySp = new FaceBeautySP_(this);

        // Computed once per creation; onResume passes it to loginToTcpServer, so a language change
        // while this activity lives shows up only after it is recreated.
        langCountry = languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();

        systemActions = SystemActions_.getInstance_(this, this);

        // if caching the host ip failed, show the network alert
        if (!HostAction_.getInstance_(this).cacheIpSuccess()) {
            showNetworkAlert();
        }

        systemStatus = SystemStatus_.getInstance_(this);
    }

    private void showNetworkAlert() {
    }

    @Override
    protected void onStart() {

        // Applies the stored face-beauty setting on every start, so a change made on another
        // screen takes effect when this one becomes visible again.
        cameraHandler.switchFaceBeauty(faceBeautySp.enable().get());
        startAllLifeCycleObjs();
        Utils.debug(getClass().getSimpleName() + " ---> Start");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Observers are stopped before super.onStop, mirroring onStart where they start before
        // super.onStart.
        stopAllLifeCycleObjs();

        Utils.debug(getClass().getSimpleName() + " ---> Stop");
        super.onStop();
    }


    /**
     * 设置标题
     */
    public void setTitleText(int id) {
        // All three overloads require the layout to contain a txt_title view; findViewById returns
        // null otherwise and setVisibility throws. Each also forces the title visible.
        TextView txt = findViewById(R.id.txt_title);
        txt.setVisibility(View.VISIBLE);
        txt.setText(getString(id));
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        TextView txt = findViewById(R.id.txt_title);
        txt.setVisibility(View.VISIBLE);
        txt.setText(title);
    }

    /**
     * 设置标题
     */
    public void setTitleText(Spannable spannable) {
        TextView txt = findViewById(R.id.txt_title);
        txt.setVisibility(View.VISIBLE);
        txt.setText(spannable);
    }

    /**
     * 退出登录
     */
    final void processKickOffByOthers(boolean needDialog) {

        // With a dialog the user picks between restarting and quitting; an exception while showing
        // it is logged and swallowed, leaving this activity open.
        if (needDialog) {
            try {
                showLogoutDialog();
            } catch (Exception e) {
                Utils.debug("processKickOffByOthers :" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // Without a dialog it jumps straight to the login screen and finishes only this
            // activity; others in the back stack stay open.
            Utils.debug("processKickOffByOthers open RegisterActivity.");
            LoginActivity_.intent(this).start();
            finish();
        }

    }

    private void showLogoutDialog() {
        Utils.debugFormat("showLogoutDialog enter : %s", getClass().getSimpleName());

        // The dialog appears only while the app reports this activity class as active; otherwise
        // the call does nothing.
        if (mApp.isActivityActive(this.getClass())) {

            // On the main screen any open chat view is closed before the dialog is shown.
            if (this instanceof MainActivity_) {
                Utils.debugFormat("showLogoutDialog hide chat : %s", getClass().getSimpleName());

                ((MainActivity_) this).closeCurrentChatView();
            }
            Utils.debugFormat("showLogoutDialog show : %s", getClass().getSimpleName());

            // OK restarts through the finish-all broadcast; cancel clears SplashActivity.isRunning
            // and closes everything without restart.
            dialogHandle.showNormalDialog(context, R.string.tip_dialog_title_offline,
                    R.string.tip_dialog_content_offline,
                    R.string.tip_dialog_btn_offline_1,
                    R.string.tip_dialog_btn_offline_2,
                    false,
                    new DialogCallback() {

                        @Override
                        public void onOkClick() {
                            closeAllActivity(true);
                        }

                        @Override
                        public void onCancelClick() {
                            SplashActivity.isRunning = false;
                            closeAllActivity(false);
                        }
                    });
        }
    }


    /**
     * Every BaseActivity whose finishReceiver is registered finishes on this broadcast and copies
     * the restart flag into isNeedRestart. Receivers stay registered from onResume until
     * onDestroy, so paused activities in the back stack close too. finish is also called directly,
     * so this activity closes even if its own receiver is not registered.
     */
    private void closeAllActivity(boolean isRestart) {
        Intent intent = new Intent("me.torrenor.mobilecg_finish_activity");
        intent.putExtra("is_need_restart_app", isRestart);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        finish();
        Utils.debug("BroadcastActions.FINISH_ACTIVITY has been sent.");
    }

    @Override
    public void finish() {

        Utils.debug(getClass().getSimpleName() + " ---> Finish");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isDestoryed = true;

        unRegisterReceivers();

        // Writing false here stops a showNotification runnable still pending from onPause from
        // posting once this activity is gone.
        notifyOnGoingSP.showNotify().put(false);

        Utils.debug(getClass().getSimpleName() + " ---> Destroy");

        if (activityDestroyCallback != null) {
            activityDestroyCallback.onDestroy();
        }
        activityDestroyCallback = null;

        // The top-activity record is cleared only when it still names this class; the match is by
        // simple class name, so it also matches another live instance of the same class.
        String topName = mApp.getTopActivityName();
        if (topName != null && getClass().getSimpleName().equals(topName))
            mApp.setTopActivity(null);

        // Observers get onDestroy first; only then is the set emptied, so none misses the call.
        destroyAllLifeCycleObjs();

        clearAllLifeCycleObjs();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Utils.debug(getClass().getSimpleName() + " ---> Pause");
        super.onPause();

        // Camera handling runs only when no call is in progress. Camera screens pause video; other
        // screens stop the camera only when the whole app has left the foreground, so moving
        // between the app's own screens leaves it running.
        if (needCamera()) {
            if (CallState.getInstance().isStatus(CallState.Status.Idle))
                cameraHandler.handleVideoPause();
        } else {
            if (CallState.getInstance().isStatus(CallState.Status.Idle)) {
                Utils.debug("Camera isAppForground " + Utils.isAppForground(this));
                if (!Utils.isAppForground(this))
                    cameraHandler.stopCamera(null);
            }
        }

        MobclickAgent.onPause(this);
        showNotification();

        // Time since onResume from currentTimeMillis, clamped to 0 if the clock moved backwards;
        // resume at 1000 and pause at 4500 reports 3500.
        long staySeconds = System.currentTimeMillis() - resumeTimestamp;
        analyticsUtils.addEvent("activity_duration",
                null,
                staySeconds < 0 ? 0 : staySeconds);

        // Observers are paused last, after super.onPause and the camera work.
        pauseAllLifeCycleObjs();
        Utils.debug(getClass().getSimpleName() + " ---> Pause over");
    }

    @Override
    protected void onNewIntent(Intent intent) {

        Utils.debug(getClass().getSimpleName() + " ---> NewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();
    }

    /**
     * 显示通知栏
     */
    private void showNotification() {
        // Acts only when the stay_top default preference is true. The flag is written true now and
        // read again 150 ms later on the main thread; onResume and onDestroy write false, so if
        // either runs in between, the ongoing notification is not posted.
        boolean isStay = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stay_top", false);

        if (isStay) {
            notifyOnGoingSP.showNotify().put(true);

            new Handler().postDelayed(() -> {
                if (notifyOnGoingSP.showNotify().get()) {
                    notifyUtils.backgroundGoingNotification(context);
                }

            }, 150);
        }
    }

    @Override
    protected void onResume() {

        Utils.debug(getClass().getSimpleName() + " ---> Resume");

        resumeTimestamp = System.currentTimeMillis();
        super.onResume();

        // When there is no login and no explicit logout, it shows the logout dialog and returns
        // early. That resume then skips camera start, top-activity tracking, receiver registration
        // and observer resume.
        if (needLogin()) {
            if (!mApp.isLoginedIn() && !mApp.isLogout) {
                Utils.debug("No login, quit now");
                processKickOffByOthers(true);
                return;
            } else {
                // 检查当前的IM登录状态
                boolean result = checkLoginStatus();
                if (!result && CallService.getInstance() != null) {
                    Utils.debug("No login,try login");
                    String areaCOde = PhoneFormatterFactory.getCountryCodeFourDigits(userInfoSp.phoneCode().get());
                    systemActions.loginToTcpServer(langCountry, areaCOde);
                }
            }
        }

        onResumeCamera();

        // Recorded as top activity on every resume; onDestroy undoes this only if the record still
        // names this class.
        mApp.setTopActivity(this);

        notifyOnGoingSP.showNotify().put(false);// 常驻通知栏

        MobclickAgent.onResume(this);

        mApp.getGATracker().setScreenName("Activity ~ " + getClass().getSimpleName());
        mApp.getGATracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Registered on every resume and removed only in onDestroy, so background activities keep
        // receiving finish and kick-off broadcasts.
        registerReceivers();

        // reset
        NetHandler_.getInstance_(context).initParams();

        // Observers resume last, after receivers are registered and network parameters reset.
        resumeAllLifeCycleObjs();

        Utils.debug(String.valueOf(getClass()) + " ---> Resume over");
    }

    public void onResumeCamera() {
        // Starts the camera only for subclasses whose needCamera returns true, passing their
        // params map and encoding flag; openCameraImmediately always yields false here.
        if (needCamera()) {
            cameraHandler.startCamera(getParamsMap(), isVideoEncoding(), openCameraImmediately());
        }
    }

    private boolean openCameraImmediately() {
        return false;
    }

    /**
     * Default hook returning null; camera screens override it together with isVideoEncoding and
     * needCamera.
     */
    public Map<String, String> getParamsMap() {
        return null;
    }

    public boolean isVideoEncoding() {
        return false;
    }

    public boolean needCamera() {
        return false;
    }

    /**
     * 这里根据第三方跳转进制,进行页面的跳转
     */
    protected void enterNextPage(Bundle bundle) {

        // Target page and message come from static ThirdPartyLauncherHandler getters, not from
        // bundle; bundle is read only in the default branch.
        ThirdPartyLauncherHandler.TARGET_PAGE_INDEX pageIndex = ThirdPartyLauncherHandler.getPageIndex();
        if (pageIndex == ThirdPartyLauncherHandler.TARGET_PAGE_INDEX.SHARE_IMAGE_PAGE) {
            String filePath = ThirdPartyLauncherHandler.getIntentMessage();
            // Share-image: when a path is present, opens contact selection with it, clearing
            // activities above that screen; otherwise nothing opens.
            if (!Utils.isNull(filePath)) {
                Intent intent = new Intent(this, SelectContactsActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from_third", true);
                intent.putExtra("pic_path", filePath);
                startActivity(intent);
            }
        } else if (pageIndex == ThirdPartyLauncherHandler.TARGET_PAGE_INDEX.CONTACT_PAGE) {
            // Contact page: brings MainActivity_ forward if already in the task, passes the
            // message as from, and expects a result under request code 600.
            String from = ThirdPartyLauncherHandler.getIntentMessage();
            Intent intent = new Intent(this, MainActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("from", from);
            startActivityForResult(intent, 600);
        } else {
            // 默认进入主页面
            Intent intent = new Intent(this, MainActivity_.class);
            // Default: starts MainActivity_ in a new task. is_new is copied from bundle, or true
            // when bundle is null; a bundle lacking the key gives false through getBoolean's
            // default.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (bundle != null) {
                intent.putExtra("is_new", bundle.getBoolean("is_new"));
            } else {
                intent.putExtra("is_new", true);
            }
            startActivity(intent);
        }
    }

    protected void enterNextPage() {
        Utils.debug("enterNextPage");
        // Same as the default branch above, but with no is_new extra.
        Intent intent = new Intent(this, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    public boolean isAppOnForeground() {
        // True only when the screen is on and this package's process is listed as
        // IMPORTANCE_FOREGROUND. Below API 20 the older isScreenOn is used, isInteractive
        // otherwise. Screen off or a null process list gives false.
        boolean result = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = pm.isScreenOn();
        else
            isScreenOn = pm.isInteractive();

        if (isScreenOn) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            if (appProcesses == null)
                return result;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 检测IM服务的登录状态
     */
    protected boolean checkLoginStatus() {
        return imService.messageServerIsLogined();
    }

    /**
     * 是否需要登录
     */
    public boolean needLogin() {

        return true;
    }


    /**
     * 在finish中调用后，销毁的回调将通过{@link ActivityDestroyCallback}调用
     */
    public void finishAndWaitDestroy(ActivityDestroyCallback callback) {
        // Replaces any earlier callback, so only the last one passed fires.
        activityDestroyCallback = callback;
        finish();
    }

    /**
     * 需要近距离传感器
     */
    public boolean needProximitySensor() {
        return false;
    }


    public void sendLocalBroadCast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so views keep their layout space; a null array does
     * nothing.
     */
    public void showHideViews(View[] views, boolean show) {
        if (views != null) {
            for (View v : views) {
                v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    protected void handleErrorCode(int errorCode) {

        // Only codes 444 and 2000 produce a toast; any other code is ignored.
        if (errorCode == 444) { // 离线
            mApp.toast(R.string.need_network);
        } else if (errorCode == 2000) { // 服务错误
            mApp.toast(R.string.server_error);
        }
    }

    @Override
    public void registerLifeCycle(ILifeCycle object) {
        // Adding an object already present changes nothing.
        lifeCycleSet.add(object);
    }

    @Override
    public void unregisterLifeCycle(ILifeCycle object) {
        lifeCycleSet.remove(object);
    }

    @Override
    public void clearAllLifeCycleObjs() {
        lifeCycleSet.clear();
    }


    private void resumeAllLifeCycleObjs() {
        // Each dispatch loops over a copy of the set, so an observer may register or unregister
        // observers inside its callback without a ConcurrentModificationException; such changes
        // apply from the next dispatch.
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle object : list) {
            Utils.debugFormat("@@@ %s onResume", object);
            object.onResume();
        }
    }


    private void pauseAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle object : list) {
            Utils.debugFormat("@@@ %s onPause", object);
            object.onPause();
        }
    }


    private void startAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle object : list) {
            Utils.debugFormat("@@@ %s onStart", object);
            object.onStart();
        }
    }


    private void stopAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle object : list) {
            Utils.debugFormat("@@@ %s onStop", object);
            object.onStop();
        }
    }


    private void destroyAllLifeCycleObjs() {
        List<ILifeCycle> list = new ArrayList<>(lifeCycleSet);
        for (ILifeCycle object : list) {
            Utils.debugFormat("@@@ %s onDestory", object);
            object.onDestroy();
        }
    }


    private final BroadcastReceiver networkIsLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.debug("Network is local");
            showNetworkAlert();
        }
    };

    /**
     * A null intent is ignored. need_dialog defaults to false, which sends the user straight to
     * login; the work is posted to a Handler rather than run inside onReceive.
     */
    private final BroadcastReceiver kickOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                final boolean needDialog = intent.getBooleanExtra("need_dialog", false);
                Utils.debug("kickOffReceiver needDialog : " + needDialog);

                final Handler handler = new Handler();
                handler.post(() -> {
                    Utils.debug("kickOffReceiver processKickOffByOthers : " + needDialog);
                    processKickOffByOthers(needDialog);
                });
            }

        }
    };

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so a plain finish broadcast closes the activity
            // without flagging a restart.
            isNeedRestart = intent.getBooleanExtra("is_need_restart_app", false);
            Utils.debug("BroadcastActions.FINISH_ACTIVITY has been received. isNeedRestart: "
                    + isNeedRestart);
            finish();
        }
    };

    private void registerReceivers() {
        // Unregistering first keeps repeated resumes from registering the same receiver twice. The
        // action strings must match what senders such as closeAllActivity use.
        unRegisterReceivers();
        LocalBroadcastManager.getInstance(context).registerReceiver(finishReceiver,
                new IntentFilter("me.torrenor.mobilecg_finish_activity"));
        LocalBroadcastManager.getInstance(context).registerReceiver(kickOffReceiver,
                new IntentFilter("me.torrenor.mobilecg_kick_off"));
        LocalBroadcastManager.getInstance(context).registerReceiver(networkIsLocalReceiver,
                new IntentFilter("me.torrenor.mobilecg_network_is_local"));
    }

    private void unRegisterReceivers() {
        // Any exception while unregistering is logged and ignored, letting onDestroy continue its
        // teardown.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(finishReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(kickOffReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(networkIsLocalReceiver);
        } catch (Exception e) {
            Utils.debug("BaseActivity : " + e.toString());
        }
    }
}
