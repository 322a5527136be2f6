package me.torrenor.mobileedu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.torrenor.mobileedu.actions.interfaces.IInitializeAction;
import me.torrenor.mobileedu.constant.BroadcastActions;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.LogService;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IMissCallNotificationHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.sp.SystemCallingSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;

import me.torrenor.mobilecg.tug.Tug;

import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * The application. MainApp_ fills the fields below after onCreate and then calls afterInject,
 * which starts the app-wide work: the image pipeline, the start-up preparation, the heartbeat
 * alarm, the phone-state listener and the tracking of the app's activities.
 */
public class MainApp extends Application {

    /**
     * Every 3 minutes the alarm wakes AlarmBroadcastReceiver_ for the missed-call summary and, while
     * the app is in the background, the IM heartbeat.
     */
    static final long HEARTBEAT_INTERVAL = 3 * 60 * 1000L;
    /**
     * A media cache folder larger than this is trimmed, oldest files first, down to half of it.
     */
    static final long CACHE_FOLDER_LIMIT = 100L * 1024 * 1024;
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    /**
     * When a registration or a login started (ms), 0 when none is being timed.
     */
    public static long timeRegisterStart = 0;
    public static long timeLoginStart = 0;

    public boolean isLogout = false;
    /**
     * True while none of the app's activities is visible (also at a start with no screen, by push
     * or boot); cleared when one resumes.
     */
    public volatile boolean wasInBackground = true;
    public boolean isNewLive = false;
    /**
     * Bubble count of the bubble game per peer, kept until the missed-call message is written.
     */
    public final Map<String, Integer> otherBubbleMap = new ConcurrentHashMap<String, Integer>();

    UserInfoSP_ userInfosSp;
    SystemCallingSP_ systemCallingSp;
    SystemSP_ systemSP;
    TelephonyManager mTM;
    AlarmManager alarmMgr;
    IMService imService;
    IMissCallNotificationHandler missCallNotificationHandler;
    INetwork network;
    IFaceUtils faceUtils;
    IConfig configHandler;
    IImageUtils imageUtils;
    IFile fileUtils;
    INotifyUtils notifyUtils;
    ILanguageUtils languageUtils;
    IInitializeAction mInitializeAction;
    LogService logService;
    ISystemStatus systemStatus;
    IAnalyticsUtils analyticsUtils;
    INetHandler netHandler;
    IAudioHandler audioHandler;
    IToastUtils toastUtils;

    private WeakReference<Activity> topActivity;
    private final Map<Class<?>, Integer> resumedActivities = new HashMap<Class<?>, Integer>();
    private int startedActivities = 0;
    private boolean loadingOfflineMsg = false;
    private Tracker gaTracker;
    private PowerManager.WakeLock powerLock;
    private PhoneStateListener phoneStateListener;
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Runs once MainApp_ has filled every field.
     */
    void afterInject() {
        Fresco.initialize(this, imageUtils.getImagePipelineConfig(this, true));
        // Also notes a change of the system language since the last run (pushed to the server at
        // the next message-server login).
        languageUtils.initContextLocale(true);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        listenToPhoneState();
        startHeartbeatAlarm();
        mInitializeAction.initializeAfterInject();
        startTug();
        checkAndClearCacheFolder();
    }

    public void toast(String msg) {
        toastUtils.toast(msg);
    }

    public void toast(int strId) {
        toastUtils.toast(getString(strId));
    }

    /**
     * Makes the downloader of voice and video messages ready before the first chat opens.
     */
    public void startTug() {
        Tug.getInstance();
    }

    /**
     * Trims the image, video and voice caches: a folder over CACHE_FOLDER_LIMIT loses its oldest
     * files until it holds half of the limit.
     */
    public void checkAndClearCacheFolder() {
        IFileHandler fileHandler = FileHandler_.getInstance_(this);
        IFileHandler.CacheDir[] dirs = {IFileHandler.CacheDir.IMAGE, IFileHandler.CacheDir.VIDEO,
                IFileHandler.CacheDir.AUDIO};
        for (IFileHandler.CacheDir dir : dirs) {
            File[] files = new File(fileHandler.getCacheDirByType(dir)).listFiles();
            if (files == null) {
                continue;
            }
            long size = 0;
            for (File f : files) {
                size += f.length();
            }
            if (size <= CACHE_FOLDER_LIMIT) {
                continue;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File f : files) {
                if (size <= CACHE_FOLDER_LIMIT / 2) {
                    break;
                }
                long len = f.length();
                if (f.isFile() && f.delete()) {
                    size -= len;
                }
            }
            Utils.debug("checkAndClearCacheFolder " + dir + " now " + size);
        }
    }

    /**
     * Forgets the bubble counts of the bubble game.
     */
    public void clearBubblePopupHelperInstance() {
        otherBubbleMap.clear();
    }

    /**
     * IInitializeView: the start-up preparation (emoji packs, costumes, beauty defaults) is done.
     */
    @ViewInterfaceMethod
    public void responseOfUnZipAction(long time) {
        Utils.debug("Initialize done in " + time + " ms");
        sendOneGATimingEvent("Initialize", "initialize_last", time);
    }

    // ------------------------------------------------------------------ session and activities

    /**
     * Signed in: a session is stored.
     */
    public boolean isLoginedIn() {
        return !TextUtils.isEmpty(configHandler.getSessionId());
    }

    public synchronized void setTopActivity(Activity activity) {
        topActivity = activity == null ? null : new WeakReference<Activity>(activity);
    }

    /**
     * Simple class name of the activity that resumed last, null when there is none.
     */
    public synchronized String getTopActivityName() {
        Activity activity = topActivity == null ? null : topActivity.get();
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    /**
     * True while an activity of this class is resumed.
     */
    public synchronized boolean isActivityActive(Class<?> activityClass) {
        Integer n = resumedActivities.get(activityClass);
        return n != null && n > 0;
    }

    /**
     * Keeps wasInBackground and the resumed activities up to date.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (MainApp.this) {
                startedActivities++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            synchronized (MainApp.this) {
                Integer n = resumedActivities.get(activity.getClass());
                resumedActivities.put(activity.getClass(), n == null ? 1 : n + 1);
                wasInBackground = false;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (MainApp.this) {
                Integer n = resumedActivities.get(activity.getClass());
                if (n == null || n <= 1) {
                    resumedActivities.remove(activity.getClass());
                } else {
                    resumedActivities.put(activity.getClass(), n - 1);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (MainApp.this) {
                startedActivities = Math.max(0, startedActivities - 1);
                if (startedActivities == 0) {
                    wasInBackground = true;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    // ------------------------------------------------------------------ chat state

    /**
     * A single chat is open.
     */
    public boolean isChating() {
        return systemStatus.isChatting();
    }

    /**
     * The open chat, single or group, is the one with this id.
     */
    public boolean isChating(String id) {
        return id != null && (id.equals(systemStatus.getChatting()) || id.equals(systemStatus.getChattingGroup()));
    }

    public boolean isChattingGroup() {
        return systemStatus.isChattingGroup();
    }

    public synchronized void setLoadingOfflineMsg(boolean loading) {
        loadingOfflineMsg = loading;
    }

    public synchronized boolean isLoadingOfflineMsg() {
        return loadingOfflineMsg;
    }

    // ------------------------------------------------------------------ resources

    /**
     * Pixel size of a dimension resource (R.dimen).
     */
    public int getPxFromDp(int dimenRes) {
        return getResources().getDimensionPixelSize(dimenRes);
    }

    public int getColorInt(int colorRes) {
        return getResources().getColor(colorRes);
    }

    // ------------------------------------------------------------------ Google Analytics

    public synchronized Tracker getGATracker() {
        if (gaTracker == null) {
            gaTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return gaTracker;
    }

    public void sendOneGAEvent(String category, String action) {
        getGATracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public void sendGAEvent(String category, String action, String label, long value) {
        getGATracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).setValue(value).build());
    }

    public void sendOneGATimingEvent(String category, String variable, long value) {
        getGATracker().send(new HitBuilders.TimingBuilder().setCategory(category).setVariable(variable)
                .setValue(value).build());
    }

    // ------------------------------------------------------------------ proximity wake lock

    /**
     * The wake lock that turns the screen off while the phone is held to the ear in a call.
     */
    public synchronized PowerManager.WakeLock getPowerLock() {
        if (powerLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            powerLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "mobileedu:proximity");
            powerLock.setReferenceCounted(false);
        }
        return powerLock;
    }

    public synchronized void onProximityChangedNeedPowerLock(boolean need) {
        PowerManager.WakeLock lock = getPowerLock();
        if (need && !lock.isHeld()) {
            lock.acquire();
        } else if (!need && lock.isHeld()) {
            lock.release();
        }
    }

    // ------------------------------------------------------------------ heartbeat and phone state

    private void startHeartbeatAlarm() {
        Intent intent = new Intent(this, AlarmBroadcastReceiver_.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, pi);
    }

    /**
     * A phone (system) call is stored in SystemCallingSP and announced to the call code and the main
     * screen: ringing, then off hook (talking), then idle again (ended).
     */
    private void listenToPhoneState() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                onPhoneCallState(state);
            }
        };
        try {
            mTM.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            Utils.debug("No phone state permission: " + e.getMessage());
        }
    }

    void onPhoneCallState(int state) {
        if (state == lastCallState) {
            return;
        }
        lastCallState = state;
        String action;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                action = BroadcastActions.SYSTEM_INCOMMING;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                action = BroadcastActions.SYSTEM_LIVING;
                break;
            default:
                action = BroadcastActions.SYSTEM_CALL_END;
                break;
        }
        systemCallingSp.isSystemCallling().put(state != TelephonyManager.CALL_STATE_IDLE);
        Utils.debug("System call state " + state + " -> " + action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
