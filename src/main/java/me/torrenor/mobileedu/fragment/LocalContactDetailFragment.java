/*
 * Shows a contact's name and number, and on the invite button asks ContactsActions for share
 * content for that number while a progress dialog is up. The answer comes back through
 * responseOfShareContent, which closes the dialog and then either shows a failure toast or passes
 * the text and link to Utils.sendSms for that single number.
 */
package me.torrenor.mobileedu.fragment;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Collections;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * A phone contact who is not a user: name and number, and an invitation sent to the number
 * by SMS with the server's invite text and link.
 */
@EFragment(R.layout.fragment_local_contact_detail)
public class LocalContactDetailFragment extends BaseFragment {

    @FragmentArg("from")
    String uid;
    /**
     * Read by afterViews and phone() with no null check, so a fragment built without this argument
     * fails when its views are bound.
     */
    @FragmentArg("dudu_contact")
    DuduContact contact;

    @ViewById(R.id.txt_name)
    TextView txtName;
    @ViewById(R.id.txt_phone)
    TextView txtPhone;

    @App
    MainApp app;
    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    /**
     * Runs once the views are bound, so both text views are set before the user can tap invite.
     */
    @AfterViews
    void afterViews() {
        txtName.setText(contact.getShowName());
        txtPhone.setText(phone());
    }

    /**
     * The plain mobile wins unless it is null or empty; for example, an empty plain value falls
     * back to getMobile(). The shown number and the SMS target come from the same rule.
     */
    private String phone() {
        return TextUtils.isEmpty(contact.getMobilePlain()) ? contact.getMobile() : contact.getMobilePlain();
    }

    @Click(R.id.btn_invite)
    void inviteClick() {
        // A quick second tap is dropped, so only one request and one progress dialog start.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // The dialog is closed only in responseOfShareContent, so it stays up until that answer
        // arrives.
        dialogHandle.showProgressDialog(getActivity(), getString(R.string.tip_dialog_loading));
        contactsActions.getShareContent(0, phone(), 0);
    }

    @UiThread
    @ViewInterfaceMethod
    public void responseOfShareContent(int status, String shareDesc, String shareClickUrl, String shareImgUrl) {
        dialogHandle.closeProgressDialog();
        // 2000 is the only status that sends an SMS; 444 shows the need-network toast, and any
        // other status shows the server-error toast.
        if (status != 2000) {
            app.toast(status == 444 ? R.string.need_network : R.string.server_error);
            return;
        }
        try {
            // The body is the description, a space, then the link; for example, "Join" and "U"
            // give "Join U".
            Utils.sendSms(getActivity(), Collections.singletonList(phone()), shareDesc + " " + shareClickUrl);
        } catch (ActivityNotFoundException e) {
            app.toast(R.string.no_message_app_invite_friend_activity);
        }
    }
}
