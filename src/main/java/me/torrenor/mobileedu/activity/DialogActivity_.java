/*
 * Runtime subclass of DialogActivity, and the one the manifest opens. Before BaseActivity.onCreate
 * runs, init_ copies the intent extras into dialogType and dialogContent and registers a local
 * receiver for "live.close_dialog". setContentView then fires onViewChanged, which only calls
 * afterViews to open the dialog. The receiver stays registered until onDestroy. The builder's
 * dialogType and dialogContent methods write the same keys injectExtras_ reads, so
 * intent(ctx).dialogType(2).start() opens the microphone dialog.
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
import me.torrenor.mobileedu.model.SerializableMap;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills DialogActivity's extras and registers its receiver from onCreate to onDestroy. Only
 * DialogActivity_ is declared in the manifest.
 */
public final class DialogActivity_
    extends DialogActivity
    implements HasViews, OnViewChangedListener
{

    public final static String DIALOG_TYPE_EXTRA = "dialog_type";
    public final static String DIALOG_CONTENT_EXTRA = "dialog_content";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Gets its single action in init_. As a per-instance field, it is filled once for each
     * activity.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * LocalBroadcastManager delivers on the main thread, so closeDialogReceiver can close the
     * dialog and call finish directly.
     */
    private final BroadcastReceiver closeDialogReceiverReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DialogActivity_.this.closeDialogReceiver();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected and the receiver registered before super.onCreate. The fields are
        // therefore set when BaseActivity.onCreate runs, and a close broadcast sent from then on
        // is caught.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_dialog);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        intentFilter1_.addAction("live.close_dialog");
        // Registered for the whole span from onCreate to onDestroy, so a close broadcast that
        // arrives while the page is paused or stopped still finishes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeDialogReceiverReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation lets onViewChanged run, and with it afterViews. Calling
        // setContentView again would show the dialog a second time.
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
     * Callers chain dialogType and dialogContent on the returned builder and end with start().
     */
    public static DialogActivity_.IntentBuilder_ intent(Context context) {
        return new DialogActivity_.IntentBuilder_(context);
    }

    public static DialogActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DialogActivity_.IntentBuilder_(fragment);
    }

    public static DialogActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DialogActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy to match the registration in init_. Otherwise the
        // LocalBroadcastManager singleton would keep a reference to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeDialogReceiverReceiver_);
        super.onDestroy();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This layout binds no fields or clicks, so the only step is showing the dialog.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing key leaves its field as it was. Without dialog_type, dialogType stays 0, which
        // afterViews treats like 1 and shows the camera dialog. Without dialog_content,
        // dialogContent stays null and afterViews passes null content.
        if (extras_!= null) {
            if (extras_.containsKey(DIALOG_TYPE_EXTRA)) {
                dialogType = extras_.getInt(DIALOG_TYPE_EXTRA);
            }
            if (extras_.containsKey(DIALOG_CONTENT_EXTRA)) {
                // The value under this key must be a SerializableMap; any other Serializable
                // throws ClassCastException at this cast.
                dialogContent = (SerializableMap) extras_.getSerializable(DIALOG_CONTENT_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields change here. afterViews is not called, so a dialog that is already
        // showing stays as it is.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DialogActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DialogActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DialogActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DialogActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context, then any other context. Only the support-fragment call drops lastOptions,
            // and a non-Activity context drops requestCode as well.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options-taking overloads exist only from API 16; on older systems the
                    // call goes without options.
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

        /**
         * A value of 2 selects the microphone dialog; any other value, including none, gives the
         * camera dialog.
         */
        public DialogActivity_.IntentBuilder_ dialogType(int dialogType) {
            return super.extra(DIALOG_TYPE_EXTRA, dialogType);
        }

        /**
         * Stored as a Serializable extra and read back in injectExtras_ with getSerializable.
         */
        public DialogActivity_.IntentBuilder_ dialogContent(SerializableMap dialogContent) {
            return super.extra(DIALOG_CONTENT_EXTRA, dialogContent);
        }

    }

}
