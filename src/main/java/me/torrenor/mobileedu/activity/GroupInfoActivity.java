/*
 * Shows one group from the "group" extra and offers a single action button whose meaning depends
 * on membership. afterViews fills the fields and disables the button, and checkInGroup asks the
 * database on a background thread. showMembership, back on the UI thread, sets isMember and the
 * button's text and state. groupActionClick reads isMember: a member is taken to the group chat,
 * and anyone else sends a join request through groupActions, whose answer arrives in
 * applyJoinGroupResult.
 */
package me.torrenor.mobileedu.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * A group found by a search or a QR code: avatar, name, account and description. A member can go
 * to the group's chat; anyone else can ask to join.
 */
@EActivity(R.layout.activity_group_info)
public class GroupInfoActivity extends BaseActivity {

    @Extra("group")
    DuduGroup group;

    @ViewById(R.id.group_my_thumb)
    CGImageView groupAvatar;

    @ViewById(R.id.txt_group_name)
    TextView txtGroupName;

    @ViewById(R.id.txt_group_id)
    TextView txtGroupId;

    @ViewById(R.id.txt_group_desp)
    TextView txtGroupDesp;

    @ViewById(R.id.txt_already_in_group_hint)
    TextView txtAlreadyInGroupHint;

    @ViewById(R.id.group_action_layout)
    TextView btnGroupAction;

    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    /**
     * Written only by showMembership. It is false until the background check answers, and the
     * button stays disabled until then, so a click cannot act on the default.
     */
    private boolean isMember;

    @AfterViews
    void afterViews() {
        // Without a group extra nothing can be shown, so the screen closes at once.
        if (group == null) {
            finish();
            return;
        }
        setTitleText(R.string.group_setting_title);
        groupAvatar.loadThumb(group.getAvatarUrl());
        txtGroupName.setText(faceUtils.getFaceTextImage(group.getGroupName(), txtGroupName));
        // Falls back to the group id when the account is null or empty.
        String account = TextUtils.isEmpty(group.getAccount()) ? group.getGroupId() : group.getAccount();
        txtGroupId.setText(getString(R.string.group_info_account, account));
        String desp = group.getGroupDesp();
        txtGroupDesp.setVisibility(TextUtils.isEmpty(desp) ? View.GONE : View.VISIBLE);
        // An absent description is hidden and set as an empty string rather than passed on as
        // null.
        txtGroupDesp.setText(faceUtils.getFaceTextImage(desp == null ? "" : desp, txtGroupDesp));
        // Disabled until showMembership knows which action the button stands for.
        btnGroupAction.setEnabled(false);
        checkInGroup();
    }

    @Background
    void checkInGroup() {
        // The database lookup runs off the main thread, and its answer is passed to
        // showMembership, which runs on the UI thread.
        showMembership(dbHandler.isInGroup(group, userInfoSp.uid().get()));
    }

    /**
     * A member sees the hint and a button to the chat; others a join button, disabled once a
     * request has been sent.
     */
    @UiThread
    void showMembership(boolean inGroup) {
        isMember = inGroup;
        txtAlreadyInGroupHint.setText(R.string.group_already_in_group);
        txtAlreadyInGroupHint.setVisibility(inGroup ? View.VISIBLE : View.GONE);
        if (inGroup) {
            btnGroupAction.setText(R.string.contact_send);
            btnGroupAction.setEnabled(true);
        } else if (group.isSendRequest()) {
            btnGroupAction.setText(R.string.contact_item_action_already_sent);
            btnGroupAction.setEnabled(false);
        } else {
            btnGroupAction.setText(R.string.grop_info_request_join);
            btnGroupAction.setEnabled(true);
        }
    }

    @Click(R.id.group_action_layout)
    void groupActionClick() {
        // A second tap soon after the first is dropped, so one tap cannot open the chat twice or
        // send two requests.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (isMember) {
            MainActivity_.intent(this).from(group.getGroupId()).fromEntity(group).chatType("group_chat").start();
            finish();
        } else {
            // Disabled while the request is in flight; applyJoinGroupResult enables it again on
            // failure.
            btnGroupAction.setEnabled(false);
            String request = String.format(getString(R.string.contact_reqeust), userInfoSp.nickname().get());
            groupActions.applyJoinGroup(group, request);
        }
    }

    /**
     * The answer to the join request: 2000 sent, 444 no network, anything else a server error.
     */
    @UiThread
    @ViewInterfaceMethod
    void applyJoinGroupResult(int resultCode) {
        if (resultCode == 2000) {
            // Marking the request sent makes showMembership(false) take the isSendRequest branch,
            // so the button reads already sent and stays disabled. For example, code 2000 leaves
            // the button disabled, while 444 shows the need_network toast and enables it for
            // another try.
            group.setIsSendRequest(true);
            mApp.toast(R.string.group_apply_join_group);
            showMembership(false);
            return;
        }
        mApp.toast(resultCode == 444 ? R.string.need_network : R.string.server_error);
        btnGroupAction.setEnabled(true);
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        finish();
    }
}
