/*
 * Lets a user pick contacts and add them to an existing group. afterViews sets up the title bar
 * with a disabled Done button, loads a checkable contacts fragment and registers for events, and
 * onNextBtnEnable later toggles Done. Pressing Done sends the selection to groupActions behind a
 * progress dialog. addGroupContactResult then closes the dialog and either finishes or shows an
 * error toast. The screen also closes when its group is dismissed elsewhere.
 */
package me.torrenor.mobileedu.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.events.GroupDismissEvent;
import me.torrenor.mobileedu.fragment.ContactsFragment_;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.model.SerializableContactsArray;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_group_contacts)
public class GroupContactAddActivity extends BaseActivity {
    @ViewById(R.id.txt_title)
    TextView tvTitle;
    @ViewById(R.id.relative_title_right)
    RelativeLayout mLayoutRight;
    @ViewById(R.id.txt_title_right)
    TextView mBtnRight;
    @Extra("group_id")
    DuduGroup duduGroup;
    @Bean(GroupActions.class)
    IGroupActions groupActions;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @ViewById(R.id.txt_icon_back)
    TextView txtIconBack;
    @Extra("dudu_contacts")
    SerializableContactsArray duduContacts;

    private FragmentManager mFragmentManager;

    private ContactsFragment_ mcontactsFragment;
    private Fragment currentFragment = null;
    private boolean isOwner;
    private ArrayList<DuduContact> contacts;

    @AfterViews
    void afterViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();

        // Done starts disabled, on both the label and its container, and stays so until
        // onNextBtnEnable turns it on.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText(R.string.register_done);
        mBtnRight.setEnabled(false);
        mLayoutRight.setEnabled(false);

        txtIconBack.setTypeface(Typeface.DEFAULT);
        txtIconBack.setText(R.string.app_cancel);

        tvTitle.setText(R.string.group_add_members);

        // True when the signed-in uid equals the group's creator; it only selects which analytics
        // event name is logged when members are added.
        isOwner = userInfoSp.uid().get().equals(duduGroup.getGroupCreator());

        showAllContactsFragment();

        // Registering lets onGroupDismissEvent receive events, and onDestroy undoes it.
        eventSender.register(this);
    }

    private void showAllContactsFragment() {
        if (mcontactsFragment == null) {
            mcontactsFragment = new ContactsFragment_();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Arguments have to be set before the fragment is attached, so this happens before the
        // transaction is committed; the contact set from the intent is passed straight through.
        bundle.putBoolean("is_check", true);
        bundle.putSerializable("dudu_contacts", duduContacts);
        mcontactsFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, mcontactsFragment);
        // commitAllowingStateLoss lets the swap go through even if the activity state was already
        // saved, at the cost of the swap possibly being lost on restore.
        ft.commitAllowingStateLoss();
        currentFragment = mcontactsFragment;
        setTitleBarStyle();
    }

    @Click(R.id.relative_title_right)
    void contactsClick() {
        // addGroupContactResult closes this dialog once groupActions reports back.
        dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
        contacts = (ArrayList<DuduContact>) mcontactsFragment.getSelectedContacts();
        if (contacts == null || contacts.size() < 1) {
            mApp.toast(R.string.need_at_least_one);
        } else {
            if (contacts != null) {
                // The list is copied into an array because addContactsIntoGroup takes
                // DuduContact[], and its length is also the count logged to analytics.
                DuduContact[] contactsArray = contacts.toArray(new DuduContact[contacts.size()]);
                groupActions.addContactsIntoGroup(contactsArray, duduGroup);

                String s = isOwner ? "group_setting_add_member_count_owner" :"group_setting_add_member_count";
                analyticsUtils.addEvent(s,null,contactsArray.length);
            }
        }
    }

    public void setTitleBarStyle() {
        if (currentFragment instanceof ContactsFragment_) {
            setTitleText(R.string.group_add_members);
        }
    }



    @Click(R.id.txt_icon_back)
    void backPress() {
       onBackPressed();
    }

    @Override
    protected void onDestroy() {
        dialogHandle.closeProgressDialog();
        super.onDestroy();
        eventSender.unregister(this);
    }

    @ViewInterfaceMethod
    @UiThread
    public void onNextBtnEnable(boolean enable) {
        mLayoutRight.setEnabled(enable);
        mBtnRight.setEnabled(enable);
    }

    /**
     * Handles the result of the add request. Codes 2000 and 4041 both close the screen, 444 asks
     * for network, 4042 shows the group size limit from maxContactsInGroup, and any other code
     * shows a generic server error toast and keeps the screen open.
     */
    @ViewInterfaceMethod
    public void addGroupContactResult(int errorCode,int maxContactsInGroup) {
        dialogHandle.closeProgressDialog();
        switch(errorCode) {
            case 2000:
            case 4041:
                finish();
                break;
            case 444:
                mApp.toast(R.string.need_network);
                break;
            case 4042:
                mApp.toast(getString(R.string.create_group_fail_reach_max, maxContactsInGroup));
                break;
            default:
                mApp.toast(R.string.server_error);
                break;
        }
    }

    /**
     * Runs on the main thread. The event data is cast to String and compared with this group's id,
     * so events for other groups are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDismissEvent(GroupDismissEvent groupDismissEvent) {
        if (groupDismissEvent == null) return;
        String groupId = (String)groupDismissEvent.getData();
        if (duduGroup.getGroupId().equals(groupId)) {
            finish();
        }
    }
}
