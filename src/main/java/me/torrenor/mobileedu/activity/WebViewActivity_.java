/*
 * Subclass of WebViewActivity that fills the network, host and setting helpers and copies the URL
 * and title extras from the launch intent into url and title, all before the parent's onCreate
 * runs. Setting the layout fires the notifier. Its onViewChanged then looks up the title, web view
 * and progress bar, wires the back button and title clicks, and runs afterViews. A later setIntent
 * copies the extras again. The builder's url and title setters write the same keys that
 * injectExtras_ reads, and startForResult launches from a fragment, an activity or a plain
 * context.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.SettingGuildUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills WebViewActivity's extras, beans and views and wires its clicks. Only WebViewActivity_ is
 * declared in the manifest; intent(...) gives a builder with one setter per extra.
 */
public final class WebViewActivity_
    extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder's url and title setters and by injectExtras_; an intent
     * carrying other keys leaves the fields untouched.
     */
    public final static String URL_EXTRA = "webview_url";
    public final static String TITLE_EXTRA = "webview_title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ reads the extras, so url and title are already set when WebViewActivity's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier goes back in place so registrations made after onCreate do not land
        // on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_privacy);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        network = NetworkUtils_.getInstance_(this, this);
        hostAction = HostAction_.getInstance_(this, this);
        settingGuildUtils = SettingGuildUtils_.getInstance_(this, this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the content is attached so the lookups in onViewChanged find the new views.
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

    public static WebViewActivity_.IntentBuilder_ intent(Context context) {
        return new WebViewActivity_.IntentBuilder_(context);
    }

    public static WebViewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new WebViewActivity_.IntentBuilder_(fragment);
    }

    public static WebViewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new WebViewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids leave these fields null; an id bound to a view of another type makes the
        // cast throw ClassCastException.
        txtTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        webview = ((WebView) hasViews.findViewById(R.id.webview));
        pbarWeb = ((ProgressBar) hasViews.findViewById(R.id.pbar_web));
        {
            // A click listener is set only when the layout has the id; without it the click method
            // is never wired.
            View view = hasViews.findViewById(R.id.btn_action_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WebViewActivity_.this.btnActionBackClick();
                    }
                }
                );
            }
        }
        {
            // The title view found above also gets a click listener, which calls txtTitle().
            View view = hasViews.findViewById(R.id.txt_title);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WebViewActivity_.this.txtTitle();
                    }
                }
                );
            }
        }
        // Runs last, so afterViews sees every field and listener already in place.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent has no extras, which leaves url and title as they
        // were.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only keys that are present overwrite a field; for example, a new intent carrying
            // only webview_url changes url and keeps the previous title.
            if (extras_.containsKey(URL_EXTRA)) {
                // Bundle.getString gives null if the value under the key is not a String.
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // The new intent is stored first, since injectExtras_ reads it through getIntent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebViewActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebViewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), WebViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The support fragment path passes no options Bundle.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Options go to a platform fragment only on API 16 and later, where that
                    // overload exists.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // An activity context launches through ActivityCompat, carrying the
                        // options.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // Plain contexts start without a result, so the request code is not used
                        // here.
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
         * Stores the URL under URL_EXTRA, the key that injectExtras_ copies into url.
         */
        public WebViewActivity_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        /**
         * Stores the title under TITLE_EXTRA, for injectExtras_ to copy into title.
         */
        public WebViewActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

    }

}
