/*
 * Shows one group's details and the current user's settings for it, and sends each change to
 * groupActions, whose answers come back through the @ViewInterfaceMethod callbacks. The group
 * field is the shared state. afterViews draws it at once and then asks the server for fresh data.
 * The server reply and local refresh broadcasts change or replace it, and showGroup redraws every
 * text and check box from it. Owner status is taken once, by comparing the user id with the group
 * creator; it decides whether the join approval box shows, which label the quit button gets and
 * whether quitting deletes the group. Changing the avatar is a chain of steps: picker, crop,
 * upload, then the group update.
 */
package me.torrenor.mobileedu.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.activity.view.GroupContactsView;
import me.torrenor.mobileedu.activity.view.GroupContactsView_;
import me.torrenor.mobileedu.activity.view.interfaces.ISettingActivity;
import me.torrenor.mobileedu.constant.GroupSettingType;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.events.GroupDismissEvent;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.crop.Crop;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A member's info and settings of one group, opened from the group chat's title: avatar, name, id
 * and description (tap to change), the members grid, the group's QR code, do not disturb, stick on
 * top, join approval (owner only), and quit, or dismiss for the owner.
 */
@EActivity(R.layout.activity_group_setting)
public class GroupSettingActivity extends BaseActivity implements ISettingActivity {

    /**
     * Filled from the "group" extra before the views are bound; when it is absent, afterViews
     * closes the screen. refreshGroup can swap in a fresh database copy, so read this field each
     * time rather than keeping an old reference.
     */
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
    @ViewById(R.id.frame_container)
    ViewGroup groupContactsContainer;
    @ViewById(R.id.check_not_disturb)
    CheckBox checkNotDisturb;
    @ViewById(R.id.check_stick_top)
    CheckBox checkStickTop;
    @ViewById(R.id.check_need_validate)
    CheckBox checkNeedValidate;
    @ViewById(R.id.txt_quit)
    TextView txtQuit;

    @Bean(GroupActions.class)
    IGroupActions groupActions;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    private GroupContactsView groupContactsView;
    /**
     * Set once in afterViews and not updated by later refreshes.
     */
    private boolean isOwner;

    @AfterViews
    void afterViews() {
        // Nothing else can work without a group, so the screen closes before any view is filled.
        if (group == null) {
            finish();
            return;
        }
        setTitleText(R.string.group_setting_title);
        // The current user owns the group when the stored uid equals the group's creator id.
        isOwner = TextUtils.equals(userInfoSp.uid().get(), group.getGroupCreator());
        // The members grid is built and added to the container first, then given the group and
        // owner status.
        groupContactsView = GroupContactsView_.build(this);
        groupContactsContainer.addView(groupContactsView);
        groupContactsView.afterViews(group, isOwner);
        checkNeedValidate.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        txtQuit.setText(isOwner ? R.string.group_setting_close_group : R.string.group_setting_quit_group);
        // The local copy is drawn first. The server request below answers through
        // getGroupInfoFromServerResult, which redraws with the server's values.
        showGroup();
        groupActions.getGroupInfoFromServer(group.getGroupId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate needs eventSender already set; the subclass injects it
        // before calling this method. The registration lets onGroupDismissEvent receive events
        // until onDestroy.
        eventSender.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        eventSender.unregister(this);
        super.onDestroy();
    }

    /**
     * Rewrites every text and all three check boxes from group, so calling it also undoes any
     * check box state the group does not hold.
     */
    private void showGroup() {
        groupAvatar.loadThumb(group.getAvatarUrl());
        txtGroupName.setText(group.getGroupName());
        // Falls back to the group id when the account is null or empty: a group with no account
        // and id g1 shows g1 through the group_info_account format.
        String account = TextUtils.isEmpty(group.getAccount()) ? group.getGroupId() : group.getAccount();
        txtGroupId.setText(getString(R.string.group_info_account, account));
        txtGroupDesp.setText(group.getGroupDesp());
        // Not disturb and stick on top are both read out of the one setting value through
        // GroupSettingType.
        checkNotDisturb.setChecked(GroupSettingType.isNotDisturb(group.getSetting()));
        checkStickTop.setChecked(GroupSettingType.isTop(group.getSetting()));
        checkNeedValidate.setChecked(group.isNeedValidation());
    }

    /**
     * The server's name, description, avatar and approval replace the local ones; a group the
     * server no longer has closes the screen.
     */
    @UiThread
    @ViewInterfaceMethod
    void getGroupInfoFromServerResult(int resultCode, DuduGroup serverGroup) {
        // Only these four fields are taken from the server; the setting value behind not disturb
        // and stick on top stays the local one. Any code other than 2000 and 4019 changes nothing.
        if (resultCode == 2000) {
            group.setGroupName(serverGroup.getGroupName());
            group.setGroupDesp(serverGroup.getGroupDesp());
            group.setAvatarUrl(serverGroup.getAvatarUrl());
            group.setNeedValidation(serverGroup.isNeedValidation());
            showGroup();
        } else if (resultCode == 4019) {
            mApp.toast(R.string.group_not_exist);
            finish();
        }
    }

    /** The name, a description or a member changed: read the group and its members again. */
    @Receiver(actions = {"me.torrenor.mobilecg_group_refresh", "me.torrenor.mobilecg_group_info_update",
            "me.torrenor.mobilecg_group_contact_refresh"}, local = true)
    void refreshGroup() {
        // A null result leaves the screen and the group as they are.
        DuduGroup newGroup = dbHandler.getDuduGroup(group.getGroupId());
        if (newGroup != null) {
            // Replaces the object, so later actions and screens opened from here use the database
            // copy.
            group = newGroup;
            showGroup();
            groupContactsView.refreshViews();
        }
    }

    @Click({R.id.txt_group_name, R.id.txt_group_desp})
    void editInfoClick() {
        GroupInfoEditActivity_.intent(this).group(group).start();
    }

    @Click(R.id.txt_qrcode)
    void qrcodeClick() {
        MyQRCodeActivity_.intent(this).isGroup(true).duduGroup(group).start();
    }

    @Click(R.id.group_my_thumb)
    void avatarClick() {
        try {
            // Any activity answering this action can return the picked file, under request 505.
            // With none installed, the exception is printed and the tap does nothing.
            startActivityForResult(new Intent("me.torrenor.mobileedu_ACTION_PICK_ONE"), 505);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnActivityResult(505)
    void onResultOfGallery(int resultCode, Intent data) {
        // Continues only on RESULT_OK with a pic_path extra that Utils.isNull accepts.
        if (resultCode == Activity.RESULT_OK && !Utils.isNull(data.getStringExtra("pic_path"))) {
            Uri source = Uri.fromFile(new File(data.getStringExtra("pic_path")));
            // The cache dir string is joined to the file name with no separator added here. A
            // timestamp of 123 gives ...avatar_123.png, so each crop writes a new file.
            String dstPath = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AVATAR) + "avatar_"
                    + System.currentTimeMillis() + ".png";
            // Asks for a square crop within 400 by 400, written to dstPath; onResultOfCropImage
            // reads the result that arrives under request 6709.
            Crop.of(source, Uri.fromFile(new File(dstPath))).asSquare().withMaxSize(400, 400).start(this);
        }
    }

    @OnActivityResult(6709)
    void onResultOfCropImage(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK && result != null) {
            // The progress dialog opened here stays up through the upload and the group update.
            // uploadAvatarResp closes it on failure, and modifyGroupAvatarResp closes it
            // otherwise.
            dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
            systemActions.uploadAvatar(Crop.getOutput(result).getPath());
        }
    }

    /** The cropped picture is on the file server: it becomes the group's avatar. */
    @UiThread
    @ViewInterfaceMethod
    public void uploadAvatarResp(String url) {
        // A null url is taken as a failed upload.
        if (url == null) {
            dialogHandle.closeProgressDialog();
            mApp.toast(R.string.tips_avatar_upload_failed);
        } else {
            groupActions.modifyGroupAvatar(group, url);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    void modifyGroupAvatarResp(String groupId, int resultCode) {
        dialogHandle.closeProgressDialog();
        if (resultCode == 2000) {
            // Draws whatever avatar URL the group holds when the reply arrives.
            groupAvatar.loadThumb(group.getAvatarUrl());
        } else {
            toastError(resultCode);
        }
    }

    @Click(R.id.check_not_disturb)
    void notDisturbClick() {
        // Runs after the box has toggled, so isChecked is the value the user asked for. The box
        // keeps that value unless a refusal calls showGroup.
        groupActions.setGroupNotDisturb(group, checkNotDisturb.isChecked());
    }

    @Click(R.id.check_stick_top)
    void stickTopClick() {
        groupActions.setGroupConversationTop(group, checkStickTop.isChecked());
    }

    @Click(R.id.check_need_validate)
    void needValidateClick() {
        // The box is visible only to the owner, as set in afterViews.
        groupActions.setGroupNeedValidation(group, checkNeedValidate.isChecked());
    }

    /** A refused change puts the box back as the group has it. */
    @UiThread
    @ViewInterfaceMethod
    void setNotDisturbResultResp(String groupId, int resultCode) {
        if (resultCode != 2000) {
            toastError(resultCode);
            showGroup();
        }
    }

    @UiThread
    @ViewInterfaceMethod
    void setConversationTopResultResp(String groupId, int resultCode) {
        // Handled the same way as not disturb: on error, a toast and a full redraw.
        setNotDisturbResultResp(groupId, resultCode);
    }

    @UiThread
    @ViewInterfaceMethod
    void setNeedValidationResp(String groupId, int resultCode, boolean needValidation) {
        // The extra toast appears only when approval was turned on successfully; errors still go
        // through the shared handler.
        if (resultCode == 2000 && needValidation) {
            mApp.toast(R.string.group_need_validation_toast);
        }
        setNotDisturbResultResp(groupId, resultCode);
    }

    @Click(R.id.txt_quit)
    void quitClick() {
        // The owner sees the dismiss title and others see the quit title; the content and buttons
        // are the same. Cancel does nothing.
        dialogHandle.showNormalDialog(this, isOwner ? R.string.tip_dialog_group_dismiss : R.string.tip_dialog_group_logout,
                R.string.tip_dialog_content_group_logout, R.string.app_yes, R.string.app_cancel, true,
                new DialogCallback() {
                    @Override
                    public void onOkClick() {
                        dialogHandle.showProgressDialog(GroupSettingActivity.this, R.string.tip_dialog_waiting);
                        if (isOwner) {
                            // Owners delete the group, and the answer comes to deleteGroupResult;
                            // members quit, and the answer comes to quitGroupResult.
                            groupActions.deleteOnwGroup(group.getGroupId());
                        } else {
                            groupActions.quitOneGroup(group.getGroupId());
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
    }

    @UiThread
    @ViewInterfaceMethod
    void quitGroupResult(int errorCode, String groupId) {
        dialogHandle.closeProgressDialog();
        // Success closes the screen. Failure closes the dialog but keeps the screen open, so the
        // user can try again.
        if (errorCode == 2000) {
            finish();
        } else {
            toastError(errorCode);
        }
    }

    @UiThread
    @ViewInterfaceMethod
    void deleteGroupResult(int errorCode, String groupId) {
        // Deleting and quitting end the same way.
        quitGroupResult(errorCode, groupId);
    }

    private void toastError(int resultCode) {
        // 444 shows the need-network message; every other code shows the generic server error.
        mApp.toast(resultCode == 444 ? R.string.need_network : R.string.server_error);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDismissEvent(GroupDismissEvent groupDismissEvent) {
        // Runs on the main thread. Only the dismissal of this screen's group closes it; events for
        // other groups are ignored.
        if (group.getGroupId().equals(groupDismissEvent.getData())) {
            finish();
        }
    }

    @Click(R.id.relative_title_back)
    void backClick() {
        finish();
    }
}
