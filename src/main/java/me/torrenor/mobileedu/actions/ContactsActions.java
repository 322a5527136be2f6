/*
 * Handles the contact screens. It loads, searches, adds, accepts, blocks, stars and pins contacts
 * by calling the server through netHandler, copies the results into the local database through
 * dbHandler, and answers through one of four view interfaces with numeric result codes. Most
 * public methods are @Background and reply by callback; a few return their result directly.
 * loadContactsFromServer replaces the stored contacts and groups and then calls
 * uploadLocalContacts. That method compares the phone address book with the last stored version
 * and uploads changed entries in pages of AMOUNT. A contact list loaded on demand under
 * contactsLock serves number lookups during that upload and is dropped when it ends.
 */
package me.torrenor.mobileedu.actions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.palmwin.proxy.JsonProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.database.entity.interfaces.ShowName;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.model.ContactVersion;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.net.protocol.ContactResult;
import me.torrenor.mobileedu.net.protocol.ContactsCharmResult;
import me.torrenor.mobileedu.net.protocol.ContactsRetrieveResult;
import me.torrenor.mobileedu.net.protocol.FindContactsResult;
import me.torrenor.mobileedu.net.protocol.GroupResult;
import me.torrenor.mobileedu.net.protocol.RecommendContactsResult;
import me.torrenor.mobileedu.net.protocol.ShareContentResult;
import me.torrenor.mobileedu.sp.FacebookSP_;
import me.torrenor.mobileedu.sp.SettingSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.WeiboSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.ContactCacheManager;
import me.torrenor.mobileedu.util.ContactUtils;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.NotifyMessageUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.TotalContactsComparator;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;
import me.torrenor.mobileedu.util.interfaces.IContactUtils;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobileedu.viewinterfaces.IContactHandlerView;
import me.torrenor.mobileedu.viewinterfaces.IContactInfoView;
import me.torrenor.mobileedu.viewinterfaces.IContactPropertyView;
import me.torrenor.mobileedu.viewinterfaces.IContactsListView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class ContactsActions implements IContactsActions {
	@ViewInterface
	public IContactsListView contactsListView;

	@ViewInterface
	public IContactPropertyView contactPropertyView;

	@ViewInterface
	public IContactHandlerView contactHandlerView;

	@ViewInterface
	public IContactInfoView contactInfoView;

	@Bean(ConfigHandler.class)
	public IConfig config;

	@RootContext
	public Context context;

	@Bean(JsonUtils.class)
	public IJsonUtils jsonUtils;

	@Bean(UserHandler.class)
	public IUserHandler userHandler;

	@Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
	public INetHandler netHandler;

	@Bean(DBHandler.class)
	public IDBHandler dbHandler;


	@Bean(NotifyMessageUtils.class)
	public INotifyMessageUtils notifyMessageUtils;

	@Bean(EventSender.class)
	IEventSender eventSender;

	@Bean(NetworkUtils.class)
	public INetwork network;

	@Bean(LocalMessageUtils.class)
	ILocalMesssageUtils localMessageUtils;

	@Bean(ContactUtils.class)
	IContactUtils contactUtils;

	@Bean(ContactCacheManager.class)
	IContactCacheManager contactCacheManager;

	@Bean(AnalyticsUtils.class)
	IAnalyticsUtils analyticsUtils;

	@App
	MainApp app;

	@Pref
	SettingSP_ settingSp;

	@Pref
	UserInfoSP_ userInfoSp;

	@Pref
	WeiboSP_ weiboSp;

	@Pref
	FacebookSP_ facebookSp;

	/**
	 * Set in afterInject. contactChanged, getNewRequestNumberChange and addContact broadcast
	 * through this instance, so it must exist before they run; some other methods call
	 * LocalBroadcastManager.getInstance themselves.
	 */
	public LocalBroadcastManager localBroadcastManager;

	/**
	 * Cache of local contacts used only for phone-number matching in updateContactRemark. Null
	 * means not loaded yet. uploadLocalContacts resets it to null after each upload so the next
	 * lookup reads the database again.
	 */
	private List<DuduContact> allContacts = null;

	/**
	 * Guards allContacts. The load and the lookup in updateContactRemark run together under it,
	 * and so does the reset in uploadLocalContacts.
	 */
	private Object contactsLock = new Object();

	/**
	 * Page size for address-book entries in dealInGroups. For example, 250 changed ids are sent in
	 * 3 requests.
	 */
	private static final int AMOUNT = 100;
	/**
	 * Number of attempts loadContactsFromServer makes before reporting 100.
	 */
	private static final int MAX_TRY_COUNT = 2;

	/**
	 * Pause in milliseconds after each failed fetch in loadContactsFromServer and after each
	 * uploaded page in dealInGroups.
	 */
	private static final int SLEEP_TRY_TIME = 1000;

	private static final Integer flagUnique = 1;

	/**
	 * Runs once injection is finished, because the root context needed by LocalBroadcastManager is
	 * only set at that point.
	 */
	@AfterInject
	public void afterInject() {
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * Sends a friend request unless local state already settles it. Every path ends in exactly one
	 * processAddContactResp call; none of them throws the result back to the caller. The
	 * needConfirm flag is not read here.
	 */
	@Override
	@Background
	public void addContact(DuduContact duduContact, String requestMessage, boolean needConfirm) {
		String countryCode = duduContact.getCountryCode();
		// The country code is normalised to four digits so it can be compared with
		// config.getPhoneCode() in the self-check below.
		countryCode = PhoneFormatterFactory.getCountryCodeFourDigits(countryCode);

		//找同一个人
		if (config.getMobile().equals(duduContact.getMobile()) && countryCode.equals(config.getPhoneCode())) {
			// The target has your own mobile and normalised country code, so no request is sent
			// and 110 is reported.
			contactHandlerView.processAddContactResp(110);
			return;
		}

		// An existing local record decides the path. A pending incoming request is accepted
		// instead. A blacklisted contact is unblocked. Any type other than STRANGER, REQUEST_SENT,
		// GROUP or DELETE counts as already added and gives 40000.
		DuduContact contact = dbHandler.getDuduContact(duduContact.getDuduUid());
		if (contact != null) {
			if (contact.getPersonType() == ContactType.REQUEST_READ || contact.getPersonType() == ContactType.NEW_REQUEST) {
				// Accepting reports 100 when the call fails (null) and 112 for any reply, whatever
				// its result code.
				BaseResult result = netHandler.acceptFriend(contact.getDuduUid());
				if (result == null) {
					contactHandlerView.processAddContactResp(100);
				} else {
					contactHandlerView.processAddContactResp(112);
				}
				return;
			} else if (SettingType.isBlack(contact.getSetting())) {
				// Unblocks with fromType 0 and refreshes listeners. It reports 112 without sending
				// a new request; the unblock outcome also reaches contactPropertyView separately.
				setContactBlack(contact, contact.getDuduUid(), false, 0);
				contactChanged();
				contactHandlerView.processAddContactResp(112);
				return;
			} else if (!(contact.getPersonType() == ContactType.STRANGER ||
					contact.getPersonType() == ContactType.REQUEST_SENT || contact.getPersonType() == ContactType.GROUP
					|| contact.getPersonType() == ContactType.DELETE)) {
				contactHandlerView.processAddContactResp(40000);
				return;
			}
		}
		// The request carries the user's message and the contact's source. A null reply maps to
		// 100.
		ContactResult contactResult = netHandler.postForContactAddResult(duduContact.getDuduUid(), requestMessage, duduContact.getSource());

		if (contactResult == null) {
			contactHandlerView.processAddContactResp(100);
		} else if (TextUtils.isEmpty(contactResult.getUid())) {
			// A reply without a uid means the request was sent. The contact is stored locally as
			// NORMAL, the server code is passed on, and the request-sent broadcast goes out.
			duduContact.setPersonType(ContactType.NORMAL);
			dbHandler.addDuduContact(duduContact);
			contactHandlerView.processAddContactResp(contactResult.getResultCode());
			localBroadcastManager.sendBroadcast(new Intent("me.torrenor.mobilecg_send_contact_request"));
		} else if (mockSystemNotifyForAddContact(contactResult.toDuduContact())) {
			contactHandlerView.processAddContactResp(2000);
		} else {
			contactHandlerView.processAddContactResp(contactResult.getResultCode());
		}
	}


	/**
	 * Builds {"type":"contact_request_success","info":{"user":<contact json>}} and passes it to
	 * notifyMessageUtils with sender 0 and the current time. Returns false for a null contact or a
	 * JSONException, and true once the handler has been called.
	 */
	private boolean mockSystemNotifyForAddContact(DuduContact duduContact) {
		if (duduContact == null)
			return false;
		JSONObject json = new JSONObject();
		JSONObject contactJson = new JSONObject();
		try {
			contactJson.put("user", JsonProxy.toJson(duduContact));
			json.put("type", "contact_request_success");
			json.put("info", contactJson);

			notifyMessageUtils.handleSystemNotifyMessage(0L, json.toString(), System.currentTimeMillis(), "");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Looks a user up by phone or account text. It reports 444 without network, 100 when the
	 * request fails, 4018 when nothing matches, and 2000 with contacts and groups otherwise.
	 */
	@Override
	@Background
	public void findContact(String phone) {
		if (!network.isNetworkAvailable()) {
			contactsListView.fetchContactInfoResultResp(444, null, null);
			return;
		}
		FindContactsResult result = null;
		try {
			// The text is URL-encoded as UTF-8 before sending. If encoding throws, result stays
			// null and the 100 branch is taken.
			result = netHandler.getForContactInfoRetrieveByMobileResult(URLEncoder.encode(phone, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (result == null) {
			contactsListView.fetchContactInfoResultResp(100, null, null);
		} else if ((result.getContacts() == null || result.getContacts().length == 0)
				&& (result.getDuduGroups() == null || result.getGroups().length == 0)) {
			int errorCode = result.getResultCode();
			Utils.debug("FetchContactInfo errorCode : " + errorCode);
			contactsListView.fetchContactInfoResultResp(4018, null, null);
		} else {
			// Contacts get the search text so handleContactsInfos can mark exact account matches
			// before the 2000 reply.
			DuduContact[] contacts = result.getDuduContacts(phone);
			DuduGroup[] groups = result.getDuduGroups();

			handleContactsInfos(contacts, phone);
			contactsListView.fetchContactInfoResultResp(2000, contacts, groups);
		}
	}

	/**
	 * For each found contact, sets matchById when the search word equals its account, exactly and
	 * case-sensitively. It also copies the locally stored setting and remark nickname when the uid
	 * is already known, so search results show local blacklist, star and alias state. A null array
	 * is ignored.
	 */
	private void handleContactsInfos(DuduContact[] contacts, String searchWord) {
		if (contacts != null) {
			for (DuduContact contact : contacts) {
				if (searchWord.equals(contact.getAccount())) {
					contact.setMatchById(true);
				} else {
					contact.setMatchById(false);
				}
				DuduContact temp = dbHandler.getDuduContact(contact.getDuduUid());
				if (temp != null) {
					contact.setSetting(temp.getSetting());
					contact.setRemarkNickName(temp.getRemarkNickName());
				}
			}
		}
	}

	/**
	 * Reads the unread request count from the database and broadcasts it, without a server call.
	 */
	@Override
	@Background
	public void getNewRequestNumber() {
		int num = dbHandler.getNewRequestNumber();
		getNewRequestNumberChange(num);
	}

	/**
	 * Sends the stored request contacts; createContactsGroup turns an empty list into null, not an
	 * empty array.
	 */
	@Override
	@Background
	public void getNewContactList() {
		contactHandlerView.getNewContactResp(createContactsGroup(dbHandler.getRequestContact()));
	}

	/**
	 * Same conversion for the blacklist: no blacklisted contacts reach the view as null.
	 */
	@Override
	@Background
	public void getBlackContactList() {
		List<DuduContact> contacts = dbHandler.getContactsBlackList();
		DuduContact[] contactsArray = createContactsGroup(contacts);
		contactHandlerView.getBlackContactResp(contactsArray);
	}

	/**
	 * Fetches recommendations. No network and a failed request both report (null, 0, needRefresh).
	 * On success the contacts are reported without the current user, together with the server's
	 * total.
	 */
	@Override
	@Background
	public void getRecommendContacts(long timestamp, boolean updateTimeStamp, boolean needRefresh) {
		if (!network.isNetworkAvailable()) {
			contactsListView.recommandContactsResp(null,0, needRefresh);
			return;
		}
		// This value is the second argument of getRecommendContacts; getRecommendContactsAll
		// differs only by passing "all" and by skipping the network check.
		String localContacts = "";
		RecommendContactsResult result = netHandler.getRecommendContacts(timestamp, localContacts);
		if (result == null) {
			contactsListView.recommandContactsResp(null,0, needRefresh);
		} else {
			// The server timestamp is saved only when asked, so a caller can page without moving
			// the stored mark.
			if (updateTimeStamp) {
				config.setRecommandTimestamp(result.getTimestamp());
			}
			contactsListView.recommandContactsResp(filterContactsRemoveMyself(result.getDuduContacts()),result.getTotal(), needRefresh);
		}
	}
	
	/**
	 * Drops any contact whose uid equals the logged-in uid from userInfoSp. Always returns an
	 * array, empty for null or empty input, and keeps the server's order.
	 */
	private DuduContact[] filterContactsRemoveMyself(DuduContact[] contacts){
		List<DuduContact> tmps = new ArrayList<>();
		if(contacts != null && contacts.length > 0) {
			for (DuduContact contact : contacts) {
				if(!contact.getDuduUid().equals(userInfoSp.uid().get())) {
					tmps.add(contact);
				}
			}
		} 
		DuduContact[] results = new DuduContact[tmps.size()];
		tmps.toArray(results);
		return results;
	}

	/**
	 * Same flow as getRecommendContacts with "all" as the filter. A failed request reports (null,
	 * 0, needRefresh).
	 */
	@Override
	@Background
	public void getRecommendContactsAll(long timestamp, boolean updateTimeStamp, boolean needRefresh) {
		String allContacts = "all";
		RecommendContactsResult result = netHandler.getRecommendContacts(timestamp, allContacts);
		if (result == null) {
			contactsListView.recommandContactsResp(null,0, needRefresh);
		} else {
			if (updateTimeStamp) {
				config.setRecommandTimestamp(result.getTimestamp());
			}
			contactsListView.recommandContactsResp(filterContactsRemoveMyself(result.getDuduContacts()),result.getTotal(), needRefresh);
		}
	}

	/**
	 * Converts a list to an array, returning null for a null or empty list so views can treat both
	 * cases alike.
	 */
	private DuduContact[] createContactsGroup(List<DuduContact> contacts) {
		DuduContact[] contactsArray = null;
		if (contacts != null && contacts.size() > 0) {
			contactsArray = new DuduContact[contacts.size()];
			contacts.toArray(contactsArray);
		}
		return contactsArray;

	}

	/**
	 * Runs synchronously on the caller's thread. Returns stored contacts, or null when the
	 * database returns null. It also logs the count to analyticsUtils and, labelled with the
	 * user's uid, to app.sendGAEvent; the count is 0 in the null case.
	 */
	@Override
	public DuduContact[] loadLocalDuduContacts() {
		List<DuduContact> duduContacts = dbHandler.getLocalDuduContacts(false);
		DuduContact[] contactsArray = null;
		int size = 0;
		if (duduContacts != null) {
			contactsArray = new DuduContact[duduContacts.size()];
			duduContacts.toArray(contactsArray);
			size = contactsArray.length;
		}

		analyticsUtils.addEvent("contact_count", null, size);

		String label = userInfoSp.uid().get();
		app.sendGAEvent("Contact", "contact_count", label, size);
		return contactsArray;
	}

	/**
	 * Builds the sectioned picker list from processDuduContactWithGroup and sends it, or null when
	 * the database returns null. The number of rows sent, indicators included, goes to both
	 * analytics calls.
	 */
	@Override
	@Background
	public void loadDuduContactsWithGroup(List<DuduContact> selectedContacts, List<DuduContact> unSelectableContacts, boolean isExcludeSecretary) {
		List<DuduContact> duduContacts = dbHandler.getLocalDuduContacts(false);
		int size = 0;
		if (duduContacts != null) {
			List<Object> contactWithGroup = processDuduContactWithGroup(duduContacts, selectedContacts, unSelectableContacts, isExcludeSecretary);
			Object[] contactsArray = new Object[contactWithGroup.size()];
			contactWithGroup.toArray(contactsArray);
			size = contactsArray.length;
			contactsListView.getDuduContactWithGroupResp(contactsArray);
		} else {
			contactsListView.getDuduContactWithGroupResp(null);
		}
		analyticsUtils.addEvent("contact_count", null, size);

		String label = userInfoSp.uid().get();
		app.sendGAEvent("Contact", "contact_count", label, size);
	}

	/**
	 * Full reload of contacts and groups from the server. After reporting 2000 it broadcasts the
	 * change and starts the address-book upload. Without network it reports 444. When both
	 * attempts fail it reports 100 and leaves local data untouched.
	 */
	@Override
	@Background
	public void loadContactsFromServer() {
		Utils.debug("ContactsActions.loadContacts");
		if (!network.isNetworkAvailable()) {
			contactsListView.loadContactsResultResp(444);
			return;
		}

		ContactsRetrieveResult result = null;
		// Up to MAX_TRY_COUNT attempts, sleeping SLEEP_TRY_TIME after each failure. Two failures
		// take about 2000 ms before 100 is reported. A reply counts only when non-null with result
		// code 0.
		for (int i = 0; i < MAX_TRY_COUNT; i++) {
			result = netHandler.getForContacts();
			if (result != null && result.getResultCode() == 0) {
				break;
			}
			Utils.debug("Load Session contacts from Server fail：" + result);

			try {
				Thread.sleep(SLEEP_TRY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (result == null || result.getResultCode() != 0) {
			contactsListView.loadContactsResultResp(100);
			return;
		}
		List<DuduContact> datas = new ArrayList<>();
		long startTime = System.currentTimeMillis();
		// Deletes local conversations not backed by the server's contacts or groups before the
		// stored contacts are replaced.
		checkDeletedUsersAndGroups(result.getContacts(), result.getGroups());
		ContactResult[] contacts = result.getContacts();
		if (contacts != null && contacts.length > 0) {
			Utils.debug("Load contacts " + contacts.length);
			for (ContactResult data : contacts) {
				// Each entry is converted on its own, so one that throws is skipped while the rest
				// are stored. The conversation's blocked flag is synced from the contact's setting
				// bits.
				try {
					DuduContact contact = data.toDuduContact();

					dbHandler.setConversationSetting(SettingType.isBlack(contact.getSetting()), contact.getDuduUid());
					datas.add(contact);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Utils.debug("Load contacts is null");
		}
		// Existing contacts are marked deleted and then the new set is batch-added. This happens
		// only if at least one entry converted, so an empty server list leaves stored contacts as
		// they were.
		if (datas.size() > 0) {
			dbHandler.markDuduContactsAsDelete();
			dbHandler.batchAddDuduContacts(datas);
		}

		GroupResult[] groups = result.getGroups();
		// Same mark-then-add for groups. Each group is stored with its members, converted one by
		// one from the server result.
		if (groups != null && groups.length > 0) {
			Utils.debugFormat("updateDuduGroup load group from server size %d", groups.length);
			dbHandler.markDuduGroupsAsDelete();
			for (GroupResult data : groups) {
				ContactResult[] groupContacts = data.getMembers();
				DuduContact[] groupContactsArray = new DuduContact[groupContacts.length];
				int i = 0;
				for (ContactResult contactResult : groupContacts) {
					DuduContact contact = contactResult.toDuduContact();
					groupContactsArray[i] = contact;
					i++;
				}
				dbHandler.addDuduGroup(data.toDuduGroup(), groupContactsArray);
			}
		}

		Utils.debug("debug:loadContacts times= " + (System.currentTimeMillis() - startTime));

		// Final steps: flag avatars for refresh, reset the stored address-book version, mark the
		// server load done, report 2000, broadcast, then run uploadLocalContacts. That call
		// compares against the version that was just reset.
		userInfoSp.isAvatarChanged().put(true);
		config.setSystemContactVersion("");
		config.setServerContactLoaded(true);
		contactsListView.loadContactsResultResp(2000);
		contactChanged();
		uploadLocalContacts();
	}

	/**
	 * Builds a set of the uids of all returned contacts plus the ids of all returned groups. Each
	 * local conversation whose id is in neither set is deleted. For example, if the server returns
	 * contacts A and B and group G, a conversation with C is removed.
	 */
	private void checkDeletedUsersAndGroups(ContactResult[] contacts, GroupResult[] groups) {
        //如果本地会话与联系人和群组取出差集 表示该会话的联系人或群组已被删除
        Utils.debug("checkDeletedUsersAndGroups begin");
        List<DuduConversation> conversations = dbHandler.getDuduConversations();
        Set<String> groupAndContactIdSet = new HashSet<>();
        FuncList.from(contacts).iterate(contactResult -> groupAndContactIdSet.add(contactResult.getUid()));
        FuncList.from(groups).iterate(groupResult -> groupAndContactIdSet.add(groupResult.getId()));
        FuncList.from(conversations).iterate(duduConversation -> {
            if (!groupAndContactIdSet.contains(duduConversation.getConversationId())) {
                Utils.debugFormat("checkDeletedUsersAndGroups delete %s", duduConversation.getConversationName());
                dbHandler.deleteConversation(duduConversation.getConversationId());
            }
        });
    }

	/**
	 * Resolves a user through userHandler, allowing remote lookup, with STRANGER as the fallback
	 * type. The result, possibly null, goes to the view with the uid.
	 */
	@Override
	@Background
	public void getUserInfo(String uid) {
		DuduContact contact = userHandler.getUserInfo(uid, true, ContactType.STRANGER);
		contactInfoView.getUserInfoResultResp(uid, contact);
	}

	/**
	 * Always queries the server. If the user is already known locally, the fresh copy keeps local
	 * pid, setting and person type. It is then saved to the database and contactCacheManager, and
	 * a single-contact refresh is broadcast. Unknown users are only returned to the view, not
	 * stored.
	 */
	@Override
	@Background
	public void getRemoteUserInfo(String uid) {
		DuduContact contact = getContactInfoFromServer(uid);
		if (contact == null) {
			contactInfoView.getUserInfoResultResp(uid, null);
		} else {
			DuduContact oldData = userHandler.getUserInfo(contact.getDuduUid(), true, ContactType.STRANGER);
			if (oldData != null) {
				contact.setPid(oldData.getPid());
				contact.setSetting(oldData.getSetting());
				contact.setPersonType(oldData.getPersonType());
				// A local remark nickname replaces the server value only when set and different
				// from the nickname.
				if (oldData.getRemarkNickName() != null && !oldData.getRemarkNickName().equals(oldData.getDuduNickname())){
					contact.setRemarkNickName(oldData.getRemarkNickName());
				}
				contact.setNeedUpdate(false);
				dbHandler.updateDuduContact(contact);
				contactCacheManager.put(contact.getDuduUid(), contact);

				// Listeners receive the uid under "from" so they can refresh just that contact.
				Intent itInfo = new Intent("me.torrenor.mobilecg_contact_refresh_one");
				itInfo.putExtra("from", uid);
				LocalBroadcastManager.getInstance(context).sendBroadcast(itInfo);
			}
			contactInfoView.getUserInfoResultResp(uid, contact);
		}
	}

	/**
	 * The local lookup comes first and the server is the fallback. For example, ".../u/123" gives
	 * uid "123". Text without '/' is used whole, because lastIndexOf returns -1 and substring(0)
	 * keeps everything. Not found anywhere gives searchUserInfoResultResp(null).
	 */
	@Override
	@Background
	public void queryUserInfoByQRCode(String uid) {
		// What comes is the code's text, the user's QR link (MyQRCodeActivity): the uid is its last segment.
		uid = uid.substring(uid.lastIndexOf('/') + 1);
		DuduContact contact = userHandler.getUserInfo(uid, true, ContactType.STRANGER);
		if (contact == null) {
			contact = getContactInfoFromServer(uid);
			if (contact == null) {
				contactInfoView.searchUserInfoResultResp(null);
				return;
			}
		}
		contactInfoView.searchUserInfoResultResp(contact);
	}

	/**
	 * Success means a reply with code 2000. Only the view is told; the local database is not
	 * changed here.
	 */
	@Override
	@Background
	public void removeContact(String uid) {
		BaseResult result = netHandler.postForContactDeleteResult(uid);
		boolean isSucc = false;
		if (result != null) {
			int resultCode = result.getResultCode();
			isSucc = resultCode == 2000;
		}

		contactHandlerView.removeContactResultResp(isSucc);
	}

	/**
	 * Sets or clears the star bit locally in the database and on the contact before the server
	 * call. A failed call is reported to the view but does not undo the local change. Only result
	 * code 2000 counts as success.
	 */
	@Override
	@Background
	public void setContactStar(DuduContact contact, String uid, boolean isStar) {
		Utils.debug("debug:setContactStar ...contact = " + contact.getMobile() + ",uid = " + uid + "isStar = " + isStar);
		int sType = contact.getSetting();
		if (isStar) {
			sType = SettingType.setStar(sType);
		} else {
			sType = SettingType.unsetStar(sType);
		}
		dbHandler.setContactSetting(uid, sType);
		contact.setSetting(sType);
		BaseResult result;
		if (isStar) {
			result = netHandler.postForConversationAddResult(uid, 8);
		} else {
			result = netHandler.postForConversationRemoveResult(uid, 8);
		}
		if (result == null) {
			boolean isSucc = false;
			contactPropertyView.setContactStarResultResp(isSucc, isStar);
		} else {
			boolean isSucc = false;
			switch (result.getResultCode()) {
				case 2000: {
					isSucc = true;
					break;
				}
			}
			Utils.debug("debug:setContactStarResultResp..." + "isSucc" + isSucc + ",isStar=" + isStar + ",resultCode = " + result.getResultCode());
			contactPropertyView.setContactStarResultResp(isSucc, isStar);
		}
	}

	/**
	 * Reports 444 without network, 100 for a failed request, and otherwise the server's own code
	 * with its contacts.
	 */
	@Override
	@Background
	public void getContactsCharm() {
		if (!network.isNetworkAvailable()) {
			contactsListView.setContactCharmResultResp(444, null);
			return;
		}
		ContactsCharmResult result = netHandler.getContactsCharm();
		if (result != null) {
			DuduContact[] contacts = result.getDuduContacts();
			contactsListView.setContactCharmResultResp(result.getResultCode(), contacts);
		} else {
			contactsListView.setContactCharmResultResp(100, null);
		}
	}

	/**
	 * Calls the server first and changes local state only on code 2000. It then updates the
	 * setting bits, the conversation's blocked flag and the stored contact together. A null reply
	 * only informs the view.
	 */
	@Override
	@Background
	public void setContactBlack(DuduContact contact, String uid, boolean isBlack, int fromType) {
		BaseResult result;
		if (isBlack) {
			result = netHandler.postForConversationAddResult(contact.getDuduUid(), 2);
		} else {
			result = netHandler.postForConversationRemoveResult(contact.getDuduUid(), 2);
		}
		boolean isSucc;
		if (result == null) {
			isSucc = false;
			contactPropertyView.setContactBlackResultResp(contact, isSucc, isBlack, fromType);
		} else {
			isSucc = false;
			switch (result.getResultCode()) {
				case 2000: {
					isSucc = true;
					int sType = contact.getSetting();
					if (isBlack) {
						sType = SettingType.setBlack(sType);
					} else {
						sType = SettingType.unsetBlack(sType);
					}
					dbHandler.setContactSetting(contact.getDuduUid(), sType);
					dbHandler.setConversationSetting(isBlack, contact.getDuduUid());

					contact.setSetting(sType);
					dbHandler.updateDuduContact(contact);
					break;
				}
			}
			// The refresh-all broadcast is sent for every server reply, successful or not, but not
			// when the request itself failed.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_contact_refresh_all"));
			contactPropertyView.setContactBlackResultResp(contact, isSucc, isBlack, fromType);
		}
	}

	/**
	 * Pins or unpins a conversation on the server. Only on code 2000 does it update the contact's
	 * setting bits and top flag, the database and contactCacheManager. The view always receives
	 * the outcome.
	 */
	@Override
	@Background
	public void setConversationTop(DuduContact contact, String uid, boolean isTop) {
		BaseResult result;
		if (isTop) {
			result = netHandler.postForConversationAddResult(uid, 4);
		} else {
			result = netHandler.postForConversationRemoveResult(uid, 4);
		}
		boolean isSucc = false;
		if (result == null) {
			isSucc = false;
		} else {
			switch (result.getResultCode()) {
				case 2000: {
					int sType = contact.getSetting();
					if (isTop) {
						sType = SettingType.setTop(sType);
					} else {
						sType = SettingType.unsetTop(sType);
					}
					contact.setSetting(sType);
					contact.setTop(isTop);
					dbHandler.setContactSetting(uid, sType);
					contactCacheManager.put(contact.getDuduUid(), contact);
					isSucc = true;
					break;
				}
			}
		}
		contactPropertyView.setConversationTopResultResp(isSucc, isTop);
	}

	/**
	 * Synchronous. Returns the server reply, or null when the contact is null or the network is
	 * down, without sending anything in those cases.
	 */
	@Override
	public BaseResult setMessageNotDisturb(DuduContact contact, boolean isNotDisturb) {
		if (contact != null && !network.isNetworkDown()) {
			BaseResult result = netHandler.postForContactNotDisturb(contact.getDuduUid(), isNotDisturb);
			return result;
		}
		return null;
	}


	/**
	 * Uploads the new avatar URL together with the current nickname and sex from config. The URL
	 * is saved to config only on code 2000; every other outcome reports false.
	 */
	@Override
	@Background
	public void doModifyInfo(String avatarUrl) {
		BaseResult result = netHandler.postForUserUploadResult(config.getNickname(), avatarUrl, String.valueOf(config.getSex()));
		if (result == null) {
			contactPropertyView.modifyInfoResult(false, avatarUrl);
		} else {
			switch (result.getResultCode()) {
				case 2000: {
					config.setAvatarUrl(avatarUrl);
					contactPropertyView.modifyInfoResult(true, avatarUrl);
					break;
				}
				default: {
					contactPropertyView.modifyInfoResult(false, avatarUrl);
					break;
				}
			}
		}
	}

	/**
	 * Compares the address book's version string with the stored one and uploads changed entries.
	 * The new version string is stored only after dealInGroups returns, so an interrupted run
	 * repeats next time.
	 */
	@Override
	@Background
	public void uploadLocalContacts() {
		String versions = userHandler.getLocalContactsVersions(context);
		String lastVersions = config.getSystemContactVersion();

		// Compare current version with last one
		List<String> contactIds = compareVersions(versions, lastVersions);
		// No differences: stop unless config asks for a forced refresh, in which case every
		// current contact id is uploaded.
		if (contactIds == null || contactIds.size() < 1) {
			Utils.debug("LocalContact nothing changed ");
			if (!config.isNeedToRefreshLocal()) {
				return;
			} else {
				contactIds = getCurrentAllContactIds(versions);
			}
		}

		// An empty address book clears the refresh flag and returns without storing the version
		// string.
		int countAll = userHandler.getLocalContactsCount(context);
		Utils.debug("LocalContact Count : " + countAll);
		if (countAll < 1) {
			config.setNeedToRefreshLocal(false);
			return;
		}

		dealInGroups(contactIds);

		// Set current version in sp
		config.setSystemContactVersion(versions);
		// The refresh flag is cleared only after a full pass.
		config.setNeedToRefreshLocal(false);
		// Drops the cache so later number lookups see contacts added by this upload.
		synchronized (contactsLock) {
			allContacts = null;
		}
	}

	/**
	 * Returns null when the strings are identical. Returns every current id when no previous
	 * version exists. Otherwise returns ids of entries not in the previous set. For example, old
	 * [a1,b1] and new [a1,b2,c1] give [b, c]. A parse failure gives an empty list, which the
	 * caller treats as no change.
	 */
	private List<String> compareVersions(String versions, String lastVersions) {
		List<String> list;
		if (versions.equals(lastVersions)) {
			return null;
		} else {
			try {
				ContactVersion[] currentVersion = JsonProxy.fromJson(versions, ContactVersion[].class);
				if (Utils.isNull(lastVersions)) {
					return FuncList.from(currentVersion)
							.map(ContactVersion::getId)
							.getResult();
				} else {
					ContactVersion[] lastVersion = JsonProxy.fromJson(lastVersions, ContactVersion[].class);
					Set<ContactVersion> oldDatas = new HashSet<>();
					FuncList.from(lastVersion).iterate(contactVersion -> oldDatas.add(contactVersion));
					list = FuncList.from(currentVersion)
							.filter(contactVersion -> !oldDatas.contains(contactVersion))
							.map(ContactVersion::getId)
							.getResult();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.debug("Compare Contacts Versions Error : " + e.getMessage());
				list = new ArrayList<>();
			}
		}
		return list;
	}

	/**
	 * Version JSON to ids; a missing string is treated as an empty array.
	 */
	private List<String> getCurrentAllContactIds(String versions) {
		ContactVersion[] currentVersion = JsonProxy.fromJson(Utils.isNull(versions) ? "[]" : versions, ContactVersion[].class);
		return FuncList.from(currentVersion)
				.map(ContactVersion::getId)
				.getResult();
	}

	/**
	 * Uploads ids in pages of AMOUNT. pageSize is the ceiling of count/AMOUNT. For example, 250
	 * gives (249)/100+1 = 3 pages: 0–100, 100–200 and 200–250. With count 0 it gives 1 page over
	 * an empty sublist.
	 */
	private void dealInGroups(List<String> contactIds) {
		int count = contactIds.size();
		int pageSize = (count - 1) / AMOUNT + 1;

		for (int i = 0; i < pageSize; i++) {
			int start = i * AMOUNT;
			int end;
			if (count <= (i + 1) * AMOUNT) {
				end = count;
			} else {
				end = (i + 1) * AMOUNT;
			}
			List<LocalContact> contacts = userHandler.getLocalContacts(context, contactIds.subList(start, end));
			// A page with no readable contacts ends the whole run, skipping later pages and
			// contactChanged.
			if (contacts == null || contacts.size() < 1) {
				return;
			}

			Map<String, String> contactNames = new HashMap<>();
			boolean hashed = true;

			for (LocalContact data : contacts) {
				// The key is the country code plus the encoded number without a leading zero. Two
				// entries with the same key collapse into one, and the later last name wins.
				String phoneStr = data.getCountryCode() + Utils.mobileEncode(Utils.removePhoneStartZero(data.getNumber()));
				contactNames.put(phoneStr, data.getLastName());
			}
			Set<String> contactSet = contactNames.keySet();
			List<BasicNameValuePair> pairs = new ArrayList<>();
			BasicNameValuePair pair;
			for (String key : contactSet) {
				// The local remark is updated for each key before it is added to the upload batch.
				updateContactRemark(key, contactNames.get(key));
				pair = new BasicNameValuePair(key, contactNames.get(key));
				pairs.add(pair);
			}


			// hashed is always true here; page and pageSize are used only in the log line.
			doQueryContacts(pairs, hashed, i, pageSize);
			try {
				Thread.sleep(SLEEP_TRY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Utils.debug("LocalContact End.");
		contactChanged();
	}

	/**
	 * Tells all listeners that contacts changed: the local-contact refresh broadcast plus
	 * conversation and message update events.
	 */
	private void contactChanged(){
		localBroadcastManager.sendBroadcast(new Intent("me.torrenor.mobilecg_local_contact_refresh"));
		eventSender.conversationUpdate();
		eventSender.messageUpdate();
	}

	/**
	 * Sets the remark on the first cached contact whose number matches and saves it. A number with
	 * no match is ignored.
	 */
	@Override
	@Background
	public void updateContactRemark(String mobile, String name) {
		DuduContact contact;
		synchronized (contactsLock) {
			readDuduContact();
			contact = getContactByMobile(mobile);
		}
		if (contact != null) {
			contact.setRemark(name);
			dbHandler.updateDuduContact(contact);
		}
	}

	/**
	 * Marks requests read locally, clears them on the server, then broadcasts a count of 0 without
	 * waiting on the server result.
	 */
	@Override
	@Background
	public void updateNewRequestAsRead() {
		dbHandler.updateRequestAsRead();
		netHandler.clearFriendRequest();
		getNewRequestNumberChange(0);
	}

	/**
	 * Saves the alias locally only when the server answers 2000, so the local copy never gets
	 * ahead of the server.
	 */
	@Override
	@Background
	public void updateContactRemarkNickname(String uid, String nickname) {
		BaseResult result = netHandler.postModifyRemarkNickname(uid, nickname, 0);
		if (result != null && result.getResultCode() == 2000) {
			dbHandler.updateRemarkNickname(uid, nickname);
			contactPropertyView.updateContactRemarkNicknameResp(true);
		} else {
			contactPropertyView.updateContactRemarkNicknameResp(false);
		}
		Utils.debug("debug:updateContactRemarkNickname result = " + result);
	}

	/**
	 * Broadcasts the request count under "new_contact_number" and fires a conversation update so
	 * badges refresh.
	 */
	private void getNewRequestNumberChange(int number) {
		Intent intent = new Intent("me.torrenor.mobilecg_new_contact_number_change");
		intent.putExtra("new_contact_number", number);
		localBroadcastManager.sendBroadcast(intent);
		eventSender.conversationUpdate();
	}

	/**
	 * Callers must hold contactsLock; loads only when the cache is null.
	 */
	private void readDuduContact() {
		if (allContacts == null)
			allContacts = dbHandler.getLocalDuduContacts(false);
	}

	/**
	 * Strips '+' and returns the first contact whose country code plus mobile ends with the
	 * result. For example, "+8613800000000" matches code "86" with mobile "13800000000". A shorter
	 * input matches by suffix. The list reference is copied before iterating.
	 */
	private DuduContact getContactByMobile(String mobile) {
		String cleanMobile;
		List<DuduContact> tmpAllContacts = allContacts;
		if (tmpAllContacts != null) {
			cleanMobile = mobile.replaceAll("\\+", "");
			for (DuduContact contact : tmpAllContacts) {
				if ((contact.getCountryCode() + contact.getMobile()).endsWith(cleanMobile)) {
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * A failed request passes a string resource id to processAddContactResp. A reply goes to
	 * processAcceptContactResp with its code, the contact and the caller's class name.
	 */
	@Override
	@Background
	public void acceptRequest(DuduContact contact, String className) {
		BaseResult result = doAcceptRequest(contact.getDuduUid());

		if (result == null) {
			int tipRes = R.string.str_add_contact_server_error;
			contactHandlerView.processAddContactResp(tipRes);
		} else {
			contactHandlerView.processAcceptContactResp(result.getResultCode(), contact, className);
		}
	}

	/**
	 * Fire-and-forget accept: no view is notified.
	 */
	@Override
	@Background
	public void acceptRequestByUID(String uid) {
		doAcceptRequest(uid);
	}

	private BaseResult doAcceptRequest(String uid) {
		BaseResult result = netHandler.acceptFriend(uid);
		return result;
	}


	/**
	 * Uploads one page and stores the users it returns. Returns false, storing nothing, when the
	 * reply, its contact array or that array's contents are missing.
	 */
	private boolean doQueryContacts(List<BasicNameValuePair> pairs, boolean hashed, int page, int size) {
		Utils.debug("doQueryContacts Upload Local Contacts start ... " + page + "/" + size);
		ContactsRetrieveResult result = netHandler.postForUploadWithNameResult(pairs, hashed);
		if (result == null) {
			Utils.debug("doQueryContacts result is null.");
			return false;
		}
		ContactResult[] contacts = result.getContacts();
		if (contacts == null) {
			Utils.debug("doQueryContacts contacts is null.");
			return false;
		} else if (contacts.length < 1) {
			Utils.debug("doQueryContacts contacts size is 0");
			return false;
		}

		/* 处理联系人 */
		List<String> numbers = new ArrayList<>();
		List<DuduContact> datas = new ArrayList<>();
		List<DuduContact> updateDatas = new ArrayList<>();

		Utils.debug("doQueryContacts contacts size is " + contacts.length);

		for (ContactResult data : contacts) {
			DuduContact contact = data.toDuduContact();
			LocalContact localContact;
			if (contact != null) {
				// The remark defaults to the server nickname unless the address book supplies a
				// name below.
				contact.setRemark(contact.getDuduNickname());
					datas.add(contact);

					// A match means this user is in the phone book. Its plain number is kept, and
					// the source is set to 11 when a name exists, otherwise 10.
					localContact = dbHandler.getLocalContactByEncodedNumber(contact.getCountryCode(), contact.getMobile());
					if (localContact != null)
					{
						// First and last names are joined without a separator. An all-blank result
						// keeps the nickname remark.
						String name = localContact.getFirstName()+ localContact.getLastName();
						contact.setMobilePlain(localContact.getNumber());

						if (!TextUtils.isEmpty(name.trim())) {
							contact.setRemark(name);
							contact.setSource(11);
						} else {
							contact.setSource(10);
						}
						updateDatas.add(contact);
					}

					// Server-side numbers are collected so matching address-book rows can be
					// flagged as users afterwards.
					numbers.add(data.getMobile());
					Utils.debug("doQueryContacts ================== " + contact.getDuduUid() + ", contact.getMobileNumber() = " + contact.getMobile());
					setContactData(registerAccount(), contact.getMobile(), contact.getDuduUid(),
							contact.getRemark());
			}
		}

		// All returned contacts are added first, then the matched ones are updated with their
		// names and sources, then their numbers are flagged in the local contact table.
		dbHandler.batchAddDuduContacts(datas);
		dbHandler.batchUpdateDuduContacts(updateDatas);
		dbHandler.batcahUpdateLocalContactIsDudu(numbers);

		return true;
	}

	/**
	 * Returns the first device account of this app's type. If none exists, it builds an Account
	 * object locally and asks AccountManager to add one, without waiting for the outcome.
	 */
	private Account registerAccount() {

		AccountManager accountManager = AccountManager.get(context);
		Account myAccount = null;
		Account[] accounts = accountManager.getAccounts();
		for (Account account : accounts) {
			if (account.type.equals("me.torrenor.mobileedu")) {
				myAccount = account;
				break;
			}
		}

		if (myAccount == null) {
			myAccount = new Account("TorreNor", "me.torrenor.mobileedu");
			// blindly add an account:
			accountManager.addAccount("me.torrenor.mobileedu", null, null, null, null, null, null);

		}
		return myAccount;

	}

	private void setContactData(Account account, String phoneNumber, String uid, String nickname) {
		int contactId = 1;
		if (contactId != 1) {
			// note: ContactsContract.Data saves the same RAW_CONTACT_ID
			// for all entries of the contact (phone number, e-mail, etc)
			// so must make sure we only operate on a datum that has
			// TorreNor profile info - so I query by defined data type.
			Cursor contactCur = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1 + "=?",
					new String[] { "vnd.android.cursor.item/vnd.me.torrenor.profile",
							uid }, null);

			if (!contactCur.moveToNext()) { // add a new contact

				ContentValues rawContactValues = new ContentValues();
				rawContactValues.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type);
				rawContactValues.put(ContactsContract.RawContacts.ACCOUNT_NAME, account.name);
				Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, rawContactValues);
				long rawContactId = ContentUris.parseId(rawContactUri);
				rawContactValues.clear();

				rawContactValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.me.torrenor.profile");
				rawContactValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				rawContactValues.put(ContactsContract.Data.DATA1, uid);
				rawContactValues.put(ContactsContract.Data.DATA2, "TorreNor");
				rawContactValues.put(ContactsContract.Data.DATA3, phoneNumber);
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, rawContactValues);
				rawContactValues.clear();
				rawContactValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				rawContactValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
				rawContactValues.put(ContactsContract.Data.DATA1, phoneNumber);
				rawContactValues.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, rawContactValues);
				rawContactValues.clear();
				rawContactValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				rawContactValues.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
				rawContactValues.put(ContactsContract.Data.DATA1, nickname);
				rawContactValues.put(ContactsContract.Data.DATA2, nickname);
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, rawContactValues);
			}
			contactCur.close();
		}
	}

	/**
	 * Refreshes a contact from the server. If it is stored locally, its pid, person type, setting
	 * and extra are kept and the record is saved. Unknown users are returned to the view without
	 * being stored.
	 */
	@Override
	@Background
	public void updateContactInfoFromServer(String uid) {
		DuduContact contact = getContactInfoFromServer(uid);
		if (contact == null) {
			contactInfoView.updateContactInfoResp(uid, null);
		} else {
			DuduContact oldData = dbHandler.getDuduContact(uid);
			if (oldData != null) {
				contact.setPid(oldData.getPid());
				contact.setPersonType(oldData.getPersonType());
				contact.setSetting(oldData.getSetting());
				contact.setExtra(oldData.getExtra());
				dbHandler.updateDuduContact(contact);
			}
			contactInfoView.updateContactInfoResp(uid, contact);
		}
	}

	/**
	 * Synchronous network query; null when the request fails, otherwise the converted contact.
	 */
	@Override
	public DuduContact getContactInfoFromServer(String uid) {
		DuduContact duduContact;
		ContactResult result = netHandler.getForUserQueryResult(uid);

		if (result == null) {
			duduContact =  null;
		}else {
			duduContact = result.toDuduContact();
		}

		return duduContact;
	}

	/**
	 * Passes the server's contacts and total to the view with the request type, or null and 0 on
	 * failure.
	 */
	@Override
	@Background
	public void getDuduContactsFromOtherApp(int page, int type, long timestamp, String token, String userId) {
		RecommendContactsResult contactsResult = netHandler.getDuduContactsFromOtherApp(page, type, System.currentTimeMillis(), token, userId);
		if (contactsResult != null){
			contactsListView.thirdPartyContactsResp(contactsResult.getDuduContacts(), contactsResult.getTotal(), type);
		} else {
			contactsListView.thirdPartyContactsResp(null, 0, type);
		}
	}

	/**
	 * Asks the server to check friends from linked accounts at most once per period.
	 * 2*24*3600*1000 = 172,800,000 ms, two days, which still fits in an int.
	 */
	@Override
	@Background
	public void checkMayKnowFriends() {
		long minusDay = 2 * 24 * 3600 * 1000;
		if (System.currentTimeMillis() - settingSp.checkMayKnowFriendTime().get() >= minusDay) {
			String type = "other_app_friend";
			//checkMayKnowFriends weibo
			BaseResult result ;
			// Each source is checked only if a token is stored. An exception is logged and does
			// not stop the other source.
			if (!Utils.isNull(weiboSp.token().get())){
				try {
					JSONObject objInfo = new JSONObject();
					objInfo.put("source", String.valueOf(12));
					result = netHandler.sendSystemCmd(type, objInfo);
					Utils.debug("checkMayKnowFriends weibo : " + (result == null ? "null" : result.toString()));
				} catch (Exception e) {
					Utils.debug("checkMayKnowFriends " + e.getMessage());
				}
			}

			//checkMayKnowFriends facebook
			if (!Utils.isNull(facebookSp.token().get())) {
				JSONObject objInfo = new JSONObject();
				try {
					objInfo.put("source", String.valueOf(13));
					result = netHandler.sendSystemCmd(type, objInfo);
					Utils.debug("checkMayKnowFriends facebook : " + (result == null ? "null" : result.toString()));
				} catch (Exception e) {
					Utils.debug("checkMayKnowFriends " + e.getMessage());
				}
			}

			// The time is stored even if both sources were skipped or failed, so the next attempt
			// waits another two days.
			settingSp.checkMayKnowFriendTime().put(System.currentTimeMillis());
		}

	}

	/**
	 * Reports 444 without network. Otherwise it reports 2000 with the description, click URL and
	 * image URL, or 100 when the request fails.
	 */
	@Override
	@Background
	public void getShareContent(int type, String receiver, int source) {
		Utils.debug("ContactsActions.getShareContent");
		if (!network.isNetworkAvailable()) {
			contactHandlerView.responseOfShareContent(444, null, null, null);
		} else {
			ShareContentResult result = netHandler.getShareContent(String.valueOf(type), receiver, String.valueOf(source));
			Utils.debug("getShareContent result : " + (result == null ? "null" : result.toString()));
			if (result != null) {
				contactHandlerView.responseOfShareContent(2000, result.getDesc(), result.getClickUrl(), result.getImageUrl());
			} else {
				contactHandlerView.responseOfShareContent(100, null, null, null);
			}
		}
	}

	/**
	 * Resolves recent user conversations to contacts in the order the database gives, skipping
	 * local contacts unless includeLocal. Each added contact's selection status is reset to 0.
	 * Returns null when the database returns null.
	 */
	@Override
	public DuduContact[] getRecentlyConversationContact(int size, boolean includeLocal) {
		List<DuduConversation> recentlyConversations = dbHandler.getRecentlyConversations(ConversationType.USER, 0);
		if (recentlyConversations != null) {
			List<DuduContact> contacts = new ArrayList<>();
			for (int i = 0; i < recentlyConversations.size(); i++) {
				DuduContact contact = userHandler.getUserInfo(recentlyConversations.get(i).getConversationId(), false, ContactType.STRANGER);
				if (contact != null){
					if (!includeLocal && contact.isLocal()){
						continue;
					}
					contact.setSelectStatus(0);
					contacts.add(contact);
					// The limit is checked after adding, so with size 0 one contact still comes
					// back when any qualifies.
					if (contacts.size() >= size){
						break;
					}
				}

			}
			DuduContact[] recentContacts = new DuduContact[contacts.size()];
			return contacts.toArray(recentContacts);
		}
		return null;
	}

	/**
	 * Uid and mobile both hold the phone number, and the contact is flagged local. It is stored
	 * and passed back to the view.
	 */
	@Override
	@Background
	public void createDuduContact(LocalContact localContact) {
		// a phone contact who is no user: a local contact under its number, whose chat shares by link
		DuduContact contact = new DuduContact();
		contact.setDuduUid(localContact.getNumber());
		contact.setDuduNickname(localContact.getShowName());
		contact.setMobile(localContact.getNumber());
		contact.setIsLocal(true);
		dbHandler.addDuduContact(contact);
		contactsListView.createDuduContactResp(contact);
	}

	/**
	 * Sends the address book as a sorted list with section entries, or null when it is empty or
	 * missing.
	 */
	@Override
	@Background
	public void loadAllLocalContactWithGroup() {
		List<LocalContact> localContacts = dbHandler.getLocalContacts(false);
		Utils.debug("getLocalContactResp");

		if (localContacts == null || localContacts.size() == 0) {
			contactsListView.getDuduContactWithGroupResp(null);
		} else {
			List<Object> localContactsWithGroup = processLocalContactGroup(localContacts);
			Object[] localContactArray = new Object[localContactsWithGroup.size()];
			int i = 0;
			for (Object localContact : localContactsWithGroup) {
				localContactArray[i] = localContact;
				i++;
			}
			contactsListView.getDuduContactWithGroupResp(localContactArray);
		}
	}

	/**
	 * Same source as above but sent as a plain array with no sorting or section entries.
	 */
	@Override
	@Background
	public void loadAllLocalContact() {
		List<LocalContact> localContacts = dbHandler.getLocalContacts(false);
		Utils.debug("getLocalContactResp");

		if (localContacts == null || localContacts.size() == 0) {
			contactsListView.getLocalContactResp(null);
		} else {

			LocalContact[] localContactArray = new LocalContact[localContacts.size()];
			int i = 0;
			for (LocalContact localContact : localContacts) {
				localContactArray[i] = localContact;
				i++;
			}
			contactsListView.getLocalContactResp(localContactArray);
		}
	}

	/**
	 * Keeps only contacts whose number contains digits, sorts them with TotalContactsComparator,
	 * and has contactUtils.addIndicator fill the returned list from that array.
	 */
	private List<Object> processLocalContactGroup(List<LocalContact> localContacts) {
		List<Object> localContactsWithGroup = new ArrayList<>();
		List<LocalContact> localContactsWithoutGroup = new ArrayList<>();

		if (localContacts == null || localContacts.size() == 0) {
			return localContactsWithGroup;
		} else {
			localContactsWithoutGroup.clear();

			for (LocalContact localContact : localContacts) {
				String digitNumber = PhoneFormatterFactory.formatNumberOnlyDigits(localContact.getNumber());
				if (digitNumber == null || "".equals(digitNumber)) {
					continue;
				}
				localContactsWithoutGroup.add(localContact);
			}

			// A sort failure is logged and the list is used in its current order.
			try {
				Collections.sort(localContactsWithoutGroup, new TotalContactsComparator());
			} catch (Exception e) {
				Utils.debug("loadLocalContactsData sort error : " + e.getMessage());
				e.printStackTrace();
			}

			contactUtils.addIndicator(localContactsWithGroup, localContactsWithoutGroup.toArray(new ShowName[0]));
			return localContactsWithGroup;
		}
	}

	/**
	 * Filters contacts to valid friends and marks each one's picker state. 1 means preselected and
	 * 2 means cannot be chosen; the passed contact objects themselves are changed. The result is
	 * then sorted and sectioned like local contacts.
	 */
	private List<Object> processDuduContactWithGroup(List<DuduContact> duduContacts, List<DuduContact> selectedContacts,
													 List<DuduContact> unSelectableContacts, boolean isExcludeSecretary) {
		List<Object> localContactsWithGroup = new ArrayList<>();
		List<DuduContact> localContactsWithoutGroup = new ArrayList<>();

		if (duduContacts == null || duduContacts.size() == 0) {
			return localContactsWithGroup;
		} else {
			for (DuduContact contact : duduContacts) {
				// With isExcludeSecretary, the contact with this fixed uid is left out.
				if (isExcludeSecretary && contact.getDuduUid().equals("88888888888888888888888888888888")){
					continue;
				}
				if (contact.isValidDuduFriend()) {
					if (selectedContacts != null && selectedContacts.size() > 0) {
						for (DuduContact selectedContact : selectedContacts) {
							if (TextUtils.equals(contact.getDuduUid(), selectedContact.getDuduUid())) {
								contact.setSelectStatus(1);
								break;
							}
						}
					}
					// The unselectable check runs after the selected one, so a contact in both
					// lists ends with status 2.
					if (unSelectableContacts != null && unSelectableContacts.size() > 0) {
						for (DuduContact groupContact : unSelectableContacts) {
							if (contact.getDuduUid().equals(groupContact.getDuduUid())) {
								contact.setSelectStatus(2);
								break;
							}
						}
					}
					localContactsWithoutGroup.add(contact);
				} else {
					Utils.debugFormat("ContactsFragment getDuduContactsResp filter contacts: contact %s is not valid " +
							"friend with type is %d", contact.getShowName(), contact.getPersonType().ordinal());
				}
			}
			Collections.sort(localContactsWithoutGroup, new TotalContactsComparator());
			contactUtils.addIndicator(localContactsWithGroup, localContactsWithoutGroup.toArray(new ShowName[0]));
			return localContactsWithGroup;
		}
	}

	/**
	 * Synchronous. Checks in this order: 444 when the network is down, 54321 for a null account,
	 * 100 when the request fails. Server codes 2000 and 0 both become 2000 with the contact; any
	 * other code is returned with null.
	 */
	@Override
	public Pair<Integer, BaseContact> getContactFromServerByAccount(String account) {
		Pair<Integer, BaseContact> pair;
		if (network.isNetworkDown()) {
			pair = new Pair<>(444, null);
		} else if (account == null) {
			pair = new Pair<>(54321, null);
		} else {
			BaseContact result = netHandler.searchContactByAccount(account);
			if (result != null && (result.getResultCode() == 2000
					|| result.getResultCode() == 0)) {
				pair = new Pair<>(2000, result);
			} else if (result == null) {
				pair = new Pair<>(100, null);
			} else {
				pair = new Pair<>(result.getResultCode(), null);
			}
		}
		return pair;
	}
}
