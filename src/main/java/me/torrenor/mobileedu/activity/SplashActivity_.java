/*
 * Wires SplashActivity at startup: init_ creates the session preference before the base onCreate,
 * and setContentView binds viewSplash and runs afterViews. enterNextScreenLater becomes a
 * postDelayed on the main looper, so the base method, and with it the choice of the next screen,
 * runs SPLASH_TIME (1500 ms) after afterViews schedules it. IntentBuilder_ offers a context-based
 * start.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.sp.SessionSP_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills SplashActivity's preference and view, and posts the delayed start of the next screen to
 * the main looper. The manifest names this class as the launcher.
 */
public final class SplashActivity_
    extends SplashActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registration in init_ land on
        // onViewChangedNotifier_; the previous one is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and afterViews runs inside setContentView, after BaseActivity.onCreate.
        setContentView(R.layout.activity_splash);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // sessionSp must exist before afterViews, which calls enterNextScreen at once when
        // isRunning is already set and reads the saved session there.
        sessionSp = new SessionSP_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // viewSplash is a plain View, so no cast is needed; it is bound before afterViews sets its
        // alpha on the next line.
        viewSplash = hasViews.findViewById(R.id.view_splash);
        afterViews();
    }

    @Override
    void enterNextScreenLater() {
        // If the screen is finishing or destroyed when this fires, the base enterNextScreen
        // returns without starting any screen.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                SplashActivity_.super.enterNextScreenLater();
            }
        }
        , SPLASH_TIME);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // An Activity context gets a start that can return a result; any other context just
            // starts the screen, with lastOptions only from API 16.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                if (VERSION.SDK_INT >= 16) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
