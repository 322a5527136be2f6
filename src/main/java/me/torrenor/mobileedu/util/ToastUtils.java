package me.torrenor.mobileedu.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * One toast at a time: a new one replaces the one on screen. Call on the main thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ToastUtils implements IToastUtils {

    @Pref
    ScreenSP_ screenSp;
    @App
    MainApp app;
    @RootContext
    Context context;

    private Toast current;
    private int screenHeight;

    /**
     * The screen height stored at start, or the display's when none is stored yet.
     */
    @AfterInject
    void afterInject() {
        screenHeight = screenSp.height().get();
        if (screenHeight <= 0) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
    }

    @Override
    public void toast(String msg) {
        show(msg, Gravity.NO_GRAVITY, 0);
    }

    @Override
    public void toastTop(String msg, int top) {
        show(msg, Gravity.TOP | Gravity.CENTER_HORIZONTAL, top);
    }

    /**
     * A quarter of the screen down from the top.
     */
    @Override
    public void toastCostumeUp(String msg) {
        show(msg, Gravity.TOP | Gravity.CENTER_HORIZONTAL, screenHeight / 4);
    }

    /**
     * Two thirds of the screen down from the top.
     */
    @Override
    public void toastCostumeWaiting(String msg) {
        show(msg, Gravity.TOP | Gravity.CENTER_HORIZONTAL, screenHeight * 2 / 3);
    }

    private void show(String msg, int gravity, int yOffset) {
        if (Utils.isNull(msg)) {
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        if (gravity != Gravity.NO_GRAVITY) {
            current.setGravity(gravity, 0, yOffset);
        }
        current.show();
    }
}
