/*
 * Subclasses SettingActivity to call onLanguageChange for each local broadcast with action
 * setting.update.language while the activity exists, and to hook the back button before
 * afterViews. The receiver is registered in onCreate after the parent's onCreate and unregistered
 * in onDestroy before the parent's. The filter it uses is filled in init_, which must run before
 * that registration. IntentBuilder_ only chooses how to start the activity.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import me.torrenor.mobileedu.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Registers its local broadcast receiver from onCreate to onDestroy and wires its clicks. Only
 * SettingActivity_ is declared in the manifest.
 */
public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Gets its action in init_; it must hold it before registerReceiver in onCreate uses it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Ignores the intent's extras; only the action in the filter decides whether onLanguageChange
     * runs.
     */
    private final BroadcastReceiver onLanguageChangeReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            SettingActivity_.this.onLanguageChange();
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this notifier for init_'s registration; the old one is put back after the
        // receiver is registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered from onCreate (filters filled in init_) to onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(onLanguageChangeReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only broadcasts sent through LocalBroadcastManager with exactly this action string reach
        // the receiver; system-wide broadcasts do not.
        intentFilter1_.addAction("setting.update.language");
    }

    /**
     * Notifies after the layout is in place, so onViewChanged sees the new views; each call adds a
     * fresh listener and runs afterViews again.
     */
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

    /**
     * HasViews of AndroidAnnotations 3.3 declares findViewById returning View; the platform's
     * method is generic, so this plain override is what implements it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Entry point for callers, for example intent(this).start().
     */
    public static SettingActivity_.IntentBuilder_ intent(Context context) {
        return new SettingActivity_.IntentBuilder_(context);
    }

    public static SettingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingActivity_.IntentBuilder_(fragment);
    }

    public static SettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SettingActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Only the back button is looked up; if the layout has no such id, no handler is set and
     * afterViews still runs.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.findViewById(R.id.btn_action_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.titleBackClick();
                    }
                }
                );
            }
        }
        // Runs after the back listener is set.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the process-wide
        // LocalBroadcastManager would keep a reference to the destroyed activity through the
        // receiver and still call onLanguageChange.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onLanguageChangeReceiver_);
        super.onDestroy();
    }

    /**
     * Has no extra setters; its constructors only record which fragment, if any, should start the
     * activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries a support fragment, then a platform fragment, then an Activity context, then a
         * plain context, which drops the request code.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This branch passes no options, so lastOptions is not used.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Fragment.startActivityForResult with a Bundle exists from API 16; below that
                    // the options are left out.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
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

    }

}
