/*
 * Subclass that supplies FaceTemplateHandler's dependencies by hand and moves each public method
 * onto BackgroundExecutor. Each getInstance_ call builds a new instance, and init_ wires the
 * preferences, helper beans, the retry-wrapped net handler and a view proxy around the view object
 * passed in. Every overridden method queues a task that calls the superclass version, so the
 * callers' thread returns at once and the result arrives later through the view interface.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.FaceModelSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.ZipUtils_;
import me.torrenor.mobileedu.viewinterfaces.IFaceTemplateView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class FaceTemplateHandler_
    extends FaceTemplateHandler
{

    private Context context_;
    private Object view_;

    /**
     * Context and view are stored before init_ because init_ reads both to build the dependencies
     * and the view proxy.
     */
    private FaceTemplateHandler_(Context context, Object view) {
        super();
        context_ = context;
        view_ = view;
        init_();
    }

    public static FaceTemplateHandler_ getInstance_(Context context, Object view) {
        return new FaceTemplateHandler_(context, view);
    }

    public static FaceTemplateHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        faceModelSp = new FaceModelSP_(context_);
        zipUtils = ZipUtils_.getInstance_(context_, this);
        filehandler = FileHandler_.getInstance_(context_, this);
        fileUtils = FileUtils_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // Replaces the plain net handler with the proxy from NetHandlerRetryInvocationHandler, so
        // every call in downloadFaceTemplates goes through that handler.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        fileHandler = FileHandler_.getInstance_(context_, this);
        networkUtils = NetworkUtils_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        // When getInstance_(context) was used, view_ is null and the proxy is built around null.
        iFaceTemplateView = ReflectInterfaceProxy.newInstance(IFaceTemplateView.class, view_);
    }

    /**
     * Rebuilds every dependency against the new context; the view proxy is rebuilt around the same
     * view_ object.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void createAvatarImage(final String photoPath, final boolean isMale, final List<Rect> rects) {
        // The task has an empty id and serial key and a zero delay, so it is queued with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FaceTemplateHandler_.super.createAvatarImage(photoPath, isMale, rects);
                } catch (Throwable e) {
                    // Any throwable, runtime errors included, is passed to the process default
                    // uncaught exception handler instead of dying silently in the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void createAvatarImageFromPic(final String imagePath, final List<Rect> rects) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FaceTemplateHandler_.super.createAvatarImageFromPic(imagePath, rects);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void downloadFaceTemplates(final boolean isMale) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FaceTemplateHandler_.super.downloadFaceTemplates(isMale);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
