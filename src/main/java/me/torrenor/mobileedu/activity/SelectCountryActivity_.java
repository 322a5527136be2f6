/*
 * Fills SelectCountryActivity's adapter and country beans and its list, title and search views,
 * listens for a local country-refresh broadcast, and routes its load, search and adapter methods
 * to the right threads. init_ registers for view changes, fetches the beans and fills the intent
 * filter; onCreate registers the receiver after the superclass onCreate and onDestroy removes it
 * before the superclass onDestroy. Loading, updating and searching run on BackgroundExecutor
 * threads, while notifyDataAdapter is posted to the main looper. The list item click passes the
 * row position to onCounrtySelected and the search box's edits go to onSearch.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.CountryAdapter_;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.util.CountryUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills SelectCountryActivity's beans and views, registers its local broadcast receiver from
 * onCreate to onDestroy, wires its clicks, item clicks and text watchers, and moves its @UiThread
 * and @Background methods to their threads. Only SelectCountryActivity_ is declared in the
 * manifest.
 */
public final class SelectCountryActivity_
    extends SelectCountryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by notifyDataAdapter, so the adapter is always touched on the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Filled with one action in init_ and used once, in onCreate's registration.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Ignores the intent's contents: any broadcast matching the filter calls
     * receiveCountryRefresh, and LocalBroadcastManager delivers it on the main thread.
     */
    private final BroadcastReceiver receiveCountryRefreshReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            SelectCountryActivity_.this.receiveCountryRefresh();
        }
    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier until the superclass onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered from onCreate (filters filled in init_) to onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveCountryRefreshReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_country_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        countryAdapter = CountryAdapter_.getInstance_(this, this);
        countryUtils = CountryUtils_.getInstance_(this, this);
        // Only broadcasts with exactly this action reach the receiver, so senders must use the
        // same string.
        intentFilter1_.addAction("me.torrenor.mobilecg_country_refresh");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds the six fields and three listeners and runs afterViews.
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

    public static SelectCountryActivity_.IntentBuilder_ intent(Context context) {
        return new SelectCountryActivity_.IntentBuilder_(context);
    }

    public static SelectCountryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SelectCountryActivity_.IntentBuilder_(fragment);
    }

    public static SelectCountryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SelectCountryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rlRoot = ((RelativeLayout) hasViews.findViewById(R.id.rl_root));
        // The list is kept as a field and also gets the item listener below.
        mListCountry = ((ListView) hasViews.findViewById(R.id.lstCountry));
        mTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        // The same search view is bound here as an EditText and wired to onSearch below.
        mViewSerach = ((EditText) hasViews.findViewById(R.id.edit_search));
        mSearchEnableIcon = ((ImageView) hasViews.findViewById(R.id.search_enable));
        mSearchDisableIcon = ((RelativeLayout) hasViews.findViewById(R.id.search_disable));
        {
            View view = hasViews.findViewById(R.id.btn_action_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SelectCountryActivity_.this.backPress();
                    }
                }
                );
            }
        }
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lstCountry));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the row position is passed; on a ListView with header views the
                        // position counts them.
                        SelectCountryActivity_.this.onCounrtySelected(position);
                    }
                }
                );
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.edit_search));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Called on every edit, so each keystroke may start a new search.
                        SelectCountryActivity_.this.onSearch(s, view);
                    }
                }
                );
            }
        }
        // Called after all views and listeners are set.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing the onCreate registration; without it the
        // manager keeps this activity and would deliver refreshes to it after destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveCountryRefreshReceiver_);
        super.onDestroy();
    }

    @Override
    void notifyDataAdapter(final List<CountryData> mObject) {
        // Lets the background methods below hand a list back; the list is captured by reference,
        // not copied.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SelectCountryActivity_.super.notifyDataAdapter(mObject);
            }
        }
        );
    }

    @Override
    void updateCountryDatas() {
        // Runs at once on an executor thread, in no serial queue, so it may overlap with a load or
        // search.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectCountryActivity_.super.updateCountryDatas();
                } catch (final Throwable e) {
                    // Any Throwable from the task goes to the default uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void loadCountryData(final boolean first) {
        // The first flag is captured as a final copy for the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectCountryActivity_.super.loadCountryData(first);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void doSearch(final String keyWord) {
        // The "searchTask" id groups these tasks so they can be cancelled by id; with no serial,
        // searches from successive keystrokes may run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("searchTask", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectCountryActivity_.super.doSearch(keyWord);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Has no extra setters; it only starts SelectCountryActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectCountryActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectCountryActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SelectCountryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SelectCountryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Same dispatch order as the other builders: support fragment, platform fragment,
            // Activity, then plain context, which gets no result.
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

    }

}
