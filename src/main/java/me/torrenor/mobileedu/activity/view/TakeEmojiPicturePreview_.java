/*
 * Subclass that supplies the preview's dependencies and threading. Each construction, and each
 * rebind, fills the injected fields from the given context. The two annotated methods are
 * rerouted: the flash animation is posted to the main looper and the capture runs on a background
 * executor. Instances come only from getInstance_, because the constructor is private.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.activity.view.interfaces.ITakePictureView;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class TakeEmojiPicturePreview_ extends TakeEmojiPicturePreview {
    private Context context_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private Object view_;

    private TakeEmojiPicturePreview_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static TakeEmojiPicturePreview_ getInstance_(Context context, Object view) {
        return new TakeEmojiPicturePreview_(context, view);
    }

    public static TakeEmojiPicturePreview_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Every dependency is built for this context; the picture view is a proxy from
     * ReflectInterfaceProxy over the context for the ITakePictureView interface.
     */
    private void init_() {
        context = context_;
        fileHandler = FileHandler_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        systemStatus = SystemStatus_.getInstance_(context_, this);
        takePictureView = (ITakePictureView) ReflectInterfaceProxy.newInstance(ITakePictureView.class, context_);
    }

    /**
     * Creates every dependency again from the new context, dropping the ones made for the old one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void playTakePictureAnimator() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                TakeEmojiPicturePreview_.super.playTakePictureAnimator();
            }
        });
    }

    @Override
    public void takePicture() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    TakeEmojiPicturePreview_.super.takePicture();
                } catch (Throwable e) {
                    // Anything thrown by the capture is passed to the default uncaught exception
                    // handler rather than lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
