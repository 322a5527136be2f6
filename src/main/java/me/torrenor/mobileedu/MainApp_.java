/*
 * Extends MainApp so that it keeps a static reference to the running application, fills the app's
 * collaborator fields and moves some methods onto other threads. onCreate runs the parent's
 * onCreate first, then publishes the instance, then init_ assigns preferences, system services and
 * helpers before calling afterInject. The toast overloads are posted to the main looper. startTug,
 * checkAndClearCacheFolder and clearBubblePopupHelperInstance run through BackgroundExecutor, and
 * any Throwable they throw is passed to the default uncaught exception handler.
 */
package me.torrenor.mobileedu;

import android.app.AlarmManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import me.torrenor.mobileedu.actions.InitializeAction_;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.LogService_;
import me.torrenor.mobileedu.handler.MissCallNotificationHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.SystemCallingSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;

public class MainApp_
    extends MainApp
{

    /**
     * Stays null until onCreate or setForTesting assigns it, so getInstance returns null before
     * then; MessageService_ and NetReceiver_ read their app field from here.
     */
    private static MainApp INSTANCE_;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread whichever thread
     * calls toast.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static MainApp getInstance() {
        return INSTANCE_;
    }

    /**
     * Overrides the static instance for tests; a later onCreate replaces it with the real app.
     */
    public static void setForTesting(MainApp application) {
        INSTANCE_ = application;
    }

    public void onCreate() {
        super.onCreate();
        // This is assigned only after the parent's onCreate returns, so getInstance still returns
        // the earlier value (null on first start) while that method runs.
        INSTANCE_ = this;
        init_();
    }

    private void init_() {
        userInfosSp = new UserInfoSP_(this);
        systemCallingSp = new SystemCallingSP_(this);
        systemSP = new SystemSP_(this);
        // "phone" and "alarm" are the string values of Context.TELEPHONY_SERVICE and
        // Context.ALARM_SERVICE, which is why the casts match.
        mTM = ((TelephonyManager) getSystemService("phone"));
        alarmMgr = ((AlarmManager) getSystemService("alarm"));
        imService = IMService_.getInstance_(this, this);
        missCallNotificationHandler = MissCallNotificationHandler_.getInstance_(this, this);
        network = NetworkUtils_.getInstance_(this, this);
        faceUtils = FaceUtils_.getInstance_(this, this);
        configHandler = ConfigHandler_.getInstance_(this, this);
        imageUtils = ImageUtils_.getInstance_(this, this);
        fileUtils = FileUtils_.getInstance_(this, this);
        notifyUtils = NotifyUtils_.getInstance_(this, this);
        languageUtils = LanguageUtils_.getInstance_(this, this);
        mInitializeAction = InitializeAction_.getInstance_(this, this);
        logService = LogService_.getInstance_(this, this);
        systemStatus = SystemStatus_.getInstance_(this, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(this, this);
        netHandler = NetHandler_.getInstance_(this, this);
        // The NetHandler_ instance is swapped for the object returned by newInstance and cast to
        // INetHandler, so later calls on netHandler go through that wrapper rather than straight
        // to NetHandler_.
        netHandler = (INetHandler)NetHandlerRetryInvocationHandler.newInstance(netHandler);
        audioHandler = AudioHandler_.getInstance_(this, this);
        toastUtils = ToastUtils_.getInstance_(this, this);
        // Runs last, so afterInject can rely on every field above being assigned.
        afterInject();
    }

    public void toast(final String msg) {
        // Posting instead of calling directly means toast returns at once, even on the main
        // thread, and the message is shown on a later loop pass.
        handler_.post(new Runnable() {


            public void run() {
                // The call uses MainApp_.super so that it reaches the parent implementation;
                // calling this override again would only post another Runnable.
                MainApp_.super.toast(msg);
            }
        }
        );
    }

    public void toast(final int strId) {
        handler_.post(new Runnable() {


            public void run() {
                MainApp_.super.toast(strId);
            }
        }
        );
    }

    public void startTug() {
        // The task has an empty id and serial and a zero delay, so it is queued for execution
        // straight away.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainApp_.super.startTug();
                } catch (Throwable e) {
                    // Passing the Throwable here makes a background failure reach the process-wide
                    // handler, as an uncaught exception on the main thread would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public void checkAndClearCacheFolder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainApp_.super.checkAndClearCacheFolder();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public void clearBubblePopupHelperInstance() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainApp_.super.clearBubblePopupHelperInstance();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
