/*
 * Builds the start screen on PhoneVerifyFragment and drives the app's number keyboard for its
 * three fields. The hooks at the end give the base class this page's fields and network helper.
 * The click and text-change handlers forward to base methods such as countryCodeChanged,
 * phoneChanged, verifyCodeChanged, selectCountry and btnRequestCode. After the views are bound,
 * the saved sign-in flag picks which view shows first. The onCodeSent override then reveals the
 * code row and moves typing there.
 */
package me.torrenor.mobileedu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.CustomEditText;
import me.torrenor.mobileedu.views.CustomUnKeyboardEditText;
import me.torrenor.mobileedu.views.PhoneNumberEditText;
import me.torrenor.mobileedu.views.PhoneNumberUnKeyBoardEditText;
import me.torrenor.mobileedu.views.RecyclerKeyBoardView;
import me.torrenor.mobileedu.views.UnKeyboardEditText;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The start page: first the logo and guide with "sign in" and "register"; "sign in"
 * shows the phone sign-in (country code, number, request code, code, done), typed with the app's
 * number keyboard; "register" goes to the register page through StartActivity.
 */
@EFragment(R.layout.fragment_homepage_new)
public class StartHomePageFragment extends PhoneVerifyFragment {

    @ViewById(R.id.txt_btn_login)
    TextView txtBtnLogin;
    @ViewById(R.id.view_empty)
    View viewEmpty;
    @ViewById(R.id.phone_layout)
    RelativeLayout phoneLayout;
    @ViewById(R.id.txt_btn_register)
    TextView txtBtnRegister;
    @ViewById(R.id.login_layout)
    RelativeLayout loginLayout;
    @ViewById(R.id.layout_logo)
    PercentRelativeLayout layoutLogo;
    @ViewById(R.id.et_phone_number)
    PhoneNumberUnKeyBoardEditText etPhoneNumber;
    @ViewById(R.id.rl_root)
    RelativeLayout rootLayout;
    @ViewById(R.id.login_keyboard)
    RecyclerKeyBoardView keyBoardView;
    @ViewById(R.id.login_keyboard_layout)
    RelativeLayout loginKeyboardLayout;
    @ViewById(R.id.web_guide)
    WebView webGuide;
    @ViewById(R.id.et_country_code)
    CustomUnKeyboardEditText etCountryCode;
    @ViewById(R.id.view_init)
    RelativeLayout viewInit;
    @ViewById(R.id.et_verify_code)
    UnKeyboardEditText etVerifyCode;
    @ViewById(R.id.request_code_layout)
    RelativeLayout requestCodeLayout;

    @Pref
    UniversalSP_ universalSP;
    @Bean(NetworkUtils.class)
    INetwork networkUtils;

    @AfterViews
    void afterViews() {
        // Every field gets listeners that point keyBoardView at it, so typing on any of the three
        // goes through the in-app keyboard.
        keyboardFor(etCountryCode);
        keyboardFor(etPhoneNumber);
        keyboardFor(etVerifyCode);
        initCountryAndPhone();
        // Someone who has signed in on this device before goes straight to the phone sign-in.
        if (universalSP.hasLogoinSuccess().get()) {
            btnLoginClick();
        } else {
            showInitView();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void keyboardFor(final EditText field) {
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyBoard(field);
                }
            }
        });
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyBoard(field);
                }
                // Returning false leaves the touch to the field's own handling, so focus and the
                // cursor still move as usual.
                return false;
            }
        });
    }

    /**
     * Makes field the keyboard's target, shows the panel and hides the soft input for the field's
     * window, so only one keyboard is up at a time.
     */
    private void showKeyBoard(EditText field) {
        keyBoardView.setEditText(field);
        loginKeyboardLayout.setVisibility(View.VISIBLE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    @Click(R.id.sv_verify)
    void hideKeyBoard() {
        // Only the panel goes; keyBoardView keeps its last target field until showKeyBoard sets
        // another.
        loginKeyboardLayout.setVisibility(View.GONE);
    }

    @Click(R.id.rl_root)
    void backgroundClick() {
        // A tap on the root background closes the number keyboard, the same as a tap on sv_verify.
        hideKeyBoard();
    }

    /**
     * The first view: logo, guide, "sign in" and "register".
     */
    public void showInitView() {
        viewInit.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        // The keyboard panel is hidden too, or it would stay over the logo and guide after leaving
        // the sign-in.
        loginKeyboardLayout.setVisibility(View.GONE);
    }

    /**
     * The phone sign-in, at the number (also "change number" once a code was asked for).
     */
    @Click({R.id.txt_btn_login, R.id.txt_edit_number})
    void btnLoginClick() {
        registerEvent.onHomePageLoginInClick();
        viewInit.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
        // Hiding the code row puts the page back at the number step; etVerifyCode is not cleared
        // here.
        requestCodeLayout.setVisibility(View.GONE);
        etPhoneNumber.requestFocus();
        // Called directly as well as after requestFocus, because the focus listener does not fire
        // when etPhoneNumber already has focus.
        showKeyBoard(etPhoneNumber);
    }

    @Click(R.id.txt_btn_register)
    void btnRegisterClick() {
        // A tap that Utils.isFastDoubleClick judges too close to the last one is dropped, and
        // registerEvent is not told.
        if (!Utils.isFastDoubleClick()) {
            registerEvent.onRegisterClick();
        }
    }

    /**
     * A long press on the guide does nothing (no text selection in it).
     */
    @LongClick(R.id.web_guide)
    void webGuideLongClick() {
    }

    @Click(R.id.img_flag)
    @Override
    void selectCountry() {
        // The override exists only to bind the img_flag click; the work is the base class's.
        super.selectCountry();
    }

    @Click(R.id.btn_request_code)
    @Override
    void btnRequestCode() {
        super.btnRequestCode();
    }

    @Override
    void onCodeSent() {
        // The code row appears under the number, and phoneLayout stays visible.
        requestCodeLayout.setVisibility(View.VISIBLE);
        etVerifyCode.requestFocus();
        showKeyBoard(etVerifyCode);
    }

    @AfterTextChange(R.id.et_country_code)
    void onCountryCodeChanged(TextView view, Editable editable) {
        countryCodeChanged();
    }

    @AfterTextChange(R.id.et_phone_number)
    void onPhoneTextChanged(TextView view, Editable editable) {
        phoneChanged();
    }

    @AfterTextChange(R.id.et_verify_code)
    void onVerifyCodeFilled(Editable editable) {
        // Every edit of etVerifyCode passes the text on, not only a complete code.
        verifyCodeChanged(editable);
    }

    /**
     * Back on the network, a country not found yet is looked up again.
     */
    @Receiver(local = true, actions = {"me.torrenor.mobilecg_network_change"})
    void receiveNetworkChange(Intent intent) {
        // Both must hold: the network is up and etCountryCode still has no code. Once a code is
        // set, later network broadcasts do nothing.
        if (networkUtils.isNetworkAvailable() && TextUtils.isEmpty(etCountryCode.getCountryCode())) {
            registerActions.loadCountryCode();
        }
    }

    /**
     * These hooks give PhoneVerifyFragment this page's fields and network helper, so the base
     * works on them without knowing the layout.
     */
    @Override
    CustomEditText countryCodeEdit() {
        return etCountryCode;
    }

    @Override
    PhoneNumberEditText phoneNumberEdit() {
        return etPhoneNumber;
    }

    @Override
    EditText verifyCodeEdit() {
        return etVerifyCode;
    }

    @Override
    INetwork network() {
        return networkUtils;
    }

    @Override
    boolean isRegisterPage() {
        // False marks this page as the sign-in case rather than the register page.
        return false;
    }
}
