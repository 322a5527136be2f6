/*
 * Stands in at runtime for ChangeIdActivity. onCreate installs its own view notifier. init_ builds
 * the preferences wrapper, takes the application instance and gets the two utility beans; then the
 * base onCreate runs and the old notifier is put back. setContentView next inflates
 * fragment_change_id, which fires onViewChanged. That method binds ten views, hooks four clicks
 * and one text watcher, and ends with afterViews. The two server answers, whether an account id
 * exists and the nickname update result, are posted to a main-looper handler before
 * ChangeIdActivity's bodies run.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills ChangeIdActivity's preferences, beans and views, wires its clicks and text watchers, and
 * moves its @UiThread methods to their threads. Only ChangeIdActivity_ is declared in the manifest.
 */
public final class ChangeIdActivity_
    extends ChangeIdActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-activity notifier; it gets this activity as a listener in init_, and each setContentView
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so the two posted answers run on the UI thread, in the order one
     * thread posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current is saved so it can be restored right after the base
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so preferences, app and beans are ready when
        // BaseActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps another activity's registrations out of this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views are bound and the @AfterViews method runs inside setContentView, after
        // BaseActivity.onCreate.
        setContentView(R.layout.fragment_change_id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the current notifier, which onCreate has just set to this activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A fresh UserInfoSP_ is built for each activity, with this activity as its context.
        userInfoSP = new UserInfoSP_(this);
        app = MainApp_.getInstance();
        // Both beans are passed this activity, before any view exists.
        network = NetworkUtils_.getInstance_(this, this);
        faceUtils = FaceUtils_.getInstance_(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after super lets onViewChanged find the inflated views; a second call binds
        // again and reruns afterViews.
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
     * Usage: ChangeIdActivity_.intent(context).start(); the builder targets ChangeIdActivity_, the
     * class the manifest names.
     */
    public static ChangeIdActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeIdActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment's activity becomes the context, so the fragment must be attached; the fragment
     * is kept so startForResult goes through it.
     */
    public static ChangeIdActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChangeIdActivity_.IntentBuilder_(fragment);
    }

    public static ChangeIdActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChangeIdActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All ten fields are bound before any listener is set. A cast throws ClassCastException if
        // the layout uses another widget type for that id, and a missing id leaves the field null.
        txtTitle = ((TextView) hasViews.findViewById(R.id.txt_title));
        txtTitleRight = ((TextView) hasViews.findViewById(R.id.txt_title_right));
        relativeTitleRight = ((RelativeLayout) hasViews.findViewById(R.id.relative_title_right));
        vTopLine = hasViews.findViewById(R.id.v_top_line);
        vDivision = hasViews.findViewById(R.id.v_division);
        vBottomLine = hasViews.findViewById(R.id.v_bottom_line);
        etTorrenorId = ((EditText) hasViews.findViewById(R.id.et_torrenor_id));
        btnVerify = ((Button) hasViews.findViewById(R.id.btn_verify));
        ivTips = ((ImageView) hasViews.findViewById(R.id.iv_tips));
        tvTips = ((TextView) hasViews.findViewById(R.id.tv_tips));
        {
            // btn_verify is looked up again for its listener; it is the same view held in
            // btnVerify.
            View view = hasViews.findViewById(R.id.btn_verify);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangeIdActivity_.this.verifyIdClick();
                    }
                }
                );
            }
        }
        {
            // Tapping ll_change_id calls closeKeyBoard.
            View view = hasViews.findViewById(R.id.ll_change_id);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangeIdActivity_.this.closeKeyBoard();
                    }
                }
                );
            }
        }
        {
            // The right title area is both bound to relativeTitleRight and given the
            // titleRightClick listener.
            View view = hasViews.findViewById(R.id.relative_title_right);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangeIdActivity_.this.titleRightClick();
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.txt_title_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangeIdActivity_.this.titleBackClick();
                    }
                }
                );
            }
        }
        {
            // The EditText is taken as a TextView, which is all addTextChangedListener needs.
            final TextView view = ((TextView) hasViews.findViewById(R.id.et_torrenor_id));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    // inputTorrenorIdChange runs on every edit, and also when code calls setText
                    // on the field, since a TextWatcher is told of those changes too.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ChangeIdActivity_.this.inputTorrenorIdChange();
                    }

                    // The other two callbacks are empty, so only onTextChanged reaches the
                    // activity.
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                }
                );
            }
        }
        // afterViews comes last, once every field and listener is in place.
        afterViews();
    }

    @Override
    public void isExistAccountIdResp(final boolean isSucc, final boolean isExist) {
        // Returns at once; the body runs later on the UI thread with the captured isSucc and
        // isExist.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // CaptureActivity-style super call: ChangeIdActivity_.super reaches
                // ChangeIdActivity's body, not this override, so it does not post again.
                ChangeIdActivity_.super.isExistAccountIdResp(isSucc, isExist);
            }
        }
        );
    }

    @Override
    public void postUpdateAccountNicknameResp(final boolean isSucc, final int code) {
        // The nickname result and its code are captured and posted the same way, so the answer is
        // handled on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ChangeIdActivity_.super.postUpdateAccountNicknameResp(isSucc, code);
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangeIdActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one fragment; with neither set, startForResult uses
         * the context.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChangeIdActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ChangeIdActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChangeIdActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment gets no lastOptions. A platform fragment passes them from API 16,
            // where that overload exists. An activity context goes through ActivityCompat. Any
            // other context cannot get a result, so the request code is dropped and the activity
            // only starts.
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
