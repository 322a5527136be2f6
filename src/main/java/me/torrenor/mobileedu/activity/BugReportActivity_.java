/*
 * Completes BugReportActivity at run time. Before the base onCreate it registers for view changes
 * and creates the file and network helpers, wrapping the network helper with
 * NetHandlerRetryInvocationHandler. Once a layout is set, it binds the four views, wires the send
 * and back buttons and calls afterViews. sendReport is moved onto BackgroundExecutor and
 * reportResult back onto the main looper. The upload flow relies on these two thread hops.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills BugReportActivity's beans and views, wires its clicks, and moves its @UiThread and
 * @Background methods to their threads. Only BugReportActivity_ is declared in the manifest.
 */
public final class BugReportActivity_
    extends BugReportActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the view-changed listeners registered during onCreate; each setContentView overload
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler through which reportResult reaches the UI thread from the upload task.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and the base onCreate run; the previous one is
        // restored just after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_bug_report);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the two @Bean fields of BugReportActivity before the base onCreate runs.
        fileHandler = FileHandler_.getInstance_(this, this);
        netHandler = NetHandler_.getInstance_(this, this);
        // Replaces the field with a proxy around the instance created just above. The order
        // matters: the proxy must wrap a real NetHandler, and every later call on netHandler goes
        // through it.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Fires after the layout is inflated, so onViewChanged finds the new views.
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

    public static BugReportActivity_.IntentBuilder_ intent(Context context) {
        return new BugReportActivity_.IntentBuilder_(context);
    }

    public static BugReportActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BugReportActivity_.IntentBuilder_(fragment);
    }

    public static BugReportActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BugReportActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null; the fields are bound again on each content change.
        editContent = ((EditText) hasViews.findViewById(R.id.edit_content));
        txtVersion = ((TextView) hasViews.findViewById(R.id.txt_version));
        checkSystemLog = ((CheckBox) hasViews.findViewById(R.id.view_system_log));
        tvReport = ((TextView) hasViews.findViewById(R.id.tv_report));
        {
            // The send button is looked up again for its listener; without it in the layout, no
            // click is wired.
            View view = hasViews.findViewById(R.id.tv_report);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        BugReportActivity_.this.reportClick();
                    }
                }
                );
            }
        }
        {
            // relative_title_back has no field, so it is fetched only here, to wire backClick.
            View view = hasViews.findViewById(R.id.relative_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        BugReportActivity_.this.backClick();
                    }
                }
                );
            }
        }
        // Runs last, because afterViews writes text into all four bound views.
        afterViews();
    }

    @Override
    void reportResult(final boolean success) {
        // Posts even when already on the main thread, so the dialog closes and the button is
        // re-enabled on a later turn of the main loop.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Calls the parent's body directly; calling reportResult here would re-enter this
                // override and post again without end.
                BugReportActivity_.super.reportResult(success);
            }
        }
        );
    }

    @Override
    void sendReport(final String desc, final boolean withSystemLog) {
        // Queues the upload on the background executor with an empty id and serial and no delay,
        // so reportClick returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // Calls the parent's body; calling sendReport here would queue the task again.
                    BugReportActivity_.super.sendReport(desc, withSystemLog);
                } catch (final Throwable e) {
                    // Any Throwable, runtime errors from the upload included, goes to the default
                    // uncaught-exception handler, as an uncaught error on an ordinary thread
                    // would, instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the Intent for BugReportActivity_ and remembers the fragment that asked, if any, so a
     * result returns to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BugReportActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BugReportActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since its activity is the context the Intent is built
            // with.
            super(fragment.getActivity(), BugReportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BugReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context. A plain Context can only start the page, and requestCode is not used there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload that takes an options Bundle exists only from API 16; earlier
                    // systems start without lastOptions.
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
