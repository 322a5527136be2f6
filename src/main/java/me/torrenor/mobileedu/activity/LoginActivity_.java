/*
 * Subclass that prepares LoginActivity and chooses the thread for each of its callbacks. Before
 * the parent's onCreate, init_ registers with a private OnViewChangedNotifier, creates the session
 * preferences wrapper, takes the MainApp_ instance and fetches nine beans. setContentView with
 * activity_login then binds the two login buttons, hooks their clicks and runs afterViews.
 * showProgressDialog, updateLoginFailedUI, onError, onCancel and loadContactsResultResp are posted
 * to the main looper, while onSuccess and saveLoginInfo2DB run on BackgroundExecutor, so each body
 * runs on its set thread whichever thread calls it. IntentBuilder_ launches the page.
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

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.RegisterActions_;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.LoginManager_;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.Device_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills LoginActivity's preference, beans and views, wires its clicks, and moves its @UiThread
 * and @Background methods to their threads. Only LoginActivity_ is declared in the manifest.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private notifier, current only while init_ and super.onCreate run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that every posted override below goes through.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saves the notifier that was current so it can be put back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences, the app instance and all nine beans are ready before BaseActivity.onCreate
        // and before any login callback.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and afterViews runs inside setContentView, after BaseActivity.onCreate.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        sessionSp = new SessionSP_(this);
        // The application instance is read from MainApp_ rather than passed in.
        app = MainApp_.getInstance();
        // Every bean is fetched with this activity as context.
        loginManager = LoginManager_.getInstance_(this, this);
        eventSender = EventSender_.getInstance_(this, this);
        dialogHandle = DialogHandle_.getInstance_(this, this);
        contactsActions = ContactsActions_.getInstance_(this, this);
        registerActions = RegisterActions_.getInstance_(this, this);
        dbHandler = DBHandler_.getInstance_(this, this);
        configHandler = ConfigHandler_.getInstance_(this, this);
        netHandler = NetHandler_.getInstance_(this, this);
        device = Device_.getInstance_(this, this);
    }

    /**
     * Layout first, then onViewChanged binds and runs afterViews; calling it again repeats both.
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

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both buttons are RelativeLayouts in activity_login; a missing id leaves its field null.
        btnFacebookLogin = ((RelativeLayout) hasViews.findViewById(R.id.btn_facebook_login));
        btnWeChatLogin = ((RelativeLayout) hasViews.findViewById(R.id.btn_wechat_login));
        {
            // Looked up again for the click hook; the WeChat button calls btnWechatLoginClick.
            View view = hasViews.findViewById(R.id.btn_wechat_login);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.btnWechatLoginClick();
                    }
                }
                );
            }
        }
        {
            // The Facebook button calls btnFacebookLoginClick; without the id, no listener is set.
            View view = hasViews.findViewById(R.id.btn_facebook_login);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.btnFacebookLoginClick();
                    }
                }
                );
            }
        }
        // Last, after both fields and both listeners are in place.
        afterViews();
    }

    /**
     * Posted even from the UI thread, so the dialog appears only after the current message
     * finishes.
     */
    @Override
    void showProgressDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showProgressDialog();
            }
        }
        );
    }

    /**
     * The failed-login UI change is posted to the main looper, so it is safe to call from a worker
     * thread.
     */
    @Override
    void updateLoginFailedUI() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.updateLoginFailedUI();
            }
        }
        );
    }

    /**
     * type and errorCode are final so the runnable can capture them; the caller returns before the
     * parent's onError runs.
     */
    @Override
    public void onError(final int type, final int errorCode) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.onError(type, errorCode);
            }
        }
        );
    }

    /**
     * A cancel is handled on the UI thread whatever thread reports it.
     */
    @Override
    public void onCancel() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.onCancel();
            }
        }
        );
    }

    /**
     * status is captured and handed to the parent's method on the UI thread.
     */
    @Override
    public void loadContactsResultResp(final int status) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.loadContactsResultResp(status);
            }
        }
        );
    }

    /**
     * The parent's onSuccess runs on a pool thread and the caller returns at once, so any UI
     * change it makes has to go through one of the posted methods above.
     */
    @Override
    public void onSuccess(final int type, final LoginData loginData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                // Any Throwable is passed to the default uncaught handler instead of being lost
                // inside the pool.
                try {
                    LoginActivity_.super.onSuccess(type, loginData);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Like onSuccess, it returns at once and runs the parent's body on a pool thread; nothing here
     * orders it against other background tasks.
     */
    @Override
    void saveLoginInfo2DB() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.saveLoginInfo2DB();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builder for the login page; it adds no extras of its own.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Support fragment first without options, then platform fragment with options only from
         * API 16, then an Activity context through ActivityCompat, else a plain startActivity that
         * drops requestCode.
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
