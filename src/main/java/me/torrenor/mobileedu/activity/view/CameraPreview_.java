/*
 * Wires up a CameraPreview and moves some of its calls onto other threads. The constructor stores
 * the context and an optional fragment, then init_ fills the inherited fields with helper objects
 * built from that context. Most helpers get this preview as their second argument. The three
 * costume callbacks and finishActivity are posted to a main-looper Handler, so the parent code
 * runs on the UI thread. takePicture, openGaussBlur and delayLoadCostume run the parent code
 * through BackgroundExecutor. Every one of these overrides returns before the parent code has run.
 */
package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.CostumeActions_;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.FaceBeauty_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.RealTimeBackgroundSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.ImageUtils_;

import org.androidannotations.api.BackgroundExecutor;

public class CameraPreview_ extends CameraPreview {

    private Context context_;
    private Object rootFragment_;

    private CameraPreview_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;

        init_();
    }

    /**
     * Each call builds a new, separate instance; the fragment may be null, as in the one-argument
     * overload.
     */
    public static CameraPreview_ getInstance_(Context context, Object fragment) {
        return new CameraPreview_(context, fragment);
    }

    public static CameraPreview_ getInstance_(Context context) {
        return new CameraPreview_(context, null);
    }

    /**
     * Assigns every inherited dependency again, so the same code serves both first construction
     * and rebind; costumSP and costumSp each get their own CostumSP_ object.
     */
    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
        costumSP = new CostumSP_(context_);
        realTimeBackgroundSP = new RealTimeBackgroundSP_(context_);
        screenSP = new ScreenSP_(context_);
        costumSp = new CostumSP_(context_);
        app = MainApp_.getInstance();
        context = context_;
        // From here on the helpers are created with this preview as their second argument.
        dbProjectFactory = DBProjectFactory_.getInstance_(context_, this);
        costumeHandler = CostumHandler_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        faceBeauty = FaceBeauty_.getInstance_(context_, this);
        costumeAction = CostumeActions_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        dialogHandle = DialogHandle_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
    }

    /**
     * Swaps in a new context and rebuilds all helpers from it, replacing the earlier ones;
     * rootFragment_ is kept unchanged.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * A field initializer runs after super() and before the constructor body, so this Handler
     * exists before any callback can be posted; bound to the main Looper, it runs posted work on
     * the UI thread whatever thread calls.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void costumeUpdateFail(final String costumId) {
        // The parameter is captured as final for the Runnable; the parent method runs later, on
        // the UI thread, not during this call.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraPreview_.super.costumeUpdateFail(costumId);
            }
        });
    }

    public void costumeUpdateSuccess(final String costumId, final boolean isDownload) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraPreview_.super.costumeUpdateSuccess(costumId, isDownload);
            }
        });
    }

    public void costumeDownloading() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraPreview_.super.costumeDownloading();
            }
        });
    }

    public void finishActivity(final Activity activity) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                CameraPreview_.super.finishActivity(activity);
            }
        });
    }

    public void takePicture() {
        // The Task has no id, no delay and no serial key, so a picture task is not queued behind
        // any other task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    CameraPreview_.super.takePicture();
                } catch (Throwable e) {
                    // Any Throwable from the pool thread goes to the default uncaught-exception
                    // handler, so it is reported like a crash rather than lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void openGaussBlur(final int radius) {
        // The shared serial key "camera_preview_blur" makes blur requests run one after another in
        // the order they were submitted, never side by side.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "camera_preview_blur") {

            @Override
            public void execute() {
                try {
                    CameraPreview_.super.openGaussBlur(radius);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void delayLoadCostume(final int width, final int height) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Width and height reach the parent unchanged; the Task, like takePicture's,
                    // has no serial key.
                    CameraPreview_.super.delayLoadCostume(width, height);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
