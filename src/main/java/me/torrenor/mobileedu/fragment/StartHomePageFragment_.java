/*
 * Sets up the home-page fragment before and after its view exists, and moves its response
 * callbacks onto the main thread. onCreate installs this instance's notifier, runs init_ to fill
 * preferences, services, helpers, broadcast filters and fields from the arguments, then registers
 * two local broadcast receivers that onDestroy unregisters. Once the view is created,
 * onViewCreated fires the notifier, and onViewChanged binds the views, attaches click, long-click
 * and text listeners and then calls afterViews. FragmentBuilder_ writes arguments under the
 * M_*_ARG keys that injectFragmentArguments_ reads back. The response overrides post the
 * superclass call to handler_, so callers on any thread reach the UI safely.
 */
package me.torrenor.mobileedu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handwin.im.UserInfo;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.RegisterActions_;
import me.torrenor.mobileedu.fragment.events.IRegisterEvent;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.RegisterInfoSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.util.CountryUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.CustomUnKeyboardEditText;
import me.torrenor.mobileedu.views.PhoneNumberUnKeyBoardEditText;
import me.torrenor.mobileedu.views.RecyclerKeyBoardView;
import me.torrenor.mobileedu.views.UnKeyboardEditText;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class StartHomePageFragment_
    extends StartHomePageFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; renaming one side silently drops that argument.
     */
    public final static String M_AVATAR_FILE_PATH_ARG = "pic_path";
    public final static String M_CODE_ARG = "verify_code";
    public final static String M_COUNTRY_ABB_ARG = "country_abb";
    public final static String M_COUNTRY_ARG = "country";
    public final static String M_COUNTRY_CODE_ARG = "country_code";
    public final static String M_COUNTRY_ID_ARG = "country_id";
    public final static String M_GENDER_ARG = "gender";
    public final static String M_INIT_PHONE_NUM_ARG = "phone";
    public final static String M_NICK_NAME_ARG = "nickname";
    /**
     * Root view returned from onCreateView; it is null before that call and again after
     * onDestroyView, and findViewById relies on this.
     */
    private View contentView_;
    /**
     * Per-instance notifier; while it is installed during onCreate, init_ registers this fragment
     * on it, so the later notifyViewChanged reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved so it can be put back at the end; this keeps other
        // components' view-binding registrations separate from this fragment's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so fields, helpers and argument values are already set
        // when the superclass's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registration must follow init_, which adds the actions to both filters; a filter with no
        // actions would match no broadcasts. Local broadcasts only reach receivers in this
        // process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReceiveVerifyCodeMessageReceiver_, intentFilter1_);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiveNetworkChangeReceiver_, intentFilter2_);
        // Restored after the receivers are registered, so only the registration in init_ went to
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when there is no view yet or the view was destroyed,
        // which is why onViewChanged checks each result.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any view the superclass returns is kept; the layout is inflated only when it returns
        // null, with attachToRoot false because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_homepage_new, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so lookups during teardown return null rather than
        // views from a detached layout.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Builds the per-fragment preference wrappers from the activity, so getActivity() must be
     * non-null here; it is at onCreate time.
     */
    private void init_(Bundle savedInstanceState) {
        registerInfoSp = new RegisterInfoSP_(getActivity());
        universalSP = new UniversalSP_(getActivity());
        lastSessionSp = new LastSessionSP_(getActivity());
        // Adds this fragment to whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied into fields here, before super.onCreate, so values set through the
        // builder are visible there.
        injectFragmentArguments_();
        imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        app = MainApp_.getInstance();
        // Each helper gets the activity as context and this fragment as the second argument of
        // getInstance_.
        device = Device_.getInstance_(getActivity(), this);
        networkUtils = NetworkUtils_.getInstance_(getActivity(), this);
        countryUtils = CountryUtils_.getInstance_(getActivity(), this);
        dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        fileHandler = FileHandler_.getInstance_(getActivity(), this);
        languageUtils = LanguageUtils_.getInstance_(getActivity(), this);
        registerActions = RegisterActions_.getInstance_(getActivity(), this);
        // The two filters are the ones onCreate registers, so a broadcast is delivered only when
        // its action equals one of these two strings exactly.
        intentFilter1_.addAction("me.torrenor.mobilecg_receive_verify_code");
        intentFilter2_.addAction("me.torrenor.mobilecg_network_change");
        // Builds a proxy of IRegisterEvent around the host activity, so register events are
        // forwarded to the activity without a cast to the interface.
        registerEvent = ((IRegisterEvent) ReflectInterfaceProxy.newInstance(IRegisterEvent.class, getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as HasViews, so every lookup there goes
        // through the overridden findViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use: builder().mCountryCode("86").mInitPhoneNum("123").build() returns a fragment
     * whose arguments hold "country_code" and "phone", which init_ copies into mCountryCode and
     * mInitPhoneNum.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, so later code must tolerate null
        // fields.
        txtBtnLogin = ((TextView) hasViews.findViewById(R.id.txt_btn_login));
        viewEmpty = hasViews.findViewById(R.id.view_empty);
        phoneLayout = ((RelativeLayout) hasViews.findViewById(R.id.phone_layout));
        btnRequestCode = ((TextView) hasViews.findViewById(R.id.btn_request_code));
        txtBtnRegister = ((TextView) hasViews.findViewById(R.id.txt_btn_register));
        txtCountDown = ((TextView) hasViews.findViewById(R.id.txt_count_down));
        rlVerifyFail = ((RelativeLayout) hasViews.findViewById(R.id.rl_verify_fail));
        loginLayout = ((RelativeLayout) hasViews.findViewById(R.id.login_layout));
        layoutLogo = ((PercentRelativeLayout) hasViews.findViewById(R.id.layout_logo));
        etPhoneNumber = ((PhoneNumberUnKeyBoardEditText) hasViews.findViewById(R.id.et_phone_number));
        rootLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_root));
        keyBoardView = ((RecyclerKeyBoardView) hasViews.findViewById(R.id.login_keyboard));
        loginKeyboardLayout = ((RelativeLayout) hasViews.findViewById(R.id.login_keyboard_layout));
        webGuide = ((WebView) hasViews.findViewById(R.id.web_guide));
        imgFlag = ((CGImageView) hasViews.findViewById(R.id.img_flag));
        etCountryCode = ((CustomUnKeyboardEditText) hasViews.findViewById(R.id.et_country_code));
        viewInit = ((RelativeLayout) hasViews.findViewById(R.id.view_init));
        etVerifyCode = ((UnKeyboardEditText) hasViews.findViewById(R.id.et_verify_code));
        requestCodeLayout = ((RelativeLayout) hasViews.findViewById(R.id.request_code_layout));
        // Each listener is attached only when the view exists; a missing view just gets no handler
        // instead of causing a NullPointerException.
        if (txtBtnLogin!= null) {
            txtBtnLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartHomePageFragment_.this.btnLoginClick();
                }

            }
            );
        }
        {
            // This view is not kept in a field; it triggers the same btnLoginClick as txtBtnLogin,
            // so both entry points behave the same.
            View view = hasViews.findViewById(R.id.txt_edit_number);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartHomePageFragment_.this.btnLoginClick();
                    }

                }
                );
            }
        }
        if (imgFlag!= null) {
            imgFlag.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartHomePageFragment_.this.selectCountry();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.btn_next);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartHomePageFragment_.this.next();
                    }

                }
                );
            }
        }
        // Taps on the root layout that no child consumes reach backgroundClick.
        if (rootLayout!= null) {
            rootLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartHomePageFragment_.this.backgroundClick();
                }

            }
            );
        }
        if (rlVerifyFail!= null) {
            rlVerifyFail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartHomePageFragment_.this.clearInput();
                }

            }
            );
        }
        if (btnRequestCode!= null) {
            btnRequestCode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartHomePageFragment_.this.btnRequestCode();
                }

            }
            );
        }
        {
            // A tap on sv_verify only hides the keyboard; no field holds this view.
            View view = hasViews.findViewById(R.id.sv_verify);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StartHomePageFragment_.this.hideKeyBoard();
                    }

                }
                );
            }
        }
        if (txtBtnRegister!= null) {
            txtBtnRegister.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StartHomePageFragment_.this.btnRegisterClick();
                }

            }
            );
        }
        // Long presses on the guide WebView are routed to webGuideLongClick.
        if (webGuide!= null) {
            webGuide.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    StartHomePageFragment_.this.webGuideLongClick();
                    // Returning true consumes the long press, so the view's own long-press
                    // handling does not run afterwards.
                    return true;
                }

            }
            );
        }
        {
            // The view is final so the anonymous watcher can pass it on; only afterTextChanged
            // forwards, so each edit reports the text after the change.
            final TextView view = ((TextView) hasViews.findViewById(R.id.et_country_code));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                        StartHomePageFragment_.this.onCountryCodeChanged(view, editable);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            final TextView view = ((TextView) hasViews.findViewById(R.id.et_phone_number));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                        StartHomePageFragment_.this.onPhoneTextChanged(view, editable);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        {
            // Unlike the other two watchers, only the Editable is passed on, because
            // onVerifyCodeFilled takes no view.
            TextView view = ((TextView) hasViews.findViewById(R.id.et_verify_code));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable editable) {
                        StartHomePageFragment_.this.onVerifyCodeFilled(editable);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                }
                );
            }
        }
        // afterViews runs last, once every field and listener above is set.
        afterViews();
    }

    /**
     * Only keys present in the arguments overwrite fields; when a key is absent or the arguments
     * are null, the field keeps its initial value.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_COUNTRY_ARG)) {
                mCountry = args_.getString(M_COUNTRY_ARG);
            }
            if (args_.containsKey(M_GENDER_ARG)) {
                // Gender is read as an int, matching putInt in FragmentBuilder_.mGender; all other
                // arguments are strings.
                mGender = args_.getInt(M_GENDER_ARG);
            }
            if (args_.containsKey(M_INIT_PHONE_NUM_ARG)) {
                mInitPhoneNum = args_.getString(M_INIT_PHONE_NUM_ARG);
            }
            if (args_.containsKey(M_COUNTRY_CODE_ARG)) {
                mCountryCode = args_.getString(M_COUNTRY_CODE_ARG);
            }
            if (args_.containsKey(M_AVATAR_FILE_PATH_ARG)) {
                mAvatarFilePath = args_.getString(M_AVATAR_FILE_PATH_ARG);
            }
            if (args_.containsKey(M_NICK_NAME_ARG)) {
                mNickName = args_.getString(M_NICK_NAME_ARG);
            }
            if (args_.containsKey(M_COUNTRY_ID_ARG)) {
                mCountryId = args_.getString(M_COUNTRY_ID_ARG);
            }
            if (args_.containsKey(M_CODE_ARG)) {
                mCode = args_.getString(M_CODE_ARG);
            }
            if (args_.containsKey(M_COUNTRY_ABB_ARG)) {
                mCountryAbb = args_.getString(M_COUNTRY_ABB_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receivers registered in onCreate so the local broadcast manager holds no
        // reference to a destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReceiveVerifyCodeMessageReceiver_);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiveNetworkChangeReceiver_);
        super.onDestroy();
    }

    @Override
    public void setEtPhoneNumber(final String phoneNumber) {
        // Delays the superclass call by 100 ms on the main thread instead of running it now, so
        // the phone number is applied after pending UI work; the method returns before the text is
        // set.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                StartHomePageFragment_.super.setEtPhoneNumber(phoneNumber);
            }

        }
        , 100L);
    }

    @Override
    public void requestVerifyCodeResp(final int status, final int time) {
        // The superclass call is posted to the main looper, so it runs later, after current
        // main-thread work, even when called from the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StartHomePageFragment_.super.requestVerifyCodeResp(status, time);
            }

        }
        );
    }

    @Override
    public void requestVerifyCodeWithCodeResp(final String verifyCode, final int minSendInterval) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StartHomePageFragment_.super.requestVerifyCodeWithCodeResp(verifyCode, minSendInterval);
            }

        }
        );
    }

    @Override
    public void handleCheckUserExistsResult(final int rlt, final String sm_type) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StartHomePageFragment_.super.handleCheckUserExistsResult(rlt, sm_type);
            }

        }
        );
    }

    @Override
    public void setCountryCodeResp(final CountryData targetCountry) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StartHomePageFragment_.super.setCountryCodeResp(targetCountry);
            }

        }
        );
    }

    /**
     * Like the other response overrides, the arguments are captured as finals and used only when
     * the posted Runnable runs.
     */
    @Override
    public void loginResult(final UserInfo info, final int status, final boolean isSucc) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                StartHomePageFragment_.super.loginResult(info, status, isSucc);
            }

        }
        );
    }

    /**
     * Created at construction, before onCreate, so init_ can add its action to it.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast's Intent unchanged to onReceiveVerifyCodeMessage on the
     * main thread, where local broadcasts are delivered.
     */
    private final BroadcastReceiver onReceiveVerifyCodeMessageReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            StartHomePageFragment_.this.onReceiveVerifyCodeMessage(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    /**
     * Forwards network-change broadcasts matched by intentFilter2_ to receiveNetworkChange.
     */
    private final BroadcastReceiver receiveNetworkChangeReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            StartHomePageFragment_.this.receiveNetworkChange(intent);
        }

    }
    ;
    /**
     * Bound to the main looper, so every Runnable posted by the response overrides runs on the UI
     * thread whatever thread called them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Builds a {@link me.torrenor.mobileedu.fragment.StartHomePageFragment_}
     * with its arguments.
     * 
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StartHomePageFragment>
    {


        /**
         * Always builds StartHomePageFragment_, not the base class, so the binding and argument
         * injection here take effect; args is the Bundle the setters fill.
         */
        @Override
        public StartHomePageFragment build() {
            StartHomePageFragment_ fragment_ = new StartHomePageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into args and returns this for chaining; calling one twice
         * keeps only the last value.
         */
        public FragmentBuilder_ mCountry(String mCountry) {
            args.putString(M_COUNTRY_ARG, mCountry);
            return this;
        }

        /**
         * Stored with putInt; injectFragmentArguments_ reads it back with getInt.
         */
        public FragmentBuilder_ mGender(int mGender) {
            args.putInt(M_GENDER_ARG, mGender);
            return this;
        }

        public FragmentBuilder_ mInitPhoneNum(String mInitPhoneNum) {
            args.putString(M_INIT_PHONE_NUM_ARG, mInitPhoneNum);
            return this;
        }

        public FragmentBuilder_ mCountryCode(String mCountryCode) {
            args.putString(M_COUNTRY_CODE_ARG, mCountryCode);
            return this;
        }

        public FragmentBuilder_ mAvatarFilePath(String mAvatarFilePath) {
            args.putString(M_AVATAR_FILE_PATH_ARG, mAvatarFilePath);
            return this;
        }

        public FragmentBuilder_ mNickName(String mNickName) {
            args.putString(M_NICK_NAME_ARG, mNickName);
            return this;
        }

        public FragmentBuilder_ mCountryId(String mCountryId) {
            args.putString(M_COUNTRY_ID_ARG, mCountryId);
            return this;
        }

        public FragmentBuilder_ mCode(String mCode) {
            args.putString(M_CODE_ARG, mCode);
            return this;
        }

        public FragmentBuilder_ mCountryAbb(String mCountryAbb) {
            args.putString(M_COUNTRY_ABB_ARG, mCountryAbb);
            return this;
        }

    }

}
