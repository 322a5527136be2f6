/*
 * Shows a list of contacts in one of several modes chosen by mType (blacklist, new friend
 * requests, search results) and turns taps and row actions into opening a contact page, opening a
 * chat, unblocking, accepting a request or sending a friend request. The list given to addContacts
 * is loaded into the adapter once, in afterViews. Later changes go through addOneContact,
 * removeOneContact and the response callbacks. Row actions that wait on the server open a progress
 * dialog held in pDialog, which those callbacks close, and local broadcasts refresh or reload the
 * adapter.
 */
package me.torrenor.mobileedu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.adapter.ContactsListNoFromAdapter;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.ContactlistAdapterCallback;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.XListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_contact_listview)
public class ContactsListNoFromFragment extends BaseFragment implements ContactlistAdapterCallback {

    /**
     * Read from the fragment argument "contact_list_type"; it decides how clicks and row actions
     * behave and which empty texts appear.
     */
    @FragmentArg("contact_list_type")
    ContactListType mType;

    @Pref
    UserInfoSP_ userInfoSP;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;

    @Bean(NetworkUtils.class)
    INetwork network;

    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;

    @ViewById(R.id.lv_contacts)
    XListView contanctsBlacklist;

    @Bean
    ContactsListNoFromAdapter adapter;

    /**
     * Set only by addContacts and read once in afterViews, so a list stored after the views are
     * built is not shown.
     */
    private List<DuduContact> mList;

    /**
     * Progress dialog shown while a blacklist or accept request is pending; closeDialog dismisses
     * it and clears the reference.
     */
    private ProgressDialog pDialog;

    @App
    MainApp mApp;

    @ContextEvent
    INewContactEvent newContactEvent;

    @ViewById(R.id.empty_layout)
    RelativeLayout emptyLayout;

    @ViewById(R.id.tv_empty_tips)
    TextView tvEmptyTips;

    @ViewById(R.id.empty_txt_hint)
    TextView emptyTxtHint;

    private boolean isRepeating = true;

    public ContactsListNoFromFragment() {

    }

    @AfterViews
    void afterViews() {
        // The callback and mode are handed to the adapter before it receives any rows.
        adapter.setBlacklistAdapterCallback(this);
        adapter.setType(mType);
        // Loads the list stored by addContacts; a null or empty list shows the empty layout
        // instead.
        setContactsData(mList);
        contanctsBlacklist.hideHeadText();
        // Pull refresh and load more are both off, so rows change only through the calls in this
        // class.
        contanctsBlacklist.setPullRefreshEnable(false);
        contanctsBlacklist.setPullLoadEnable(false);
        contanctsBlacklist.setAdapter(adapter, false);
        showEmptyViewText();
    }

    @ItemClick(R.id.lv_contacts)
    public void itemClick(int i) {
        // The click position is one higher than the adapter index, so position 3 reads adapter
        // item 2.
        DuduContact data = adapter.getItem(i - 1);
        // Null rows and blacklisted contacts ignore taps entirely.
        if (data != null && !SettingType.isBlack(data.getSetting())) {
            // Search results always open the contact page, whatever their person type.
            if (mType == ContactListType.FIND_SEARCH) {
                contactInfoUtils.showContactPage(data);
            } else {
                // A contact with no person type, or with a new or read request, opens the contact
                // page; an approved request and every other type open a chat with the contact's
                // uid.
                if (data.getPersonType() == null) {
                    contactInfoUtils.showContactPage(data);
                } else {
                    if (data.getPersonType() == ContactType.NEW_REQUEST
                            || data.getPersonType() == ContactType.REQUEST_READ) {
                        contactInfoUtils.showContactPage(data);
                    } else if (data.getPersonType() == ContactType.REQUEST_APPROVE) {
                        newContactEvent.goToChatActivity(data.getDuduUid(), false);
                    } else {
                        newContactEvent.goToChatActivity(data.getDuduUid(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Adds rows only when the list holds at least one contact; otherwise it only shows the empty
     * layout and leaves existing adapter rows alone.
     */
    public void setContactsData(List<DuduContact> list) {
        if (list != null && list.size() > 0) {
            showEmptyView(false);
            adapter.addAll(list);
        } else {
            showEmptyView(true);
        }
    }

    /**
     * 在列表中增加一条联系人数据
     */
    public void addOneContact(DuduContact data) {
        adapter.addOne(data);
        // The empty layout follows the adapter count after the change, so adding to an empty list
        // hides it.
        showEmptyView(adapter.getCount() == 0);
    }

    /**
     * 在列表中删除一条联系人数据
     */
    public void removeOneContact(DuduContact data) {
        adapter.removeOne(data);
        showEmptyView(adapter.getCount() == 0);
    }

    /**
     * Keeps a reference for afterViews; the list is not copied.
     */
    public void addContacts(List<DuduContact> list, List<DuduGroup> groupList) {
        mList = null;
        mList = list;
    }

    @Override
    public void doContactAction(DuduContact contact) {
        // Every action needs the network; without it a toast is shown and nothing is sent.
        if (!network.isNetworkAvailable()) {
            mApp.toast(R.string.need_network);
            return;
        }
        if (mType == ContactListType.BLACK_LIST) {
            // In the blacklist mode the row action sends setContactBlack with false and type 1,
            // and setContactBlackResultResp handles only type 1 responses.
            contactsActions.setContactBlack(contact, userInfoSP.uid().get(),
                    false, 1);
            // Cancelable so the user can dismiss it if no response arrives; the response callbacks
            // also close it.
            pDialog = ProgressDialog.show(getActivity(), null,
                    getString(R.string.tip_dialog_waiting));
            pDialog.setCancelable(true);
        } else if (mType == ContactListType.NEW_FRIEND) {
            if (contact.getPersonType() == ContactType.NEW_REQUEST
                    || contact.getPersonType() == ContactType.REQUEST_READ) {
                // The simple class name travels with the request so processAcceptContactResp can
                // ignore responses meant for other screens.
                contactsActions.acceptRequest(contact, this.getClass().getSimpleName());
                pDialog = ProgressDialog.show(getActivity(), null,
                        getString(R.string.tip_dialog_waiting));
                pDialog.setCancelable(true);
            } else {
                // Requests already approved skip acceptance and open the chat.
                newContactEvent.goToChatActivity(contact.getDuduUid(), false);
            }
        } else if (mType == ContactListType.FIND_SEARCH) {
            // Search results send a friend request without showing a progress dialog.
            sendFriendRequest(contact);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void processAcceptContactResp(int status, DuduContact contact,
                                         String className) {
        // The dialog closes before the class-name check, so a response meant for another screen
        // also closes this screen's dialog.
        closeDialog();
        if (this.getClass().getSimpleName().equals(className)) {
            // 2000 is the status treated as success; any other value shows the failure toast.
            if (status == 2000) {
                mApp.toast(R.string.contact_item_action_added);
                // Marking the contact REQUEST_APPROVE makes later taps and row actions on it open
                // the chat instead of accepting again.
                contact.setPersonType(ContactType.REQUEST_APPROVE);
                adapter.updateStatus(contact);
            } else {
                mApp.toast(R.string.accept_contact_failed);
            }
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void setContactBlackResultResp(DuduContact contact, boolean isSucc,
                                          boolean setBlack, int type) {
        closeDialog();
        // Only type 1 responses, the kind sent from the blacklist mode here, change the list; the
        // dialog is closed for every type.
        if (type == 1) {
            if (isSucc) {
                // removeContactById returns the remaining row count; removing the only row returns
                // 0 and shows the empty layout.
                int listSize = adapter.removeContactById(contact.getDuduUid());
                showEmptyView(listSize == 0);
            } else {
                mApp.toast(R.string.accept_fail);
            }
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void getNewContactResp(DuduContact[] contactArray) {
        if (contactArray != null) {
            // The reload started by newQuestReceiver arrives here; a null array leaves the adapter
            // unchanged.
            adapter.updateReqData(contactArray);
        }
    }

    private void showEmptyView(boolean isShow) {
        // Exactly one of the list and the empty layout is visible at a time.
        contanctsBlacklist.setVisibility(isShow ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showEmptyViewText() {
        // Only the blacklist and new-friend modes set empty texts; other modes keep what the
        // layout defines.
        switch (mType) {
            case BLACK_LIST:
                tvEmptyTips.setText(getString(R.string.empty_list_block));
                emptyTxtHint.setText(getString(R.string.empty_tip_block));
                break;
            case NEW_FRIEND:
                tvEmptyTips.setText(getString(R.string.empty_list_invite));
                emptyTxtHint.setText(getString(R.string.empty_tip_invite));
                break;
            default:
                break;
        }
    }

    /**
     * Clicks and row actions read mType at call time, but the adapter mode and the empty texts
     * take it only in afterViews.
     */
    public void setType(ContactListType type) {
        mType = type;
    }

    private void closeDialog() {
        // Does nothing when no dialog is showing, so both response callbacks can call it
        // unconditionally.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Receiver(actions = "me.torrenor.mobilecg_contact_refresh_all", local = true)
    void contactRefresh() {
        adapter.notifyDataSetInvalidated();
    }

    @Receiver(actions = "me.torrenor.mobilecg_new_contact_request_change", local = true)
    void newQuestReceiver(Intent intent) {
        // Starts a reload of new contact requests whose result comes back through
        // getNewContactResp; the same action also triggers contactRequestRefresh.
        contactsActions.getNewContactList();
    }

    @Receiver(actions = {"me.torrenor.mobilecg_send_contact_request",
            "me.torrenor.mobilecg_new_contact_request_change"}, local = true)
    void contactRequestRefresh() {
        adapter.notifyDataSetInvalidated();
    }

    @Receiver(actions = "me.torrenor.mobilecg_add_friend_success", local = true)
    void acceptReceiver(Intent intent) {
        // The "from" extra names the contact whose request was accepted and is passed to the
        // adapter.
        String from = intent.getStringExtra("from");
        Utils.debug("acceptReceived " + from);
        adapter.updateAccept(from);
    }

    private void sendFriendRequest(DuduContact contact) {
        // The request text is the contact_reqeust template with the user's stored nickname filled
        // in; it is stored as the contact's extra and also sent with the request.
        String requestString = String.format(getString(R.string.contact_reqeust), userInfoSP.nickname().get());
        contact.setExtra(requestString);
        contactsActions.addContact(contact, requestString, contact.isMatchById());
    }
}
