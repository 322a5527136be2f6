/*
 * A generated subclass that connects RegisterVerifyCodeStartFragment to the fragment lifecycle. In
 * onCreate, init_ sets up preferences, helper beans, fragment arguments, the broadcast filter and
 * an event proxy to the activity, and the verify-code receiver is registered; onDestroy
 * unregisters it. onCreateView keeps the view, and onViewCreated fires onViewChanged, which binds
 * fields, attaches click and text listeners, and then calls afterViews. Several callbacks are
 * overridden to re-post the base method onto the main thread. FragmentBuilder_ puts values into a
 * Bundle under the same keys that injectFragmentArguments_ reads back.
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

import com.handwin.im.UserInfo;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.RegisterActions_;
import me.torrenor.mobileedu.fragment.events.IRegisterEvent;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.RegisterInfoSP_;
import me.torrenor.mobileedu.util.CountryUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.CustomEditText;
import me.torrenor.mobileedu.views.PhoneNumberEditText;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class RegisterVerifyCodeStartFragment_ extends RegisterVerifyCodeStartFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument keys. Both the builder setters and injectFragmentArguments_ use these constants, so
     * writing and reading a value always agree on its key.
     */
    public static final String M_AVATAR_FILE_PATH_ARG = "pic_path";

    public static final String M_COUNTRY_ABB_ARG = "country_abb";

    public static final String M_INIT_PHONE_NUM_ARG = "phone";

    public static final String M_COUNTRY_ID_ARG = "country_id";

    public static final String M_NICK_NAME_ARG = "nickname";

    public static final String M_COUNTRY_CODE_ARG = "country_code";

    public static final String M_GENDER_ARG = "gender";

    public static final String M_COUNTRY_ARG = "country";

    public static final String M_CODE_ARG = "verify_code";

    public static final String IS_REGISTER_ARG = "register";

    private View contentView_;

    /**
     * Collects this fragment's view listener during init_ and is notified once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Starts empty; init_ adds the verify-code action, so the receiver can be registered only
     * after init_ has run.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver onReceiveVerifyCodeMessageReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveVerifyCodeMessage(intent);
        }
    };

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whatever
     * thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the registerOnViewChangedListener call inside
        // init_ lands on it. The previous notifier is put back at the end, leaving other
        // components unaffected. init_ runs before super.onCreate so fields and arguments are
        // ready when the base class starts.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered after init_ has added the action to the filter; the matching unregister
        // happens in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReceiveVerifyCodeMessageReceiver_,
                intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before a view exists or after onDestroyView, so the lookups in
        // onViewChanged see null rather than stale views.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins; only when it returns null is
        // fragment_verify_code_new inflated, without attaching it to the container.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if ((this.contentView_ == null)) {
            this.contentView_ = inflater.inflate(R.layout.fragment_verify_code_new, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropped so findViewById stops returning views from the destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences come first, then listener registration and arguments, then system and app
        // singletons and the helper beans. Each bean is given the activity and this fragment.
        this.lastSessionSp = new LastSessionSP_(getActivity());
        this.registerInfoSp = new RegisterInfoSP_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        this.imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        this.app = MainApp_.getInstance();
        this.network = NetworkUtils_.getInstance_(getActivity(), this);
        this.languageUtils = LanguageUtils_.getInstance_(getActivity(), this);
        this.device = Device_.getInstance_(getActivity(), this);
        this.fileHandler = FileHandler_.getInstance_(getActivity(), this);
        this.registerActions = RegisterActions_.getInstance_(getActivity(), this);
        this.countryUtils = CountryUtils_.getInstance_(getActivity(), this);
        this.dialogHandle = DialogHandle_.getInstance_(getActivity(), this);
        intentFilter1_.addAction("me.torrenor.mobilecg_receive_verify_code");
        // Builds a proxy that forwards IRegisterEvent calls to the hosting activity by reflection.
        this.registerEvent = ((IRegisterEvent) ReflectInterfaceProxy.newInstance(IRegisterEvent.class, getActivity
                ()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Causes onViewChanged(this) to run, which binds views through findViewById above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks the id, which is why every listener below is
        // attached only after a null check.
        this.editCountryCode = ((CustomEditText) hasViews.findViewById(R.id.edit_country_code));
        this.btnNext = ((TextView) hasViews.findViewById(R.id.btn_next));
        this.editPhoneNumber = ((PhoneNumberEditText) hasViews.findViewById(R.id.edit_phone_number));
        this.imgFlag = ((CGImageView) hasViews.findViewById(R.id.img_flag));
        this.rlVerifyFail = ((RelativeLayout) hasViews.findViewById(R.id.rl_verify_fail));
        this.btnRequestCode = ((TextView) hasViews.findViewById(R.id.btn_request_code));
        this.etVerifyCode = ((EditText) hasViews.findViewById(R.id.et_verify_code));
        this.txtCodeStatusTip = ((TextView) hasViews.findViewById(R.id.txt_code_status_tip));
        this.txtCountDown = ((TextView) hasViews.findViewById(R.id.txt_count_down));
        if (btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    next();
                }
            });
        }
        View sv_verify = hasViews.findViewById(R.id.sv_verify);
        if (sv_verify != null) {
            sv_verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyBoard();
                }
            });
        }
        if (btnRequestCode != null) {
            btnRequestCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnRequestCode();
                }
            });
        }
        if (rlVerifyFail != null) {
            rlVerifyFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearInput();
                }
            });
        }
        if (imgFlag != null) {
            imgFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCountry();
                }
            });
        }
        // The verify-code field is looked up again as a TextView just to add a watcher; every edit
        // passes the whole Editable to onVerifyCodeFilled.
        TextView view = ((TextView) hasViews.findViewById(R.id.et_verify_code));
        if (view != null) {
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    onVerifyCodeFilled(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }
        view = ((TextView) hasViews.findViewById(R.id.edit_phone_number));
        if (view != null) {
            view.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    onPhoneTextChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }
        // Declared final so the watcher can pass this same view, along with the edited text, to
        // onCountryCodeTextChange.
        final TextView countryCodeView = ((TextView) hasViews.findViewById(R.id.edit_country_code));
        if (countryCodeView != null) {
            countryCodeView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    onCountryCodeTextChange(countryCodeView, s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }
        // Called last, after fields and listeners are in place, so text that afterViews sets
        // already reaches the watchers above.
        afterViews();
    }

    /**
     * Overwrites a field only when its key is present; with no arguments, or a missing key, the
     * field keeps its own initial value. For example, a builder that set only mGender(1) changes
     * mGender alone.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(M_AVATAR_FILE_PATH_ARG)) {
                mAvatarFilePath = args_.getString(M_AVATAR_FILE_PATH_ARG);
            }
            if (args_.containsKey(M_COUNTRY_ABB_ARG)) {
                mCountryAbb = args_.getString(M_COUNTRY_ABB_ARG);
            }
            if (args_.containsKey(M_INIT_PHONE_NUM_ARG)) {
                mInitPhoneNum = args_.getString(M_INIT_PHONE_NUM_ARG);
            }
            if (args_.containsKey(M_COUNTRY_ID_ARG)) {
                mCountryId = args_.getString(M_COUNTRY_ID_ARG);
            }
            if (args_.containsKey(M_NICK_NAME_ARG)) {
                mNickName = args_.getString(M_NICK_NAME_ARG);
            }
            if (args_.containsKey(M_COUNTRY_CODE_ARG)) {
                mCountryCode = args_.getString(M_COUNTRY_CODE_ARG);
            }
            if (args_.containsKey(M_GENDER_ARG)) {
                mGender = args_.getInt(M_GENDER_ARG);
            }
            if (args_.containsKey(M_COUNTRY_ARG)) {
                mCountry = args_.getString(M_COUNTRY_ARG);
            }
            if (args_.containsKey(M_CODE_ARG)) {
                mCode = args_.getString(M_CODE_ARG);
            }
            if (args_.containsKey(IS_REGISTER_ARG)) {
                isRegister = args_.getBoolean(IS_REGISTER_ARG);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReceiveVerifyCodeMessageReceiver_);
        super.onDestroy();
    }

    @Override
    public void requestVerifyCodeWithCodeResp(final String verifyCode, final int minSendInterval) {
        // Returns at once; the base method runs later on the UI thread, so a caller on a worker
        // thread never touches views directly. The parameters are final so the runnable can
        // capture them. The overrides below follow the same pattern.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                RegisterVerifyCodeStartFragment_.super.requestVerifyCodeWithCodeResp(verifyCode,
                        minSendInterval);
            }
        });
    }

    @Override
    public void setEtPhoneNumber(final String phoneNumber) {
        // Unlike the other overrides, this one waits 100 ms before running the base method on the
        // UI thread.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                RegisterVerifyCodeStartFragment_.super.setEtPhoneNumber(phoneNumber);
            }
        }, 100L);
    }

    @Override
    public void handleCheckUserExistsResult(final int rlt, final String sm_type) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                RegisterVerifyCodeStartFragment_.super.handleCheckUserExistsResult(rlt, sm_type);
            }
        });
    }

    @Override
    public void requestVerifyCodeResp(final int status, final int time) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                RegisterVerifyCodeStartFragment_.super.requestVerifyCodeResp(status, time);
            }
        });
    }

    @Override
    public void loginResult(final UserInfo info, final int status, final boolean isSucc) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                RegisterVerifyCodeStartFragment_.super.loginResult(info, status, isSucc);
            }
        });
    }

    @Override
    public void setCountryCodeResp(final CountryData targetCountry) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                RegisterVerifyCodeStartFragment_.super.setCountryCodeResp(targetCountry);
            }
        });
    }

    /**
     * Chained setters write into the inherited args Bundle; build() then creates the generated
     * subclass, so the lifecycle wiring above applies to it.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RegisterVerifyCodeStartFragment> {


        @Override
        public RegisterVerifyCodeStartFragment build() {
            RegisterVerifyCodeStartFragment_ fragment_ = new RegisterVerifyCodeStartFragment_();
            // The base fields stay at their initial values until onCreate reads these arguments
            // through injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mAvatarFilePath(String mAvatarFilePath) {
            args.putString(M_AVATAR_FILE_PATH_ARG, mAvatarFilePath);
            return this;
        }

        public FragmentBuilder_ mCountryAbb(String mCountryAbb) {
            args.putString(M_COUNTRY_ABB_ARG, mCountryAbb);
            return this;
        }

        public FragmentBuilder_ mInitPhoneNum(String mInitPhoneNum) {
            args.putString(M_INIT_PHONE_NUM_ARG, mInitPhoneNum);
            return this;
        }

        public FragmentBuilder_ mCountryId(String mCountryId) {
            args.putString(M_COUNTRY_ID_ARG, mCountryId);
            return this;
        }

        public FragmentBuilder_ mNickName(String mNickName) {
            args.putString(M_NICK_NAME_ARG, mNickName);
            return this;
        }

        public FragmentBuilder_ mCountryCode(String mCountryCode) {
            args.putString(M_COUNTRY_CODE_ARG, mCountryCode);
            return this;
        }

        /**
         * Stored with putInt and read back with getInt, and isRegister likewise uses putBoolean
         * and getBoolean; a different type under one of these keys would not be read as this
         * value.
         */
        public FragmentBuilder_ mGender(int mGender) {
            args.putInt(M_GENDER_ARG, mGender);
            return this;
        }

        public FragmentBuilder_ mCountry(String mCountry) {
            args.putString(M_COUNTRY_ARG, mCountry);
            return this;
        }

        public FragmentBuilder_ mCode(String mCode) {
            args.putString(M_CODE_ARG, mCode);
            return this;
        }

        public FragmentBuilder_ isRegister(boolean isRegister) {
            args.putBoolean(IS_REGISTER_ARG, isRegister);
            return this;
        }
    }
}
