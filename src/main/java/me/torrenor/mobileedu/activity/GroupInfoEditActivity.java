/*
 * Lets the user edit a group's name and description and save them through groupActions. afterViews
 * fills the two fields from the "group" extra and shows a Save label on the title bar. saveClick
 * checks the name, shows a progress dialog and sends the change. modifyGroupNameAndDescriptionResp
 * closes the dialog and either finishes or reports the error.
 */
package me.torrenor.mobileedu.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.database.entity.DuduGroup;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * Changes a group's name and description from its settings screen; saved on the server, then
 * closed.
 */
@EActivity(R.layout.activity_group_info_edit)
public class GroupInfoEditActivity extends BaseActivity {

    @Extra("group")
    DuduGroup group;

    @ViewById(R.id.edit_group_name)
    EditText editGroupName;
    @ViewById(R.id.edit_group_desp)
    EditText editGroupDesp;
    @ViewById(R.id.txt_title_right)
    TextView txtTitleRight;

    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @AfterViews
    void afterViews() {
        setTitleText(R.string.group_info_edit_title);
        txtTitleRight.setVisibility(View.VISIBLE);
        txtTitleRight.setText(R.string.menu_save);
        editGroupName.setText(group.getGroupName());
        editGroupDesp.setText(group.getGroupDesp());
    }

    /** A name is needed; the description may be empty. */
    @Click(R.id.relative_title_right)
    void saveClick() {
        // Trimmed, so a name made only of spaces counts as empty and no request is sent.
        String name = editGroupName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            mApp.toast(R.string.group_title_hint);
            return;
        }
        // Opened before the request and closed only in modifyGroupNameAndDescriptionResp, so the
        // dialog stays up until the answer arrives.
        dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
        groupActions.modifyGroupNameAndDescription(group, name, editGroupDesp.getText().toString().trim());
    }

    @UiThread
    @ViewInterfaceMethod
    void modifyGroupNameAndDescriptionResp(String groupId, int resultCode) {
        // Closed first for every code. On 2000 the screen finishes; otherwise it stays open with
        // the edits so the user can save again.
        dialogHandle.closeProgressDialog();
        if (resultCode == 2000) {
            finish();
        } else {
            mApp.toast(resultCode == 444 ? R.string.need_network : R.string.server_error);
        }
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        finish();
    }
}
