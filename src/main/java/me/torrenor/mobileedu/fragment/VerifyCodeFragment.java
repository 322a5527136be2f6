/*
 * Drives the SMS verification step of sign-up or device binding. As soon as its views exist it
 * shows the formatted phone number, asks the register actions for a code, and runs a countdown
 * that gives way to a retry link when it ends. The actions report back through
 * requestVerifyCodeResp, which starts a CountDown whose ticks and finish reach mHandler as
 * messages for display. A four-digit code, typed in or taken from a local broadcast of the SMS
 * text, goes through handleVerifyButtonClick. That method either registers the account or binds
 * the device, depending on the register argument, and the host activity hears of button state and
 * submission through verifyEvent.
 */
package me.torrenor.mobileedu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.RegisterActions;
import me.torrenor.mobileedu.actions.interfaces.IRegisterActions;
import me.torrenor.mobileedu.fragment.events.IVerifyCodeEvent;
import me.torrenor.mobileedu.listener.NextStep;
import me.torrenor.mobileedu.sp.LastSessionSP_;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_verify_code)
public class VerifyCodeFragment extends BaseFragment implements NextStep {

	@FragmentArg("country_code")
	String countryCode;
	@FragmentArg("nickname")
	String mName;
	@FragmentArg("gender")
	int mGender;
	/**
	 * Optional code passed in. When present it prefills the input, stops the keyboard from popping
	 * up after a successful request, and is used as the fallback when the field is empty on
	 * submit.
	 */
	@FragmentArg("verify_code")
	String mCode;
	@FragmentArg("pic_path")
	String mAvatarPath;
	@FragmentArg("resend_interval")
	int resendInterval = 0;
	/**
	 * When true, the first request is sent with auto set to false; see afterViews.
	 */
	@FragmentArg("reset_clock")
	boolean isResetClock;
	@FragmentArg("phone")
	String phone;
	@FragmentArg("register")
	boolean isRegister;

	@ViewById(R.id.btn_next)
	TextView btnNext;
	@ViewById(R.id.tv_phone_number)
	TextView tvPhoneNumber;
	@ViewById(R.id.tv_retry_verify)
	TextView tvRetryVerify;
	@ViewById(R.id.et_verify_code)
	EditText etVerifyCode;
	@ViewById(R.id.clock_layout)
	RelativeLayout mTickShowLayout;
	@ViewById(R.id.tv_verify_tickcount)
	TextView tvVerifyTickCount;

	@App
	MainApp app;

	@Bean(TimeUtils.class)
	ITimeUtils mTimeUtils;
	@Bean(DialogHandle.class)
	IDialogHandle mDialogHander;
	@Bean(LanguageUtils.class)
	ILanguageUtils languageUtils;
	@Bean(RegisterActions.class)
	IRegisterActions registerActions;
	@Bean(Device.class)
	IDevice device;

	@ContextEvent
	IVerifyCodeEvent verifyEvent;

	@SystemService
	InputMethodManager imm;
	@Pref
	LastSessionSP_ lastSessionSp;

	/**
	 * Code last submitted, taken from the input or, if that is empty, from mCode.
	 */
	private String authCode;

	/**
	 * Latest timer started by startCountDown; cancelCount stops it.
	 */
	private CountDown countdown;

	/**
	 * Number of successful code requests; getCountDownTime uses it to choose between a one-minute
	 * and a three-minute duration.
	 */
	private int cdCount = 0;

	/**
	 * Runs once views are bound. The order matters: the retry link is styled and hidden and Next
	 * is disabled before the first request goes out, so a failure response can still reveal the
	 * link.
	 */
	@AfterViews
	void afterViews() {
		// 调整布局大小并始终显示软键盘
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		setRetryVerifyStyle();// 设置验证码重新获取样式

		tvRetryVerify.setVisibility(View.GONE);
		verifyEvent.onNextBtnEnable(false);
		initViews(); // 初始化视图
		// The country code is converted to its four-digit form, and the auto flag is the inverse
		// of reset_clock.
		requestVerifyCode(PhoneFormatterFactory.getCountryCodeFourDigits(countryCode), phone, !isResetClock);
		etVerifyCode.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only on key release so that one Enter press submits once; the submit runs
				// 500 ms later through performVerifyClickDelay, after the keyboard is closed.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
					Utils.autoCloseKeyboard(getActivity(), etVerifyCode);
					performVerifyClickDelay();
					return true;
				}
				return false;
			}
		});
		// Setting the text fires onVerifyCodeFilled, so a prefilled four-character code enables
		// Next at once.
		if (!Utils.isNull(mCode)) {
			etVerifyCode.setText(mCode);
		}
	}

	@UiThread(delay = 500)
	void delayAutoLogin() {
		handleVerifyButtonClick();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Keeps the field at four characters at most: longer text is cut to its first four and the
	 * cursor moved to the end, so pasting "123456" leaves "1234". That setText re-enters this
	 * method with length 4, which takes the first branch. Shorter text hides Next and tells the
	 * activity it is disabled.
	 */
	@AfterTextChange(R.id.et_verify_code)
	void onVerifyCodeFilled(Editable editable) {
		String strVerifyCode = editable.toString();
		if (strVerifyCode.length() == 4) {
			verifyEvent.onNextBtnEnable(true);
			btnNext.setVisibility(View.VISIBLE);
		} else if (strVerifyCode.length() > 4) {
			verifyEvent.onNextBtnEnable(true);
			etVerifyCode.setText(strVerifyCode.substring(0, 4));
			etVerifyCode.setSelection(4);
			btnNext.setVisibility(View.VISIBLE);
		} else {
			verifyEvent.onNextBtnEnable(false);
			btnNext.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the link until a failed response or the end of the timer shows it again; a manual
	 * retry always sends auto as false.
	 */
	@Click(R.id.tv_retry_verify)
	void retryVerifyCode() {
		tvRetryVerify.setVisibility(View.GONE);
		requestVerifyCode(countryCode, phone, false);
	}

	@Click(R.id.sv_verify)
	void closeKeyBoard() {
		Utils.autoCloseKeyboard(getActivity(), etVerifyCode);
	}

	/**
	 * Shows a progress dialog that requestVerifyCodeResp closes. The duration sent comes from
	 * getCountDownTime, so it depends on how many requests have already succeeded.
	 */
	public void requestVerifyCode(String countryCode, String phone, boolean auto) {
		mDialogHander.showProgressDialog(getActivity(), getString(R.string.str_request_verifycode));
		registerActions.requestVerifyCode(countryCode, phone, getCountDownTime(), auto);
	}

	/**
	 * Binds this device to the phone using the stored last session. The locale is sent as language
	 * and country joined by an underscore, and the country code in four-digit form.
	 */
	private void bindDevice(String phone, String countryCode, String verifyCode) {
		mDialogHander.showProgressDialog(getActivity(), getString(R.string.str_verify_ing));
		String langCountry = languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
		String lastSession = lastSessionSp.session().get();
		Utils.debug("bindDevice device");
		registerActions.bindDevice(lastSession, phone, "2", "android-" + device.getOsVersion(), langCountry, PhoneFormatterFactory.getCountryCodeFourDigits(countryCode), "0", verifyCode, "");
	}

	@UiThread(delay = 500)
	void popKeyboard() {
		etVerifyCode.requestFocus();
		imm.showSoftInput(etVerifyCode, InputMethodManager.SHOW_IMPLICIT);
	}

	@UiThread(delay = 500)
	void performVerifyClickDelay() {
		handleVerifyButtonClick();
	}

	/**
	 * Called by the register actions with the result. Status 2000 is success: the keyboard pops
	 * only when no code was passed in, cdCount rises so later requests use the longer duration,
	 * and the countdown runs for the time the response gives. Any other status shows an error,
	 * hides the clock and reveals the retry link.
	 */
	@UiThread
	@ViewInterfaceMethod
	public void requestVerifyCodeResp(int status, int time) {
		mDialogHander.closeProgressDialog();
		if (status == 2000) {
			if (Utils.isNull(mCode)) {
				popKeyboard();
			}
			this.cdCount++;
			startCountDown(time);
			Utils.debug("requestVerifyCodeResp is true");
		} else {
			showErrorMessage(status);
			mTickShowLayout.setVisibility(View.GONE);
			tvRetryVerify.setVisibility(View.VISIBLE);
			Utils.debug("requestVerifyCodeResp is false");
		}

	}

	/**
	 * Maps known failure statuses to toasts; a status not listed here shows nothing.
	 */
	private void showErrorMessage(int status) {
		if (status == 100) {
			app.toast(R.string.server_error);
		} else if (status == 4010) {
			app.toast(R.string.register_auth_tip_send_auth_limit);
		} else if (status == 4013) {
			app.toast(R.string.auth_code_send_fail);
		} else if (status == 4101) {
			app.toast(R.string.wrong_phone_number);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		String displayMobileNum =  PhoneFormatterFactory.formatWithCountryCode(countryCode, phone);
		tvPhoneNumber.setText(displayMobileNum);
	}

	/**
	 * 设置验证码重新获取样式
	 */
	private void setRetryVerifyStyle() {
		/* 添加下划线效果 */
		UnderlineSpan underlineSpan = new UnderlineSpan();
		/* 添加重获验证码颜色效果 */
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.col_verify_tickcount));
		// Both spans cover the whole string, so the retry text is fully underlined and coloured.
		SpannableString retryVerifyStr = new SpannableString(getText(R.string.str_request_verify_code));
		retryVerifyStr.setSpan(underlineSpan, 0, retryVerifyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		retryVerifyStr.setSpan(colorSpan, 0, retryVerifyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvRetryVerify.setText(retryVerifyStr);
	}

	/**
	 * Shared submit path for the Next button, the Enter key, the delayed callers and received SMS
	 * codes. Fast double clicks are dropped. A blank field falls back to mCode, and with neither
	 * present nothing happens. The activity is notified before the request is sent.
	 */
	private void handleVerifyButtonClick() {
		if (!Utils.isFastDoubleClick()) {
			authCode = etVerifyCode.getText().toString().trim();
			Utils.autoCloseKeyboard(getActivity(), etVerifyCode);
			if (TextUtils.isEmpty(authCode)) {
				if (TextUtils.isEmpty(mCode)) {
					return;
				} else {
					authCode = mCode;
				}
			}
			verifyEvent.onVerifyFragmentNextClick();
			if (isRegister) {
				doRegister(authCode);
			} else {
				doVerify(authCode, phone);
			}
		}
	}

	/**
	 * The dialog call is guarded so that a failure to show it does not stop the register request.
	 */
	private void doRegister(String authCode) {
		try {
			mDialogHander.showProgressDialog(getActivity(), getString(R.string.str_verify_ing));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.debug("register device");
		// Gender is sent as its decimal string, so 1 becomes "1".
		registerActions.register(lastSessionSp.session().get(), phone, PhoneFormatterFactory.getCountryCodeFourDigits(countryCode), mName, mAvatarPath, mGender + "", authCode);
	}

	private void doVerify(String authCode, String phoneNum) {
		bindDevice(phoneNum, countryCode, authCode);
	}

	/**
	 * The first request gets 60000 ms; every request after a success gets 180000 ms.
	 */
	private int getCountDownTime() {
		Utils.debug("debug:cdCount = " + cdCount);
		int result;
		if (cdCount == 0) {
			result = 1 * 60 * 1000;
		} else {
			result = 3 * 60 * 1000;
		}
		return result;
	}

	/**
	 * Ticks every 100 ms so the shown second changes promptly.
	 */
	private void startCountDown(int time) {
		mTickShowLayout.setVisibility(View.VISIBLE);
		countdown = new CountDown(time, 100);
		countdown.start();
	}

	private class CountDown extends CountDownTimer { // 倒计时计时

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies to the millis before the division, giving whole seconds rounded
			// down; 59950 ms gives "59".
			String count = String.valueOf((int) millisUntilFinished / 1000);
			// mHandler is null after cancelCount, so ticks from then on are dropped.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				// what 0 carries the remaining seconds and what 1 marks the end; mHandler switches
				// on these values.
				msg.what = 0;
				msg.obj = count;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onFinish() {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}

	}

	@Override
	@Click(R.id.btn_next)
	public void next() {
		handleVerifyButtonClick();
	}

	/**
	 * Stops the timer, removes pending tick and finish messages, then drops the handler. After
	 * this CountDown posts nothing, even if a new countdown is started.
	 */
	public void cancelCount() {
		if (countdown != null) {
			countdown.cancel();
		}
		if (mHandler != null) {
			if (mHandler.hasMessages(0)) {
				mHandler.removeMessages(0);
			}
			if (mHandler.hasMessages(1)) {
				mHandler.removeMessages(1);
			}
			mHandler = null;
		}
	}

	/**
	 * Turns timer messages into UI changes and ignores them unless the fragment is added and not
	 * detached; it always returns false.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (isAdded() && !isDetached()) {
				switch (msg.what) {
				case 0:
					if (getActivity() == null) {
						return false;
					}
					// The seconds string is parsed back to an int, formatted by mTimeUtils into
					// the verify_tick_count template, and the result is read as HTML.
					final Spanned strTick = Html.fromHtml(String.format(getString(R.string.verify_tick_count), mTimeUtils.getTimeZhCN(Integer.parseInt((String) msg.obj))));
					tvVerifyTickCount.setText(strTick);
					tvVerifyTickCount.setVisibility(View.VISIBLE);
					break;

				case 1:
					if (getActivity() != null) {
						// Countdown over: show the retry link and hide the clock.
						tvRetryVerify.setVisibility(View.VISIBLE);
						mTickShowLayout.setVisibility(View.GONE);
					}
					break;
				}
			}
			return false;
		}
	});

	/**
	 * Registered on the local broadcast manager; the extra holds the SMS text.
	 */
	@Receiver(local = true, actions = { "me.torrenor.mobilecg_receive_verify_code" })
	public void onReceiveVerifyCodeMessage(Intent intent) {
		String content = (String) intent.getExtras().get("verify_code_message");
		onReceiveVerifyCode(content);
	}

	private void onReceiveVerifyCode(String message){
		String code = getVerifyCode(message);
		etVerifyCode.setText(code);
		// The setText passes through onVerifyCodeFilled, which trims the code to four characters,
		// before the submit.
		handleVerifyButtonClick();
	}
	
	private String getVerifyCode(String message){
		// 从短信内容中取出最后出现的4位数字作为验证码
		Pattern p = Pattern.compile("^\\s*[\\s\\S]*(\\d{4})\\s*\\.*");
		Matcher m = p.matcher(message);
		if (m.find() && m.groupCount() > 0) {
			return m.group(1);
		}
		return "";
	}
}
