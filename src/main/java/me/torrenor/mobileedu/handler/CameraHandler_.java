/*
 * Holds the one CameraHandler for the process and wires its preferences, system services, app
 * object and collaborating beans on the application context, then calls initCamera. Its overrides
 * reroute calls. Some are posted to the main looper so they run on the UI thread. Others run as
 * delayed tasks on BackgroundExecutor, and any throwable from them is handed to the default
 * uncaught-exception handler.
 */
package me.torrenor.mobileedu.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Map;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.SystemActions_;
import me.torrenor.mobileedu.handler.interfaces.VoipComplete;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.UpdateSP_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class CameraHandler_ extends CameraHandler {

    /**
     * Set once; after that, every getInstance_ call returns it and ignores the context passed.
     */
    private static CameraHandler_ instance_;
    private Context context_;
    private Object view_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private CameraHandler_(Context context, Object view) {
        // Keeps the application context, so the long-lived instance holds no reference to the
        // caller's context.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static CameraHandler_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    /**
     * Synchronized with a second null check, so racing callers of getInstance_ still get a single
     * instance.
     */
    public static synchronized CameraHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new CameraHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    public static CameraHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * initCamera is called last, after every field above has been assigned.
     */
    private void init_() {
        updateSp = new UpdateSP_(context_);
        phoneSp = new PhoneSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        powerManager = ((PowerManager) context_.getSystemService(Context.POWER_SERVICE));
        activityManager = ((ActivityManager) context_.getSystemService(Context.ACTIVITY_SERVICE));
        mApp = MainApp_.getInstance();
        context = context_;
        systemActions = SystemActions_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        eventSender = EventSender_.getInstance_(context_, this);
        initCamera();
    }

    @Override
    void startCameraInternal(final Map<String, String> params) {
        // Posted rather than run directly, so the camera start happens on the UI thread and this
        // call returns before it has run.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CameraHandler_.super.startCameraInternal(params);
            }
        });
    }

    @Override
    void delayCheckNoData() {
        // Runs on a background thread about 3000 ms after the call; the id "delayCheckNoData"
        // names the task inside BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("delayCheckNoData", 3000, "") {
            @Override
            public void execute() {
                try {
                    CameraHandler_.super.delayCheckNoData();
                } catch (Throwable e) {
                    // Throwables go to the default uncaught-exception handler instead of being
                    // lost inside the executor; every background task here does the same.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void startCameraOnUiThread() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CameraHandler_.super.startCameraOnUiThread();
            }
        });
    }

    @Override
    void doeStopCameraInUI(final VoipComplete callback) {
        // The callback is passed on to the posted run, so anything it is told comes after this
        // method has returned.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CameraHandler_.super.doeStopCameraInUI(callback);
            }
        });
    }

    @Override
    void showPermissionSetting(final int dialogType, final String title, final Map<String, String> dialogContent) {
        // Posted to the UI thread, where a permission dialog can be shown.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                CameraHandler_.super.showPermissionSetting(dialogType, title, dialogContent);
            }
        });
    }

    @Override
    void stopCameraAfter5s() {
        // Delayed by 5000 ms, as the method name says.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("delay_stop_camera", 5000, "") {
            @Override
            public void execute() {
                try {
                    CameraHandler_.super.stopCameraAfter5s();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void handleVideoPauseDelay() {
        // Delayed by 100 ms; its id is empty, unlike the other tasks here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100, "") {
            @Override
            public void execute() {
                try {
                    CameraHandler_.super.handleVideoPauseDelay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void runDecode() {
        // Each call schedules one run of the superclass decode about 20 ms later under the id
        // "decode_mission".
        BackgroundExecutor.execute(new BackgroundExecutor.Task("decode_mission", 20, "") {
            @Override
            public void execute() {
                try {
                    CameraHandler_.super.runDecode();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
