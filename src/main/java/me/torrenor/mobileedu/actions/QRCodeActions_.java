/*
 * Builds QRCodeActions with its image utilities and a view proxy, and runs checkQRCode,
 * generateQrcode and decodeQrCodeFromFile on BackgroundExecutor worker threads so callers return
 * at once. getInstance_ makes a new object on each call, and rebind reruns init_ for a new context
 * while keeping the view object.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.viewinterfaces.IQRCodeView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class QRCodeActions_ extends QRCodeActions {

    private Context context_;
    private Object view_;

    private QRCodeActions_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static QRCodeActions_ getInstance_(Context context, Object view) {
        return new QRCodeActions_(context, view);
    }

    public static QRCodeActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        imageUtils = ImageUtils_.getInstance_(context_, this);
        // view_ is null when getInstance_(context) made this object, and the proxy is then built
        // over null.
        view = ((IQRCodeView) ReflectInterfaceProxy.newInstance(IQRCodeView.class, view_));
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void checkQRCode(final int imgWidth, final int imgHeight, final int left, final int top, final int width, final int height) {
        // The arguments are final so the task can capture them, and the crop rectangle reaches the
        // parent exactly as it was at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Goes through super: calling checkQRCode on this would queue another task
                    // instead of running the body.
                    QRCodeActions_.super.checkQRCode(imgWidth, imgHeight, left, top, width, height);
                } catch (Throwable e) {
                    // Hands the failure to the default uncaught handler instead of leaving it
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void generateQrcode(final String content, final String path, final int size) {
        // Each call queues its own task with an empty id and serial, so two generateQrcode calls
        // may run at the same time and finish in either order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    QRCodeActions_.super.generateQrcode(content, path, size);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void decodeQrCodeFromFile(final String fileName, final boolean needCrop) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    QRCodeActions_.super.decodeQrCodeFromFile(fileName, needCrop);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
