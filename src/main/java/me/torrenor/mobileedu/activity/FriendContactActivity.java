/*
 * Shows one contact's details, and closes at once if no contact was handed in. Otherwise it hides
 * the inherited right title control, fills the views, checks the server for newer data and sets up
 * the nickname editor. The chat button opens MainActivity_ for this contact and closes this
 * screen. The video call button brings MainActivity_ forward in call mode and leaves this screen
 * open.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import me.torrenor.mobileedu.NicknameModifyView;
import me.torrenor.mobileedu.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contact_friend)
@SuppressLint("Registered")
public class FriendContactActivity extends BaseContactInfoActivity {
    @ViewById(R.id.nickname_modify)
    NicknameModifyView nickNameModifyView;

    @AfterViews
    void afterViews() {
        // Every later step reads mDuduContact, so without it the screen just closes.
        if (mDuduContact == null) {
            finish();
        } else {
            initInterface();
            fillInContactInfoViews();

            checkContactInfoFromServer();

            nickNameModifyView.init(mDuduContact,false);
        }
    }

    private void initInterface() {
        mViewLayoutRight.setVisibility(View.INVISIBLE);
        mViewLayoutRight.setEnabled(false);

        setTitleText(getResources().getString(R.string.title_single_contact));
    }

    @Click(R.id.btn_chat)
    void messageClick() {
        Intent intent = new Intent(context, MainActivity_.class);
        // The uid goes in "from" and the whole contact goes in "from_entity".
        intent.putExtra("from" , mDuduContact.getDuduUid());
        intent.putExtra("from_entity", mDuduContact);
        startActivity(intent);
        finish();
    }

    @Click(R.id.btn_video_call)
    void videoCallClick() {
        MainActivity_.intent(this).from(mDuduContact.getDuduUid()).comeFrom("call").flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).start();
    }
}
