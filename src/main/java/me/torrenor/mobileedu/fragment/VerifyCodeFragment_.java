/*
 * Subclass of VerifyCodeFragment that fills in its annotated fields and callbacks. onCreate reads
 * the arguments, obtains the helper beans, the input method service and the preferences, and
 * registers a local broadcast receiver that onDestroy removes. When the view is created,
 * onViewChanged looks up every view, attaches the click and text listeners, then calls afterViews.
 * The UI-thread methods are overridden to post to a main-looper handler, with a 500 ms delay where
 * the base class asks for one. FragmentBuilder_ stores arguments under the same keys that
 * injectFragmentArguments_ reads.
 */
package me.torrenor.mobileedu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.RegisterActions_;
import me.torrenor.mobileedu.fragment.events.IVerifyCodeEvent;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.TimeUtils_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class VerifyCodeFragment_
    extends VerifyCodeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view between onCreateView and onDestroyView and null otherwise, which makes
     * findViewById return null.
     */
    private View contentView_;
    /**
     * Receives this fragment as a listener during init_; onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    public final static String COUNTRY_CODE_ARG = "country_code";
    public final static String M_NAME_ARG = "nickname";
    public final static String M_GENDER_ARG = "gender";
    public final static String M_CODE_ARG = "verify_code";
    public final static String M_AVATAR_PATH_ARG = "pic_path";
    public final static String RESEND_INTERVAL_ARG = "resend_interval";
    public final static String IS_RESET_CLOCK_ARG = "reset_clock";
    public final static String PHONE_ARG = "phone";
    public final static String IS_REGISTER_ARG = "register";
    /**
     * Forwards each matching local broadcast to onReceiveVerifyCodeMessage.
     */
    private final BroadcastReceiver onReceiveVerifyCodeMessageReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            VerifyCodeFragment_.this.onReceiveVerifyCodeMessage(intent);
        }

    }
    ;
    /**
     * Main-looper handler, so posted work runs on the UI thread whichever thread makes the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ lands on it, then
        // restores the previous one afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so fields and arguments are set before the base
        // lifecycle code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The receiver needs an attached activity here and stays registered until onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReceiveVerifyCodeMessageReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the fragment's layout when the base class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_verify_code, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so view lookups return null once the view is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Arguments are injected before the beans are fetched. The filter action must match the one in
     * the receiver annotation on onReceiveVerifyCodeMessage.
     */
    private void init_(Bundle savedInstanceState) {
        lastSessionSp = new LastSessionSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        app = MainApp_.getInstance();
        mTimeUtils = TimeUtils_.getInstance_(getActivity(), this);
        mDialogHander = DialogHandle_.getInstance_(getActivity(), this);
        languageUtils = LanguageUtils_.getInstance_(getActivity(), this);
        registerActions = RegisterActions_.getInstance_(getActivity(), this);
        device = Device_.getInstance_(getActivity(), this);
        intentFilter1_.addAction("me.torrenor.mobilecg_receive_verify_code");
        // verifyEvent is an IVerifyCodeEvent proxy over the host activity, built by reflection.
        verifyEvent = ((IVerifyCodeEvent) ReflectInterfaceProxy.newInstance(IVerifyCodeEvent.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so views and listeners are bound only after the base
        // onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VerifyCodeFragment_.FragmentBuilder_ builder() {
        return new VerifyCodeFragment_.FragmentBuilder_();
    }

    /**
     * Any lookup may return null, and listeners attach only to views that are found. afterViews
     * runs last, after every field and listener is in place, because it reads these views and sets
     * text that the watcher must see.
     */
    public void onViewChanged(HasViews hasViews) {
        btnNext = ((TextView) hasViews.findViewById(R.id.btn_next));
        tvPhoneNumber = ((TextView) hasViews.findViewById(R.id.tv_phone_number));
        tvRetryVerify = ((TextView) hasViews.findViewById(R.id.tv_retry_verify));
        etVerifyCode = ((EditText) hasViews.findViewById(R.id.et_verify_code));
        mTickShowLayout = ((RelativeLayout) hasViews.findViewById(R.id.clock_layout));
        tvVerifyTickCount = ((TextView) hasViews.findViewById(R.id.tv_verify_tickcount));
        if (btnNext!= null) {
            btnNext.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VerifyCodeFragment_.this.next();
                }

            }
            );
        }
        View view_sv_verify = hasViews.findViewById(R.id.sv_verify);
        if (view_sv_verify!= null) {
            view_sv_verify.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VerifyCodeFragment_.this.closeKeyBoard();
                }

            }
            );
        }
        if (tvRetryVerify!= null) {
            tvRetryVerify.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VerifyCodeFragment_.this.retryVerifyCode();
                }

            }
            );
        }
        // The edit field is looked up again as a TextView to attach the watcher; only
        // afterTextChanged is forwarded.
        TextView textview_et_verify_code = ((TextView) hasViews.findViewById(R.id.et_verify_code));
        if (textview_et_verify_code!= null) {
            textview_et_verify_code.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    VerifyCodeFragment_.this.onVerifyCodeFilled(s);
                }

            }
            );
        }
        afterViews();
    }

    /**
     * Each field is overwritten only when its key is present, so a missing key leaves the declared
     * default: resendInterval stays 0. With no arguments at all, every field is left unchanged.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_NAME_ARG)) {
                mName = args_.getString(M_NAME_ARG);
            }
            if (args_.containsKey(COUNTRY_CODE_ARG)) {
                countryCode = args_.getString(COUNTRY_CODE_ARG);
            }
            if (args_.containsKey(M_GENDER_ARG)) {
                mGender = args_.getInt(M_GENDER_ARG);
            }
            if (args_.containsKey(M_CODE_ARG)) {
                mCode = args_.getString(M_CODE_ARG);
            }
            if (args_.containsKey(M_AVATAR_PATH_ARG)) {
                mAvatarPath = args_.getString(M_AVATAR_PATH_ARG);
            }
            if (args_.containsKey(RESEND_INTERVAL_ARG)) {
                resendInterval = args_.getInt(RESEND_INTERVAL_ARG);
            }
            if (args_.containsKey(IS_RESET_CLOCK_ARG)) {
                isResetClock = args_.getBoolean(IS_RESET_CLOCK_ARG);
            }
            if (args_.containsKey(PHONE_ARG)) {
                phone = args_.getString(PHONE_ARG);
            }
            if (args_.containsKey(IS_REGISTER_ARG)) {
                isRegister = args_.getBoolean(IS_REGISTER_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReceiveVerifyCodeMessageReceiver_);
        super.onDestroy();
    }

    /**
     * Posts with no delay, so the response handling runs on the main thread even when the actions
     * call from a worker thread.
     */
    @Override
    public void requestVerifyCodeResp(final int status, final int time) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VerifyCodeFragment_.super.requestVerifyCodeResp(status, time);
            }

        }
        );
    }

    /**
     * The 500 ms delay matches the one on the base method's annotation.
     */
    @Override
    public void popKeyboard() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                VerifyCodeFragment_.super.popKeyboard();
            }

        }
        , 500);
    }

    /**
     * The base submit runs 500 ms later on the main thread; each call queues its own run.
     */
    @Override
    public void delayAutoLogin() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                VerifyCodeFragment_.super.delayAutoLogin();
            }

        }
        , 500);
    }

    /**
     * Used by the Enter key handler; same 500 ms main-thread delay before handleVerifyButtonClick.
     */
    @Override
    public void performVerifyClickDelay() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                VerifyCodeFragment_.super.performVerifyClickDelay();
            }

        }
        , 500);
    }

    /**
     * Collects the arguments in a bundle. build creates a VerifyCodeFragment_ rather than the base
     * class, so the wiring above applies.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<VerifyCodeFragment_.FragmentBuilder_, VerifyCodeFragment>
    {


        @Override
        public VerifyCodeFragment build() {
            VerifyCodeFragment_ fragment_ = new VerifyCodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each key must equal the matching _ARG constant, since injectFragmentArguments_ reads by
         * those constants.
         */
        public VerifyCodeFragment_.FragmentBuilder_ mName(String mName) {
            args.putString("nickname", mName);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ countryCode(String countryCode) {
            args.putString("country_code", countryCode);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ mGender(int mGender) {
            args.putInt("gender", mGender);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ mCode(String mCode) {
            args.putString("verify_code", mCode);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ mAvatarPath(String mAvatarPath) {
            args.putString("pic_path", mAvatarPath);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ resendInterval(int resendInterval) {
            args.putInt("resend_interval", resendInterval);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ isResetClock(boolean isResetClock) {
            args.putBoolean("reset_clock", isResetClock);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ phone(String phone) {
            args.putString("phone", phone);
            return this;
        }

        public VerifyCodeFragment_.FragmentBuilder_ isRegister(boolean isRegister) {
            args.putBoolean("register", isRegister);
            return this;
        }

    }

}
