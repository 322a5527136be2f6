/*
 * Runtime subclass of CreateGroupActivity, and the one the manifest opens. onCreate builds the
 * beans in init_, lets BaseActivity.onCreate run, then inflates the layout. Each setContentView
 * call fires onViewChanged, which binds the title-bar views, attaches the two click handlers and
 * calls afterViews. The static intent methods return an IntentBuilder_ that targets this class.
 * onNextBtnEnable is rerouted through a main-looper Handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.util.DialogHandle_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills CreateGroupActivity's beans and views, wires its clicks, and moves its @UiThread methods to
 * their threads. Only CreateGroupActivity_ is declared in the manifest.
 */
public final class CreateGroupActivity_
    extends CreateGroupActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_. Each setContentView call tells them the views can
     * now be found, and that ends in onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and returns the old one.
        // registerOnViewChangedListener adds to whichever notifier is current, so init_ must run
        // between this call and the restore below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so app, dialogHandle and groupActions are already set when
        // BaseActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so that later registrations elsewhere do not land on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_create_group);
    }

    private void init_(Bundle savedInstanceState) {
        // Without this registration, setContentView would notify nobody and the views, clicks and
        // afterViews would never be set up.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        dialogHandle = DialogHandle_.getInstance_(this, this);
        groupActions = GroupActions_.getInstance_(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super has inflated the layout lets findViewById see the new views.
        // Calling any setContentView again rebinds the fields, adds fresh listeners and runs
        // afterViews once more.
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
     * Callers chain on the returned builder and end with start() or startForResult().
     */
    public static CreateGroupActivity_.IntentBuilder_ intent(Context context) {
        return new CreateGroupActivity_.IntentBuilder_(context);
    }

    /**
     * The builder uses the fragment's getActivity() as its context, so the fragment must be
     * attached when this is called.
     */
    public static CreateGroupActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CreateGroupActivity_.IntentBuilder_(fragment);
    }

    public static CreateGroupActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CreateGroupActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null. A cast fails only if an id belongs
        // to a view of another type.
        tvTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        mBtnRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        mLayoutRight = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        fragmentContainer = ((RelativeLayout) hasViews.findViewById(R.id.rl_fragment_container));
        txtIconBack = ((TextView) hasViews.findViewById(R.id.txt_icon_back));
        {
            // The same RelativeLayout that is bound to mLayoutRight is the click target for
            // nextStepClick. The null check skips the listener when the layout lacks the id.
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateGroupActivity_.this.nextStepClick();
                    }
                }
                );
            }
        }
        {
            // txt_title_back is looked up only for its click, so no field keeps it.
            View view = hasViews.findViewById(R.id.txt_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CreateGroupActivity_.this.backPress();
                    }
                }
                );
            }
        }
        // Called last, so it sees every field bound and both listeners in place.
        afterViews();
    }

    @Override
    public void onNextBtnEnable(final boolean enable) {
        // The caller returns at once, and the superclass method runs on a later main-loop turn
        // even when the call came from the UI thread. For example, onNextBtnEnable(false) from a
        // worker thread takes effect only once the post is handled.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CreateGroupActivity_.super.onNextBtnEnable(enable);
            }
        }
        );
    }

    /**
     * Only the constructor that was used sets fragment_ or fragmentSupport_, so at most one of
     * them is non-null. That choice decides the route startForResult takes.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CreateGroupActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreateGroupActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CreateGroupActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CreateGroupActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context, then any other context. The support-fragment call passes no options, so
            // lastOptions is dropped on that path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The Fragment.startActivityForResult and Context.startActivity overloads that
                    // take an options Bundle exist only from API 16. Below that level the options
                    // are left out.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat passes the options bundle on for the Activity across API
                        // levels.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A plain Context has no result channel, so requestCode is dropped here
                        // and no result comes back.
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
