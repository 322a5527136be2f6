/*
 * Subclasses SettingGuildActivity so that the three intent extras are copied into fields before
 * the parent's onCreate. Once the layout is set, the container view is bound, the background click
 * is hooked and afterViews runs. setIntent copies the extras again when a new intent arrives.
 * IntentBuilder_ writes the same three keys and chooses how to start the activity.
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
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills SettingGuildActivity's extras and views and wires its clicks. Only SettingGuildActivity_ is
 * declared in the manifest; intent(...) gives a builder with one setter per extra.
 */
public final class SettingGuildActivity_
    extends SettingGuildActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectExtras_; the page type is stored as an int, the
     * other two as strings.
     */
    public final static String MANUFACTURE_EXTRA = "manufacture";
    public final static String OS_VERSION_EXTRA = "os_version";
    public final static String PAGE_TYPE_EXTRA = "page_type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this notifier for init_'s registration and put the old one back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so manufacture, osVersion and pageType are already set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_setting_guild);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Notifies after the layout is in place, so onViewChanged sees the new views; each call
     * rebinds them and runs afterViews again.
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

    /**
     * Entry point for callers: for example intent(ctx).pageType(2).start() sets only the page type
     * extra.
     */
    public static SettingGuildActivity_.IntentBuilder_ intent(Context context) {
        return new SettingGuildActivity_.IntentBuilder_(context);
    }

    public static SettingGuildActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingGuildActivity_.IntentBuilder_(fragment);
    }

    public static SettingGuildActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SettingGuildActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Becomes null when the layout lacks the id; the cast throws ClassCastException when the
        // view is not a RelativeLayout.
        viewContainer = ((RelativeLayout) hasViews.findViewById(R.id.view_container));
        {
            View view = hasViews.findViewById(R.id.background);
            // A listener is attached only when the background view exists.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingGuildActivity_.this.backgroundClick();
                    }
                }
                );
            }
        }
        // Runs last, after viewContainer and the background listener are set.
        afterViews();
    }

    /**
     * Example: an intent carrying only page_type 2 sets pageType to 2 and leaves manufacture and
     * osVersion at their current values; a null extras bundle changes none of them.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MANUFACTURE_EXTRA)) {
                // getString returns null when the stored value is not a String.
                manufacture = extras_.getString(MANUFACTURE_EXTRA);
            }
            if (extras_.containsKey(OS_VERSION_EXTRA)) {
                osVersion = extras_.getString(OS_VERSION_EXTRA);
            }
            if (extras_.containsKey(PAGE_TYPE_EXTRA)) {
                // getInt returns 0 when the stored value is not an int, for example a String "2".
                pageType = extras_.getInt(PAGE_TYPE_EXTRA);
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // For keys absent from the new intent, the values taken from the old intent stay in place.
        injectExtras_();
    }

    /**
     * Holds the intent being built and at most one fragment; the constructor used decides which
     * start path startForResult takes.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingGuildActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingGuildActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SettingGuildActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SettingGuildActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries a support fragment, then a platform fragment, then an Activity context, then a
            // plain context, which drops the request code.
            if (fragmentSupport_!= null) {
                // This branch passes no options, so lastOptions is not used.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Fragment.startActivityForResult with a Bundle exists from API 16; below that
                    // the options are left out.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat passes the options only on platform versions that accept
                        // them.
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
         * Each setter returns the builder for chaining, for example
         * intent(ctx).manufacture(m).osVersion(v).pageType(1).start().
         */
        public SettingGuildActivity_.IntentBuilder_ manufacture(String manufacture) {
            return super.extra(MANUFACTURE_EXTRA, manufacture);
        }

        public SettingGuildActivity_.IntentBuilder_ osVersion(String osVersion) {
            return super.extra(OS_VERSION_EXTRA, osVersion);
        }

        /**
         * Stored as an int to match getInt in injectExtras_; a value stored under another type
         * under this key would be read back as 0.
         */
        public SettingGuildActivity_.IntentBuilder_ pageType(int pageType) {
            return super.extra(PAGE_TYPE_EXTRA, pageType);
        }

    }

}
