/*
 * Renders one group in a group search result list. bind fills in the avatar and name, hides every
 * action view, then starts checkInGroup to look up membership off the UI thread. showViews then
 * picks, on the UI thread, which action view to show. boundGroup is the state these methods share:
 * it lets showViews drop a lookup result whose group is no longer the one bound to this view,
 * which happens when a recycled row is rebound before an earlier lookup finishes. Clicks on the
 * action layout pass the bound group to the adapter callback.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.BaseContactAdapterCallback;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

// 群搜索item
@EViewGroup(R.layout.item_contacts_list_no_from)
public class SearchGroupResultItem extends RelativeLayout{

    @ViewById(R.id.img_gender)
    IconFontTextView imgGender;

    @ViewById(R.id.contact_action_thumb)
    IconFontTextView actionThumb;

    @ViewById(R.id.txt_action_done)
    TextView actionDone;

    @ViewById(R.id.txt_contact_accept)
    TextView contactAccept;

    @ViewById(R.id.contact_action_layout)
    RelativeLayout actionLayout;


    @ViewById(R.id.contact_name)
    TextView mContactName;

    @ViewById(R.id.contact_thumb)
    CGImageView mViewThumb;

    @App
    MainApp mApp;

    @Pref
    UserInfoSP_ userInfo;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    private DuduGroup boundGroup;


    public SearchGroupResultItem(Context context) {
        super(context);
    }

    /**
     * A null group is ignored, so the row keeps whatever it showed from its previous bind.
     */
    public void bind(DuduGroup duduGroup, int position, BaseContactAdapterCallback listener) {
        if(duduGroup != null) {

            mViewThumb.loadThumb(duduGroup.getAvatarUrl());
            mContactName.setText(faceUtils.getFaceTextImage(duduGroup.getGroupName(), mContactName));
            imgGender.setVisibility(GONE);
            actionThumb.setText(R.string.font_img_add);
            actionThumb.setTextColor(getResources().getColor(R.color.selector_vector_font_color_green));


            // All three action views start hidden so a reused row shows no stale action until the
            // membership lookup answers.
            contactAccept.setVisibility(GONE);
            actionThumb.setVisibility(GONE);
            actionDone.setVisibility(GONE);

            // This is set before the lookup starts, so the identity check in showViews can match
            // the result to this bind.
            boundGroup = duduGroup;
            checkInGroup(duduGroup);

            actionLayout.setOnClickListener(v -> {
                if (listener != null)
                    listener.doContactAction(duduGroup);
            });
        }
    }


    @Background
    void checkInGroup(final DuduGroup duduGroup){
        // Membership is checked for the user whose uid is stored in the user-info preferences.
        final boolean flag = dbHandler.isInGroup(duduGroup,userInfo.uid().get());
        showViews(flag,duduGroup);
    }


    @UiThread
    void showViews(boolean isInGroup,DuduGroup duduGroup){
        // This is a reference comparison, not equals: a result from an earlier bind of this
        // recycled view is discarded, even for an equal group.
        if (duduGroup != boundGroup)
            return;
        int txtId;
        boolean isShowButton;
        boolean isFriendRequest = false;

        // There are three outcomes. A member gets the "added" text. A non-member whose request was
        // sent gets the "already sent" text. Anyone else gets the add button. isFriendRequest is
        // false in all three, so the else branch below sets the views.
        if (isInGroup) {// 已经在群里，显示结果
            isFriendRequest = false;
            isShowButton = false;
            txtId = R.string.contact_item_action_added;
        } else {// 未添加群
            if (duduGroup.isSendRequest()) {// 请求已发送
                isFriendRequest = false;
                isShowButton = false;
                txtId = R.string.contact_item_action_already_sent;

            } else {// 未发送请求
                isFriendRequest = false;
                isShowButton = true;
                txtId = R.string.contact_item_action_added;
            }
        }

        if (isFriendRequest) {
            contactAccept.setVisibility(VISIBLE);
            actionThumb.setVisibility(GONE);
            actionDone.setVisibility(GONE);
        } else {

            // The text is set even when the button is shown. The two visibility calls show exactly
            // one of actionThumb and actionDone.
            actionDone.setText(txtId);
            contactAccept.setVisibility(GONE);
            actionThumb.setVisibility(isShowButton ? VISIBLE : GONE);
            actionDone.setVisibility(isShowButton ? GONE : VISIBLE);
        }
    }

}
