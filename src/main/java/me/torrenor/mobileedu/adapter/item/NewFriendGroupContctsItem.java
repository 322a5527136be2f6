/*
 * Renders one group join request: the group's avatar and name, a line naming the requester and,
 * when present, the inviter, and an action area that is either a tappable accept label or a
 * disabled added state. bind reads the group from the local database by id and the inviter through
 * the user handler. It then hands taps on the action area to the caller's ItemListener together
 * with the row position.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.GroupContactType;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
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
public class NewFriendGroupContctsItem extends RelativeLayout {

    @ViewById(R.id.contact_thumb)
    CGImageView contactThumb;
    @ViewById(R.id.contact_name)
    TextView contactName;
    @ViewById(R.id.img_gender)
    IconFontTextView imgGender;
    @ViewById(R.id.contact_from)
    TextView contactFrom;
    @ViewById(R.id.contact_action_thumb)
    IconFontTextView mImageContactAction;
    @ViewById(R.id.contact_action_layout)
    RelativeLayout mActionLayout;
    @ViewById(R.id.txt_action_done)
    TextView mTextActionDone;
    @ViewById(R.id.txt_contact_accept)
    TextView contactAccept;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    /**
     * Both are cached in the constructor; mRes supplies every request and action string used in
     * bind.
     */
    private Context context;
    private Resources mRes;

    public NewFriendGroupContctsItem(Context context) {
        super(context);
        this.context = context;
        this.mRes = context.getResources();
    }

    public void bind(final GroupContactRecord groupContact, final int position, final ItemListener itemListener) {
        // bind relies on the group being found, because its avatar and name are read below without
        // a null check.
        DuduGroup duduGroup=dbHandler.getDuduGroup(groupContact.getGroupId());
        DuduContact duduContact=groupContact.getContact();
        String mFrom = groupContact.getInviter();
        String from = "";
        // With a null or empty inviter, the string without an inviter names only the contact;
        // otherwise the inviter is looked up and both names fill group_invite_request, inviter
        // first.
        if (TextUtils.isEmpty(mFrom)) {
            from = mRes.getString(R.string.group_invite_request_without_inviter_for_owner, getShowName(duduContact));
        } else {
            DuduContact mContactInviter = userHandler.getUserInfo(groupContact.getInviter());
            from = mRes.getString(R.string.group_invite_request, getShowName(mContactInviter), getShowName(duduContact));
        }

        contactThumb.load(duduGroup.getAvatarUrl(), ImageLoadType.THUMB_ONLY);

        contactName.setText(faceUtils.getFaceTextImage(duduGroup.getGroupName(), contactName));
        contactFrom.setText(faceUtils.getFaceTextImage(from,contactFrom));
        setActionButtonText(groupContact);
        mActionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when there is no listener or when Utils.isFastDoubleClick
                // reports a rapid repeat; position is captured at bind time, so each binding
                // reports its own row.
                if (itemListener != null && !Utils.isFastDoubleClick()) {
                    itemListener.onClick(position);
                }
            }
        });
        // Hidden on every bind, since the row shows a group rather than a person.
        imgGender.setVisibility(GONE);
    }

    /**
     * Returns an empty string for a missing contact, so the format strings still receive an
     * argument when the inviter or the requester is unknown.
     */
    private String getShowName(DuduContact contact){
        if(contact == null){
            return "";
        }
        return  contact.getShowName();
    }

    private void setActionButtonText(GroupContactRecord groupContact) {
        mImageContactAction.setText(R.string.font_img_add);
        mImageContactAction.setTextColor(getResources().getColor(R.color.selector_vector_font_color_green));
        // NEW_REQUEST, REQUEST_READ and REQUEST_APPROVE_BY_OTHER enable the action area and show
        // only the accept label; any other type disables taps and shows the added text. Both
        // branches set visibility on all three views, so a reused row never keeps the previous
        // state.
        if (groupContact.getContactType() == GroupContactType.NEW_REQUEST
                || groupContact.getContactType() == GroupContactType.REQUEST_READ
                || groupContact.getContactType() ==GroupContactType.REQUEST_APPROVE_BY_OTHER) {
            mActionLayout.setEnabled(true);
            mImageContactAction.setVisibility(GONE);
            mTextActionDone.setVisibility(GONE);
            contactAccept.setVisibility(VISIBLE);
        } else {
            mActionLayout.setEnabled(false);
            mTextActionDone.setText(mRes.getString(R.string.contact_item_action_added));
            mImageContactAction.setVisibility(GONE);
            contactAccept.setVisibility(GONE);
            mTextActionDone.setVisibility(VISIBLE);
        }
    }
}
