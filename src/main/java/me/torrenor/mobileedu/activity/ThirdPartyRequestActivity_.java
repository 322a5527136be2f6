/*
 * Subclass of ThirdPartyRequestActivity that fills its helper fields before the parent's onCreate
 * runs and then sets the layout, whose change notification runs afterViews. While onCreate runs,
 * this instance's notifier is installed as the current one, so the activity's own registration in
 * init_ attaches to it. The previous notifier is put back once the parent's onCreate returns. The
 * static intent methods hand out a builder whose startForResult chooses how to launch from what it
 * was built with: a support fragment, a platform fragment, an activity or another context.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.ContactIntentParser_;
import me.torrenor.mobileedu.handler.ShareImageIntentParser_;
import me.torrenor.mobileedu.util.AnimUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills ThirdPartyRequestActivity's beans. Only ThirdPartyRequestActivity_ is declared in the
 * manifest.
 */
public final class ThirdPartyRequestActivity_
    extends ThirdPartyRequestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by each setContentView overload; this activity registers itself as its listener in
     * init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, kept here so it can be restored
        // after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so mApp and the three helpers are already set when
        // ThirdPartyRequestActivity's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations elsewhere from attaching to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_auto_register);
    }

    private void init_(Bundle savedInstanceState) {
        // Attaches this activity to the notifier installed in onCreate, so notifyViewChanged
        // reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        // Each helper comes from its generated getInstance_, with this activity passed as both
        // arguments.
        mShareImageIntentParser = ShareImageIntentParser_.getInstance_(this, this);
        mContactIntentParser = ContactIntentParser_.getInstance_(this, this);
        animUtils = AnimUtils_.getInstance_(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notified only after the content is set, so the listener runs against the new view tree.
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

    public static ThirdPartyRequestActivity_.IntentBuilder_ intent(Context context) {
        return new ThirdPartyRequestActivity_.IntentBuilder_(context);
    }

    public static ThirdPartyRequestActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ThirdPartyRequestActivity_.IntentBuilder_(fragment);
    }

    public static ThirdPartyRequestActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ThirdPartyRequestActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds no views or clicks; each notification just runs afterViews, so afterViews runs again
     * on any later setContentView call too.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * Builds the launch intent for ThirdPartyRequestActivity_; the fragment fields decide where
     * startForResult sends it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ThirdPartyRequestActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by the matching constructor; both stay
         * null when the builder is made from a Context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ThirdPartyRequestActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the builder's context, while the fragment itself
            // is kept to launch from.
            super(fragment.getActivity(), ThirdPartyRequestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ThirdPartyRequestActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then the context, so a fragment gets
            // the result in its own onActivityResult.
            if (fragmentSupport_!= null) {
                // This overload takes no options, so lastOptions is not passed on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Platform fragments have the overload with an options Bundle only from API
                    // 16, so older devices launch without lastOptions.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat passes the options where the platform supports them.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot get a result back, so
                        // requestCode is dropped and a plain start is made.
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
