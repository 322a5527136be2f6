package me.torrenor.mobileedu.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handwin.im.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.RegisterActions;
import me.torrenor.mobileedu.actions.interfaces.IRegisterActions;
import me.torrenor.mobileedu.activity.SelectCountryActivity_;
import me.torrenor.mobileedu.fragment.events.IRegisterEvent;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.NextStep;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.model.RegisterBundleHolder;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.sp.RegisterInfoSP_;
import me.torrenor.mobileedu.util.CountryUtils;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.ICountryUtils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.viewinterfaces.IRegisteView;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.CustomEditText;
import me.torrenor.mobileedu.views.PhoneNumberEditText;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * What the start page and the verify-code page share (the reference logic is
 * VerifyCodeFragment): the country (picked, typed, or found by RegisterActions#loadCountryCode),
 * the phone number formatted for it, the account check before a code is asked for, the code
 * request with its countdown (60 s the first time, 180 s after), and sending the code to register
 * or to sign in (bind this device). The answers of RegisterActions arrive through IRegisteView;
 * the outcome of a sign-in or sign-up goes to StartActivity through IRegisterEvent.
 */
public abstract class PhoneVerifyFragment extends BaseFragment implements IRegisteView, NextStep {

    private static final int CODE_LENGTH = 4;

    @FragmentArg("country")
    String mCountry;
    @FragmentArg("gender")
    int mGender = -1;
    @FragmentArg("phone")
    String mInitPhoneNum;
    @FragmentArg("country_code")
    String mCountryCode;
    @FragmentArg("pic_path")
    String mAvatarFilePath;
    @FragmentArg("nickname")
    String mNickName;
    @FragmentArg("country_id")
    String mCountryId;
    @FragmentArg("verify_code")
    String mCode;
    @FragmentArg("country_abb")
    String mCountryAbb;

    @ViewById(R.id.img_flag)
    CGImageView imgFlag;
    @ViewById(R.id.btn_request_code)
    TextView btnRequestCode;
    @ViewById(R.id.txt_count_down)
    TextView txtCountDown;
    @ViewById(R.id.rl_verify_fail)
    RelativeLayout rlVerifyFail;

    @App
    MainApp app;
    @Bean(Device.class)
    IDevice device;
    @Bean(CountryUtils.class)
    ICountryUtils countryUtils;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;
    @Bean(RegisterActions.class)
    IRegisterActions registerActions;
    @ContextEvent
    IRegisterEvent registerEvent;
    @SystemService
    InputMethodManager imm;
    @Pref
    RegisterInfoSP_ registerInfoSp;
    @Pref
    LastSessionSP_ lastSessionSp;

    /**
     * The country and phone as typed, read by StartActivity when it moves between pages.
     */
    final RegisterBundleHolder mFragmentBundleHolder = new RegisterBundleHolder();

    private CountDownTimer countDown;
    private int cdCount;

    abstract CustomEditText countryCodeEdit();

    abstract PhoneNumberEditText phoneNumberEdit();

    abstract EditText verifyCodeEdit();

    abstract INetwork network();

    /**
     * True when the code registers a new account, false when it signs in.
     */
    abstract boolean isRegisterPage();

    /**
     * Called when a code is on its way (or was sent a moment ago).
     */
    void onCodeSent() {
    }

    public RegisterBundleHolder getFragmentBundleHolder() {
        return mFragmentBundleHolder;
    }

    /**
     * Shows the arguments' country, or asks RegisterActions for the device's one, and the phone
     * number from the arguments.
     */
    void initCountryAndPhone() {
        if (!TextUtils.isEmpty(mCountryCode)) {
            setCountryInfo(mCountryId, mCountry, mCountryCode, mCountryAbb);
        } else {
            registerActions.loadCountryCode();
        }
        if (!TextUtils.isEmpty(mInitPhoneNum)) {
            setEtPhoneNumber(mInitPhoneNum);
        }
        if (rlVerifyFail != null) {
            rlVerifyFail.setVisibility(View.GONE);
        }
        updateRequestButton();
    }

    /**
     * A country picked in SelectCountryActivity (or found): its code goes into the code field,
     * which formats the number and shows the flag.
     */
    public void setCountryInfo(String countryId, String country, String countryCode, String countryAbb) {
        mCountryId = countryId;
        mCountry = country;
        mCountryAbb = countryAbb;
        mFragmentBundleHolder.setCountryId(countryId);
        mFragmentBundleHolder.setCountry(country);
        mFragmentBundleHolder.setCountryAbb(countryAbb);
        if (countryCodeEdit() != null) {
            countryCodeEdit().setText(countryCode == null ? "" : countryCode);
        }
    }

    /**
     * The code field changed: the number is formatted for the new code, and the country is looked
     * up by it.
     */
    void countryCodeChanged() {
        String code = countryCodeEdit().getCountryCode();
        mCountryCode = code;
        phoneNumberEdit().setCountryCode(code);
        CountryData country = TextUtils.isEmpty(code) ? null : countryUtils.getCountryByCode(code);
        if (country != null) {
            mCountryId = String.valueOf(country.getId());
            mCountry = country.getNameEn();
            mCountryAbb = country.getAbb();
            mFragmentBundleHolder.setCountryId(mCountryId);
            mFragmentBundleHolder.setCountry(mCountry);
            mFragmentBundleHolder.setCountryAbb(mCountryAbb);
        }
        mFragmentBundleHolder.setCountryCode(code);
        registerInfoSp.countryCode().put(code);
        updateRequestButton();
    }

    void phoneChanged() {
        String phone = phoneNumberEdit().getPhoneNumber();
        mFragmentBundleHolder.setPhone(phone);
        registerInfoSp.phone().put(phone);
        updateRequestButton();
    }

    /**
     * The request button works once a code and a number are typed and no countdown runs.
     */
    void updateRequestButton() {
        if (btnRequestCode != null && phoneNumberEdit() != null && countryCodeEdit() != null) {
            btnRequestCode.setEnabled(countDown == null && phoneNumberEdit().getPhoneNumber().length() > 0
                    && countryCodeEdit().getCountryCode().length() > 0);
        }
    }

    /**
     * Four characters make a complete code; more are cut to four.
     */
    void verifyCodeChanged(CharSequence text) {
        EditText edit = verifyCodeEdit();
        if (text.length() > CODE_LENGTH) {
            edit.setText(text.subSequence(0, CODE_LENGTH));
            edit.setSelection(CODE_LENGTH);
            return;
        }
        if (rlVerifyFail != null) {
            rlVerifyFail.setVisibility(View.GONE);
        }
        onCodeComplete(text.length() == CODE_LENGTH);
    }

    /**
     * Whether the code field holds a whole code.
     */
    void onCodeComplete(boolean complete) {
    }

    void selectCountry() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // Started from the activity, so StartActivity gets the answer (500) and calls setCountryInfo.
        SelectCountryActivity_.intent(getActivity()).startForResult(500);
    }

    /**
     * Checks that the number has an account (signing in) or has none (registering), then asks for
     * a code.
     */
    void btnRequestCode() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        String phone = phoneNumberEdit().getPhoneNumber();
        String code = countryCodeEdit().getCountryCode();
        if (!network().isNetworkAvailable()) {
            app.toast(R.string.need_network);
        } else if (TextUtils.isEmpty(code)) {
            app.toast(R.string.invalid_country);
        } else if (TextUtils.isEmpty(phone)) {
            app.toast(R.string.edt_phone_number_is_empty);
        } else {
            Utils.autoCloseKeyboard(getActivity(), phoneNumberEdit());
            dialogHandle.showProgressDialog(getActivity(), getString(R.string.tip_dialog_waiting));
            registerActions.checkUserExists(phone, PhoneFormatterFactory.getCountryCodeFourDigits(code));
        }
    }

    /**
     * status 1: the number has an account, 0: it has none, -1: no network, -2: no answer.
     */
    @UiThread
    @ViewInterfaceMethod
    @Override
    public void handleCheckUserExistsResult(int status, String smType) {
        dialogHandle.closeProgressDialog();
        if (status < 0) {
            app.toast(status == -1 ? R.string.need_network : R.string.server_error);
        } else if (status == 1 && isRegisterPage()) {
            app.toast(R.string.phone_already_exist);
        } else if (status != 1 && !isRegisterPage()) {
            app.toast(R.string.phone_not_exist);
        } else {
            requestVerifyCode(false);
        }
    }

    /**
     * auto: a code sent a moment ago is not sent again, its countdown goes on.
     */
    void requestVerifyCode(boolean auto) {
        dialogHandle.showProgressDialog(getActivity(), getString(R.string.str_request_verifycode));
        registerActions.requestVerifyCode(countryCodeEdit().getCountryCode(), phoneNumberEdit().getPhoneNumber(),
                cdCount == 0 ? 60 * 1000 : 3 * 60 * 1000, auto);
    }

    @UiThread
    @ViewInterfaceMethod
    @Override
    public void requestVerifyCodeResp(int status, int time) {
        dialogHandle.closeProgressDialog();
        if (status == 2000) {
            codeSent(time);
        } else if (status == 4010) {
            app.toast(R.string.register_auth_tip_send_auth_limit);
        } else if (status == 4013) {
            app.toast(R.string.auth_code_send_fail);
        } else if (status == 4101) {
            app.toast(R.string.wrong_phone_number);
        } else {
            app.toast(R.string.server_error);
        }
    }

    /**
     * The server sent the code back itself: it is filled in.
     */
    @UiThread
    @ViewInterfaceMethod
    @Override
    public void requestVerifyCodeWithCodeResp(String verifyCode, int time) {
        dialogHandle.closeProgressDialog();
        codeSent(time);
        verifyCodeEdit().setText(verifyCode);
        verifyCodeEdit().setSelection(verifyCodeEdit().length());
    }

    @UiThread
    @ViewInterfaceMethod
    @Override
    public void setCountryCodeResp(CountryData countryData) {
        if (countryData != null && countryCodeEdit() != null && TextUtils.isEmpty(countryCodeEdit().getCountryCode())) {
            setCountryInfo(String.valueOf(countryData.getId()), countryData.getNameEn(),
                    String.valueOf(countryData.getCode()), countryData.getAbb());
        }
    }

    @UiThread(delay = 100)
    public void setEtPhoneNumber(String phoneNumber) {
        if (phoneNumberEdit() != null) {
            phoneNumberEdit().setText(phoneNumber);
            phoneNumberEdit().setSelection(phoneNumberEdit().length());
        }
    }

    private void codeSent(int time) {
        cdCount++;
        startCountDown(time);
        onCodeSent();
    }

    private void startCountDown(int millis) {
        stopCountDown();
        countDown = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (txtCountDown != null) {
                    txtCountDown.setVisibility(View.VISIBLE);
                    txtCountDown.setText(String.format(getString(R.string.verify_tick_count),
                            String.valueOf((millisUntilFinished + 999) / 1000)));
                }
            }

            @Override
            public void onFinish() {
                countDown = null;
                if (txtCountDown != null) {
                    txtCountDown.setVisibility(View.GONE);
                }
                if (btnRequestCode != null) {
                    btnRequestCode.setText(R.string.verify_code_resend);
                }
                updateRequestButton();
            }
        };
        countDown.start();
        updateRequestButton();
    }

    private void stopCountDown() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * Sends the typed code: registers the account (nickname, gender and avatar from the register
     * page) or binds this device to the number's account.
     */
    @Override
    @Click(R.id.btn_next)
    public void next() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        String code = verifyCodeEdit().getText().toString().trim();
        if (code.length() != CODE_LENGTH) {
            return;
        }
        String phone = phoneNumberEdit().getPhoneNumber();
        String countryCode = countryCodeEdit().getCountryCode();
        Utils.autoCloseKeyboard(getActivity(), verifyCodeEdit());
        registerEvent.onVerifyFragmentNextClick(phone, countryCode);
        dialogHandle.showProgressDialog(getActivity(), getString(R.string.str_verify_ing));
        String lastSession = lastSessionSp.session().get();
        String fourDigits = PhoneFormatterFactory.getCountryCodeFourDigits(countryCode);
        if (isRegisterPage()) {
            registerActions.register(lastSession, phone, fourDigits, mNickName, mAvatarFilePath,
                    String.valueOf(mGender), code);
        } else {
            String lang = languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
            registerActions.bindDevice(lastSession, phone, "2", "android-" + device.getOsVersion(), lang, fourDigits,
                    "0", code, "");
        }
    }

    /**
     * The outcome of the sign-in or sign-up; a wrong code is marked at the field.
     */
    @UiThread
    @ViewInterfaceMethod
    public void loginResult(UserInfo info, int status, boolean isSucc) {
        if (!isSucc && status == 4003 && rlVerifyFail != null) {
            rlVerifyFail.setVisibility(View.VISIBLE);
        }
        registerEvent.onLoginResult(info, status, isSucc);
    }

    @Click(R.id.rl_verify_fail)
    void clearInput() {
        verifyCodeEdit().setText("");
        rlVerifyFail.setVisibility(View.GONE);
    }

    /**
     * A code read from an SMS: the last four digits in it are filled in and sent.
     */
    @Receiver(local = true, actions = {"me.torrenor.mobilecg_receive_verify_code"})
    public void onReceiveVerifyCodeMessage(Intent intent) {
        String message = intent.getStringExtra("verify_code_message");
        Matcher m = Pattern.compile("^\\s*[\\s\\S]*(\\d{4})\\s*\\.*").matcher(message == null ? "" : message);
        if (m.find()) {
            verifyCodeEdit().setText(m.group(1));
            next();
        }
    }

    @Override
    public void onDestroyView() {
        stopCountDown();
        super.onDestroyView();
    }
}
