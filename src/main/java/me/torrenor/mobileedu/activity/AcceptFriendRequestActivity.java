/*
 * Shows an incoming friend request for the contact held by BaseContactInfoActivity in
 * mDuduContact. It fills the contact views, checks the contact against the server, and shows the
 * request message with face images. Accepting is passed to the embedded NicknameModifyView.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.NicknameModifyView;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_accept_friend_request)
public class AcceptFriendRequestActivity extends BaseContactInfoActivity {

    @Extra("is_stranger")
    boolean isStranger;

    @ViewById(R.id.txt_request_message)
    TextView txtRequestMessage;

    @ViewById(R.id.nickname_modify)
    NicknameModifyView nickNameModifyView;

    @AfterViews
    void afterViews() {
        // Without a contact there is nothing to show, so the screen closes at once.
        if (mDuduContact == null) {
            finish();
        } else {
            setTitleText(R.string.title_contact_remote);
            mViewLayoutRight.setVisibility(View.INVISIBLE);
            fillInContactInfoViews();
            checkContactInfoFromServer();
            // The contact's extra field carries the request message; when it is empty the message
            // view is hidden instead of showing a blank line.
            if(TextUtils.isEmpty(mDuduContact.getExtra())) {
                txtRequestMessage.setVisibility(View.GONE);
            } else {
                txtRequestMessage.setText(faceUtils.getFaceTextImage(mDuduContact.getExtra(), txtRequestMessage));
            }

            nickNameModifyView.init(mDuduContact, false);
            nickNameModifyView.setActivity(this);
        }
    }

    /**
     * Tapping the scroll area or the page background closes the soft keyboard.
     */
    @Click({R.id.scrollview, R.id.ll_parent_accept_friend})
    void closeKeyBoard() {
        Utils.autoCloseKeyboard(this, txtRequestMessage);
    }

    @Click(R.id.btn_add_accept)
    void acceptFriend() {
        nickNameModifyView.acceptFriend();
    }
}
