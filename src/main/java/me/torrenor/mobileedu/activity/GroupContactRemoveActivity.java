/*
 * Lets a user pick group members and remove them from the group. afterViews sets up a disabled
 * confirm button and loads a checkable members fragment for duduGroup with is_exclude_self set,
 * and onNextBtnEnable toggles the button. Confirming shows a dialog naming the picked members, and
 * only its OK path calls doDeleteContacts, which records the names and sends the request.
 * removeGroupContactResult then closes the progress dialog; on success it posts a local message
 * with those names and finishes.
 */
package me.torrenor.mobileedu.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import me.torrenor.mobileedu.fragment.GroupContactsFragment_;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EViewInterfaceMethod;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_group_contacts)
public class GroupContactRemoveActivity extends BaseActivity {
    @ViewById(R.id.txt_icon_back)
    TextView txtIconBack;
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
    @Bean(LocalMessageUtils.class)
    ILocalMesssageUtils localMesssageUtils;

    private FragmentManager mFragmentManager;

    private GroupContactsFragment_ groupContactsFragment;
    private ArrayList<DuduContact> contacts;
    private String contactsName;

    @AfterViews
    void afterViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();

        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText(R.string.app_yes);
        mBtnRight.setEnabled(false);
        mLayoutRight.setEnabled(false);

        txtIconBack.setTypeface(Typeface.DEFAULT);
        txtIconBack.setText(R.string.app_cancel);

        showAllContactsFragment();
    }

    private void showAllContactsFragment() {
        if (groupContactsFragment == null) {
            groupContactsFragment = new GroupContactsFragment_();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_check", true);
        bundle.putSerializable("group_id", duduGroup);
        // is_exclude_self goes in through putSerializable, so it is stored as a boxed Boolean
        // rather than through putBoolean.
        bundle.putSerializable("is_exclude_self", true);
        groupContactsFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, groupContactsFragment);
        ft.commitAllowingStateLoss();
        setTitleBarStyle();
    }

    @Click(R.id.relative_title_right)
    void contactsClick() {
        // The selection is kept in the contacts field because doDeleteContacts reads it later,
        // after the confirm dialog.
        contacts = (ArrayList<DuduContact>) groupContactsFragment.getSelectedContacts();
        if (contacts == null || contacts.size() < 1) {
            mApp.toast(R.string.need_at_least_one);
        } else {
            String names = "";
            // The loop stops one short so the separator goes only between names. For A, B and C it
            // builds "A、B、" and the next line adds "C"; for a single contact the loop runs zero
            // times.
            for (int i = 0; i < contacts.size() - 1; i++) {
                names += contacts.get(i).getShowName() + "、";
            }
            names += contacts.get(contacts.size() - 1).getShowName();
            String contents = String.format(getResources().getString(R.string.group_contact_remove_dialog), names);
            // Cancel does nothing, so the selection stays and the user can change it and press
            // confirm again.
            dialogHandle.showNormalDialog(this, R.string.group_setting_contact_remove, contents, R.string.app_yes, R.string.app_cancel, true, false, new DialogCallback() {
                @Override
                public void onOkClick() {
                    doDeleteContacts();
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
    }

    private void doDeleteContacts() {
        dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);

        // contacts holds the list set in contactsClick, which was not empty when the dialog
        // opened.
        if (contacts != null) {
            DuduContact[] contactsArray = contacts.toArray(new DuduContact[contacts.size()]);

            StringBuffer sb = new StringBuffer();

            // A comma is added only once the buffer has text, so contacts A and B give "A, B".
            // This separator differs from the one in the dialog text.
            for (DuduContact contact : contactsArray) {
                if (sb.toString().length() > 0) {
                    sb.append(", ");
                }
                sb.append(contact.getShowName());
            }

            // Kept in a field because the local message is only sent later, when
            // removeGroupContactResult reports success.
            contactsName = sb.toString();

            groupActions.removeContactsFromGroup(contactsArray, duduGroup);
        }
    }

    public void setTitleBarStyle() {
        setTitleText(R.string.group_setting_contact_remove);
    }

    /**
     * Closes any open progress dialog before leaving, so its window is not left attached to a
     * finishing activity.
     */
    @Click(R.id.txt_icon_back)
    void backPress() {
        dialogHandle.closeProgressDialog();
        onBackPressed();
    }

    @ViewInterfaceMethod
    @UiThread
    public void onNextBtnEnable(boolean enable) {
        mLayoutRight.setEnabled(enable);
        mBtnRight.setEnabled(enable);
    }

    /**
     * Code 2000 sends the local notice when names were recorded, then finishes. Codes 444 and 100
     * show toasts. Any other code is silent, and the screen stays open with the progress dialog
     * already closed.
     */
    @EViewInterfaceMethod
    void removeGroupContactResult(int errorCode) {
        Utils.debugFormat("removeGroupContactResult %d", errorCode);
        dialogHandle.closeProgressDialog();
        switch (errorCode) {
            //successful
            case 2000:
                if (!TextUtils.isEmpty(contactsName)) {
                    localMesssageUtils.sendDeleteContactMessageByOwner(contactsName,duduGroup);
                }
                finish();
                break;
            case 444:
                mApp.toast(R.string.need_network);
                break;
            case 100:
                mApp.toast(R.string.server_error);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the screen when the dismissed group's id, taken from the event data as a String,
     * matches duduGroup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDismissEvent(GroupDismissEvent groupDismissEvent) {
        if (groupDismissEvent == null) return;
        String groupId = (String) groupDismissEvent.getData();
        if (duduGroup.getGroupId().equals(groupId)) {
            finish();
        }
    }
}
