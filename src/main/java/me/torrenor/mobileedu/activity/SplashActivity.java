package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.sp.SessionSP_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The launcher. It shows the splash for a moment, then opens the main screen when a session is
 * saved, else the start screen (phone sign-up and sign-in, with a link to the WeChat and Facebook
 * sign-in), and finishes.
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    /**
     * Set when the launcher first opens the app; cleared when the app's screens close (the start
     * screen's back, the main screen's destroy, the offline dialog's cancel). A launch while it is
     * set skips the splash.
     */
    public static boolean isRunning = false;

    public static final int SPLASH_TIME = 1500;

    @Pref
    SessionSP_ sessionSp;

    @ViewById(R.id.view_splash)
    View viewSplash;

    private boolean destroyed;

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @AfterViews
    void afterViews() {
        if (isRunning) {
            enterNextScreen();
        } else {
            isRunning = true;
            viewSplash.setAlpha(0f);
            viewSplash.animate().alpha(1f).setDuration(SPLASH_TIME / 2);
            enterNextScreenLater();
        }
    }

    @UiThread(delay = SPLASH_TIME)
    void enterNextScreenLater() {
        enterNextScreen();
    }

    void enterNextScreen() {
        if (isFinishing() || destroyed) {
            return;
        }
        if (!TextUtils.isEmpty(sessionSp.session().get())) {
            MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
        } else {
            StartActivity_.intent(this).start();
        }
        finish();
    }
}
