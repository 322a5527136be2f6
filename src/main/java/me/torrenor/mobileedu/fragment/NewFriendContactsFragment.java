/*
 * Shows one list that mixes personal contact requests (DuduContact) and group join requests
 * (GroupContactRecord) in a single adapter, and reacts to taps and accept buttons on them.
 * afterViews sets up the list in its empty state, and addContactsToList later appends rows and
 * switches to the list. An accept on a personal contact changes the row at once, sends the
 * request, and keeps the old type in pendingAcceptTypes until processAcceptContactResp confirms or
 * rolls it back. Group approvals show a progress dialog that approveGroupContactResult closes.
 * Local broadcasts either clear the adapter and ask the host to reload, or mark one contact as
 * accepted.
 */
package me.torrenor.mobileedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.activity.AcceptGroupRequestActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.adapter.NewFriendContactsAdapter;
import me.torrenor.mobileedu.adapter.ThirdpartyMayknowAdapter;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.GroupContactType;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.RemoteContactslistItemListener;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.views.XListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_contact_listview)
public class NewFriendContactsFragment extends BaseFragment {

    @Pref
    UserInfoSP_ userInfoSP;

    @ViewById(R.id.lv_contacts)
    XListView mContanctslist;
    @ViewById(R.id.tv_empty_tips)
    TextView mViewEmpty;
    @ViewById(R.id.empty_txt_hint)
    TextView mViewEmptyHint;
    @ViewById(R.id.empty_layout)
    RelativeLayout emptyLayout;

    @Bean
    NewFriendContactsAdapter adapter;
    @Bean
    ThirdpartyMayknowAdapter thirdpartyAdapter = new ThirdpartyMayknowAdapter();

    @App
    MainApp mApp;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(LocalMessageUtils.class)
    ILocalMesssageUtils localMesssageUtils;
    @Bean(NotifyUtils.class)
    INotifyUtils notifyUtils;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @ContextEvent
    INewContactEvent newContactEvent;

    /**
     * Maps a contact's duduUid to the person type it had before an accept was sent, so a failed
     * response can restore it. An entry is added on the accept click and removed when a response
     * tagged for this class arrives, whatever its status. A second tap before the response sees
     * REQUEST_APPROVE and only opens the contact, so the stored type is never overwritten.
     */
    private final Map<String, ContactType> pendingAcceptTypes = new HashMap<String, ContactType>();

    /**
     * Gets adapter positions from the row's accept button. For a DuduContact or a
     * GroupContactRecord that is already approved, the button opens the item like a row tap.
     * Otherwise it starts an approval.
     */
    private RemoteContactslistItemListener contactActionListener = new RemoteContactslistItemListener() {
        @Override
        public void onAcceptClick(int position) {
            Object object = adapter.getItem(position);
            if (object instanceof DuduContact) {
                DuduContact contact = (DuduContact) object;
                if (contact.getPersonType() == ContactType.REQUEST_APPROVE) {
                    processContactItemClick(contact);
                } else {
                    // The old type is saved before the row is switched to REQUEST_APPROVE, so the
                    // list shows the accepted state before the server answers.
                    pendingAcceptTypes.put(contact.getDuduUid(), contact.getPersonType());
                    contact.setPersonType(ContactType.REQUEST_APPROVE);
                    adapter.setData(position, contact);
                    adapter.notifyDataSetChanged();
                    // Tags the request with the runtime class name. processAcceptContactResp
                    // compares that tag with its own getClass().getName(), so only this fragment's
                    // own accepts are handled there.
                    contactsActions.acceptRequest(contact, NewFriendContactsFragment.this.getClass().getName());
                }
            } else {
                // Any item that is not a DuduContact is handled as a group record here.
                GroupContactRecord groupContactRecord = (GroupContactRecord) object;
                // A request already approved by another member is finished locally. The approval
                // is written to the database, the row is switched, and a group system message is
                // sent for the contact, with no server call and no progress dialog.
                if (groupContactRecord.getContactType() == GroupContactType.REQUEST_APPROVE_BY_OTHER) {
                    dbHandler.approvedApplyRecord(groupContactRecord);
                    groupContactRecord.setContactType(GroupContactType.REQUEST_APPROVE);
                    adapter.notifyDataSetChanged();
                    DuduGroup duduGroup = dbHandler.getDuduGroup(groupContactRecord.getGroupId());
                    localMesssageUtils.sendGroupSystemMessage(duduGroup, groupContactRecord.getContact());
                } else {
                    if (groupContactRecord.getContactType() == GroupContactType.REQUEST_APPROVE) {
                        processGroupContactItemClick(groupContactRecord);
                    } else {
                        // The dialog stays open until approveGroupContactResult arrives, whatever
                        // the return code.
                        dialogHandle.showProgressDialog(getActivity(), R.string.tip_dialog_waiting);
                        groupActions.approveGroupContact(groupContactRecord.getGroupId(), groupContactRecord);
                    }
                }
            }
        }
    };

    /**
     * Cancels the notification history when the view opens. The list starts hidden behind the
     * invite tips until addContactsToList gets data. Pull-to-refresh and load-more are turned off,
     * so the list changes only through this fragment's methods.
     */
    @AfterViews
    void afterViews() {
        notifyUtils.cancelNotificationHistory();
        showOrHideEmptyTips(true);
        adapter.setListener(contactActionListener);
        adapter.setContactType(ContactListType.NEW_FRIEND);
        mContanctslist.hideHeadText();
        mContanctslist.setPullRefreshEnable(false);
        mContanctslist.setClickLoadMore(false);
        mContanctslist.setPullLoadEnable(false);
        mContanctslist.setAdapter(adapter, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Responses tagged with another class name are ignored entirely. On status 2000 the contact
     * keeps REQUEST_APPROVE, which the row already shows. Any other status shows a failure toast
     * and restores the saved type. If no type was saved (previousType is null), the row is left as
     * it is.
     */
    @UiThread
    @ViewInterfaceMethod()
    public void processAcceptContactResp(int status, DuduContact contact, String receicerClass) {
        if (getClass().getName().equals(receicerClass)) {
            ContactType previousType = pendingAcceptTypes.remove(contact.getDuduUid());
            if (status == 2000) {
                mApp.toast(R.string.contact_item_action_added);
                contact.setPersonType(ContactType.REQUEST_APPROVE);
            } else {
                mApp.toast(R.string.accept_contact_failed);
                if (previousType != null) {
                    contact.setPersonType(previousType);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The list position is shifted down by one before the adapter is read. For example, a tap at
     * position 1 reads adapter item 0. A null item is ignored, and items of other classes do
     * nothing.
     */
    @ItemClick(R.id.lv_contacts)
    void contactListItemClick(int position) {
        Object object = adapter.getItem(position - 1);
        if (object == null) {
            return;
        }
        if (object instanceof DuduContact) {
            processContactItemClick((DuduContact) object);
        } else if (object instanceof GroupContactRecord) {
            processGroupContactItemClick((GroupContactRecord) object);
        }
    }

    /**
     * NEW_REQUEST, REQUEST_READ and GROUP contacts open the contact page. Every other type,
     * REQUEST_APPROVE included, opens a chat with the contact's duduUid.
     */
    private void processContactItemClick(DuduContact contact) {
        if (contact.getPersonType() == ContactType.NEW_REQUEST
                || contact.getPersonType() == ContactType.REQUEST_READ
                || contact.getPersonType() == ContactType.GROUP) {
            contactInfoUtils.showContactPage(contact);
        } else if (contact.getPersonType() == ContactType.REQUEST_APPROVE) {
            newContactEvent.goToChatActivity(contact.getDuduUid(), false);
        } else {
            newContactEvent.goToChatActivity(contact.getDuduUid(), false);
        }
    }

    /**
     * Pending group requests (NEW_REQUEST, REQUEST_READ, REQUEST_APPROVE_BY_OTHER) open the accept
     * screen with the record as the "group_contact" extra. Any other type looks the group up in
     * the database and opens MainActivity_ as a group chat.
     */
    private void processGroupContactItemClick(GroupContactRecord groupContactRecord) {
        if (groupContactRecord.getContactType() == GroupContactType.NEW_REQUEST
                || groupContactRecord.getContactType() == GroupContactType.REQUEST_READ
                || groupContactRecord.getContactType() == GroupContactType.REQUEST_APPROVE_BY_OTHER) {
            Intent intent = new Intent(mApp, AcceptGroupRequestActivity_.class);
            intent.putExtra("group_contact", groupContactRecord);
            // The activity is started from the application context rather than an Activity, which
            // Android only allows with FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApp.startActivity(intent);
        } else {
            DuduGroup duduGroup = dbHandler.getDuduGroup(groupContactRecord.getGroupId());
            Intent intent = new Intent(mApp, MainActivity_.class);
            intent.putExtra("from", duduGroup.getGroupId());
            intent.putExtra("from_entity", duduGroup);
            intent.putExtra("chat_type", "group_chat");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mApp.startActivity(intent);
        }
    }

    /**
     * Appends rows; it does not replace them. It returns at once when the fragment is detached,
     * because getString in showOrHideEmptyTips needs an activity. A null list changes nothing. A
     * non-null list first shows the list, then shows the tips again if the adapter is still empty.
     * For example, an empty list added to an empty adapter leaves the tips visible.
     */
    public void addContactsToList(List<Object> contactList) {
        if (getActivity() == null) {
            return;
        }
        if (contactList != null) {
            showOrHideEmptyTips(false);
            adapter.addAll(contactList);
            if (adapter.getCount() == 0) {
                showOrHideEmptyTips(true);
            }
        }
    }

    /**
     * The list and the empty layout are always shown in opposite states. The tip texts are set
     * again on every call.
     */
    private void showOrHideEmptyTips(boolean isEmpty) {
        mContanctslist.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mViewEmpty.setText(getString(R.string.empty_list_invite));
        mViewEmptyHint.setText(getString(R.string.empty_tip_invite));
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the dialog opened by the accept click before checking returnCode. For 2000 and 4043
     * the record is marked REQUEST_APPROVE and put into the adapter, and 4043 also sends an
     * already-in-group reminder. For 4042 the toast is filled in with maxContactsInGroup. For 444
     * and any other code only a toast is shown, and the row keeps its type, so accept can be
     * pressed again.
     */
    @UiThread
    @ViewInterfaceMethod
    public void approveGroupContactResult(GroupContactRecord groupContactRecord, String reqId, int returnCode, int maxContactsInGroup) {
        dialogHandle.closeProgressDialog();
        switch (returnCode) {
            case 2000:
                mApp.toast(R.string.contact_item_action_added);

                groupContactRecord.setContactType(GroupContactType.REQUEST_APPROVE);
                // set new data
                adapter.setData(groupContactRecord);
                adapter.notifyDataSetChanged();
                break;
            case 444:
                mApp.toast(R.string.need_network);
                break;
            case 4042:
                mApp.toast(getString(R.string.create_group_fail_reach_max, maxContactsInGroup));
                break;
            case 4043:
                localMesssageUtils.sendAlreadyInGroupReminder(groupContactRecord.getContact());
                groupContactRecord.setContactType(GroupContactType.REQUEST_APPROVE);
                // set new data
                adapter.setData(groupContactRecord);
                adapter.notifyDataSetChanged();
                break;
            default:
                mApp.toast(R.string.server_error);
                break;
        }
    }

    /**
     * Runs for both the send-request and the request-change local broadcasts. The adapter is
     * emptied before the host is asked to update the new contacts, so no rows from the previous
     * load stay in the list.
     */
    @Receiver(actions = {"me.torrenor.mobilecg_send_contact_request", "me.torrenor.mobilecg_new_contact_request_change"}, local = true)
    void contactRequestRefresh() {
        adapter.removeAll();
        newContactEvent.updateNewContacts();
        adapter.notifyDataSetChanged();
    }

    /**
     * The broadcast's "from" extra holds the uid of the contact to mark as accepted in the
     * adapter.
     */
    @Receiver(actions = "me.torrenor.mobilecg_add_friend_success", local = true)
    void acceptReceiver(Intent intent) {
        String uid = intent.getStringExtra("from");
        Utils.debug("acceptReceived " + uid);
        adapter.updateContactAccept(uid);
    }
}
