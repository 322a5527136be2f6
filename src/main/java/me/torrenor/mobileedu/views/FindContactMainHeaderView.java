/*
 * Header for finding contacts: a search field plus radar, invite and QR-code cards. Typing enables
 * the search button only for non-blank text. The Enter key or the search button checks the network
 * and the trimmed input, shows a progress dialog and calls contactsActions.findContact. The result
 * comes back through fetchContactInfoResultResp on the UI thread, which closes the dialog and
 * either forwards the contacts or shows an error toast and turns the lines red. Card clicks are
 * forwarded to findContactEvent after a fast-double-click check.
 */
package me.torrenor.mobileedu.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.events.IContactSearchEvent;
import me.torrenor.mobileedu.fragment.events.IFindContactEvent;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.ToastUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EViewGroup(R.layout.layout_find_contact_main_header)
public class FindContactMainHeaderView extends RelativeLayout {

	@ContextEvent
	IContactSearchEvent contactSeachEvent;

	@ContextEvent
	IFindContactEvent findContactEvent;

	@ViewById(R.id.search_layout)
	RelativeLayout searchLayout;
	@ViewById(R.id.edit_search)
	EditText mEditTextContactId;

	@ViewById(R.id.serarch_contact)
	ImageView mViewContactSearch;
	@ViewById(R.id.above_line)
	View mViewHeadLine;
	@ViewById(R.id.bottom_line)
	View mBottomLine;

	@App
	MainApp mApp;

	@Bean(NetworkUtils.class)
	INetwork network;

	@Bean(ContactsActions.class)
	IContactsActions contactsActions;
	@Bean(DialogHandle.class)
	IDialogHandle mDialogHandle;
	@Bean(ToastUtils.class)
	IToastUtils toastUtils;

	@Bean(FaceUtils.class)
	IFaceUtils faceUtils;

	private int mDefaultColor;
	private int mRedColor;

	@AfterViews
	void afterViews() {
		// Search starts disabled and is enabled only once onTextIdChanged sees non-blank text.
		mViewContactSearch.setEnabled(false);

		loadColors();

		mEditTextContactId.setOnKeyListener((v, keyCode, event) -> {
            boolean z = true;
            // Action 1 is key-up, so each Enter press searches once. Every other key and the
            // key-down return false, so the EditText still handles them.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == 1)) {
                closeKeyboard();
                searchContactClick();
            } else {
                z = false;
            }
            return z;
        });
	}

	/**
	 * 关闭键盘
	 */
	private void closeKeyboard() {
		if (getContext() instanceof Activity) {
			Utils.autoCloseKeyboard((Activity) getContext(), mEditTextContactId);
		}
	}

	public FindContactMainHeaderView(Context context) {
		super(context);
	}

	@AfterTextChange(R.id.edit_search)
	void onTextIdChanged(Editable editable) {
		String phone = editable.toString();
		if(TextUtils.isEmpty(phone)) {
			mViewContactSearch.setEnabled(false);
			searchLayout.setEnabled(false);
		} else if(phone.trim().length() == 0) {
			mViewContactSearch.setEnabled(false);
			searchLayout.setEnabled(false);
		} else {
			enableSearchButton(editable.toString());
		}
	}

	private void enableSearchButton(String phoneNum) {

		// Resets the lines to the default color, clearing any red left by a failed search.
		mViewHeadLine.setBackgroundColor(mDefaultColor);
		mBottomLine.setBackgroundColor(mDefaultColor);
		if (phoneNum.length() >= 1) {
			mViewContactSearch.setEnabled(true);
			searchLayout.setEnabled(true);
		} else {
			mViewContactSearch.setEnabled(false);
			searchLayout.setEnabled(false);
		}
	}

	/* 点击搜索 */
	@Click(R.id.serarch_contact)
	void searchContactClick() {
		
		// Ignores rapid repeat taps so findContact is not sent twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		closeKeyboard();
		if (!network.isNetworkAvailable()) {
			mApp.toast(R.string.need_network);
		} else {
			// The trimmed text is what gets searched, so surrounding spaces are never sent.
			String str = mEditTextContactId.getEditableText().toString()
					.trim();
			if (TextUtils.isEmpty(str)) {
				mApp.toast(R.string.edt_phone_number_is_empty);
			} else {
				// The dialog stays open until fetchContactInfoResultResp closes it.
				showProgressDialog();
				contactsActions.findContact(str);
			}
		}

	}

	@Click(R.id.close_keyboard)
	void closeKeyBoardClick() {
		closeKeyboard();
	}

	@ViewInterfaceMethod
	@UiThread
	public void fetchContactInfoResultResp(int resultType,
			DuduContact[] duduContacts, DuduGroup[] duduGroups) {
		dismissProgressDialog();

		// 2000 forwards the results. 4018 and 100 show their toasts and turn both lines red. Any
		// other code shows only a generic failure toast.
		switch (resultType) {
		case 2000:
			contactSeachEvent.onContactIdSearchClick(duduContacts,
					duduContacts.length, duduGroups);
			break;
		case 4018:
			mApp.toast(R.string.str_find_empty_result);

			mViewHeadLine.setBackgroundColor(mRedColor);
			mBottomLine.setBackgroundColor(mRedColor);

			break;
		case 100:
			mApp.toast(R.string.server_error);

			mViewHeadLine.setBackgroundColor(mRedColor);
			mBottomLine.setBackgroundColor(mRedColor);
			break;

		default:
			mApp.toast(R.string.str_add_contact_failed);
			break;
		}
	}

	/* 雷达 */
	@Click(R.id.card_radar)
	void radarClick() {
		// The same double-click guard protects each card action.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		findContactEvent.onRadarClick();
	}

	/* 好友邀请 */
	@Click(R.id.card_invite_frind)
	void friendsInviteClick() {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		findContactEvent.onFriendsInviteClick();
	}

	/* 二维码 */
	@Click(R.id.card_qr_code)
	void qrCodeClick() {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		findContactEvent.onQRCodeClick();
	}

	private void showProgressDialog() {
		mDialogHandle.showProgressDialog(getContext(), getResources()
				.getString(R.string.tip_dialog_waiting));
	}

	private void dismissProgressDialog() {
		mDialogHandle.closeProgressDialog();
	}

	/**
	 * Called once from afterViews; both colors are cached for later color changes on the lines.
	 */
	private void loadColors() {
		mRedColor = getResources().getColor(R.color.col_btn_verify_red);
		mDefaultColor = getResources().getColor(R.color.bg_line);
	}

}
