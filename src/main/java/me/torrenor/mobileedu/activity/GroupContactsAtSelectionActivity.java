/*
 * Lets a user pick members of a group and hands the picks back to the calling activity as a
 * result. afterViews sets a Cancel label, disables the OK button and loads a checkable
 * GroupContactsFragment_ for the group, and onNextBtnEnable toggles OK. Pressing OK puts the
 * fragment's selection under selected_contacts with RESULT_OK and finishes. Cancel goes through
 * onBackPressed and sets no result.
 */
package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.fragment.GroupContactsFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EActivity(R.layout.activity_group_contacts)
public class GroupContactsAtSelectionActivity extends BaseActivity{
	@ViewById(R.id.txt_icon_back)
    TextView txtIconBack;
	@ViewById(R.id.relative_title_right)
	RelativeLayout mLayoutRight;
	@ViewById(R.id.txt_title_right)
    TextView titleTextRight;

    /**
     * Read from the "group" extra, unlike the group_id key used by the other group screens.
     */
    @Extra("group")
    DuduGroup duduGroup;

    @Bean(GroupActions.class)
    IGroupActions groupActions;

    private FragmentManager mFragmentManager;

    private GroupContactsFragment_ groupContactsFragment;

    @AfterViews
    void afterViews() {
        txtIconBack.setTypeface(Typeface.DEFAULT);
        txtIconBack.setText(R.string.app_cancel);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();

        // Disabled before the fragment is shown, so OK stays off until onNextBtnEnable(true) is
        // called.
        onNextBtnEnable(false);

        showAllContactsFragment();
    }

    private void showAllContactsFragment() {
        if (groupContactsFragment == null) {
        	groupContactsFragment = new GroupContactsFragment_();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_id", duduGroup);
        // is_all_contacts false with is_check true differs from GroupContactsActivity.
        // is_exclude_self is stored through putSerializable as a boxed Boolean.
        bundle.putBoolean("is_all_contacts", false);
        bundle.putBoolean("is_check", true);
        bundle.putSerializable("is_exclude_self", true);
        groupContactsFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, groupContactsFragment);
        ft.commitAllowingStateLoss();
        setTitleBarStyle();
    }

    @Receiver(actions = "me.torrenor.mobilecg_group_contact_refresh", local = true)
    void refreshContacts() {
        // The refresh broadcast may arrive before afterViews has created the fragment, hence the
        // null check.
        if (groupContactsFragment != null) {
            groupContactsFragment.reload();
        }
    }
    
    @ViewInterfaceMethod
    @UiThread
    public void onNextBtnEnable(boolean enable) {
        mLayoutRight.setEnabled(enable);
        titleTextRight.setEnabled(enable);
    }
    
    /**
     * Besides setting the title, this is where the right-side OK label is made visible and given
     * its text.
     */
    public void setTitleBarStyle() {
    	setTitleText(R.string.group_select_reply_member);
    	titleTextRight.setVisibility(View.VISIBLE);
    	titleTextRight.setText(R.string.app_ok);
    }
    
    @Click(R.id.txt_icon_back)
    void backPress() {
    	onBackPressed();
    }
    
    /**
     * The selected list is cast to Serializable so it can go in the bundle, and it is returned
     * even if empty. When setResult is never called, as on the Cancel path, the caller receives
     * RESULT_CANCELED.
     */
    @Click(R.id.relative_title_right)
    void onTitleRightClick() {
    	if (groupContactsFragment != null) {
    		List<DuduContact> contacts = groupContactsFragment.getSelectedContacts();
    		Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selected_contacts", (Serializable) contacts);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
    	}
    }
}
