/*
 * Shows a friend's avatar, name and four switches, each read from one flag of the contact's
 * setting value through SettingType. A click forwards the box's new checked state: star,
 * stick-on-top and blacklist go straight to ContactsActions, while do-not-disturb runs on a
 * background thread, updates the contact and the database itself on success, and then returns to
 * the main thread. Each switch outcome ends in settingResult, which redraws all four boxes from
 * the contact object. Deleting asks for confirmation, shows a progress dialog and closes the host
 * activity once the removal succeeds.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * A friend's chat settings: star, stick the chat on top, do not disturb, blacklist, and
 * delete the contact. Each switch asks the server through ContactsActions and shows the setting the
 * contact ends up with.
 */
@EFragment(R.layout.fragment_contact_setting)
public class ContactSettingFragment extends BaseFragment {

    /**
     * Argument key "from": the contact's uid, passed to ContactsActions and DBHandler alongside
     * the contact.
     */
    @FragmentArg("from")
    String uid;
    /**
     * The contact whose settings are shown; its setting value is the only source for the four
     * boxes, and setNotDisturb changes it in place.
     */
    @FragmentArg("dudu_contact")
    DuduContact contact;

    @ViewById(R.id.iv_avatar)
    CGImageView ivAvatar;
    @ViewById(R.id.txt_nickname)
    TextView txtNickname;
    @ViewById(R.id.check_star)
    CheckBox checkStar;
    @ViewById(R.id.check_stick_top)
    CheckBox checkStickTop;
    @ViewById(R.id.check_not_disturb)
    CheckBox checkNotDisturb;
    @ViewById(R.id.check_black)
    CheckBox checkBlack;

    @App
    MainApp app;
    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    /**
     * Runs once the views are bound, so the boxes start out matching the contact's setting; it
     * needs contact to be non-null, that is, the dudu_contact argument must be supplied.
     */
    @AfterViews
    void afterViews() {
        txtNickname.setText(contact.getShowName());
        ivAvatar.loadThumb(contact.getAvatarUrl());
        showSettings();
    }

    /**
     * Called after every switch outcome, so any box the user toggled snaps back to the contact's
     * value unless the contact object's setting was changed to match.
     */
    private void showSettings() {
        int setting = contact.getSetting();
        checkStar.setChecked(SettingType.isStar(setting));
        checkStickTop.setChecked(SettingType.isTop(setting));
        checkNotDisturb.setChecked(SettingType.isNoDisturb(setting));
        checkBlack.setChecked(SettingType.isBlack(setting));
    }

    /**
     * A CheckBox flips its checked state before the click listener runs, so isChecked() is the
     * state the user is asking for, not the old one.
     */
    @Click(R.id.check_star)
    void starClick() {
        contactsActions.setContactStar(contact, uid, checkStar.isChecked());
    }

    @Click(R.id.check_stick_top)
    void stickTopClick() {
        contactsActions.setConversationTop(contact, uid, checkStickTop.isChecked());
    }

    @Click(R.id.check_black)
    void blackClick() {
        contactsActions.setContactBlack(contact, uid, checkBlack.isChecked(), 0);
    }

    @Click(R.id.check_not_disturb)
    void notDisturbClick() {
        setNotDisturb(checkNotDisturb.isChecked());
    }

    /**
     * The server call in the next line returns its result directly, so it runs off the main
     * thread; the UI update is handed back through settingResult.
     */
    @Background
    void setNotDisturb(boolean notDisturb) {
        BaseResult result = contactsActions.setMessageNotDisturb(contact, notDisturb);
        // Only a non-null result whose code is 2000 counts as success; a null result is treated as
        // a failure.
        boolean isSucc = result != null && result.getResultCode() == 2000;
        if (isSucc) {
            // On success the flag is set or cleared in the current setting value, and the new
            // value goes both to the contact object and to the stored contact for uid, so the
            // redraw and later reads agree.
            int setting = notDisturb ? SettingType.setNoDisturb(contact.getSetting())
                    : SettingType.unsetNoDisturb(contact.getSetting());
            contact.setSetting(setting);
            dbHandler.setContactSetting(uid, setting);
        }
        // Called on both outcomes; on failure the contact is unchanged, so the redraw puts the box
        // back to its old state.
        settingResult(isSucc);
    }

    @UiThread
    void settingResult(boolean isSucc) {
        // The error toast is shown only on failure; success just redraws.
        if (!isSucc) {
            app.toast(R.string.server_error);
        }
        showSettings();
    }

    /**
     * isStar is not used: the boxes are redrawn from the contact, not from the value reported
     * here.
     */
    @UiThread
    @ViewInterfaceMethod
    public void setContactStarResultResp(boolean isSucc, boolean isStar) {
        settingResult(isSucc);
    }

    @UiThread
    @ViewInterfaceMethod
    public void setConversationTopResultResp(boolean isSucc, boolean isTop) {
        settingResult(isSucc);
    }

    @UiThread
    @ViewInterfaceMethod
    public void setContactBlackResultResp(DuduContact blackContact, boolean isSucc, boolean isBlack, int fromType) {
        // The blacklist toast appears only when the contact was moved into the blacklist; taking
        // it out only redraws.
        if (isSucc && isBlack) {
            app.toast(R.string.tips_move_to_black);
        }
        settingResult(isSucc);
    }

    @Click(R.id.btn_delete_contact)
    void deleteClick() {
        // Nothing is sent until the user confirms with OK; cancelling does nothing.
        dialogHandle.showNormalDialog(getActivity(), R.string.delete_contact, R.string.tips_delete_contact,
                R.string.app_cancel, R.string.app_ok, true, new DialogCallback() {
                    @Override
                    public void onOkClick() {
                        // The progress dialog stays up until removeContactResultResp closes it.
                        dialogHandle.showProgressDialog(getActivity(), R.string.tip_dialog_waiting);
                        contactsActions.removeContact(uid);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
    }

    /**
     * A deleted contact is kept as deleted, its chat removed, the lists refreshed and the page
     * closed.
     */
    @UiThread
    @ViewInterfaceMethod
    public void removeContactResultResp(boolean isSucc) {
        // Closed first, so it goes away on both success and failure.
        dialogHandle.closeProgressDialog();
        if (!isSucc) {
            app.toast(R.string.tips_contact_del_fail);
            return;
        }
        // The contact row is kept but marked DELETE rather than removed, while its conversation
        // for uid is deleted.
        contact.setPersonType(ContactType.DELETE);
        dbHandler.updateDuduContact(contact);
        dbHandler.deleteConversation(uid);
        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // the same action get it.
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("me.torrenor.mobilecg_contact_refresh_all"));
        app.toast(R.string.tips_contact_del_succ);
        // Finishes the whole host activity, not only this fragment, after the success toast.
        getActivity().finish();
    }
}
