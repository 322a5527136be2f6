/*
 * Renders one contact row: a thumbnail avatar, the show name and extra line with face markup
 * converted, a gender icon and colour picked from the contact's sex, and an action area whose look
 * depends on the list type passed to the two-argument constructor. Rows are created through the
 * subclass, which inflates the layout and fills the view fields, and bind is then called per
 * contact; bind reads those fields, so it only works after that step. A click on the action area
 * is forwarded to the ItemListener with the row's position.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.listener.ItemListener;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_contact_list_with_from)
public class ContactBlacklistItem extends RelativeLayout {

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves this field,
     * mType and mRes unset.
     */
    private Context context;

    @ViewById(R.id.img_gender)
    IconFontTextView imgGender;

    @ViewById(R.id.contact_name)
    TextView contactName;

    @ViewById(R.id.txt_action_done)
    TextView mTextActionDone;

    @ViewById(R.id.contact_from)
    TextView contactFrom;

    @ViewById(R.id.contact_thumb)
    CGImageView contactThumb;

    @ViewById(R.id.txt_contact_accept)
    TextView contactAccept;

    @ViewById(R.id.contact_action_layout)
    RelativeLayout mActionLayout;

    @ViewById(R.id.contact_action_thumb)
    IconFontTextView mImageContactAction;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    /**
     * Decides what setActionButtonText does; when it is null or any type other than NEW_FRIEND,
     * the action views are not touched.
     */
    private ContactListType mType;

    private Resources mRes;

    public ContactBlacklistItem(Context context) {
        super(context);
    }

    public ContactBlacklistItem(Context context, ContactListType type) {
        super(context);
        this.context = context;
        this.mType = type;
        mRes = context.getResources();
    }

    /**
     * Fills every row view from the contact. The position is captured by the new click listener,
     * so the callback reports the row this bind was for, and each rebind replaces the previous
     * listener.
     */
    public void bind(final DuduContact contact, final int position, final ItemListener listener) {
        String avatarUrl = contact.getAvatarUrl();
        contactThumb.load(avatarUrl, ImageLoadType.THUMB_ONLY);

        contactName.setText(faceUtils.getFaceTextImage(contact.getShowName(), contactName));
        contactFrom.setText(faceUtils.getFaceTextImage(contact.getExtra(), contactFrom));

        setActionButtonText(contact);
        mActionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener the click does nothing; a tap that Utils.isFastDoubleClick
                // reports as a quick repeat is dropped instead of calling back again.
                if (listener != null && !Utils.isFastDoubleClick()) {
                    listener.onClick(position);
                }
            }
        });

        int stringId;
        int colorId;
        int sex = contact.getSex();
        // Any sex value other than the male and female types falls through to the unknown icon.
        if (sex == Gender.MALE.getType()) {
            stringId = R.string.font_img_gender_male;
        } else if (sex == Gender.FEMALE.getType()) {
            stringId = R.string.font_img_gender_female;
        } else {
            stringId = R.string.font_img_gender_unknown;
        }
        // Uses the same three-way split as the icon above, so the icon and its colour always
        // agree.
        colorId = sex == Gender.MALE.getType() ? R.color.color_gender_male
                : (sex == Gender.FEMALE.getType() ? R.color.color_gender_female
                : R.color.color_gender_unknown);
        imgGender.setText(stringId);
        imgGender.setTextColor(getResources().getColor(colorId));
    }

    /**
     * For NEW_FRIEND lists the add icon is set up and then hidden in both branches. A contact for
     * which isValidDuduFriend returns true shows only the done text with the added string; any
     * other contact shows only the accept text.
     */
    private void setActionButtonText(DuduContact contact) {
        if (mType == ContactListType.NEW_FRIEND) {
            mImageContactAction.setText(R.string.font_img_add);
            mImageContactAction.setTextColor(getResources().getColor(R.color.selector_vector_font_color_green));

            if (contact.isValidDuduFriend()) {
                mTextActionDone.setText(mRes.getString(R.string.contact_item_action_added));
                mImageContactAction.setVisibility(View.GONE);
                contactAccept.setVisibility(GONE);
                mTextActionDone.setVisibility(VISIBLE);
            } else {
                mImageContactAction.setVisibility(View.GONE);
                mTextActionDone.setVisibility(View.GONE);
                contactAccept.setVisibility(View.VISIBLE);
            }

        }
    }
}
