/*
 * Shows a pending group membership record, either a join application or an invitation, and lets
 * the user approve it. afterViews reads the contact and group from the record and the group cache,
 * then builds the request text. acceptFriend either approves locally or asks groupActions to
 * approve on the server, and both paths end in approveGroupContactResult. That method maps the
 * status to a toast and, on success, opens the group chat. The screen reuses the friend-request
 * layout and hides the parts that do not apply.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.NicknameModifyView;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.constant.PreviewType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.GroupContactType;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("Registered")
@EActivity(R.layout.activity_accept_friend_request)
public class AcceptGroupRequestActivity extends BaseActivity {
    @Bean(ContactsActions.class)
    IContactsActions contactsAction;

    @Bean(GroupActions.class)
    IGroupActions groupActions;

    @Bean(LocalMessageUtils.class)
    ILocalMesssageUtils localMesssageUtils;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(GroupCacheManager.class)
    IGroupCacheManager groupCacheManager;

    @App
    MainApp mApp;

    /**
     * Supplies the applicant contact, group id, inviter, apply message and contact type that the
     * whole screen works from.
     */
    @Extra("group_contact")
    GroupContactRecord groupContactRecord;
    @ViewById(R.id.txt_request_message)
    TextView txtRequestMessage;

    @ViewById(R.id.nickname_modify)
    NicknameModifyView nickNameModifyView;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    @ViewById(R.id.txt_nickname)
    TextView mViewNickName;
    @ViewById(R.id.txt_id)
    TextView mViewId;
    @ViewById(R.id.iv_select_photo)
    CGImageView mImageThumb;

    @ViewById(R.id.relative_title_right)
    RelativeLayout mViewLayoutRight;

    @ViewById(R.id.img_gender)
    IconFontTextView imgGender;

    @Bean(DialogHandle.class)
    IDialogHandle mDialog;

    @Bean(NetworkUtils.class)
    INetwork network;

    @Pref
    UserInfoSP_ userInfoSP;
    /**
     * Set from the group cache in afterViews; used later to open the group chat and to send the
     * local system message.
     */
    private DuduGroup duduGroup = null;

    @Bean(UserHandler.class)
    IUserHandler userHandler;

    /**
     * The applicant or invitee taken from groupContactRecord in afterViews; the avatar, nickname,
     * id and chat button all read from it.
     */
    private DuduContact mDuduContact;

    @AfterViews
    void afterViews() {
        // A missing record or contact leaves nothing to show, so the activity finishes.
        if (groupContactRecord == null) {
            finish();
        } else {
            mDuduContact = groupContactRecord.getContact();
            if (mDuduContact == null) {
                finish();
            } else {
                // The group is looked up in the local cache by the record's group id, not fetched
                // from the server.
                duduGroup = groupCacheManager.getDuduGroup(groupContactRecord.getGroupId());
                if (duduGroup == null) {
                    finish();
                }
                setTitleText(R.string.title_contact_remote);
                mViewLayoutRight.setVisibility(View.INVISIBLE);
                mImageThumb.load(mDuduContact.getAvatarUrl(), ImageLoadType.THUMB_ONLY);

                String inviter = groupContactRecord.getInviter();
                String requestContent;
                // There are three cases. With no inviter and no apply message, contact_reqeust is
                // filled with the applicant's name. With no inviter but a message, the message is
                // shown as is. With an inviter, group_invite_request is filled first with the
                // inviter's name and then the applicant's.
                if (TextUtils.isEmpty(inviter)) {
                    if (TextUtils.isEmpty(groupContactRecord.getApplyMessage())) {
                        requestContent = String.format(getString(R.string.contact_reqeust), mDuduContact.getShowName());
                    } else {
                        requestContent = groupContactRecord.getApplyMessage();
                    }
                } else {
                    DuduContact inviterContact = userHandler.getUserInfo(groupContactRecord.getInviter());
                    requestContent = String.format(getString(R.string.group_invite_request), inviterContact.getShowName(), mDuduContact.getShowName());
                }
                // A null account becomes an empty string so the formatted id never shows the text
                // "null".
                String id = String.format(mApp.getResources().getString(R.string.contact_remote_id),
                        mDuduContact.getAccount() == null ? "" : mDuduContact.getAccount());
                mViewId.setText(faceUtils.getFaceTextImage(id, mViewId));
                mViewNickName.setText(faceUtils.getFaceTextImage(mDuduContact.getDuduNickname(), mViewNickName));

                // The gender icon and nickname editor come from the shared friend-request layout
                // and do not apply to group requests.
                imgGender.setVisibility(View.GONE);
                txtRequestMessage.setText(faceUtils.getFaceTextImage(requestContent, txtRequestMessage));
                nickNameModifyView.setVisibility(View.GONE);
            }
        }

    }

    @Click(R.id.scrollview)
    void closeKeyBoard() {
        Utils.autoCloseKeyboard(this, txtRequestMessage);
    }

    @Click(R.id.relative_title_left)
    void backClick() {
        onBackPressed();
    }

    @Click(R.id.ll_parent_accept_friend)
    void hideKeyBoard() {
        Utils.autoCloseKeyboard(this, txtRequestMessage);
    }

    /**
     * Opens the avatar in single-image preview mode; nothing happens when Utils.isNull flags the
     * URL.
     */
    @Click(R.id.iv_select_photo)
    void imgAvatarClick() {
        if (!Utils.isFastDoubleClick()) {
            String avatarUrl = mDuduContact.getAvatarUrl();
            if (!Utils.isNull(avatarUrl)) {
                Intent intent = new Intent(this, ImagePreviewActivity_.class);
                intent.putExtra("preview_type", PreviewType.SINGLE);
                intent.putExtra("pic_url", avatarUrl);
                startActivity(intent);
            }
        }
    }

    @Click(R.id.btn_add_accept)
    void acceptFriend() {
        // Records of type REQUEST_APPROVE_BY_OTHER are approved only in the local database, with
        // no server call.
        if (groupContactRecord.getContactType() == GroupContactType.REQUEST_APPROVE_BY_OTHER) {
            dbHandler.approvedApplyRecord(groupContactRecord);
            // Passes success status 2000 and a zero group limit straight to the result handler, so
            // the UI takes the same success path as a server approval.
            approveGroupContactResult(groupContactRecord, groupContactRecord.getGroupId(), 2000, 0);
            localMesssageUtils.sendGroupSystemMessage(duduGroup, groupContactRecord.getContact());
        } else {
            // The progress dialog stays up until approveGroupContactResult closes it when the
            // server answers.
            dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
            groupActions.approveGroupContact(groupContactRecord.getGroupId(), groupContactRecord);
        }
    }

    /**
     * Opens the main screen with the contact's uid as "from" and closes this screen.
     */
    @Click(R.id.btn_chat)
    void messageClick() {
        Intent intent = new Intent(context, MainActivity_.class);
        intent.putExtra("from", mDuduContact.getDuduUid());
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the UI thread. It closes any progress dialog first, then handles the status: 444
     * means no network, 2000 is success, 4042 means the group is full, and any other value shows a
     * server error.
     */
    @UiThread
    @ViewInterfaceMethod
    public void approveGroupContactResult(GroupContactRecord groupContactRecord, String groupId, int status, int maxContactsInGroup) {
        dialogHandle.closeProgressDialog();
        switch (status) {
            case 444:
                mApp.toast(R.string.need_network);
                break;

            case 2000:
                mApp.toast(R.string.contact_item_action_added);
                // On success the user is taken straight into the group chat for duduGroup, and
                // this screen closes.
                MainActivity_.intent(context).from(duduGroup.getGroupId()).fromEntity(duduGroup).chatType("group_chat").start();
                finish();
                break;
            case 4042:
                // The group's contact limit from the reply is put into the failure message.
                mApp.toast(getString(R.string.create_group_fail_reach_max, maxContactsInGroup));
                break;

            default:
                mApp.toast(R.string.server_error);
                break;
        }
    }
}
