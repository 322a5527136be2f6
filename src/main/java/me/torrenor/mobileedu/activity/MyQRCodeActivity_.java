/*
 * Subclass of MyQRCodeActivity that injects preferences, the application object, helper beans and
 * intent extras, then binds views and click handlers once the layout is set. onCreate swaps in
 * this instance's notifier, runs init_ (extras last), calls the parent's onCreate, restores the
 * notifier and sets the layout; setContentView then fires onViewChanged, which binds fields, wires
 * three buttons and calls afterViews. Calls to openShareIntent, showGenerateQRCodeResult and
 * reSizeAll are moved onto the main thread, the last after a 200 ms delay, while
 * saveQRCodeSnapshot runs on a background executor. setIntent reapplies extras, and IntentBuilder_
 * writes them under the same keys that injectExtras_ reads.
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
import me.torrenor.mobileedu.actions.QRCodeActions_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.listener.CallbackWithParam;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills MyQRCodeActivity's preferences, extras, beans and views, wires its clicks, and moves its
 * @UiThread and @Background methods to their threads. Only MyQRCodeActivity_ is declared in the
 * manifest; intent(...) gives a builder with one setter per extra.
 */
public final class MyQRCodeActivity_
    extends MyQRCodeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder setters and injectExtras_ share these keys, so changing one changes both sides.
     */
    public final static String IS_GROUP_EXTRA = "is_group";
    public final static String DUDU_GROUP_EXTRA = "group";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used for every UI-thread repost in this class.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate, so the preferences, beans and extras are ready when
        // the parent runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.activity_my_qrcode);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A fresh preferences wrapper per activity instance, built on this context.
        userInfoSp = new UserInfoSP_(this);
        app = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(this, this);
        fileHandler = FileHandler_.getInstance_(this, this);
        qrcodeActions = QRCodeActions_.getInstance_(this, this);
        imageUtils = ImageUtils_.getInstance_(this, this);
        // Extras are read after the beans are set and before the parent's onCreate.
        injectExtras_();
    }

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

    public static MyQRCodeActivity_.IntentBuilder_ intent(Context context) {
        return new MyQRCodeActivity_.IntentBuilder_(context);
    }

    public static MyQRCodeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MyQRCodeActivity_.IntentBuilder_(fragment);
    }

    public static MyQRCodeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MyQRCodeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        relativeCanvas = ((RelativeLayout) hasViews.findViewById(R.id.relative_canvas));
        img_my_qrcode = ((CGImageView) hasViews.findViewById(R.id.img_my_qrcode));
        img_avatar = ((CGImageView) hasViews.findViewById(R.id.img_avatar));
        rl_function = ((RelativeLayout) hasViews.findViewById(R.id.rl_function));
        txt_name = ((TextView) hasViews.findViewById(R.id.txt_name));
        txt_tips = ((TextView) hasViews.findViewById(R.id.txt_tips));
        {
            // The id name is used as it stands; if the layout lacks it, no back handler is
            // attached.
            View view = hasViews.findViewById(R.id.txt_title_lift);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyQRCodeActivity_.this.titleBackClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_share);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyQRCodeActivity_.this.btnShareClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_download);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MyQRCodeActivity_.this.btnDownloadClick();
                    }
                }
                );
            }
        }
        // Called only after all six fields are bound and the three click handlers are attached.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries none; both fields then keep their current
        // values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // An absent key leaves the field untouched, so after setIntent a missing extra keeps
            // the earlier value instead of resetting it.
            if (extras_.containsKey(IS_GROUP_EXTRA)) {
                isGroup = extras_.getBoolean(IS_GROUP_EXTRA);
            }
            if (extras_.containsKey(DUDU_GROUP_EXTRA)) {
                // Throws ClassCastException if the key holds a Serializable of another type.
                duduGroup = ((DuduGroup) extras_.getSerializable(DUDU_GROUP_EXTRA));
            }
        }
    }

    /**
     * A new intent (onNewIntent's setIntent) brings its extras into the fields again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // The new intent is stored first, so injectExtras_ reads from it through getIntent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void openShareIntent() {
        // Returns at once; the share step runs later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyQRCodeActivity_.super.openShareIntent();
            }
        }
        );
    }

    @Override
    public void showGenerateQRCodeResult(final boolean result, final String path) {
        // Lets the generation result come from any thread; the flag and path are captured and
        // shown on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MyQRCodeActivity_.super.showGenerateQRCodeResult(result, path);
            }
        }
        );
    }

    @Override
    void reSizeAll() {
        // Waits at least 200 ms: a call at time t runs the parent's reSizeAll at t+200 ms or later
        // on the main thread.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                MyQRCodeActivity_.super.reSizeAll();
            }
        }
        , 200L);
    }

    @Override
    void saveQRCodeSnapshot(final CallbackWithParam<Boolean> callback) {
        // Queued on the background executor with zero delay, so the caller does not block on the
        // snapshot work.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Anything the parent method calls directly, including this callback, runs on
                    // the executor's thread unless it posts elsewhere itself.
                    MyQRCodeActivity_.super.saveQRCodeSnapshot(callback);
                } catch (final Throwable e) {
                    // Errors go to the thread's default uncaught handler rather than being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyQRCodeActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyQRCodeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MyQRCodeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyQRCodeActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Same launch order as the groups builder: support fragment, platform fragment, activity,
         * then plain context with no result.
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

        /**
         * Stored under IS_GROUP_EXTRA and read back into isGroup by injectExtras_.
         */
        public MyQRCodeActivity_.IntentBuilder_ isGroup(boolean isGroup) {
            return super.extra(IS_GROUP_EXTRA, isGroup);
        }

        /**
         * The group travels as a Serializable extra under DUDU_GROUP_EXTRA, so the activity
         * receives a deserialized copy, not the caller's object.
         */
        public MyQRCodeActivity_.IntentBuilder_ duduGroup(DuduGroup duduGroup) {
            return super.extra(DUDU_GROUP_EXTRA, duduGroup);
        }

    }

}
