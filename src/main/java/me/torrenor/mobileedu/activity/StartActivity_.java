/*
 * Wires StartActivity: init_ creates four preference objects and the app and helper beans before
 * the base onCreate, and setContentView then binds the title, container and mask views, attaches
 * four click handlers and runs afterViews. onActivityResult lets the base class handle each result
 * and then routes four request codes to their handlers. loadContactsResultResp is re-posted to the
 * main looper, and delayToResetDecodingFlag is queued on BackgroundExecutor with a 200 ms delay.
 * IntentBuilder_ starts the screen from a context, a platform fragment or a support fragment.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.PushHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.RegisterInfoSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.SDCard_;
import me.torrenor.mobileedu.views.MessagePannel_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills StartActivity's preferences, beans and views, wires its clicks and activity results, and
 * moves its @UiThread and @Background methods to their threads. Only StartActivity_ is declared
 * in the manifest.
 */
public final class StartActivity_
    extends StartActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_ and calls onViewChanged after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that moves loadContactsResultResp onto the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to the notifier installed here; the previous notifier comes
        // back once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and afterViews runs inside setContentView, after BaseActivity.onCreate.
        setContentView(R.layout.activity_start);
    }

    private void init_(Bundle savedInstanceState) {
        // Every preference and bean set below is in place before super.onCreate, so the base
        // onCreate and later afterViews can use them.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        lastSessionSp = new LastSessionSP_(this);
        sessionSp = new SessionSP_(this);
        mUserInfoSp = new UserInfoSP_(this);
        registerInfoSp = new RegisterInfoSP_(this);
        app = MainApp_.getInstance();
        messagePannel = MessagePannel_.getInstance_(this, this);
        contactsAction = ContactsActions_.getInstance_(this, this);
        fileHandler = FileHandler_.getInstance_(this, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(this, this);
        mCameraHandler = CameraHandler_.getInstance_(this, this);
        mFileUtils = FileUtils_.getInstance_(this, this);
        mSDCard = SDCard_.getInstance_(this, this);
        imageUtils = ImageUtils_.getInstance_(this, this);
        pushHandler = PushHandler_.getInstance_(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call lets onViewChanged find views in the new content; each
        // overload does this, so views are rebound and afterViews runs again on any content
        // change.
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

    public static StartActivity_.IntentBuilder_ intent(Context context) {
        return new StartActivity_.IntentBuilder_(context);
    }

    public static StartActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new StartActivity_.IntentBuilder_(fragment);
    }

    public static StartActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new StartActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids are a RelativeLayout and a TextView; a missing id leaves the
        // field null, while a view of another type throws ClassCastException here.
        mTitleLayout = ((RelativeLayout) hasViews.findViewById(R.id.title_layout));
        fragmentContainer = ((RelativeLayout) hasViews.findViewById(R.id.rl_fragment_container));
        txtTitleRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        rlmask = ((RelativeLayout) hasViews.findViewById(R.id.rl_mask));
        {
            // The view is looked up again for its listener; the null check skips the wiring when
            // the layout lacks the id.
            View view = hasViews.findViewById(R.id.txt_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartActivity_.this.btnTitleRightClick();
                    }
                }
                );
            }
        }
        {
            // txt_title_left has no field; it is looked up just to wire backClick.
            View view = hasViews.findViewById(R.id.txt_title_left);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartActivity_.this.backClick();
                    }
                }
                );
            }
        }
        {
            // rl_mask is both kept in rlmask above and wired to maskClick here.
            View view = hasViews.findViewById(R.id.rl_mask);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartActivity_.this.maskClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txt_login_home_new);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartActivity_.this.newLoginClick();
                    }
                }
                );
            }
        }
        // afterViews runs after every field is bound and all four listeners are attached, so it
        // can rely on all of them.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling always runs first; the switch then dispatches by requestCode, and any
        // code not listed gets only the base handling.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For this code the data intent is not passed on; onResultOfCamera gets resultCode
            // alone, while the other three cases pass both.
            case  504 :
                StartActivity_.this.onResultOfCamera(resultCode);
                break;
            case  505 :
                StartActivity_.this.onResultOfGallery(resultCode, data);
                break;
            case  6709 :
                StartActivity_.this.onResultOfCropImage(resultCode, data);
                break;
            case  500 :
                StartActivity_.this.onResultOfCountry(resultCode, data);
                break;
        }
    }

    @Override
    public void loadContactsResultResp(final int status) {
        // status is final so the runnable can capture it; the caller returns at once and the base
        // method runs later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StartActivity_.super.loadContactsResultResp(status);
            }
        }
        );
    }

    /**
     * Runs 200 ms later on BackgroundExecutor under the id that onRegisterClick cancels.
     */
    @Override
    void delayToResetDecodingFlag() {
        // The id string names the task for cancellation; 200 is the delay in milliseconds before
        // execute runs on the executor's thread, not the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("delay_to_reset_decoding_flag", 200, "") {


            @Override
            public void execute() {
                try {
                    StartActivity_.super.delayToResetDecodingFlag();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StartActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        /**
         * Only the constructor taking that fragment type sets it, so at most one of the two fields
         * is non-null.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StartActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), StartActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), StartActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context; a non-Activity context falls back to startActivity and no result comes
            // back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The platform fragment call taking options exists from API 16; below that
                    // lastOptions is dropped.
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
