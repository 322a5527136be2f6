/*
 * Wraps GroupContactsAtSelectionActivity so that its injected parts are in place before its own
 * code uses them. onCreate makes this activity's view notifier current and runs init_, which
 * registers the listener, builds the GroupActions_ bean, reads the "group" extra and adds the
 * refresh action to the filter. It then calls BaseActivity's onCreate, registers the receiver,
 * restores the notifier and sets the layout. Setting the layout fires onViewChanged, which binds
 * three views, attaches two click handlers and calls afterViews. onNextBtnEnable is posted to the
 * main looper, and IntentBuilder_ starts this class with the DuduGroup extra.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.database.entity.DuduGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills GroupContactsAtSelectionActivity's extras, beans and views, registers its local broadcast
 * receiver from onCreate to onDestroy, wires its clicks, and moves its @UiThread methods to their
 * threads. Only GroupContactsAtSelectionActivity_ is declared in the manifest; intent(...) gives a
 * builder with one setter per extra.
 */
public final class GroupContactsAtSelectionActivity_
    extends GroupContactsAtSelectionActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and IntentBuilder_.duduGroup, so the sender and this activity
     * agree on where the DuduGroup is stored.
     */
    public final static String DUDU_GROUP_EXTRA = "group";
    /**
     * Calls this activity's onViewChanged, and any listener registered with it while it was
     * current, each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so its posts run on the UI thread whatever thread calls
     * onNextBtnEnable.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Filled in init_, which runs before the registration in onCreate, so the filter already holds
     * the refresh action when the receiver is registered.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Runs refreshContacts for each matching local broadcast; LocalBroadcastManager delivers on
     * the main thread, so the view work there needs no post.
     */
    private final BroadcastReceiver refreshContactsReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            GroupContactsAtSelectionActivity_.this.refreshContacts();
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners register with whichever notifier is current, so this activity's notifier is
        // made current before init_ and the previous one is put back after BaseActivity.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Extras and beans are already set when BaseActivity.onCreate runs.
        super.onCreate(savedInstanceState);
        // Registered from onCreate (filters filled in init_) to onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshContactsReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_group_contacts);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        groupActions = GroupActions_.getInstance_(this, this);
        injectExtras_();
        intentFilter1_.addAction("me.torrenor.mobilecg_group_contact_refresh");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged after each layout is inflated, so a second setContentView call binds
        // the fields and runs afterViews again.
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
     * Entry points for starting this screen; the returned builder is chained with duduGroup(...)
     * and then start or startForResult.
     */
    public static GroupContactsAtSelectionActivity_.IntentBuilder_ intent(Context context) {
        return new GroupContactsAtSelectionActivity_.IntentBuilder_(context);
    }

    public static GroupContactsAtSelectionActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupContactsAtSelectionActivity_.IntentBuilder_(fragment);
    }

    public static GroupContactsAtSelectionActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupContactsAtSelectionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; the click wiring below checks for null, but the
        // field assignment does not.
        txtIconBack = ((TextView) hasViews.findViewById(R.id.txt_icon_back));
        mLayoutRight = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        titleTextRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        {
            // txt_icon_back is looked up again so that the click listener is attached only if the
            // view exists in this layout.
            View view = hasViews.findViewById(R.id.txt_icon_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupContactsAtSelectionActivity_.this.backPress();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupContactsAtSelectionActivity_.this.onTitleRightClick();
                    }
                }
                );
            }
        }
        // Called last so that afterViews sees every bound field and listener.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras, or none under "group", duduGroup keeps its current value; after
        // setIntent the old group stays if the new intent lacks one.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DUDU_GROUP_EXTRA)) {
                duduGroup = ((DuduGroup) extras_.getSerializable(DUDU_GROUP_EXTRA));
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

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no refresh broadcast reaches refreshContacts
        // once teardown begins.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshContactsReceiver_);
        super.onDestroy();
    }

    @Override
    public void onNextBtnEnable(final boolean enable) {
        // Posted even from the main thread, so the superclass method always runs on a later loop
        // turn and never inside the caller's stack.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupContactsAtSelectionActivity_.super.onNextBtnEnable(enable);
            }
        }
        );
    }

    /**
     * Remembers whether it was made from a support fragment, a platform fragment or a context, so
     * that startForResult can send the result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupContactsAtSelectionActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupContactsAtSelectionActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GroupContactsAtSelectionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupContactsAtSelectionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Routes are tried in this order: support fragment (without the options bundle),
            // platform fragment (options only from API 16), Activity through ActivityCompat, then
            // any other context with plain startActivity. A builder made from a Service context,
            // for example, reaches the last branch, where requestCode is not used and no result
            // comes back.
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
         * Stores the group as a Serializable extra under DUDU_GROUP_EXTRA and returns the builder
         * for chaining.
         */
        public GroupContactsAtSelectionActivity_.IntentBuilder_ duduGroup(DuduGroup duduGroup) {
            return super.extra(DUDU_GROUP_EXTRA, duduGroup);
        }

    }

}
