/*
 * Row view for a contact list that shows avatar, name, a divider and either a selection check or a
 * tappable right-hand icon, styled differently for the main list and other lists. Views and
 * helpers are injected before bind is called; bind then applies colors, visibility and divider
 * alignment and, outside check mode, attaches click and touch listeners to the right icon. The
 * group creator set beforehand decides whether a name gets the creator color, and one field
 * carries across binds whether listeners may be attached.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.listener.ItemViewListener;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_contact_universal)
public class ContactAdapterItem extends RelativeLayout {

    @ViewById(R.id.right_thumb)
    IconFontTextView rightThumb;


    @ViewById(R.id.contact_action_thumb)
    ImageView mImageContactAction;

    @ViewById(R.id.contact_thumb)
    CGImageView mCircleImageThumbnail;

    @ViewById(R.id.contact_action_layout)
    RelativeLayout mActionLayout;

    @ViewById(R.id.contact_name)
    TextView mTxtContactName;

    @ViewById(R.id.txt_firstletter)
    TextView mFirstLetter; //首字母

    @ViewById(R.id.view_split)
    View viewSplit;

    @ViewById(R.id.relative_contact_item)
    RelativeLayout rlContactItem;

    @App
    MainApp mApp;

    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;
    /**
     * Uid compared with each bound contact's uid to pick the creator name color; set it before
     * bind.
     */
    private String groupCreator;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    private ShapeDrawable drawable;
    /**
     * Cleared when a contact with a fixed selection status is bound in check mode; nothing sets it
     * back, so later binds of this view skip the listeners.
     */
    private boolean needAddClickEvent = true;

    public ContactAdapterItem(Context context) {
        super(context);
    }

    public void setGroupCreator(String groupCreator) {
        this.groupCreator = groupCreator;
    }

    /**
     * Runs after mApp is injected, since it reads resources from it; builds an oval drawable in
     * the first-letter color.
     */
    @AfterInject
    void afterInject() {
        Shape shape = new OvalShape();
        drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(mApp.getResources().getColor(R.color.col_first_letter));
    }

    /**
     * isCheck chooses check mode, isMainList the main-list style, isIndicatorNext hides the
     * divider; position and the listener reach only the right-icon click.
     */
    public void bind(DuduContact contact, final int position, boolean isCheck, boolean isMainList, boolean isIndicatorNext, final ItemViewListener itemViewListener) {
        // Only non-main lists get a background here; main-list rows keep whatever background they
        // already had.
        if (!isMainList) {
            rlContactItem.setBackgroundResource(R.drawable.selector_btn_white);
        }
        int color = getResources().getColor(isMainList ? R.color.bg_white_30 : R.color.bg_black_30);
        viewSplit.setBackgroundColor(color);
        viewSplit.setVisibility(isIndicatorNext ? GONE : VISIBLE);

        // Main list: white. Otherwise the creator color when the uid equals groupCreator, else the
        // title color; a null groupCreator never matches, but getDuduUid must not return null.
        int nameColor = getResources().getColor(isMainList ? R.color.bg_white : contact.getDuduUid().equals(groupCreator) ? R.color.group_creator_name : R.color.txt_title);
        mTxtContactName.setTextColor(nameColor);

        mTxtContactName.setText(faceUtils.getFaceTextImage(contact.getShowName(), mTxtContactName));

        // INVISIBLE keeps the letter's space in the layout while the avatar is shown instead.
        mFirstLetter.setVisibility(View.INVISIBLE);
        mCircleImageThumbnail.setVisibility(VISIBLE);
        adjustLayout(isMainList);
        rightThumb.setVisibility(isMainList ? VISIBLE : GONE);

        mCircleImageThumbnail.loadThumb(contact.getAvatarUrl());

        mFirstLetter.setText("");

        if (isCheck) {
            mImageContactAction.setEnabled(true);
            // Status 1 shows selected, 0 unselected, and any other value a fixed, disabled check.
            if (contact.getSelectStatus() == 1) {
                mImageContactAction.setBackgroundResource(R.drawable.ic_contact_select);
            } else if (contact.getSelectStatus() == 0) {
                mImageContactAction.setBackgroundResource(R.drawable.ic_check_normal);
            } else {
                needAddClickEvent = false;
                mImageContactAction.setBackgroundResource(R.drawable.ic_check_fixed);
                mImageContactAction.setEnabled(false);
            }
        } else {
            mImageContactAction.setVisibility(View.GONE);
            if (needAddClickEvent){
                mActionLayout.setSoundEffectsEnabled(false);
                rightThumb.setOnClickListener(v -> {
                    // Drops clicks that isFastDoubleClick reports as too soon after a previous
                    // one.
                    if (!Utils.isFastDoubleClick() && (itemViewListener != null)){
                        itemViewListener.onClick(position,v);
                    }

                });

                // Only tints the action layout while pressed; returning false lets the click
                // listener still fire.
                rightThumb.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mActionLayout.setBackgroundResource(R.drawable.shape_btn_contact_click);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mActionLayout.setBackgroundResource(R.drawable.shape_transparent);
                            break;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Aligns the divider's left edge with the info block on the main list or with the avatar
     * elsewhere.
     */
    private void adjustLayout(boolean isMainList) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewSplit.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_LEFT, isMainList ? R.id.linear_infos : R.id.contact_thumb);
        viewSplit.setLayoutParams(params);
    }
}
