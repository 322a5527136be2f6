/*
 * Shows either the blocked-contact list or the new-friend request list, picked by the
 * contact_list_type extra, inside a fragment placed in frame_container. After the views are bound,
 * the title and the add button are set for that type, the matching fragment is attached, and the
 * load requests go out through the action beans. Replies come back on the UI thread through the
 * *Resp methods. Blocked contacts go straight to the list fragment. New-friend results come from
 * two separate requests, so they are held in a ResultHolder until both have arrived, then merged
 * and sorted newest first.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.fragment.ContactsListNoFromFragment;
import me.torrenor.mobileedu.fragment.ContactsListNoFromFragment_;
import me.torrenor.mobileedu.fragment.NewFriendContactsFragment;
import me.torrenor.mobileedu.fragment.NewFriendContactsFragment_;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EActivity(R.layout.activity_remote_contacts)
@SuppressLint("Registered")
public class RemoteContactsActivity extends BaseActivity {

    /**
     * If this extra is absent, setTitle and loadContactsListData both skip their work, and
     * afterViews still adds the plain list fragment because the type is not NEW_FRIEND.
     */
    @Extra("contact_list_type")
    ContactListType contactListType;

    @Bean(ContactsActions.class)
    IContactsActions contactsActions;

    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;

    @Bean(NotifyUtils.class)
    INotifyUtils notifyUtils;

    @ViewById(R.id.relative_title_right)
    RelativeLayout addContactLayout;

    @ViewById(R.id.add_contact)
    IconFontTextView addContact;

    @ViewById(R.id.txt_title)
    TextView txtTitle;

    private NewFriendContactsFragment newFriendContactsFragment;
    private ContactsListNoFromFragment fragment;

    /**
     * A null field means that reply has not come back yet, while an empty array means it came back
     * with nothing; joinWork relies on this difference.
     */
    static class ResultHolder {
        DuduContact[] duduContacts;
        GroupContactRecord[] duduGroupContacts;
    }

    /**
     * Only loadContactsListData creates this, and only for NEW_FRIEND; joinWork dereferences it,
     * so new-friend replies must arrive after that call.
     */
    private ResultHolder resultHolder = null;

    @AfterViews
    void afterViews() {

        setTitle();
        initViews();
        // The fragment is attached before loadContactsListData so that replies already have a
        // target to fill.
        if (contactListType == ContactListType.NEW_FRIEND) {
            addNewFriendContactsFragment();
        } else {
            addContactListFragment();
        }
        loadContactsListData();
        notifyUtils.cancelNotification(10110);
    }

    private void initViews() {
        if (contactListType == ContactListType.NEW_FRIEND) {
            addContactLayout.setVisibility(View.VISIBLE);
            addContact.setVisibility(View.VISIBLE);
        } else {
            addContact.setVisibility(View.GONE);
            addContactLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The list fragment is the target of getBlackContactResp; it is reused if it already exists,
     * and commitAllowingStateLoss keeps the add from throwing when state has already been saved.
     */
    private void addContactListFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new ContactsListNoFromFragment_();
        }
        fragment.setType(contactListType);
        ft.add(R.id.frame_container, fragment).commitAllowingStateLoss();
    }

    private void addNewFriendContactsFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (newFriendContactsFragment == null) {
            newFriendContactsFragment = new NewFriendContactsFragment_();
        }
        ft.add(R.id.frame_container, newFriendContactsFragment).commitAllowingStateLoss();
    }

    @UiThread
    @ViewInterfaceMethod
    public void getNewContactResp(DuduContact[] contacts) {
        // An empty array stands in for null so that joinWork counts this reply as arrived instead
        // of waiting for it forever.
        if (null == contacts) {
            contacts = new DuduContact[0];
        }
        joinWork(contacts, null);
    }

    @UiThread
    @ViewInterfaceMethod
    public void getNewGroupContactResp(GroupContactRecord[] groupContacts) {
        if (null == groupContacts) {
            groupContacts = new GroupContactRecord[0];
        }
        joinWork(null, groupContacts);
    }

    @UiThread
    @ViewInterfaceMethod
    public void getBlackContactResp(DuduContact[] contacts) {
        // Only the list fragment is updated here, which exists only when the type is not
        // NEW_FRIEND.
        setContactsData(contacts);
    }

    @Click(R.id.relative_title_right)
    void addContact() {
        Intent intent = new Intent(context, FindContactActivity_.class);
        startActivity(intent);
    }

    private void setContactsData(DuduContact[] contacts) {
        if (null == contacts) {
            fragment.setContactsData(null);
        } else {
            fragment.setContactsData(Arrays.asList(contacts));
        }
    }

    private void setNewFriendContactsData(List<Object> contacts) {
        if (null == contacts) {
            newFriendContactsFragment.addContactsToList(null);
        } else {
            newFriendContactsFragment.addContactsToList(contacts);
        }
    }

    private void setTitle() {
        if (null != contactListType) {
            txtTitle.setVisibility(View.VISIBLE);
            addContact.setText(R.string.font_img_add);
            addContact.setTextColor(getResources().getColor(R.color.color_add));
            // Any other type leaves the title text as the layout set it.
            switch (contactListType) {
                case BLACK_LIST:
                    txtTitle.setText(getString(R.string.title_black_list));
                    break;
                case NEW_FRIEND:
                    txtTitle.setText(getString(R.string.title_new_group_friends));
                    break;
            }
        }
    }

    private void loadContactsListData() {
        if (null != contactListType) {
            switch (contactListType) {
                case BLACK_LIST:
                    contactsActions.getBlackContactList();
                    break;
                case NEW_FRIEND:
                    // A fresh holder drops any earlier results, so the merged list reflects only
                    // this round. The two fetches are followed by marking new requests as read.
                    resultHolder = new ResultHolder();
                    contactsActions.getNewContactList();
                    groupActions.getNewGroupContactList();
                    contactsActions.updateNewRequestAsRead();
                    break;
            }
        }
    }

    /**
     * Only contacts are fetched again. The holder still has the earlier group array, so joinWork
     * merges the new contacts with the old groups as soon as the reply arrives.
     */
    @UiThread
    void refreshData() {
        contactsActions.getNewContactList();
    }

    @ViewInterfaceMethod
    void goToChatActivity(String uuid, boolean isBlack) {
        Intent intent = new Intent(this, MainActivity_.class);
        intent.putExtra("from", uuid);
        if (isBlack) {
            intent.putExtra("is_from_black_list", true);
        }
        startActivity(intent);
        // Finishing is put off by 300 ms through delayToFinish instead of closing right away.
        delayToFinish();
    }

    @ViewInterfaceMethod
    void updateNewContacts() {
        // Switching to NEW_FRIEND makes loadContactsListData create a new holder and reissue both
        // new-friend requests.
        contactListType = ContactListType.NEW_FRIEND;
        loadContactsListData();
    }

    @UiThread(delay = 300)
    void delayToFinish() {
        finish();
    }

    @ViewInterfaceMethod
    void goToContactDetail(DuduContact contact) {
        if (contactListType == ContactListType.NEW_FRIEND) {
            analyticsUtils.addSingleEvent("friend_add_invite");
        }
        contactInfoUtils.showContactPage(contact);
    }

    @Click(R.id.btn_action_back)
    void titleBackClick() {
        handleBackpress();
    }

    @Override
    public void onBackPressed() {
        handleBackpress();
    }

    private void handleBackpress() {
        this.finish();
    }

    /**
     * Each call fills whichever array it was given and returns until both are present. Example:
     * the contacts reply brings 2 entries while groups are still null, so it returns. The groups
     * reply then brings 1 entry, and the 3 objects are merged, sorted and handed to the new-friend
     * fragment.
     */
    private void joinWork(DuduContact[] duduContacts, GroupContactRecord[] duduGroupContacts) {
        if (null != duduContacts) {
            resultHolder.duduContacts = duduContacts;
        }
        if (null != duduGroupContacts) {
            resultHolder.duduGroupContacts = duduGroupContacts;
        }

        // wait until both the contact and group responses have arrived
        if (null == resultHolder.duduContacts
                || null == resultHolder.duduGroupContacts) {
            return;
        }
        List<Object> contacts = new ArrayList<Object>();
        if (resultHolder.duduContacts.length > 0) {
            for (DuduContact contact : resultHolder.duduContacts) {
                contacts.add(contact);
            }
        }
        if (resultHolder.duduGroupContacts.length > 0) {
            for (GroupContactRecord contact : resultHolder.duduGroupContacts) {
                contacts.add(contact);
            }
        }
        ContactsNewRequestComparator comparator = new ContactsNewRequestComparator();
        Collections.sort(contacts, comparator);
        setNewFriendContactsData(contacts);
    }

    /**
     * Sorts mixed contact and group records by modify time, largest first. Example: left 100,
     * right 200 gives 1, so the 200 entry goes first. Objects of any other type count as time 0.
     */
    class ContactsNewRequestComparator implements Comparator<Object> {

        @Override
        public int compare(Object lObj, Object rObj) {
            long leftValue = getModifyTime(lObj);
            long rightValue = getModifyTime(rObj);
            return compareTwoLong(leftValue, rightValue);
        }

        private int compareTwoLong(long left, long right) {
            return left == right ? 0 : (left > right ? -1 : 1);
        }

        private long getModifyTime(Object obj) {
            return obj instanceof DuduContact ? ((DuduContact) obj).getModifyTime() :
                    (obj instanceof GroupContactRecord ? ((GroupContactRecord) obj).getModifyTime() : 0);
        }
    }
}
