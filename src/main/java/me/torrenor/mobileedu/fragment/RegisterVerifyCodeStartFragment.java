/*
 * Adapts the phone-and-code flow of PhoneVerifyFragment to this layout. The accessor overrides
 * give the base class this screen's country-code, number and code fields, the network bean and the
 * register flag. Each annotated click or text-change handler forwards straight to a base-class
 * method. Once the views are bound, afterViews sets the first tip, hides "next", fills in country
 * and number, and then restores any code already held in mCode. onCodeSent and onCodeComplete are
 * the only hooks that change this screen's own views.
 */
package me.torrenor.mobileedu.fragment;

import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.CustomEditText;
import me.torrenor.mobileedu.views.PhoneNumberEditText;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The verify-code page after the register page, and the phone sign-in when
 * isRegister is false: country code, number, request code, code; "done" (here or in the title
 * bar) registers the account with the register page's nickname, gender and avatar, or signs in.
 */
@EFragment(R.layout.fragment_verify_code_new)
public class RegisterVerifyCodeStartFragment extends PhoneVerifyFragment {

    @ViewById(R.id.edit_country_code)
    CustomEditText editCountryCode;
    @ViewById(R.id.btn_next)
    TextView btnNext;
    @ViewById(R.id.edit_phone_number)
    PhoneNumberEditText editPhoneNumber;
    @ViewById(R.id.et_verify_code)
    EditText etVerifyCode;
    @ViewById(R.id.txt_code_status_tip)
    TextView txtCodeStatusTip;

    @Bean(NetworkUtils.class)
    INetwork network;

    @FragmentArg("register")
    boolean isRegister;

    @AfterViews
    void afterViews() {
        // The window shrinks above the keyboard, so the code field and "done" stay in sight.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        txtCodeStatusTip.setText(R.string.register_phone_tip);
        // The screen starts with the next button removed and registerEvent told it is disabled;
        // both change only when onCodeComplete(true) is called.
        onCodeComplete(false);
        initCountryAndPhone();
        // Setting the text fires the et_verify_code text watcher, so verifyCodeChanged runs on the
        // restored code as if it had been typed.
        if (!Utils.isNull(mCode)) {
            etVerifyCode.setText(mCode);
        }
    }

    @Click(R.id.sv_verify)
    void hideKeyBoard() {
        Utils.autoCloseKeyboard(getActivity(), etVerifyCode);
    }

    /**
     * Overridden only so a click on the flag image reaches the base implementation; the
     * request-code button below works the same way.
     */
    @Click(R.id.img_flag)
    @Override
    void selectCountry() {
        super.selectCountry();
    }

    @Click(R.id.btn_request_code)
    @Override
    void btnRequestCode() {
        super.btnRequestCode();
    }

    @Override
    void onCodeSent() {
        // The tip shows the entered number together with its country code, placed into the
        // register_receive_code format string.
        String number = PhoneFormatterFactory.formatWithCountryCode(editCountryCode.getCountryCode(),
                editPhoneNumber.getPhoneNumber());
        txtCodeStatusTip.setText(String.format(getString(R.string.register_receive_code), number));
        // Focus moves to the code field so the user can type the received code straight away.
        etVerifyCode.requestFocus();
    }

    @Override
    void onCodeComplete(boolean complete) {
        // GONE also frees the button's layout space, whereas INVISIBLE would keep it.
        btnNext.setVisibility(complete ? View.VISIBLE : View.GONE);
        registerEvent.onNextBtnEnable(complete);
    }

    @AfterTextChange(R.id.edit_country_code)
    void onCountryCodeTextChange(TextView view, Editable editable) {
        countryCodeChanged();
    }

    @AfterTextChange(R.id.edit_phone_number)
    void onPhoneTextChanged() {
        phoneChanged();
    }

    @AfterTextChange(R.id.et_verify_code)
    void onVerifyCodeFilled(Editable editable) {
        verifyCodeChanged(editable);
    }

    @Override
    CustomEditText countryCodeEdit() {
        return editCountryCode;
    }

    @Override
    PhoneNumberEditText phoneNumberEdit() {
        return editPhoneNumber;
    }

    @Override
    EditText verifyCodeEdit() {
        return etVerifyCode;
    }

    @Override
    INetwork network() {
        return network;
    }

    /**
     * The field's default of false stays in place when no "register" argument is supplied.
     */
    @Override
    boolean isRegisterPage() {
        return isRegister;
    }
}
