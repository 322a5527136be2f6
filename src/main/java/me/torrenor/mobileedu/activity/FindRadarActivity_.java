/*
 * Makes FindRadarActivity runnable. init_ builds its three beans and fills two intent filters
 * while this activity's notifier is current; onCreate then registers one local receiver per filter
 * and sets the layout, which binds the list and wires the back click and the row clicks before
 * afterViews. The receivers forward to locationChange and radarUserAdd until onDestroy unregisters
 * them ahead of the parent's cleanup. enterRadarLocationResp is overridden to post the parent's
 * body to the main looper, so it may be called from any thread. IntentBuilder_ launches the screen
 * from a context or a fragment.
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

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.RadarAction_;
import me.torrenor.mobileedu.constant.BroadcastActions;
import me.torrenor.mobileedu.handler.LocationHandler_;
import me.torrenor.mobileedu.net.protocol.RadarLocationResult;
import me.torrenor.mobileedu.util.ContactInfoUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills FindRadarActivity's beans and views, registers its two local broadcast receivers from
 * onCreate to onDestroy, wires its clicks and item clicks, and moves its @UiThread method to the
 * main thread. Only FindRadarActivity_ is declared in the manifest.
 */
public final class FindRadarActivity_
    extends FindRadarActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the posted enterRadarLocationResp body always runs on the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each LOCATION_CHANGE broadcast straight to locationChange.
     */
    private final BroadcastReceiver locationChangeReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            FindRadarActivity_.this.locationChange(intent);
        }
    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Passes each UPDATE_RADAR_LOCATION broadcast to radarUserAdd.
     */
    private final BroadcastReceiver radarUserAddReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            FindRadarActivity_.this.radarUserAdd(intent);
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this listener on whichever notifier is current, so its own notifier is
        // installed before init_ and replaced afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered from onCreate (filters filled in init_) to onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationChangeReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(this).registerReceiver(radarUserAddReceiver_, intentFilter2_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The list and clicks are bound, and afterViews runs, inside this call.
        setContentView(R.layout.activity_find_radar);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The beans exist before super.onCreate, so BaseActivity.onCreate sees them set.
        radarAction = RadarAction_.getInstance_(this, this);
        locationHandler = LocationHandler_.getInstance_(this, this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(this, this);
        // Each filter gets its action here, before onCreate registers the receivers with it.
        intentFilter1_.addAction(BroadcastActions.LOCATION_CHANGE);
        intentFilter2_.addAction(BroadcastActions.UPDATE_RADAR_LOCATION);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notifier is called after the parent has set the views, so the lookups succeed.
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
     * Each overload wraps its caller in a builder for this class.
     */
    public static FindRadarActivity_.IntentBuilder_ intent(Context context) {
        return new FindRadarActivity_.IntentBuilder_(context);
    }

    public static FindRadarActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new FindRadarActivity_.IntentBuilder_(fragment);
    }

    public static FindRadarActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FindRadarActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast of null succeeds, so listRadarUser is null if the layout lacks the view.
        listRadarUser = ((ListView) hasViews.findViewById(R.id.list_radar_user));
        {
            View view = hasViews.findViewById(R.id.relative_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FindRadarActivity_.this.backClick();
                    }
                }
                );
            }
        }
        {
            // The same list is looked up again as an AdapterView to attach the item click, which
            // passes only the row position on to userClick.
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.list_radar_user));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        FindRadarActivity_.this.userClick(position);
                    }
                }
                );
            }
        }
        // Called after all lookups, so listRadarUser is bound when the adapter is set.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Unregistering before the parent's onDestroy means no broadcast reaches the activity
        // while it stops the keep-alive and the location search and leaves the radar.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationChangeReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(radarUserAddReceiver_);
        super.onDestroy();
    }

    @Override
    void enterRadarLocationResp(final RadarLocationResult result) {
        // The call returns at once; the parent's body runs later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // FindRadarActivity_.super calls the parent's body; calling the method plainly
                // would reach this override again and post forever.
                FindRadarActivity_.super.enterRadarLocationResp(result);
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FindRadarActivity_.IntentBuilder_>
    {

        /**
         * Only the matching constructor sets either field; a Context-built builder leaves both
         * null.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FindRadarActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FindRadarActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FindRadarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment starts the intent itself so its own onActivityResult gets the
            // result; options are not passed on this path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The platform Fragment overload with an options Bundle needs API 16, so
                    // lastOptions is dropped below that level.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // An activity caller goes through ActivityCompat, which forwards the
                        // options where the platform allows.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // Other contexts can't receive a result: the intent is only started, and
                        // requestCode is unused.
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
