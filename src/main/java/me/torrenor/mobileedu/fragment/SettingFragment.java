/*
 * Settings screen fragment that shows the signed-in user's nickname, ID, gender icon and avatar
 * from the user-info preferences, and sends menu taps to other screens or web pages. Changing the
 * avatar runs as a chain: the picker result feeds cropImage, the crop result feeds refreshAvatar,
 * which shows a progress dialog and calls systemActions.uploadAvatar. The UI-thread callbacks
 * uploadAvatarProgress, uploadAvatarResp and modifyInfoResult then finish the chain. avatar_local
 * and pDialog carry state between these steps. Logout asks for confirmation, then tears down the
 * message connection and notifications before a background network logout.
 */
package me.torrenor.mobileedu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.HostAction;
import me.torrenor.mobileedu.actions.SystemActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IHost;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.activity.AboutActivity_;
import me.torrenor.mobileedu.activity.BeautyAdjustActivity_;
import me.torrenor.mobileedu.activity.CreateGroupActivity_;
import me.torrenor.mobileedu.activity.ImagePreviewActivity_;
import me.torrenor.mobileedu.activity.RemoteContactsActivity_;
import me.torrenor.mobileedu.activity.SetUserInfoActivity_;
import me.torrenor.mobileedu.activity.WebViewActivity_;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.constant.PreviewType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.fragment.events.ILogoutEvent;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.image.SimpleSHA1;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.SDCard;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.util.interfaces.ISDCard;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.crop.Crop;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_setting)
public class SettingFragment extends BaseFragment {

	
	@Pref
	UserInfoSP_ userInfoSp;
	@Pref
	ScreenSP_ screenSp;

	@Bean(CameraHandler.class)
	ICamera cameraHandler;
	@Bean(IMService.class)
	IMService imService;

	@ViewById(R.id.txt_nickname)
	TextView txtNickname;
	@ViewById(R.id.img_gender)
	IconFontTextView imgGender;
	@ViewById(R.id.txt_account)
	TextView txtAccount;
	@ViewById(R.id.tv_about_cg)
	TextView tvAboutCG;
	@ViewById(R.id.iv_avatar)
	CGImageView ivAvatar;
	@ViewById(R.id.img_avatar_round)
	CGImageView imgAvatarRound;
	@ViewById(R.id.rl_avatar)
	RelativeLayout rlAvatar;

	@Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
	INetHandler netHandler;
	@Bean(FaceUtils.class)
	IFaceUtils faceUtils;
	@Bean(NetworkUtils.class)
	INetwork network;
	@Bean(LanguageUtils.class)
	ILanguageUtils languageUtils;
	@Bean(ImageUtils.class)
	IImageUtils imageUtils;
	@Bean(SDCard.class)
	ISDCard sdCard;
	@Bean(DialogHandle.class)
	IDialogHandle dialogHandle;
	@Bean(NotifyUtils.class)
	INotifyUtils notifyUtils;
	@Bean(FileHandler.class)
	IFileHandler fileHandler;
	@Bean(FileUtils.class)
	IFile fileUtils;
	@Bean(ContactsActions.class)
	IContactsActions contactsActions;
	@Bean(SystemActions.class)
	ISystemActions systemActions;
	@Bean(DBHandler.class)
	IDBHandler dbHandler;
	@Bean(HostAction.class)
	IHost hostAction;
	@App
	MainApp app;
	@ContextEvent
	ILogoutEvent logoutEventHandler;
	
	/**
	 * Path of the cropped avatar file being uploaded; reset to empty when the upload fails.
	 */
	private String avatar_local = "";
	/**
	 * Upload progress dialog; created in refreshAvatar and cleared in closeDialog, so it may be
	 * null whenever no upload is running.
	 */
	private ProgressDialog pDialog;
	private Bitmap bmpAvatar;
	/**
	 * Pixel size of the round avatar; stays 0 until afterViews, and initUserInfo skips the round
	 * image while it is 0.
	 */
	private int avatarW = 0;

	@AfterViews
	void afterViews() {
		// Must be set before initUserInfo, which reads it to size the round avatar.
		avatarW = app.getPxFromDp(R.dimen.iv_avatar_round_h);
		tvAboutCG.setText(String.format(
				getString(R.string.setting_menu_about),
				getString(R.string.app_name)));

		initUserInfo();
	}

	@Click(R.id.btn_enter_block)
	void btnEnterBlockClick() {
		Intent intent = new Intent(getActivity(), RemoteContactsActivity_.class);
		intent.putExtra("contact_list_type", ContactListType.BLACK_LIST);
		startActivity(intent);
	}
	
	@Click(R.id.btn_change_avatar)
	void changeAvatarButtonClick() {
		Intent intent = new Intent("me.torrenor.mobileedu_ACTION_PICK_ONE");
		intent.putExtra("front_camera", true);
		try {
			startActivityForResult(intent, 505);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Click(R.id.action_set_name)
	void onSetNameClick() {
		Intent intent = new Intent(getActivity(), SetUserInfoActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.rl_about)
	void onAboutClick() {
		// Each click handler passes its own key, so a fast repeat is only suppressed for that same
		// entry.
		if (!Utils.isFastDoubleClick("setting_enter_about")) {
			AboutActivity_.intent(this).start();
		}
	}

	@Click(R.id.rl_question)
	void onIntroductionClick() {
		if (!Utils.isFastDoubleClick("setting_enter_introduction")) {
			if (!network.isNetworkAvailable()) {
				app.toast(R.string.need_network);
			} else {
				// The language segment is placed into the page name, so a segment "xx" gives the
				// page intro_xx.html.
				String lang = languageUtils.getUrlLanguageSegment();
				String url = String
						.format("http://cgstatic.torrenor.me/daya/function_intro/intro_%s.html",
								lang);
				String title = getString(R.string.setting_menu_introduction);
				WebViewActivity_.intent(this).extra("webview_url", url)
						.extra("webview_title", title).start();
			}
		}
	}

	@Click(R.id.rl_bug)
	void onFeedbackClick() {
		if (!Utils.isFastDoubleClick("setting_enter_bug")) {
			if (!network.isNetworkAvailable()) {
				app.toast(R.string.need_network);
			} else {
				String lang = languageUtils.getUrlLanguageSegment();
				String url = String
						.format("http://cgstatic.torrenor.me/daya/help/feedback_%s.html",
								lang);
				// Adds the device maker and SDK level as query parameters; for example, API level
				// 30 yields apilevel=30.
				url += "?client=" + Build.MANUFACTURER + "&apilevel="
						+ Build.VERSION.SDK_INT;
				String title = getString(R.string.setting_menu_help_feedback);
				Utils.debug("Feedback url: " + url);
				WebViewActivity_.intent(this).extra("webview_url", url)
						.extra("webview_title", title).start();
			}
		}
	}

	@Click(R.id.btn_logout)
	void onLogoutClick() {
		if (!network.isNetworkAvailable()) {
			app.toast(R.string.need_network);
		} else {
			// Only the OK button triggers logoutTcpServer; cancel closes the dialog and does
			// nothing else.
			dialogHandle.showNormalDialog(getActivity(),
					R.string.setting_menu_logout,
					R.string.tip_dialog_content_logout, R.string.app_quit,
					R.string.app_cancel, true, new DialogCallback() {

						@Override
						public void onOkClick() {
							logoutTcpServer();
						}

						@Override
						public void onCancelClick() {
						}
					});

			// Counted each time the confirmation is shown, whether or not the user confirms.
			analyticsUtils.addSingleEvent("setting_logout_count");

		}
	}

	@Click(R.id.action_beauty_adjust)
	void onBeautyAdjustClick() {
		if (!Utils.isFastDoubleClick()) {
			// Started from the application context rather than an Activity, so Android requires
			// FLAG_ACTIVITY_NEW_TASK.
			BeautyAdjustActivity_.intent(app).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
		}
	}

	/**
	 * Refreshes the text fields, then loads the avatar URL into both images, square-resized to
	 * avatarW for the round one. It ends by closing any upload dialog, which is how a successful
	 * modify hides the progress dialog.
	 */
	private void initUserInfo() {
		setAccountInfo();
		String avataUrl = userInfoSp.avatarUrl().get();
		if (avatarW != 0) {
			imgAvatarRound.load(avataUrl, ImageLoadType.THUMB_ONLY, 0,
					new ResizeOptions(avatarW, avatarW));
		}

		// blurred copy of the avatar as header background
		CGImageView.OptionParams optionParams = new CGImageView.OptionParams();
		optionParams.needBlur = true;
		ivAvatar.load(avataUrl, ImageLoadType.THUMB_ONLY, 0, null, optionParams);
		closeDialog();
	}

	@OnActivityResult(505)
	void onResultOfGallery(int result, final Intent data) {
		// A null or empty pic_path is ignored; data is read without a null check once the result
		// is OK.
		if (result == Activity.RESULT_OK) {
			String path = data.getStringExtra("pic_path");
			if (!Utils.isNull(path)) {
				cropImage(path);
			}
		}
	}

	private void cropImage(String path) {
		File f = new File(path);
		// Requires free space at least the size of the picked file before writing the cropped
		// copy.
		if (!sdCard.isAvaiableSpace(f.length())) {
			app.toast(R.string.need_more_space);
		} else {
			Uri uri = Uri.fromFile(new File(path));

			// The millisecond timestamp gives every crop its own file name in the avatar cache
			// directory.
			String dstPath = fileHandler
					.getCacheDirByType(IFileHandler.CacheDir.AVATAR)
					+ "avatar_" + System.currentTimeMillis() + ".png";
			Uri dstUri = Uri.fromFile(new File(dstPath));
			// Crops to a square no larger than 400 by 400 pixels.
			Crop.of(uri, dstUri).asSquare().withMaxSize(400, 400)
					.start(getActivity(), this);
		}
	}

	@OnActivityResult(6709)
	void onResultOfCropImage(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			if (result != null) {
				avatar_local = Crop.getOutput(result).getPath();
				// Marked as changed before the network check in refreshAvatar, so the flag stays
				// set even when no upload starts.
				userInfoSp.isAvatarChanged().put(true);
				refreshAvatar();
			}
		} else {
			// Any non-OK result, such as a cancelled crop, reopens the picker so the user can
			// choose again.
			changeAvatarButtonClick();
		}
	}

	private void refreshAvatar() {
		if (!network.isNetworkAvailable()) {
			app.toast(R.string.need_network);
		} else {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.tip_dialog_waiting));
			// Cancelable, so the user can dismiss it while the upload continues; later callbacks
			// still run.
			pDialog.setCancelable(true);
			pDialog.show();

			// The result arrives later through uploadAvatarResp, with progress reported through
			// uploadAvatarProgress.
			systemActions.uploadAvatar(avatar_local);
		}
	}

	@UiThread
	@ViewInterfaceMethod
	public void uploadAvatarProgress(int percent) {
		// Progress can arrive after the dialog was closed and nulled, hence the guard.
		if (pDialog != null) {
			pDialog.setProgress(percent);
		}
	}

	@UiThread
	@ViewInterfaceMethod
	public void modifyInfoResult(boolean isSucc, String avatarUrl) {
		if (isSucc) {
			app.toast(R.string.tips_avatar_modify_succ);
			// Stores the URL returned by the modify call, then redraws from preferences and
			// updates the local contact record.
			userInfoSp.avatarUrl().put(avatarUrl);
			initUserInfo();
			updateMyselfContact();
		} else {
			closeDialog();
			app.toast(R.string.tips_avatar_modify_fail);
		}
	}

	@Background
	void updateMyselfContact() {
		// Runs off the UI thread; copies the current nickname and avatar URL from preferences into
		// the user's own contact row, and skips the update if no row exists for the uid.
		DuduContact myself = dbHandler.getDuduContact(userInfoSp.uid().get());
		if (myself != null) {
			myself.setDuduNickname(userInfoSp.nickname().get());
			myself.setAvatarUrl(userInfoSp.avatarUrl().get());
			dbHandler.updateDuduContact(myself);
		}
	}

	private void closeDialog() {
		// pDialog is only nulled when it is still showing; a dialog the user already dismissed
		// keeps its reference until the next upload replaces it.
		if (getActivity() != null) {
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
					pDialog = null;
				}
			}
		}
	}

	@UiThread
	@ViewInterfaceMethod
	public void uploadAvatarResp(String remoteAvatarUrl) {
		// A null URL means the upload failed: hide progress, tell the user, and drop the pending
		// local path.
		if (remoteAvatarUrl == null) {
			closeDialog();
			app.toast(R.string.tips_avatar_upload_failed);
			avatar_local = "";
		} else {
			// Moves the cropped file into the image cache under the SHA1 of the remote URL, so the
			// local copy is keyed by the URL now stored in preferences.
			String path = fileHandler
					.getCacheDirByType(IFileHandler.CacheDir.IMAGE)
					+ SimpleSHA1.SHA1(remoteAvatarUrl);
			fileUtils.renameFile(avatar_local, path);
			avatar_local = path;
			userInfoSp.avatarUrl().put(remoteAvatarUrl);
			// Second step of the change; its outcome comes back through modifyInfoResult, which
			// also closes the dialog.
			contactsActions.doModifyInfo(remoteAvatarUrl);
		}
	}

	@Override
	public void onDestroy() {
		// Recycles the bitmap only if one is held, then nulls it so the bitmap cannot be recycled
		// twice.
		if (bmpAvatar != null) {
			bmpAvatar.recycle();
			bmpAvatar = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread and first stops the message server session and notifications, then
	 * signals the hosting context's logout handler. The network logout is started last, on a
	 * background thread.
	 */
	@UiThread
	void logoutTcpServer() {
		imService.logoutFromMessageServer();
		notifyUtils.cancelAllNotification();
		logoutEventHandler.onEventLogout();
		logoutInBackground();
	}
	
	@Background
	void logoutInBackground() {
		netHandler.logout();
	}

	/**
	 * Public entry so callers can redraw the nickname and ID after they change, without reloading
	 * the avatar.
	 */
	public void updateNicknamcId() {
		setAccountInfo();
	}

	/**
	 * 设置账号信息，加入表情转换处理
	 */
	private void setAccountInfo() {
		// Can be called when the fragment is detached, where getString and the views would not be
		// usable.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		String nickname = userInfoSp.nickname().get();
		txtNickname.setText(faceUtils.getFaceTextImage(nickname, txtNickname));
		// Inserts the stored ID into the localized template before emoji conversion.
		String cg_id = String.format(getString(R.string.setting_txt_id),
				userInfoSp.torrenorID().get());
		txtAccount
				.setText(faceUtils.getFaceTextImage(cg_id, txtAccount));

		// Any sex value other than the male or female type falls through to the unknown icon and
		// color.
		int gender = userInfoSp.sex().get();

		int text_id = R.string.font_img_gender_unknown;
		if (gender == Gender.MALE.getType()) {
			text_id = R.string.font_img_gender_male;
		} else if (gender == Gender.FEMALE.getType()) {
			text_id = R.string.font_img_gender_female;
		}

		int color_id = R.color.color_gender_unknown;
		if (gender == Gender.MALE.getType()) {
			color_id = R.color.color_gender_male;
		} else if (gender == Gender.FEMALE.getType()) {
			color_id = R.color.color_gender_female;
		}

		imgGender.setText(text_id);
		imgGender.setTextColor(getResources().getColor(color_id));
	}
	

	@Click(R.id.iv_avatar)
	void avatarPreview() {
		if (!Utils.isFastDoubleClick()) {
			previewAvatarImage();
		}
	}
	
	@Click(R.id.btn_create_group)
	void btnCreateGroupClick() {
		if (!Utils.isFastDoubleClick("create.group")) {
			CreateGroupActivity_.intent(this).start();
		}
	}
	
	/**
	 * Opens the stored avatar URL in single-image preview; getActivity is used without a null
	 * check, so this assumes the fragment is attached.
	 */
	private void previewAvatarImage() {
		Intent intent = new Intent(getActivity(), ImagePreviewActivity_.class);
		intent.putExtra("preview_type", PreviewType.SINGLE);
		intent.putExtra("pic_url", userInfoSp.avatarUrl().get());
		Activity activity = getActivity();
		activity.startActivity(intent);
	}

}
