/*
 * Edits a contact's remark nickname. init fills a read-only label and a hidden edit box from the
 * contact. Tapping the label, root or pencil icon switches to editing and shows the keyboard, and
 * saving runs changeRemarkNickname, which may send the name to the server through contactsActions.
 * Server replies return through the @ViewInterfaceMethod callbacks, which close the progress
 * dialog, finish the host activity and broadcast refreshes. init must run before any click, and
 * setActivity before acceptFriend or an accept reply, since these read contact, from and activity.
 * For a pending request, acceptFriend accepts first, and a successful accept reply then saves the
 * nickname through changeRemarkNickname.
 */
package me.torrenor.mobileedu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.listener.ContactCallback;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EViewGroup (R.layout.view_modify_nickname)
public class NicknameModifyView extends RelativeLayout {
    // Host activity. Its class name tags accept requests so that processAcceptContactResp handles
    // only replies meant for this screen, and it is finished after any nickname save reply.
    Activity activity;
    @App
    MainApp app;
    @ViewById(R.id.et_note)
    EditText etNote;
    @ViewById(R.id.img_change_name)
    IconFontTextView imgChangeName;
    @ViewById(R.id.tv_note)
    TextView tvNote;
    @ViewById(R.id.btn_save_name)
    TextView txtSaveName;
    @Bean(DBHandler.class)
    IDBHandler dbhandler;
    private ProgressDialog pDialog;
    // Contact being edited, set by init and read by every save and refresh path.
    private DuduContact contact;
    // Last accepted nickname, compared with the typed text so unchanged names are usually not
    // saved again.
    private String nickname;
    // Contact uid, matched against the uid in updateContactInfoResp replies and sent with remark
    // updates.
    private String from;
    @SystemService
    InputMethodManager inputManager;
    // True only for one fixed uid; it hides the pencil icon, and because btnChangeNameClick checks
    // that icon's visibility, taps on the label or root then do nothing either.
    private boolean isSpecial = false;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    private ContactCallback contactCallback;


    @Bean(NetworkUtils.class)
    INetwork network;


    @Bean(EventSender.class)
    IEventSender eventSender;

    // Set only by a successful accept reply; it selects the always-save branch in
    // changeRemarkNickname and the "added" toast on success.
    private boolean isAccepted = false;

    public NicknameModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setContactCallback(ContactCallback contactCallback) {
        this.contactCallback = contactCallback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void init(DuduContact contact, boolean update) {
        this.contact = contact;
        this.from = contact.getDuduUid();
        // Must follow the contact assignment, since getDefaultNickName reads contact.
        this.nickname = getDefaultNickName();
        if (from != null) {
            isSpecial = from.equals("88888888888888888888888888888888");
        }
        if (update) {
            // The refreshed contact arrives later through updateContactInfoResp, not as a return
            // value.
            contactsActions.updateContactInfoFromServer(from);
        }
        etNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the Send or Done IME action or on a hardware Enter key-down; returning
                // false leaves the action unconsumed so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // While editing, the icon is INVISIBLE, so this call does nothing and
                    // btnSaveName performs the save.
                    btnChangeNameClick();
                    btnSaveName();
                }
                return false;
            }
        });
        imgChangeName.setVisibility(isSpecial ? GONE : VISIBLE);
        // Caps input at 20 characters; noteTextChange enforces the same limit on any text that
        // gets past this filter.
        faceUtils.filterEditTextWithLength(etNote, 20);
        Spannable spanEtNote = faceUtils.getFaceTextImage(nickname, etNote);
        etNote.setText(spanEtNote);
        // The contact's own nickname becomes the hint, which btnSaveName shows in the label when
        // the box is left empty.
        etNote.setHint(contact.getDuduNickname());
        Spannable spanTvNote = faceUtils.getFaceTextImage(nickname, tvNote);
        tvNote.setText(spanTvNote);
        // Starts in display mode, with the label shown and the edit box hidden.
        tvNote.setVisibility(VISIBLE);
        etNote.setVisibility(GONE);
    }

    @UiThread
    @ViewInterfaceMethod
    public void updateContactInfoResp(final String uid, final DuduContact contactNew) {
        // Replies for other uids are ignored; uid must be non-null or equals throws.
        if (uid.equals(from)) {
            if (contactNew != null) {
                if (contactCallback != null)
                    contactCallback.onContactInfoUpdate(contactNew);
            }
        }
    }

    @Click({R.id.root_modify_nickname, R.id.tv_note, R.id.img_change_name})
    void btnChangeNameClick() {
        // Icon visibility acts as the "may edit" flag: GONE for the special contact and INVISIBLE
        // while editing, so repeated taps do not reopen the editor.
        if (imgChangeName.getVisibility() == VISIBLE) {
            showEditingUI();
            popupKeyboard();
        }
    }

    @Click(R.id.btn_save_name)
    void btnSaveName() {
        // Saves first, then updates the label from the same text. The label changes even when
        // changeRemarkNickname refused to save for lack of network.
        changeRemarkNickname();
        String editNickString = etNote.getText().toString();
        if (TextUtils.isEmpty(editNickString)) {
            editNickString = etNote.getHint().toString();
        }
        Spannable ss = faceUtils.getFaceTextImage(editNickString, tvNote);
        tvNote.setText(ss);
        showEditedUI();
    }

    @TextChange(R.id.et_note)
    void noteTextChange() {
        String str = etNote.getText().toString();
        // Truncating calls setText, which re-enters this listener, but the second pass sees
        // exactly 20 characters and stops; a pasted 25-character name keeps its first 20.
        if (str.length() > 20) {
            etNote.setText(str.substring(0, 20));
        }
    }

    private void showEditingUI() {
        imgChangeName.setVisibility(INVISIBLE);
        txtSaveName.setVisibility(VISIBLE);
        etNote.setVisibility(VISIBLE);
        tvNote.setVisibility(GONE);
    }

    private void showEditedUI() {
        txtSaveName.setVisibility(INVISIBLE);
        imgChangeName.setVisibility(VISIBLE);
        tvNote.setVisibility(VISIBLE);
        etNote.setVisibility(GONE);
    }

    private void popupKeyboard() {
        etNote.setFocusable(true);
        etNote.setFocusableInTouchMode(true);
        etNote.requestFocus();
        inputManager.showSoftInput(etNote, 0);
        // Places the cursor after the last character so typing continues the existing name.
        etNote.setSelection(etNote.getEditableText().toString().length());
    }

    public void acceptFriend() {
        // The class name travels with the request and comes back in processAcceptContactResp to
        // pick out this screen's reply.
        contactsActions.acceptRequest(contact, activity.getClass().getName());
    }


    @UiThread
    @ViewInterfaceMethod
    public void processAcceptContactResp(int status, DuduContact contact, String className) {
        if (activity.getClass().getName().equals(className)) {
            // Status 2000 is treated as success; any other status only shows the failure toast and
            // leaves isAccepted false.
            if (status == 2000) {
                this.isAccepted = true;
                changeRemarkNickname();

            } else {
                app.toast(R.string.accept_contact_failed);
            }
        }
    }

    private String getDefaultNickName() {
        // For new or read friend requests, extra holds the request message. If it starts with the
        // contact_reqeust text with "%s" removed, the remainder is the name; with a template "Hi
        // %s" and extra "Hi Bob", the prefix is "Hi " and "Bob" is returned.
        if (ContactType.NEW_REQUEST == contact.getPersonType() || ContactType.REQUEST_READ == contact.getPersonType()) {
            String requestStr = contact.getExtra();
            if (Utils.isNotNull(requestStr)) {
                String defaultNick = getResources().getString(R.string.contact_reqeust).replace(
                        "%s", "");
                if (requestStr.startsWith(defaultNick)) {
                    return requestStr.substring(defaultNick.length());
                }
            }
        }
        // Any other case, or a message without that prefix, falls back to the contact's show name.
        return contact.getShowName();
    }

    private void changeRemarkNickname() {
        // Without network nothing is stored, nickname stays as it was and the keyboard stays open.
        if (!network.isNetworkAvailable()) {
            app.toast(R.string.need_network);
        } else {
            String modifyNickname = etNote.getEditableText().toString();
            // An empty box falls back to the contact's own nickname, so clearing the field resets
            // the remark to it.
            if (TextUtils.isEmpty(modifyNickname)) {
                modifyNickname = contact.getDuduNickname();
            }
            // A valid friend is saved to the server only when the name changed. A non-friend
            // before acceptance only keeps the name locally with a success toast. After acceptance
            // the name is saved even if unchanged, because accepting is what triggers this call.
            if (contact.isValidDuduFriend()) {
                if (!TextUtils.isEmpty(modifyNickname) && !modifyNickname.equals(nickname)) {
                    nickname = modifyNickname;
                    saveNickname(nickname);
                }
            } else {
                if (!isAccepted) {
                    if (!TextUtils.isEmpty(modifyNickname) && !modifyNickname.equals(nickname)) {
                        nickname = modifyNickname;
                        app.toast(R.string.note_modify_succ);
                    }
                } else {
                    if (!TextUtils.isEmpty(modifyNickname) && !modifyNickname.equals(nickname)) {
                        nickname = modifyNickname;
                    }
                    saveNickname(nickname);
                }
            }
            // Hides the keyboard and drops focusability; popupKeyboard restores focus on the next
            // edit.
            inputManager.hideSoftInputFromWindow(etNote.getWindowToken(), 0);
            etNote.setFocusable(false);
            etNote.setFocusableInTouchMode(false);
        }
    }

    private void saveNickname(String nickname) {
        // The progress dialog is shown only when the context is an Activity that is not finishing;
        // the server request is sent either way.
        if (getContext() != null && getContext() instanceof Activity) {
            if (!((Activity) getContext()).isFinishing()) {
                pDialog = ProgressDialog.show(getContext(), null,
                        getResources().getString(R.string.tip_dialog_waiting));
                // Cancelable, so the user can dismiss the dialog; the reply still arrives later
                // and finishes the activity.
                pDialog.setCancelable(true);
            }
        }
        contactsActions.updateContactRemarkNickname(from, nickname);
    }

    @UiThread
    @ViewInterfaceMethod
    public void updateContactRemarkNicknameResp(boolean isSucc) {
        closeDialog();
        // The host is finished on every reply, success or failure, before the toast is shown.
        if (this.activity != null) {
            activity.finish();
        }
        if (!isSucc) {
            app.toast(R.string.note_modify_fail);
        } else {
            if (isAccepted) {
                app.toast(R.string.contact_item_action_added);
            } else {
                app.toast(R.string.note_modify_succ);
            }
            // The in-memory contact is updated only on success, followed by a refresh-all
            // broadcast, the nickname event and a refresh for this one uid.
            this.contact.setRemarkNickName(nickname);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("me.torrenor.mobilecg_contact_refresh_all"));
            eventSender.sendNicknameModifyEvent();
            notifyRefreshContact();
        }
    }


    private void notifyRefreshContact() {
        Intent intent = new Intent("me.torrenor.mobilecg_contact_refresh_one");
        intent.putExtra("from", contact.getDuduUid());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    private void closeDialog() {
        // Cleared after dismissal so a later call does not dismiss again.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }


}
