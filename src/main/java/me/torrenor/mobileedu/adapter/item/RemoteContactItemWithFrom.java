/*
 * Shows one row for a contact found through another source, with an avatar, name, gender icon, a
 * line saying where the contact came from, and an action area. The RemoteContactItemWithFrom_
 * subclass supplies the views and helpers, and an adapter calls bind for each row. bind refreshes
 * the contact's request state from the user handler, then chooses among an accept prompt, an add
 * icon and a status text. Taps on the action area go to an ItemViewListener together with the row
 * position.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.listener.ItemViewListener;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.item_contact_list_with_from)
public class RemoteContactItemWithFrom extends RelativeLayout {

    @ViewById(R.id.contact_from)
    TextView mTextContactFrom;

    @ViewById(R.id.txt_contact_accept)
    TextView contactAccept;

    @ViewById(R.id.contact_name)
    TextView mTxtContactName;

    @ViewById(R.id.img_gender)
    IconFontTextView imgGender;

    @ViewById(R.id.contact_action_thumb)
    IconFontTextView mImageContactAction;

    @ViewById(R.id.view_split)
    View viewSplit;

    @ViewById(R.id.contact_thumb)
    CGImageView mCircleImageThumbnail;

    @ViewById(R.id.contact_action_layout)
    RelativeLayout mActionLayout;

    @ViewById(R.id.txt_action_done)
    TextView mTextActionDone;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(UserHandler.class)
    IUserHandler userHandler;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    @App
    MainApp mApp;

    @Pref
    UserInfoSP_ userInfo;

    public RemoteContactItemWithFrom(Context context) {
        super(context);
    }

    /**
     * These decision fields belong to the row. bind clears isFriendRequest first, so it holds for one
     * bind; the other two keep their value until a branch overwrites it.
     */
    boolean isShowButton = false;
    boolean isFriendRequest = false;
    int txtId = R.string.contact_item_action_added;

    /**
     * contact must be non-null, since its name, avatar, sex and uid are read without a check.
     */
    public void bind(final DuduContact contact, final int position, final ItemViewListener listener) {

        int color = getResources().getColor(R.color.bg_black_30);
        viewSplit.setBackgroundColor(color);

        mTxtContactName.setText(faceUtils.getFaceTextImage(contact.getShowName(), mTxtContactName));
        String fromStr = getContactFrom(contact);
        mTextContactFrom.setText(faceUtils.getFaceTextImage(fromStr, mTextContactFrom));

        mImageContactAction.setText(R.string.font_img_add);
        mImageContactAction.setTextColor(getResources().getColor(R.color.selector_vector_font_color_green));

        mCircleImageThumbnail.load(contact.getAvatarUrl(), ImageLoadType.THUMB_ONLY);
        // Turns off the system click sound for the action area.
        mActionLayout.setSoundEffectsEnabled(false);
        int resId;
        int resIdColor;
        int sex = contact.getSex();

        // Any sex value other than the male or female type codes gets the unknown icon and color;
        // the two chains below pick the glyph and its color from the same test.
        if (sex == Gender.MALE.getType()) {
            resId = R.string.font_img_gender_male;
        } else if (sex == Gender.FEMALE.getType()) {
            resId = R.string.font_img_gender_female;
        } else {
            resId = R.string.font_img_gender_unknown;
        }
        if (sex == Gender.MALE.getType()) {
            resIdColor = R.color.color_gender_male;
        } else if (sex == Gender.FEMALE.getType()) {
            resIdColor = R.color.color_gender_female;
        } else {
            resIdColor = R.color.color_gender_unknown;
        }

        imgGender.setText(resId);
        imgGender.setTextColor(getResources().getColor(resIdColor));

        // Copies the request state from the user handler's record into the passed contact, so the
        // adapter's object changes too; when there is no record the contact's own state is used.
        DuduContact cgContact = userHandler.getUserInfo(contact.getDuduUid());
        if (cgContact != null) {
            contact.setPersonType(cgContact.getPersonType()); // update
        }
        isFriendRequest = false;
        // Friendship, or being the signed-in user, outranks any request state: both show the added
        // text without a button.
        if (dbHandler.isMyFriend(contact.getDuduUid()) || userInfo.uid().get().equals(contact.getDuduUid())) {
            isShowButton = false;
            txtId = R.string.contact_item_action_added;
        } else {
            ContactType type = contact.getPersonType();
            if (type == null) {
                isShowButton = true;
            } else {
                // Example: REQUEST_APPROVE hides the button and shows the added text, while a type
                // not listed here shows the add icon and stores the add text, which then stays
                // hidden.
                switch (type) {
                case REQUEST_SENT:
                    isShowButton = false;
                    txtId = R.string.contact_item_action_already_sent;
                    break;
                case REQUEST_APPROVE:
                    isShowButton = false;
                    txtId = R.string.contact_item_action_added;
                    break;
                // An incoming request, read or not, shows the accept prompt in place of the add
                // icon and status text; isShowButton and txtId are left untouched because that
                // branch does not use them.
                case NEW_REQUEST:
                case REQUEST_READ:
                    isFriendRequest = true;
                    break;
                default:
                    isShowButton = true;
                    txtId = R.string.contact_item_action_add;
                    break;
                }
            }
        }
        if (isFriendRequest) {
            contactAccept.setVisibility(View.VISIBLE);
            mImageContactAction.setVisibility(View.GONE);
            mTextActionDone.setVisibility(View.GONE);
        } else {
            mTextActionDone.setText(txtId);
            contactAccept.setVisibility(View.GONE);
            mImageContactAction.setVisibility(isShowButton ? View.VISIBLE : View.GONE);
            mTextActionDone.setVisibility(isShowButton ? View.GONE : View.VISIBLE);
        }


        // The action area is never disabled in this class, so taps reach the listener even when
        // only the status text shows.
        mActionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that Utils.isFastDoubleClick reports as too soon after the previous one is
                // dropped.
                if (Utils.isFastDoubleClick()) {
                } else {
                    if (listener != null) {
                        listener.onClick(position, v);
                    }
                }
            }
        });

    }

    // source 12: Weibo, 13: Facebook, 11: peer app contacts
    private String getContactFrom(DuduContact contact) {
        String fromStr = "";
        // Sources 12 and 13 put the contact's app user name into the matching format string,
        // source 11 uses a fixed text, and any other code, including unknown ones, gets the
        // default text.
        if (contact.getSource() == 12) {
            fromStr = String.format(mApp.getString(R.string.contact_from_weibo), contact.getAppUserName());
        } else if (contact.getSource() == 13) {
            fromStr = String.format(mApp.getString(R.string.contact_from_facebook), contact.getAppUserName());
        } else if (contact.getSource() == 11) {
            fromStr = mApp.getString(R.string.peer_contacts_contains_you);
        } else {
            fromStr = mApp.getString(R.string.contact_from_cg);
        }
        return fromStr;
    }
}
