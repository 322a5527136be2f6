/*
 * Shows contact and group search results in a single list. The contact and group arrays from the
 * fragment arguments are flattened into rows, with a header row before each non-empty section, and
 * handed to the adapter. Tapping a row opens a contact page or the group info screen. The
 * adapter's action callback sends friend or join requests. Local broadcasts and response callbacks
 * update or redraw the adapter rows.
 */
package me.torrenor.mobileedu.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.activity.GroupInfoActivity_;
import me.torrenor.mobileedu.adapter.FindContactsResultAdapter;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.events.INewContactEvent;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.BaseContactAdapterCallback;
import me.torrenor.mobileedu.model.LetterHeader;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;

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

@EFragment(R.layout.fragment_find_contact_result)
public class FindContactsResultFragment extends BaseFragment implements
		BaseContactAdapterCallback {

	@App
	MainApp mApp;

	@ViewById(R.id.lv_contacts)
	ListView searchContactResultList;

	@ViewById(R.id.empty_layout)
	RelativeLayout emptyLayout;

	@ViewById(R.id.tv_empty_tips)
	TextView tvEmptyTips;

	@Bean(FindContactsResultAdapter.class)
	FindContactsResultAdapter adapter;

	/**
	 * Holds the rows in display order: LetterHeader, then DuduContact or DuduGroup entries.
	 * addContacts rebuilds it, and it outlives the view.
	 */
	private List<Object> searchDataList = new ArrayList<Object>();

	@Bean(ContactInfoUtils.class)
	IContactInfoUtils contactInfoUtils;

	@Bean(NetworkUtils.class)
	INetwork network;

	@Bean(DBHandler.class)
	IDBHandler dbHandler;

	@Bean(ContactsActions.class)
	IContactsActions contactsActions;

	@Bean(GroupActions.class)
	IGroupActions groupActions;

	@ContextEvent
	INewContactEvent newContactEvent;

	@Pref
	UserInfoSP_ userInfoSP;

	@FragmentArg("duducontact_list")
	DuduContact[] contacts;

	@FragmentArg("group_list")
	DuduGroup[] groups;

	private ProgressDialog pDialog;

	@AfterViews
	void afterViews() {
		adapter.setListener(this);
		searchContactResultList.setAdapter(adapter);

		// The list survives view recreation, so rows are built only on the first pass. Later
		// passes just reattach the adapter.
		if (searchDataList.size() == 0) {
			if (contacts == null) {
				addContacts(null, Arrays.asList(groups));
			} else {
				addContacts(Arrays.asList(contacts), Arrays.asList(groups));
			}

		}
	}

	public void addContacts(List<DuduContact> remoteList,
			List<DuduGroup> groupList) {
		// Clearing first makes repeated calls replace the rows. For example, two contacts and no
		// groups give three rows: a header, then both contacts.
		searchDataList.clear();
		if (remoteList != null && remoteList.size() > 0) {
			searchDataList.add(new LetterHeader(0, getActivity().getString(
					R.string.friend_transfer)));
			for (DuduContact contact : remoteList) {
				searchDataList.add(contact);
			}
		}

		if (groupList != null && groupList.size() > 0) {
			searchDataList.add(new LetterHeader(0, getActivity().getString(
					R.string.group_transfer)));
			for (DuduGroup group : groupList) {
				searchDataList.add(group);
			}
		}

		// The adapter receives header rows alongside the contacts and groups.
		adapter.addAll(searchDataList);
	}

	@Override
	public void doContactAction(BaseContact contactAction) {
		// With no network, it shows a toast and returns before any contact or group state is
		// changed.
		if (!network.isNetworkAvailable()) {
			mApp.toast(R.string.need_network);
			return;
		}
		// isGroup decides the cast, so group rows must be DuduGroup instances and all other rows
		// DuduContact.
		if (contactAction.isGroup()) {
			DuduGroup group = (DuduGroup) contactAction;
			sendGroupRequest(group);
		} else {
			DuduContact contact = (DuduContact) contactAction;
			sendFriendRequest(contact);
		}
	}

	@ItemClick(R.id.lv_contacts)
	public void itemClick(int position) {
		Object obj = adapter.getItem(position);
		// Header rows fail the instanceof check, so taps on them are ignored.
		if (obj != null && obj instanceof BaseContact) {
			if (((BaseContact) obj).isGroup()) {
				groupItemClick((DuduGroup) obj);
			} else {
				contactItemClick((DuduContact) obj);
			}
		}
	}

	private void contactItemClick(DuduContact duduContact) {
		// Blacklisted contacts do not open a contact page.
		if (SettingType.isBlack(duduContact.getSetting())) {
			return;
		}
		contactInfoUtils.showContactPage(duduContact);
	}

	private void groupItemClick(DuduGroup group) {
		// Starts with the application object rather than an activity, so FLAG_ACTIVITY_NEW_TASK is
		// required.
		GroupInfoActivity_.intent(mApp).extra("group", group)
				.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
	}

	@UiThread
	@ViewInterfaceMethod
	public void processAcceptContactResp(int status, DuduContact contact,
			String parent) {
		// Closes the dialog for every response, even one that belongs to another screen.
		closeDialog();
		// Acts only when the response names this class by its simple name, so accept results for
		// other screens are ignored.
		if (this.getClass().getSimpleName().equals(parent)) {
			// Status 2000 counts as success, and the contact is marked approved. Any other status
			// shows a failure toast.
			if (status == 2000) {
				mApp.toast(R.string.contact_item_action_added);
				contact.setPersonType(ContactType.REQUEST_APPROVE);
			} else {
				mApp.toast(R.string.accept_contact_failed);
			}
		}
	}

	private void closeDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			// Clearing the reference makes a second call do nothing.
			pDialog = null;
		}
	}

	private void sendFriendRequest(DuduContact contact) {
		// Marks the contact as sent before the network call, so its row shows the sent state at
		// once, whatever the result.
		contact.setPersonType(ContactType.REQUEST_SENT);

		// Builds the request text from the stored nickname. The same string becomes the contact's
		// extra and the request message.
		String requestSentText = String.format(
				getString(R.string.contact_reqeust),
				userInfoSP.nickname().get());
		contact.setExtra(requestSentText);
		contactsActions.addContact(contact, requestSentText,
				contact.isMatchById());

	}

	private void sendGroupRequest(DuduGroup group) {
		// A group that already has a request sent is skipped. The flag is set below before
		// applyJoinGroup, which blocks duplicates.
		if (group.isSendRequest()) {
			return;
		}

		String requestSentText = String.format(
				getString(R.string.contact_reqeust),
				userInfoSP.nickname().get());

		group.setExtra(requestSentText);
		group.setIsSendRequest(true);
		groupActions.applyJoinGroup(group, requestSentText);

		// Redraws immediately because the group's flag changed. The friend path redraws later in
		// processAddContactResp.
		adapter.notifyDataSetChanged();
	}

	@Receiver(actions = "me.torrenor.mobilecg_add_friend_success", local = true)
	void acceptReceiver(Intent intent) {
		String from = intent.getStringExtra("from");
		Utils.debug("acceptReceived " + from);
		adapter.updateAccept(from);
	}

	@Receiver(actions = "me.torrenor.mobilecg_contact_refresh_all", local = true)
	void contactRefresh() {
		// Invalidating makes the list rebind every row.
		adapter.notifyDataSetInvalidated();
	}

	@Receiver(actions = { "me.torrenor.mobilecg_send_contact_request",
			"me.torrenor.mobilecg_new_contact_request_change" }, local = true)
	void contactRequestRefresh() {
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * The same action also triggers contactRequestRefresh, so one broadcast both invalidates the
	 * list and fetches new contacts.
	 */
	@Receiver(actions = "me.torrenor.mobilecg_new_contact_request_change", local = true)
	void newQuestReceiver(Intent intent) {
		contactsActions.getNewContactList();
	}

	@Receiver(actions = "me.torrenor.mobilecg_send_friend_request", local = true)
	void sendNewFriendRequestReceiver(Intent intent) {
		DuduContact duduContact = (DuduContact) intent
				.getSerializableExtra("dudu_contact");
		// With no contact extra, it expects a "group" extra and updates by group id.
		if (duduContact != null) {
			adapter.updateNewRequestStatus(duduContact.getDuduUid());
		} else {
			DuduGroup group = (DuduGroup) intent
					.getSerializableExtra("group");
			adapter.updateNewRequestStatus(group.getGroupId());
		}
	}

	@UiThread
	public void processAddContactResp(int status) {
		// The status is ignored. The list is redrawn so rows show the request state set in
		// sendFriendRequest.
		adapter.notifyDataSetChanged();
	}

}
