/*
 * Android fragment, wired by AndroidAnnotations, that loads the torrenor ID, phone, nickname and
 * gender from the UserInfoSP_ preferences and lets the user edit the nickname and gender. Each
 * edit recomputes isValid and reports the result through SetUserInfoListener.onNameTextChange. The
 * host calls postUpdateNicknameGender or postUpdateAccountNickname, which show the shared pDialog
 * and hand the request to an action bean. Results come back on the UI thread through
 * modifyInfoResult or postUpdateAccountNicknameResp, which dismiss the dialog and then either
 * commit the new values to the cached fields and the local contact or roll the preferences back. A
 * listener set after afterViews misses the initial false report.
 */
package me.torrenor.mobileedu.fragment;

import android.app.ProgressDialog;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.SystemActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.listener.SetUserInfoListener;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Edits the user's nickname and gender and starts the one-time change of the torrenor ID,
 * reporting input validity to the listener.
 */
@EFragment(R.layout.fragment_set_userinfo)
public class SetUserInfoFragment extends BaseFragment {

    @ViewById(R.id.tv_phone)
    TextView tvPhone;
    @ViewById(R.id.tv_cg_id)
    TextView tvCgId;

    @ViewById(R.id.tv_cg_id_tips)
    TextView tvCgIdTips;

    @ViewById(R.id.et_name)
    EditText etName;
    @ViewById(R.id.iv_male)
    IconFontTextView ivMale;
    @ViewById(R.id.iv_female)
    IconFontTextView ivFemale;
    @ViewById(R.id.iv_unknown)
    IconFontTextView ivUnknown;
    @ViewById(R.id.iv_cg_id_next)
    ImageView ivCgIdNext;

    /**
     * Mirrors the torrenorIDChanged preference. It is loaded in afterViews and set to true on a
     * successful ID change.
     */
    private boolean isTorrenorIDChange = false;

    /**
     * Ordinal of the currently selected Gender. isValid compares it against the stored sex
     * preference.
     */
    private int mGender;
    /**
     * Last saved nickname. isValid compares against it, and modifyInfoResult writes it back to
     * preferences on failure.
     */
    private String nickname;
    /**
     * Sex value saved at load or at the last success, used to restore the preference when a modify
     * request fails.
     */
    private int mGenderOld;

    /**
     * Shared by both post methods; closeDialog dismisses it and sets it to null.
     */
    private ProgressDialog pDialog;

    @Pref
    UserInfoSP_ userInfoSP;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;

    @Bean(SystemActions.class)
    ISystemActions systemActions;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(UserHandler.class)
    IUserHandler userHandler;

    @Bean(AnimUtils.class)
    IAnimUtils mAnimUtils;

    @App
    MainApp mApp;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    @Bean(NetworkUtils.class)
    INetwork network;

    private SetUserInfoListener setUserInfoListener = null;

    public void setSetUserInfoListener(SetUserInfoListener setUserInfoListener) {
        this.setUserInfoListener = setUserInfoListener;
    }

    @AfterViews
    void afterViews() {

        initUserInfo();
        // Closes the keyboard when Enter is released; returning false still lets the EditText
        // handle the key.
        etName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    closeKeyboard();
                }
                return false;
            }
        });
        // Limits input to 20 characters; etNameChange also truncates to the same length.
        faceUtils.filterEditTextWithLength(etName, 20);

        if (setUserInfoListener != null) {
            // The field starts out equal to the saved nickname, so the input begins as invalid.
            setUserInfoListener.onNameTextChange(false);
        }
        // The torrenor ID can be changed only once; once this flag is set, the tips and arrow are
        // hidden and changeTorrenorId ignores clicks.
        isTorrenorIDChange = userInfoSP.torrenorIDChanged().get();
        int vis = isTorrenorIDChange ? View.GONE : View.VISIBLE;
        tvCgIdTips.setVisibility(vis);
        ivCgIdNext.setVisibility(vis);
    }

    private void initUserInfo() {
        tvCgId.setText(userInfoSP.torrenorID().get());
        nickname = userInfoSP.nickname().get();
        // The nickname is set as both text and hint, so the hint can refill an emptied field.
        Spannable ss = faceUtils.getFaceTextImage(nickname, etName);
        etName.setText(ss);
        etName.setHint(ss);
        tvPhone.setText(userInfoSP.mobile().get());

        mGender = userInfoSP.sex().get();
        mGenderOld = mGender;
        // The stored sex must be a valid Gender ordinal, otherwise the array lookup throws.
        changeGender(Gender.values()[mGender]);
    }

    /**
     * Each gender handler recomputes validity, because a gender change with an unchanged name
     * still counts as a valid edit.
     */
    @Click(R.id.ll_male)
    void selectMale() {
        changeGender(Gender.MALE);
        closeKeyboard();
        checkValid();
    }

    @Click(R.id.ll_female)
    void selectFemale() {
        changeGender(Gender.FEMALE);
        closeKeyboard();
        checkValid();
    }

    @Click(R.id.ll_unkonwn)
    void selectUnknown() {
        changeGender(Gender.UNKNOWN);
        closeKeyboard();
        checkValid();
    }

    @Click(R.id.ll_cg_id)
    void changeTorrenorId() {
        // Clicks are forwarded only while the ID has not yet been changed.
        if (!isTorrenorIDChange) {
            if (setUserInfoListener != null) {
                setUserInfoListener.onChangeCgIdClick();
            }
            closeKeyboard();
        }
    }

    @Click(R.id.btn_update)
    void saveUserInfo() {
        // Only closes the keyboard; nothing is saved here.
        closeKeyboard();
    }

    @Click(R.id.ll_root)
    void closeKeyBoard() {
        // Unlike closeKeyboard, this leaves focus on the field.
        Utils.autoCloseKeyboard(getActivity(), etName);
    }

    @TextChange(R.id.et_name)
    void etNameChange() {
        String text = etName.getText().toString();
        // Example: pasting 25 characters sets the first 20 and puts the cursor at 20. That setText
        // fires this handler again with 20 characters, which then reaches checkValid.
        if (text.length() > 20) {  //加入长度限制
            etName.setText(text.substring(0, 20));
            etName.setSelection(20);
        } else {
            checkValid();
        }
    }

    private void checkValid() {

        // Every change in input reports either true or false whenever a listener is set.
        if (isValid() && setUserInfoListener != null) {
            setUserInfoListener.onNameTextChange(true);
        } else if (!isValid() && setUserInfoListener != null) {
            setUserInfoListener.onNameTextChange(false);
        }
    }


    private void closeKeyboard() {
        Utils.autoCloseKeyboard(getActivity(), etName);
        // Clearing focus after hiding the keyboard keeps it from popping back up for the field.
        etName.clearFocus();
    }

    private void changeGender(Gender selected) {
        // Exactly one icon ends up selected, and only that icon gets the scale animation.
        mGender = selected.ordinal();
        if (selected == Gender.MALE) {
            ivMale.setSelected(true);
            mAnimUtils.scaleButton(ivMale, null);
        } else {
            ivMale.setSelected(false);
        }
        if (selected == Gender.FEMALE) {
            ivFemale.setSelected(true);
            mAnimUtils.scaleButton(ivFemale, null);
        } else {
            ivFemale.setSelected(false);
        }
        if (selected == Gender.UNKNOWN) {
            ivUnknown.setSelected(true);
            mAnimUtils.scaleButton(ivUnknown, null);
        } else {
            ivUnknown.setSelected(false);
        }
    }

    public void updateNickname() {
        // Reloads the field from preferences, which triggers etNameChange and a new validity
        // report.
        etName.setText(userInfoSP.nickname().get());
    }

    public void updateTorrenorId() {
        tvCgId.setText(userInfoSP.torrenorID().get());
        tvCgIdTips.setVisibility(View.GONE);
        ivCgIdNext.setVisibility(View.GONE);
    }

    public void postUpdateAccountNickname() {
        // Cancelable, so the user can dismiss it before postUpdateAccountNicknameResp arrives.
        pDialog = ProgressDialog.show(getActivity(), null, getString(R.string.tip_dialog_waiting));
        pDialog.setCancelable(true);
        closeKeyboard();
        // Sends the current torrenor ID and the edited text. The result returns through
        // postUpdateAccountNicknameResp.
        systemActions.postUpdateAccountNickname(
                userInfoSP.torrenorID().get(), etName.getEditableText().toString());
    }

    public void postUpdateNicknameGender() {
        // The validity check comes before the network check, and neither failure shows the dialog.
        if (!isValid()) {
            mApp.toast(R.string.need_valid_input);
            return;
        }

        if (!network.isNetworkAvailable()) {
            mApp.toast(R.string.need_network);
            return;
        }

        pDialog = ProgressDialog.show(getActivity(), null, getString(R.string.tip_dialog_waiting));
        pDialog.setCancelable(true);

        if (!TextUtils.isEmpty(etName.getEditableText().toString())) {
            // The preferences are written before the request is sent. On failure, modifyInfoResult
            // restores them from nickname and mGenderOld.
            userInfoSP.nickname().put(etName.getEditableText().toString());
        } else {
            etName.setText(etName.getHint());
        }

        userInfoSP.sex().put(mGender);

        // Passes the stored avatar URL; the outcome comes back through modifyInfoResult.
        contactsActions.doModifyInfo(userInfoSP.avatarUrl().get());
    }

    private boolean isValid() {
        String name = etName.getEditableText().toString();
        name = name.trim();
        // Example: with a saved nickname of "Ann" and an unchanged gender, typing "Ann " trims to
        // "Ann" and is invalid, while "Anna" is valid. Once postUpdateNicknameGender stores the
        // sex, a gender-only edit no longer counts as different.
        return name.length() > 0 && (!name.equals(nickname) || userInfoSP.sex().get() != mGender);
    }

    /**
     * Runs on the main thread because it touches views and the dialog.
     */
    @UiThread
    @ViewInterfaceMethod
    public void modifyInfoResult(boolean isSucc, String avatarUrl) {
        Utils.autoCloseKeyboard(getActivity(), etName);
        closeDialog();
        if (isSucc) {
            if (setUserInfoListener != null) {
                // The saved values now match the fields, so the host is told the input is no
                // longer a pending change.
                setUserInfoListener.onNameTextChange(false);
            }
            // Refreshes the cached baseline from the preferences written in
            // postUpdateNicknameGender.
            nickname = userInfoSP.nickname().get();
            mGender = userInfoSP.sex().get();
            mGenderOld = mGender;
            updateSelfContact(nickname);
            mApp.toast(R.string.contact_modify_nickname);
        } else {
            // Rolls back the preference values written before the request.
            userInfoSP.nickname().put(nickname);
            userInfoSP.sex().put(mGenderOld);
            mApp.toast(R.string.contact_modify_nickname_fail);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void postUpdateAccountNicknameResp(boolean isSucc, int errorCode) {
        Utils.autoCloseKeyboard(getActivity(), etName);
        if (isSucc) {
            // Persisting the flag keeps the tips and arrow hidden, and clicks ignored, the next
            // time afterViews runs.
            userInfoSP.torrenorIDChanged().put(true);
            isTorrenorIDChange = true;
            tvCgIdTips.setVisibility(View.GONE);
            ivCgIdNext.setVisibility(View.GONE);
            // Renames the local contact using the cached nickname.
            updateSelfContact(nickname);
        } else {
            // This code only sets the preference flag; the in-memory flag and the visible tips are
            // left as they are.
            if (errorCode == 4033) {
                mApp.toast(R.string.tips_change_one);
                userInfoSP.torrenorIDChanged().put(true);
            } else {
                mApp.toast(R.string.chat_img_upload_failed);
            }
        }
        // Runs on both success and failure, so the dialog never stays open after a response.
        closeDialog();
    }

    private void updateSelfContact(String newName) {
        // Looks up the user's own contact by the stored uid and does nothing if none is found.
        DuduContact self = userHandler.getUserInfo(userInfoSP.uid().get());
        if (self != null) {
            self.setDuduNickname(newName);
            dbHandler.updateDuduContact(self);
        }
    }

    private void closeDialog() {
        // The null and isShowing checks let this run after a cancel or when no dialog was shown.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
