/*
 * Lets the user pick contacts from a ContactsSelectFragment_ in rl_fragment_container, then either
 * returns them or sends a shared image to them. The fragment reports selection counts through
 * onContactsSelected, which sets the enabled state and count label of the title-bar send button. A
 * send tap reads the selection from the fragment; with from_third set it compresses and sends
 * imagePath through duduMessageAction and closes in compressImagesResp, otherwise it returns the
 * contacts and any passed message with RESULT_OK.
 */
package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.fragment.ContactsSelectFragment_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EActivity(R.layout.activity_select_edu_contact)
public class SelectEduContactsActivity extends BaseActivity {

    /**
     * Selection read from the fragment at the moment send is tapped.
     */
    private ArrayList<DuduContact> contacts;

    private FragmentManager mFragmentManager;

    private Fragment currentFragment = null;

    @ViewById(R.id.txt_title_right)
    TextView mBtnRight;
    @ViewById(R.id.txt_title_right_with_number)
    TextView mBtnRightWthNumber;
    @ViewById(R.id.relative_title_right)
    RelativeLayout mLayoutRight;

    @ViewById(R.id.img_title_back)
    ImageView ivTitleBack;

    private ContactsSelectFragment_ mcontactsSelectFragment;

    /**
     * Optional message passed back with the result when not sharing.
     */
    @Extra("message")
    DuduMessage message;

    /**
     * True switches contactsClick from returning contacts to sending the image at imagePath.
     */
    @Extra("from_third")
    boolean fromThird = false;

    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageAction;
    @Extra("pic_path")
    String imagePath;

    /**
     * The sum of this and groupSelectedNum decides the send button state in onNextBtnEnable.
     */
    private int contactsSelectedNum;
    private int groupSelectedNum;

    @App
    MainApp mApp;

    @AfterViews
    void afterViews() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mFragmentManager = getSupportFragmentManager();

        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRightWthNumber.setVisibility(View.GONE);
        mBtnRight.setText(R.string.contact_send);
        // Send starts disabled and stays so until a selection count above zero arrives.
        mBtnRight.setEnabled(false);
        mLayoutRight.setEnabled(false);
        showAllContactsFragment();

    }


    private void showAllContactsFragment(){
        if(mcontactsSelectFragment == null){
            mcontactsSelectFragment = new ContactsSelectFragment_();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Arguments are set before the transaction attaches the fragment, giving it is_check true.
        bundle.putBoolean("is_check", true);
        mcontactsSelectFragment.setArguments(bundle);
        ft.replace(R.id.rl_fragment_container, mcontactsSelectFragment);
        // Commits even if state was already saved, accepting that the transaction may be lost on
        // restore.
        ft.commitAllowingStateLoss();
        currentFragment = mcontactsSelectFragment;
        setTitleBarStyle();
    }

    /**
     * 点击确定按钮
     */
    @Click(R.id.relative_title_right)
    void contactsClick() {
        contacts = (ArrayList<DuduContact>) mcontactsSelectFragment.getSelectedContacts();
        int sizeAll = contacts.size();
        // With nothing selected a toast is shown and the screen stays open.
        if (contacts == null || sizeAll < 1) {
            mApp.toast(R.string.need_at_least_one);
            return;
        }
        if (fromThird) {
            // 分享
            if (Utils.isNull(imagePath)) {
                Utils.debug("debug:your share imagepath is null ");
            } else {
                shareImage2Contacts(contacts);
            }
        } else {
            Intent mIntent = new Intent();
            // Contacts go under "selected_contacts", copied into a BaseContact list.
            setSelectedIntent(mIntent, contacts);
            if (message != null) {
                mIntent.putExtra("message", message);
            }
            setResult(RESULT_OK, mIntent);
            finish();
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void onContactsSelected(int num) {
        // Runs on the UI thread because it changes views.
        contactsSelectedNum = num;
        onNextBtnEnable();
    }

    private void onNextBtnEnable() {
        boolean enable = false;
        // Example: a total of 0 disables send and shows the plain label; 3 shows the send text
        // followed by "(3)"; 120 is capped to "(99+)".
        if (groupSelectedNum + contactsSelectedNum > 0) {
            enable = true;
        } else {
            enable = false;
        }
        mLayoutRight.setEnabled(enable);
        mBtnRightWthNumber.setEnabled(enable);
        if (enable) {
            mBtnRight.setVisibility(View.GONE);
            mBtnRightWthNumber.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if ((groupSelectedNum + contactsSelectedNum) > 99) {
                sb.append(getString(R.string.contact_send));
                sb.append("(99+)");
                mBtnRightWthNumber.setText(sb.toString());
            } else {
                sb.append(getString(R.string.contact_send));
                sb.append("(");
                sb.append(groupSelectedNum + contactsSelectedNum);
                sb.append(")");
                mBtnRightWthNumber.setText(sb.toString());
            }
        } else {
            mBtnRight.setVisibility(View.VISIBLE);
            // Resets the counted label so it shows no stale number while hidden.
            mBtnRightWthNumber.setText(R.string.contact_send);
            mBtnRightWthNumber.setVisibility(View.GONE);
        }
    }


    private void shareImage2Contacts(List<DuduContact> users) {
        // Sends the single image to all picked contacts as an array; the outcome arrives in
        // compressImagesResp.
        duduMessageAction.compressImagesAndSend(new String[]{imagePath}, users.toArray(new DuduContact[]{}), false);
    }

    private void setSelectedIntent(Intent intent, ArrayList<DuduContact> contacts) {
        ArrayList<BaseContact> users = new ArrayList<BaseContact>();
        // A null list yields an empty "selected_contacts" extra.
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                users.add(contacts.get(i));
            }
        }
        intent.putExtra("selected_contacts", users);
    }

    public void setTitleBarStyle(){
        setTitleText(R.string.title_select_contacts);
    }

    private void shareImage(List<DuduContact> users) {
        if (Utils.isNull(imagePath)) {
            Utils.debug("debug:your share imagepath is null ");
        } else {
            duduMessageAction.compressImagesAndSend(new String[]{imagePath}, users.toArray(new DuduContact[]{}), false);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    public void compressImagesResp(boolean isSucc) {
        // Whatever isSucc is, a local chat-refresh broadcast is sent and the screen closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("me.torrenor.mobilecg_contact_refresh_chatting"));
        finish();
    }


    @UiThread
    @ViewInterfaceMethod
    public void onNextBtnEnable(boolean isEnable) {
        mLayoutRight.setEnabled(isEnable);
        mBtnRight.setEnabled(isEnable);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Click(R.id.btn_action_back)
    void btnActionBack(){
        onBackPressed();
    }

}
