/*
 * Lets the user pick a new ID once. Text typed into etTorrenorId is trimmed and checked locally,
 * the verify button asks systemActions whether the ID is taken, and the save item in the title bar
 * posts the new ID. Answers come back on the UI thread through isExistAccountIdResp and
 * postUpdateAccountNicknameResp. Shared state links the steps: torrenorId holds the current text,
 * checkingId the text being checked, and isVerify allows a save only after a check matched the
 * current text. A successful save stores the ID and the torrenorIDChanged flag in userInfoSP,
 * which locks the input the next time the screen opens.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.fragment_change_id)
@SuppressLint("Registered")
public class ChangeIdActivity extends BaseActivity {
	@App
	MainApp app;
	
	@Pref
	UserInfoSP_ userInfoSP;
	
	@ViewById(R.id.txt_title)
	TextView txtTitle;

	@ViewById(R.id.txt_title_right)
	TextView txtTitleRight;

	@ViewById(R.id.relative_title_right)
	RelativeLayout relativeTitleRight;
	
	@ViewById(R.id.v_top_line)
	View vTopLine;

	@ViewById(R.id.v_division)
	View vDivision;

	@ViewById(R.id.v_bottom_line)
	View vBottomLine;

	@ViewById(R.id.et_torrenor_id)
	EditText etTorrenorId;

	@ViewById(R.id.btn_verify)
	Button btnVerify;

	@ViewById(R.id.iv_tips)
	ImageView ivTips;
	
	@ViewById(R.id.tv_tips)
	TextView tvTips;
	
	@Bean(NetworkUtils.class)
	INetwork network;
	
	@Bean(FaceUtils.class)
	IFaceUtils faceUtils;
	
	/**
	 * Progress dialog shown while the save request runs; closeDialog dismisses it and resets it to
	 * null.
	 */
	private ProgressDialog pDialog;
	
	private int tipsColor;
	private int blackColor;

	private int blueColor;
	
	private int redColor;
	
	private int transparentColor = 0;

	private int whiteColor = 0;

	private String tipsIdCanUsed;

	private String tipsChangeOne;
	
	private String torrenorId;
	
	/**
	 * ID sent with the last existence check; isExistAccountIdResp drops answers whose ID no longer
	 * matches torrenorId.
	 */
	private String checkingId;
	
	/**
	 * True only after a check reported the current text as free; any edit resets it, and
	 * titleRightClick reads it to decide whether to save.
	 */
	private boolean isVerify = false;
	
	/**
	 * Copy of the stored flag read in afterViews; when true the input and the verify button stay
	 * disabled, and verifyIdClick sends nothing.
	 */
	private boolean torrenorIDChanged;
	
	@AfterViews
	void afterViews() {
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.title_change_id);
		txtTitleRight.setVisibility(View.VISIBLE);
		txtTitleRight.setText(R.string.menu_save);
		
		onNextBtnEnable(false);
		// Colors and tip strings must be loaded before any show*View call, since those methods
		// read the fields filled here.
		loadColorsString();
		showNormalView();
		
		torrenorIDChanged = userInfoSP.torrenorIDChanged().get();
		if(torrenorIDChanged) {
			etTorrenorId.setEnabled(false);
			btnVerify.setEnabled(false);
		}
	}

	@TextChange(R.id.et_torrenor_id)
	void inputTorrenorIdChange() {
		torrenorId = etTorrenorId.getEditableText().toString();
		torrenorId = torrenorId.trim();
		// Resetting here stops a save of text other than what was verified; the valid branch below
		// does not disable the save item, so this flag is what blocks it.
		isVerify = false;
		if (isValidId(torrenorId)) {
			showInputStatusView();
		} else {
			onNextBtnEnable(false);
			showNormalView();
		}
		
	}
	
	private void onNextBtnEnable(boolean enable) {
		relativeTitleRight.setEnabled(enable);
		txtTitleRight.setEnabled(enable);
	}
	
	@Click(R.id.btn_verify)
	void verifyIdClick() {
		if (!network.isNetworkAvailable()) {
			app.toast(R.string.need_network);
		} else {
			if(!torrenorIDChanged) {
				if (isValidId(torrenorId)) {
					checkingId = torrenorId;
					systemActions.isExistAccountId(torrenorId);
				}
			}
		}
	} 
	
	@Click(R.id.ll_change_id)
	void closeKeyBoard() {
		Utils.autoCloseKeyboard(this, etTorrenorId);
	}

	@UiThread
	@ViewInterfaceMethod
	public void isExistAccountIdResp(boolean isSucc, boolean isExist) {
		Utils.debug("debug: isExist Account isSucc = " + isSucc
				+ ",isExist = " + isExist);
		// Drops a late answer: the user verifies abc123, then types abc1234 before the reply
		// arrives, so checkingId no longer equals torrenorId and the reply is ignored.
		if (checkingId == null || !checkingId.equals(torrenorId)) {
			return;
		}
		// A failed request and a taken ID both disable save; showVerifyFailView picks the message
		// from isExist.
		if (isSucc) {
			if (!isExist) {
				isVerify = true;
				onNextBtnEnable(true);
				showVerifyOkView();
			} else {
				onNextBtnEnable(false);
				showVerifyFailView(true);
			}
		} else {
			onNextBtnEnable(false);
			showVerifyFailView(false);
		}
	}

	private void loadColorsString() {
		tipsColor = getResources().getColor(R.color.txt_title);

		blackColor = getResources().getColor(R.color.col_btn_verify_black);

		blueColor = getResources().getColor(R.color.col_btn_verify_blue);

		redColor = getResources().getColor(R.color.col_btn_verify_red);

		transparentColor = getResources()
				.getColor(android.R.color.transparent);

		whiteColor = getResources().getColor(android.R.color.white);

		tipsChangeOne = getString(R.string.tips_change_one);

		tipsIdCanUsed = getString(R.string.tips_id_can_used);

	}

	private void showNormalView() {
		changeViewColor(blackColor);
		btnVerify.setTextColor(blackColor);
		// Overrides the black background that changeViewColor just gave the button, leaving it
		// transparent in the idle state.
		btnVerify.setBackgroundColor(transparentColor);
		ivTips.setVisibility(View.GONE);
		tvTips.setTextColor(tipsColor);
		tvTips.setText(tipsChangeOne);
	}

	private void showInputStatusView() {
		changeViewColor(blueColor);
		btnVerify.setTextColor(whiteColor);
		ivTips.setVisibility(View.GONE);
		tvTips.setTextColor(tipsColor);
		tvTips.setText(tipsChangeOne);
	}

	private void showVerifyFailView(boolean isExist) {
		changeViewColor(redColor);
		btnVerify.setTextColor(whiteColor);
		ivTips.setVisibility(View.VISIBLE);
		ivTips.setImageResource(R.drawable.ic_action_verify_fail);
		tvTips.setTextColor(redColor);
		int tipsResId = isExist ? R.string.tips_id_verify_exist
				: R.string.tips_id_verify_fail;
		tvTips.setText(getString(tipsResId));
	}

	private void showVerifyOkView() {
		changeViewColor(blueColor);
		btnVerify.setTextColor(whiteColor);
		btnVerify.setBackgroundColor(blueColor);
		ivTips.setVisibility(View.VISIBLE);
		ivTips.setImageResource(R.drawable.ic_action_verify_ok);
		tvTips.setTextColor(tipsColor);
		tvTips.setText(tipsIdCanUsed);
	}

	private void changeViewColor(int color) {
		vTopLine.setBackgroundColor(color);
		vDivision.setBackgroundColor(color);
		vBottomLine.setBackgroundColor(color);
		btnVerify.setBackgroundColor(color);
	}

	private void saveTorrenorId() {
		userInfoSP.torrenorID().put(torrenorId);
	}

	/**
	 * Rejects null, anything shorter than 6 characters, and the ID already stored: abc12 fails on
	 * length, while abc123 passes unless it equals the saved torrenorID.
	 */
	private boolean isValidId(String torrenorId) {
		if (torrenorId == null || torrenorId.length() < 6)
			return false;
		String oldId = userInfoSP.torrenorID().get();
		if (torrenorId.equals(oldId))
			return false;
		return true;
	}
	
	@Click(R.id.relative_title_right)
	void titleRightClick() {
		if(isVerify)
        {
			pDialog = ProgressDialog.show(this, null, getString(R.string.tip_dialog_waiting));
			pDialog.setCancelable(true);
			
        	// The new ID is sent together with the nickname stored in userInfoSP.
        	systemActions.postUpdateAccountNickname(torrenorId, userInfoSP.nickname().get());
        }
	}
	
	@UiThread
	@ViewInterfaceMethod
	public void postUpdateAccountNicknameResp(boolean isSucc, int code) {
		Utils.autoCloseKeyboard(this, etTorrenorId);
		closeDialog();
		if(isSucc)
		{
			saveTorrenorId();
			// Setting the flag makes afterViews disable the input and verify button on the next
			// visit.
			userInfoSP.torrenorIDChanged().put(true);
			final Intent intent = new Intent();          
	        setResult(RESULT_OK, intent); 
			finish();
		}
		else
		{
			// For code 4033 the flag is set as well, so the screen locks on the next visit even
			// though no ID was saved here.
			if(code == 4033)
			{
				mApp.toast(R.string.tips_change_one);
				userInfoSP.torrenorIDChanged().put(true);
			}
			else {
				mApp.toast(R.string.chat_img_upload_failed);
			}
		}
	}
	private void closeDialog()
	{
		// Does nothing when no dialog was created or it was already dismissed; nulling it makes a
		// later call skip the dismiss.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	@Click(R.id.txt_title_back)
	void titleBackClick() {
		handleBackpress();
	}
	@Override
	public void onBackPressed() {
		handleBackpress();
	}
	private void handleBackpress()
	{
		finish();
	}
}
