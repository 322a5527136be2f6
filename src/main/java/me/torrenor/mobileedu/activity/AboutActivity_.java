/*
 * Builds the About screen on top of AboutActivity. onCreate makes this activity's view notifier
 * current, fills the bean fields, runs the base onCreate, restores the previous notifier and then
 * inflates activity_about. Each setContentView overload fires the notifier, which calls
 * onViewChanged to look up three views, attach six click handlers and finally call viewCreated.
 * updateResp is re-posted to the main looper, so the parent's handling runs on the UI thread
 * whichever thread reports the result. The static intent(...) factories return an IntentBuilder_
 * that starts this activity from a context, a platform fragment or a support fragment.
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
import me.torrenor.mobileedu.constant.UpdateType;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.model.ApkVersion;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.MessagePannel_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills AboutActivity's beans and views, wires its clicks, and moves its @UiThread methods to their
 * threads. Only AboutActivity_ is declared in the manifest.
 */
public final class AboutActivity_
    extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds the listeners registered during init_ and calls them each
     * time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper whatever thread constructs the activity, so anything posted through
     * it runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current during init_ and the base onCreate, so listeners
        // registered there attach to onViewChangedNotifier_ and not to whatever notifier was
        // current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the bean fields are already set when the base onCreate
        // and anything it calls use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier before setContentView; onViewChangedNotifier_ is a field,
        // so it still reaches the listeners registered above.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_about);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application object is fetched rather than constructed.
        app = MainApp_.getInstance();
        // Each bean comes from its own getInstance_ factory, given this activity; whether an
        // instance is shared or new depends on that factory.
        device = Device_.getInstance_(this, this);
        messagePannel = MessagePannel_.getInstance_(this, this);
        dialogHandle = DialogHandle_.getInstance_(this, this);
        network = NetworkUtils_.getInstance_(this, this);
        languageUtils = LanguageUtils_.getInstance_(this, this);
        fileHandler = FileHandler_.getInstance_(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the base call has inflated or attached the view, so the lookups in
        // onViewChanged find it; the other two overloads do the same.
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
     * Example: AboutActivity_.intent(context).start() opens the About screen; startForResult(code)
     * follows the dispatch order in IntentBuilder_.
     */
    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment variants take the context from the fragment's activity and remember the
     * fragment so a result can go back to it.
     */
    public static AboutActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AboutActivity_.IntentBuilder_(fragment);
    }

    public static AboutActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AboutActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are cast and assigned without a null check, so an id missing from the inflated
        // layout leaves its field null.
        txtVersion = ((TextView) hasViews.findViewById(R.id.txt_version));
        txtRateTorreNor = ((TextView) hasViews.findViewById(R.id.txt_rate_torrenor));
        rlMask = ((RelativeLayout) hasViews.findViewById(R.id.rl_mask));
        {
            View view = hasViews.findViewById(R.id.relative_title_left);
            // A listener is attached only when the view exists; a missing view simply gets no
            // click handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_.this.onBackClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_terms_privacy);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_.this.privacyClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_rate_torrenor);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_.this.rateTorreNorClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_check_update);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_.this.udpateClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_feedback);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_.this.sendMail();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rl_mask);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AboutActivity_.this.maskClick();
                    }
                }
                );
            }
        }
        // Called last, after every field and handler is in place, so viewCreated can use
        // txtVersion, txtRateTorreNor and rlMask.
        viewCreated();
    }

    @Override
    public void updateResp(final UpdateType type, final ApkVersion remote, final String clsFullName) {
        // Posting instead of calling means the caller returns at once and the parent's updateResp
        // runs later on the main thread with the same three arguments.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // AboutActivity_.super targets the parent's method; calling updateResp here would
                // post the same work again without end.
                AboutActivity_.super.updateResp(type, remote, clsFullName);
            }
        }
        );
    }

    /**
     * Holds the target intent and, when built from a fragment, the fragment that should receive
     * the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() is read here, so the fragment must already be attached to an activity
            // when the builder is made.
            super(fragment.getActivity(), AboutActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Dispatch order is support fragment, then platform fragment, then context; each
            // constructor sets at most one of the two fragment fields.
            if (fragmentSupport_!= null) {
                // This call takes no options, so lastOptions is dropped on the support-fragment
                // path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // Platform fragments have the options overload only from API 16; older
                    // releases start without options.
                    if (VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat passes the options where the platform supports them, and
                        // the result comes back to that activity's onActivityResult.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so
                        // requestCode is ignored and the activity is simply started.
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
