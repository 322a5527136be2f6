/*
 * Subclass that wires LanguageSelectActivity to its preferences, beans, views and threads. Before
 * the parent's onCreate, init_ registers the activity with its own OnViewChangedNotifier and
 * creates langSP, multiLanguageAdapter and languageUtils. setContentView then fires onViewChanged,
 * which binds the title bar and list, hooks the right-hand slot, the back slot and the list rows,
 * and calls afterViews. loadCountryData is sent to BackgroundExecutor and updateData is posted to
 * the main looper, so the first runs off the UI thread and the second's body always runs on it.
 * IntentBuilder_ launches the page and carries no extras.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.MultiLanguageAdapter_;
import me.torrenor.mobileedu.bean.MultiLanguageItem;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.util.LanguageUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills LanguageSelectActivity's preferences, beans and views, wires its clicks and item clicks,
 * and moves its @UiThread and @Background methods to their threads. Only LanguageSelectActivity_ is
 * declared in the manifest.
 */
public final class LanguageSelectActivity_
    extends LanguageSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance, made current only while init_ and super.onCreate run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread calls
     * updateData.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saves the current notifier so it can be restored once this activity's setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences and beans exist before BaseActivity.onCreate and before any view callback
        // can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_select_language);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A new preferences wrapper is built for each activity instance, bound to this context.
        langSP = new LangSP_(this);
        // Both beans are fetched with this activity as context, before the views are bound, so
        // afterViews can use them.
        multiLanguageAdapter = MultiLanguageAdapter_.getInstance_(this, this);
        languageUtils = LanguageUtils_.getInstance_(this, this);
    }

    /**
     * Layout first, then onViewChanged, so the lookups find the inflated views; calling it again
     * binds the views and runs afterViews once more.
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

    public static LanguageSelectActivity_.IntentBuilder_ intent(Context context) {
        return new LanguageSelectActivity_.IntentBuilder_(context);
    }

    public static LanguageSelectActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LanguageSelectActivity_.IntentBuilder_(fragment);
    }

    public static LanguageSelectActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LanguageSelectActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids have these types in activity_select_language; an id that is
        // absent leaves its field null.
        mTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        mBtnDone = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        mRightLayout = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        listLanguage = ((ListView) hasViews.findViewById(R.id.lv_language));
        // @Click(2131624614) gives a raw id that no R piece names; it is one below txt_title_right
        // (2131624615), where the slot around that text sits: relative_title_right.
        {
            // A tap anywhere in the right-hand slot, mRightLayout, calls changeLanguageClick, not
            // only a tap on the mBtnDone text.
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LanguageSelectActivity_.this.changeLanguageClick();
                    }
                }
                );
            }
        }
        {
            // The back slot closes the page through backClick.
            View view = hasViews.findViewById(R.id.relative_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LanguageSelectActivity_.this.backClick();
                    }
                }
                );
            }
        }
        {
            // Cast to AdapterView so the ListView's item listener can be set; only the row
            // position reaches itemClick, while the row view and id are dropped.
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lv_language));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        LanguageSelectActivity_.this.itemClick(position);
                    }
                }
                );
            }
        }
        // Called last, so afterViews sees every field and listener in place.
        afterViews();
    }

    /**
     * Always posted, even when the caller is already on the UI thread, so the parent's updateData
     * runs later, after the current message. datas is captured by reference, so changes made to
     * that list before the post runs are what it sees.
     */
    @Override
    void updateData(final List<MultiLanguageItem> datas) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LanguageSelectActivity_.super.updateData(datas);
            }
        }
        );
    }

    /**
     * The caller returns at once and the parent's body runs on a BackgroundExecutor pool thread,
     * so it must not touch views directly.
     */
    @Override
    void loadCountryData() {
        // The task is queued with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any Throwable, errors included, goes to the default uncaught handler as it would
                // on a bare thread, instead of being lost inside the pool.
                try {
                    LanguageSelectActivity_.super.loadCountryData();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builder used to launch this page; it adds no extras of its own.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LanguageSelectActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LanguageSelectActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LanguageSelectActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LanguageSelectActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Same order as the other pages: support fragment without options, platform fragment with
         * options only from API 16, then an Activity context, then a plain context, for which
         * requestCode is ignored.
         */
        @Override
        public void startForResult(int requestCode) {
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
