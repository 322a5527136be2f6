package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * Base of the pages about one contact (a friend, a stranger, a friend request). It reads the
 * contact ("dudu_contact") and where the page was opened from ("from") from the intent, shows the
 * avatar, name, account and gender, and refreshes them from the server. It gets its helpers
 * itself in onCreate, as BaseActivity does, so the subclasses' generated classes need not know
 * them.
 */
@SuppressLint("Registered")
public class BaseContactInfoActivity extends BaseActivity {

    protected DuduContact mDuduContact;

    /**
     * The conversation the page was opened from (a group id), or null.
     */
    protected String from;

    protected View mViewLayoutRight;

    protected IFaceUtils faceUtils;

    protected IDBHandler dbhandler;

    protected IContactsActions contactsAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faceUtils = FaceUtils_.getInstance_(this, this);
        dbhandler = DBHandler_.getInstance_(this, this);
        contactsAction = ContactsActions_.getInstance_(this, this);
        Intent intent = getIntent();
        mDuduContact = (DuduContact) intent.getSerializableExtra("dudu_contact");
        from = intent.getStringExtra("from");
    }

    /**
     * Runs inside setContentView, before the subclass's views are bound and its afterViews runs.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mViewLayoutRight = findViewById(R.id.relative_title_right);
        View back = findViewById(R.id.relative_title_left);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    /**
     * Shows the contact's avatar, name, account and gender in the views the layout has.
     */
    protected void fillInContactInfoViews() {
        if (mDuduContact == null) {
            return;
        }
        CGImageView avatar = (CGImageView) findViewById(R.id.iv_select_photo);
        if (avatar != null) {
            avatar.loadThumb(mDuduContact.getAvatarUrl());
        }
        TextView nickname = (TextView) findViewById(R.id.txt_nickname);
        if (nickname != null) {
            nickname.setText(faceUtils.getFaceTextImage(mDuduContact.getShowName(), nickname));
        }
        TextView account = (TextView) findViewById(R.id.txt_id);
        if (account != null) {
            String id = mDuduContact.getAccount();
            account.setVisibility(TextUtils.isEmpty(id) ? View.GONE : View.VISIBLE);
            account.setText(id);
        }
        TextView gender = (TextView) findViewById(R.id.img_gender);
        if (gender != null) {
            int sex = mDuduContact.getSex();
            if (sex == Gender.MALE.getType()) {
                gender.setText(R.string.font_img_gender_male);
                gender.setTextColor(getResources().getColor(R.color.color_gender_male));
            } else if (sex == Gender.FEMALE.getType()) {
                gender.setText(R.string.font_img_gender_female);
                gender.setTextColor(getResources().getColor(R.color.color_gender_female));
            } else {
                gender.setText(R.string.font_img_gender_unknown);
                gender.setTextColor(getResources().getColor(R.color.color_gender_unknown));
            }
        }
    }

    /**
     * Asks the server for the contact's current info; updateContactInfoResp shows it.
     */
    protected void checkContactInfoFromServer() {
        if (mDuduContact != null && !TextUtils.isEmpty(mDuduContact.getDuduUid())) {
            contactsAction.updateContactInfoFromServer(mDuduContact.getDuduUid());
        }
    }

    /**
     * The server's answer, on a background thread. The local person type, setting and extra of
     * the shown contact are kept; a null contact (no network, unknown user) changes nothing.
     */
    @ViewInterfaceMethod
    public void updateContactInfoResp(final String uid, final DuduContact contact) {
        if (contact == null) {
            return;
        }
        runOnUiThread(() -> {
            if (isFinishing() || mDuduContact == null || !TextUtils.equals(uid, mDuduContact.getDuduUid())) {
                return;
            }
            contact.setPersonType(mDuduContact.getPersonType());
            contact.setSetting(mDuduContact.getSetting());
            contact.setExtra(mDuduContact.getExtra());
            mDuduContact = contact;
            fillInContactInfoViews();
        });
    }
}
