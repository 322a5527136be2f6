/*
 * Shows one contact row with an avatar, a name rendered through face text, and a trailing action
 * area whose look depends on the list type. The RemoteContactItemNoFrom_ subclass supplies the
 * views and helpers, and a list adapter calls one of the two bind overloads for each row. Both
 * overloads share bindData and differ only in the callback type that receives the tapped contact.
 * On a blacklist the action shows a red cross; elsewhere it shows a green add icon or a status
 * text, decided from friendship, the signed-in user's id and the contact's request state.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.BaseContactAdapterCallback;
import me.torrenor.mobileedu.listener.ContactlistAdapterCallback;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.item_contacts_list_no_from) 
public class RemoteContactItemNoFrom extends RelativeLayout{

    @ViewById(R.id.contact_thumb)
    CGImageView mViewThumb;

    @ViewById(R.id.contact_name)
    TextView mContactName;

    @ViewById(R.id.img_gender)
    IconFontTextView imgGender;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @ViewById(R.id.contact_action_thumb)
    IconFontTextView actionThumb;

    @ViewById(R.id.txt_action_done)
    TextView actionDone;

    @ViewById(R.id.contact_action_layout)
    RelativeLayout actionLayout;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    @App
    MainApp mApp;

    @Pref
    UserInfoSP_ userInfo;

    @ViewById(R.id.txt_contact_accept)
    TextView contactAccept;

    public RemoteContactItemNoFrom(Context context) {
        super(context);
    }

    /**
     * Fills the row, then replaces the action area's click listener so a tap reports this contact
     * rather than one bound earlier to the same recycled row; a null listener makes taps do
     * nothing.
     */
    public void bind(final DuduContact contact, final int position, final ContactListType listType,
            final BaseContactAdapterCallback listener) {
        bindData(contact, position, listType);
        actionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doContactAction(contact);

                }
            }

        });
    }

    /**
     * Same as the other overload but for a ContactlistAdapterCallback; the position is only passed
     * through to bindData, which does not read it.
     */
    public void bind(final DuduContact contact, final int position, final ContactListType listType,
            final ContactlistAdapterCallback listener) {
        bindData(contact, position, listType);
        actionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doContactAction(contact);

                }
            }

        });
    }

    /**
     * A null contact returns without touching any view, so the row keeps what it showed before.
     */
    private void bindData(final DuduContact contact, final int position, final ContactListType listType) {

        if (contact != null) {
            mViewThumb.loadThumb(contact.getAvatarUrl());
            mContactName.setText(faceUtils.getFaceTextImage(contact.getShowName(), mContactName));

            // black list: show the cross action
            if (listType == ContactListType.BLACK_LIST) {
                actionThumb.setText(R.string.font_img_cross);
                actionThumb.setTextColor(getResources().getColor(R.color.selector_vector_font_color_red));
                actionDone.setVisibility(View.GONE);

            } else { // other lists: show the add action or its state
                // txtId starts as the added text so the path with a null request type still holds
                // a valid resource, even though that path hides the text.
                int txtId = R.string.contact_item_action_added;
                actionThumb.setText(R.string.font_img_add);
                actionThumb.setTextColor(getResources().getColor(R.color.selector_vector_font_color_green));

                boolean isShowButton;
                // A contact who is already a friend, or who is the signed-in user, gets the added
                // text and no button, whatever their request state.
                if (dbHandler.isMyFriend(contact.getDuduUid()) || userInfo.uid().get().equals(contact.getDuduUid())) {
                    isShowButton = false;
                    txtId = R.string.contact_item_action_added;
                } else {
                    // Example: a stranger whose type is REQUEST_SENT hides the add icon, shows the
                    // already-sent text and disables the action area; any other non-null type
                    // shows the add icon and stores the add text.
                    ContactType type = contact.getPersonType();
                    if (type == null) {
                        isShowButton = true;
                    } else {
                        switch (type) {
                        case REQUEST_SENT:
                            isShowButton = false;
                            txtId = R.string.contact_item_action_already_sent;
                            break;
                        default:
                            isShowButton = true;
                            txtId = R.string.contact_item_action_add;
                            break;
                        }
                    }
                }
                // Exactly one of the icon and the status text ends up visible, and the action area
                // is clickable only while the add icon shows; the accept text stays hidden in this
                // row.
                actionDone.setText(txtId);
                contactAccept.setVisibility(View.GONE);
                actionThumb.setVisibility(isShowButton ? View.VISIBLE : View.GONE);
                actionDone.setVisibility(isShowButton ? View.GONE : View.VISIBLE);
                actionLayout.setEnabled(isShowButton);
            }
        }
    }
}
