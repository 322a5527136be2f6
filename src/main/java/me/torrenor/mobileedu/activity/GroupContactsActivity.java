/*
 * Shows every member of one group. It loads a GroupContactsFragment_ for duduGroup and reloads it
 * when a local refresh broadcast arrives or a NicknameModifyEvent is posted. It finishes when its
 * group is dismissed. The event bus registration spans onCreate to onDestroy.
 */
package me.torrenor.mobileedu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import java.util.ArrayList;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.events.GroupDismissEvent;
import me.torrenor.mobileedu.events.NicknameModifyEvent;
import me.torrenor.mobileedu.fragment.GroupContactsFragment_;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_group_contacts)
public class GroupContactsActivity extends BaseActivity {
    @Extra("group_id")
    DuduGroup duduGroup;

    @Bean(GroupActions.class)
    IGroupActions groupActions;
    @Bean(EventSender.class)
    IEventSender eventSender;

    private FragmentManager mFragmentManager;

    private GroupContactsFragment_ groupContactsFragment;
    private ArrayList<DuduContact> contacts;

    @AfterViews
    void afterViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();

        showAllContactsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, so the subscriber methods are live before
        // the base activity's setup runs; onDestroy mirrors this by unregistering before the base
        // teardown.
        eventSender.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        eventSender.unregister(this);
        super.onDestroy();
    }

    private void showAllContactsFragment() {
        if (groupContactsFragment == null) {
            groupContactsFragment = new GroupContactsFragment_();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_id", duduGroup);
        // is_all_contacts true and is_show_slide_bar false are flags read by the fragment; unlike
        // the pick screens, no is_check flag is set.
        bundle.putBoolean("is_all_contacts", true);
        bundle.putBoolean("is_show_slide_bar", false);
        groupContactsFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, groupContactsFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved.
        ft.commitAllowingStateLoss();
        setTitleBarStyle();
    }

    /**
     * A local broadcast may arrive before afterViews has created the fragment, which is why the
     * null check is there.
     */
    @Receiver(actions = "me.torrenor.mobilecg_group_contact_refresh", local = true)
    void refreshContacts() {
        if (groupContactsFragment != null) {
            groupContactsFragment.reload();
        }
    }

    /**
     * Any nickname change triggers a full reload, whichever contact it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modifyNickname(NicknameModifyEvent event) {
        if (groupContactsFragment != null) {
            groupContactsFragment.reload();
        }
    }

    public void setTitleBarStyle() {
        setTitleText(R.string.group_setting_title_all);
    }

    /**
     * Calls finish directly instead of onBackPressed.
     */
    @Click(R.id.txt_icon_back)
    void backPress() {
        finish();
    }

    /**
     * Matches the dismissed group's id against duduGroup and closes only on a match.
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
