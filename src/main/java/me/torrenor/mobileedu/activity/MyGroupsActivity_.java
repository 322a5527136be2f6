/*
 * Subclass of MyGroupsActivity that injects its collaborators, binds its views once a layout is
 * set, and keeps a local refresh receiver registered while the activity lives. onCreate swaps in
 * this instance's view-change notifier, fills the beans and the receiver's filter in init_, runs
 * the parent's onCreate, registers the receiver, restores the previous notifier and then sets the
 * layout. Each setContentView overload fires the notifier, which calls onViewChanged to bind
 * fields, attach listeners and run afterViews. getDuduGroupsResp is reposted to the main thread,
 * and IntentBuilder_ launches the activity from a context or either kind of fragment.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.adapter.MyGroupsAdapter_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.UserHandler_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills MyGroupsActivity's beans and views, registers its local broadcast receiver from onCreate to
 * onDestroy, wires its clicks and item clicks, and moves its @UiThread methods to their threads.
 * Only MyGroupsActivity_ is declared in the manifest.
 */
public final class MyGroupsActivity_
    extends MyGroupsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_ for this instance only; it is put into the static
     * slot during onCreate so that registration lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread makes
     * the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Starts empty; init_ adds the refresh action before onCreate registers the receiver with this
     * filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver refreshGroupReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Any local broadcast matching the filter triggers a refresh; LocalBroadcastManager
            // delivers on the main thread.
            MyGroupsActivity_.this.refreshGroup();
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, and this must happen before init_,
        // because registerOnViewChangedListener adds to whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate and before receiver registration, so the beans and the
        // filter's action are already in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered from onCreate (filters filled in init_) to onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshGroupReceiver_, intentFilter1_);
        // Restoring the old notifier is safe before setContentView, because notification goes
        // through the instance field, not the static slot.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_my_groups);
    }

    private void init_(Bundle savedInstanceState) {
        // Makes onViewChanged the callback for every later setContentView on this activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        myGroupsAdapter = MyGroupsAdapter_.getInstance_(this, this);
        contactsActions = GroupActions_.getInstance_(this, this);
        userHandler = UserHandler_.getInstance_(this, this);
        // The action must match the sender's broadcast action character for character, or
        // refreshGroup never runs.
        intentFilter1_.addAction("me.torrenor.mobilecg_group_refresh");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so findViewById can see the views;
        // calling setContentView twice binds again, adds listeners again and reruns afterViews.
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
     * Entry points for starting this activity; the fragment variants let results return to that
     * fragment.
     */
    public static MyGroupsActivity_.IntentBuilder_ intent(Context context) {
        return new MyGroupsActivity_.IntentBuilder_(context);
    }

    public static MyGroupsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MyGroupsActivity_.IntentBuilder_(fragment);
    }

    public static MyGroupsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MyGroupsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if the layout lacks the id; a view of another type throws
        // ClassCastException here.
        rlMyGroupsNonRoot = ((RelativeLayout) hasViews.findViewById(R.id.layout_group_non));
        rl_title_right = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        txt_right = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        rlMyGroupsExistRoot = ((RelativeLayout) hasViews.findViewById(R.id.layout_group_exist));
        listMyGroups = ((ListView) hasViews.findViewById(R.id.list_my_groups));
        // @Click(2131624614) gives a raw id that no R piece names; it is one below txt_title_right
        // (2131624615), where the slot around that text sits: relative_title_right.
        {
            View view = hasViews.findViewById(R.id.relative_title_right);
            // A missing view is skipped silently and gets no click handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyGroupsActivity_.this.createGroups();
                    }
                }
                );
            }
        }
        {
            // The back control is wired by id only, with no field kept for it.
            View view = hasViews.findViewById(R.id.relative_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyGroupsActivity_.this.backClick();
                    }
                }
                );
            }
        }
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.list_my_groups));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the row position is forwarded; the row id and the clicked view are
                        // dropped.
                        MyGroupsActivity_.this.itemClick(position);
                    }
                }
                );
            }
        }
        // Runs last, so every bound field and listener already exists when afterViews starts.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate, so the receiver cannot fire into a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshGroupReceiver_);
        super.onDestroy();
    }

    @Override
    void getDuduGroupsResp(final DuduGroup[] duduGroups) {
        // Returns at once; the parent method runs later on the main thread with the captured array
        // reference, so changes made to the array before then are seen.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyGroupsActivity_.super.getDuduGroupsResp(duduGroups);
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyGroupsActivity_.IntentBuilder_>
    {

        /**
         * Only one of the two fragment fields is set, depending on the constructor used; both stay
         * null for a plain context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyGroupsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since its activity becomes the builder's context.
            super(fragment.getActivity(), MyGroupsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyGroupsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tried in order: support fragment, platform fragment, activity, then plain context,
            // so a fragment caller gets the result in its own onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload that takes launch options exists only from API 16; older
                    // devices launch without them.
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
                        // A non-activity context cannot receive a result, so requestCode is
                        // dropped and the activity is simply started.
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
