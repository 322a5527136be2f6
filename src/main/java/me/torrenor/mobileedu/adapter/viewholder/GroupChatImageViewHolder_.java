/*
 * Subclass of GroupChatImageViewHolder that assigns views, preferences and helper beans in init_,
 * run right after the super constructor, and defers viewContact to a background task. Fields
 * assigned in init_ are null while the superclass constructors run.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class GroupChatImageViewHolder_
    extends GroupChatImageViewHolder
{


    public GroupChatImageViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * screenSp and both user-info preference fields are built from the item view's context.
     * userInfoSp and userInfoSP are distinct fields, each given its own UserInfoSP_.
     */
    private void init_(View viewItem) {
        screenSp = new ScreenSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        // Each view is looked up in the item view, and an id the inflated layout lacks leaves its
        // field null.
        avatarView = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.iv_avatar));
        imgPicture = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_picture));
        relativeImage = ((RelativeLayout) viewItem.findViewById(me.torrenor.mobileedu.R.id.relative_image));
        txtTime = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.txt_time));
        txtTip = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.txt_tip));
        linearUpload = ((LinearLayout) viewItem.findViewById(me.torrenor.mobileedu.R.id.linear_upload));
        imgUpload = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_upload));
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        // Helper beans come from getInstance_ with the context and this holder, after the views,
        // so they are in place by the time the constructor returns.
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
    }

    /**
     * Runs the inherited viewContact on a BackgroundExecutor task without the caller waiting for
     * it. A Throwable it throws is reported to the default uncaught-exception handler.
     */
    @Override
    public void viewContact(final String id, final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupChatImageViewHolder_.super.viewContact(id, uid);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        });
    }

}
