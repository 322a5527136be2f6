/*
 * Wraps GroupInfoActivity so that its injected parts exist before its code runs and its threaded
 * methods run on the threads they are declared for. onCreate makes this activity's notifier
 * current and runs init_ to register the listener, build the three beans and read the "group"
 * extra. It then calls BaseActivity's onCreate, restores the notifier and sets the layout, which
 * triggers onViewChanged: six fields are bound, two clicks are wired and afterViews is called.
 * checkInGroup goes to BackgroundExecutor, while showMembership and applyJoinGroupResult are
 * posted to the main looper.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills GroupInfoActivity's extra, beans and views, wires its clicks, and moves its @UiThread and
 * @Background methods to their threads. Only GroupInfoActivity_ is declared in the manifest.
 */
public final class GroupInfoActivity_
    extends GroupInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_ and written by IntentBuilder_.group.
     */
    public final static String GROUP_EXTRA = "group";
    /**
     * Calls this activity's onViewChanged, and any listener registered with it while it was
     * current, each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that receives the posts from showMembership and applyJoinGroupResult.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current before init_ so that the listeners registered there attach to this
        // notifier; the previous notifier is restored after BaseActivity.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_group_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        groupActions = GroupActions_.getInstance_(this, this);
        // The beans exist before afterViews, which calls faceUtils, and before checkInGroup uses
        // dbHandler.
        dbHandler = DBHandler_.getInstance_(this, this);
        faceUtils = FaceUtils_.getInstance_(this, this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after inflating, so onViewChanged binds the fields and runs afterViews each
        // time a layout is set.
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

    public static GroupInfoActivity_.IntentBuilder_ intent(Context context) {
        return new GroupInfoActivity_.IntentBuilder_(context);
    }

    public static GroupInfoActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupInfoActivity_.IntentBuilder_(fragment);
    }

    public static GroupInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupInfoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields whose id the layout lacks stay null; only the click wiring below checks for that.
        groupAvatar = ((CGImageView) hasViews.findViewById(R.id.group_my_thumb));
        txtGroupName = ((TextView) hasViews.findViewById(R.id.txt_group_name));
        txtGroupId = ((TextView) hasViews.findViewById(R.id.txt_group_id));
        txtGroupDesp = ((TextView) hasViews.findViewById(R.id.txt_group_desp));
        txtAlreadyInGroupHint = ((TextView) hasViews.findViewById(R.id.txt_already_in_group_hint));
        btnGroupAction = ((TextView) hasViews.findViewById(R.id.group_action_layout));
        {
            // group_action_layout is looked up a second time so that a missing view gets no
            // listener instead of a null dereference.
            View view = hasViews.findViewById(R.id.group_action_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupInfoActivity_.this.groupActionClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relative_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GroupInfoActivity_.this.backClick();
                    }
                }
                );
            }
        }
        // Runs last, after every field and listener is in place, so afterViews can call
        // checkInGroup and use the button.
        afterViews();
    }

    @Override
    void showMembership(final boolean inGroup) {
        // Posted even when called on the main thread, so the superclass body runs on a later loop
        // turn.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupInfoActivity_.super.showMembership(inGroup);
            }
        }
        );
    }

    @Override
    void applyJoinGroupResult(final int resultCode) {
        // Whatever thread groupActions answers on, the body runs on the main thread, after the
        // current message.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupInfoActivity_.super.applyJoinGroupResult(resultCode);
            }
        }
        );
    }

    @Override
    void checkInGroup() {
        // The lookup runs on BackgroundExecutor's pool with no delay; showMembership then posts
        // the result back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    GroupInfoActivity_.super.checkInGroup();
                } catch (final Throwable e) {
                    // Any Throwable from the lookup goes to the default uncaught exception
                    // handler, and showMembership is not reached for that run.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    private void injectExtras_() {
        // The field keeps its value when there are no extras or no "group" key, so afterViews
        // finishes the screen only if group was never set.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GROUP_EXTRA)) {
                group = (DuduGroup) extras_.getSerializable(GROUP_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Remembers the fragment it was built from so that startForResult delivers the result to that
     * fragment's onActivityResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupInfoActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupInfoActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GroupInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Support fragments are tried first and get no options bundle; platform fragments get
            // it from API 16. Without a fragment, an Activity context goes through ActivityCompat,
            // and any other context, such as an application context, uses startActivity, where
            // requestCode is not used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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
         * Puts the group into the intent as a Serializable under GROUP_EXTRA and returns the
         * builder for chaining.
         */
        public GroupInfoActivity_.IntentBuilder_ group(DuduGroup group) {
            return super.extra(GROUP_EXTRA, group);
        }

    }

}
