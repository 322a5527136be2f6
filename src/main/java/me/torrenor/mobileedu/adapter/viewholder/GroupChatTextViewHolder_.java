/*
 * Subclass of GroupChatTextViewHolder that assigns views, preferences and helper beans in init_,
 * runs afterInject once they are set, and defers viewContact to a background task.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class GroupChatTextViewHolder_
    extends GroupChatTextViewHolder
{


    public GroupChatTextViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        // userInfoSP and userInfoSp are separate fields, each given its own UserInfoSP_ built from
        // the item view's context.
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        // Views are looked up in the item view and stay null for ids the layout lacks.
        txtTime = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.txt_time));
        imgFail = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_fail));
        avatarView = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.iv_avatar));
        imgLoading = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_loading));
        txtContent = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.txt_content));
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        // Called last, so afterInject sees every field above already assigned; moving it earlier
        // would leave some of them null when it runs.
        afterInject();
    }

    /**
     * The caller returns at once and the inherited viewContact runs on a BackgroundExecutor
     * thread. Any Throwable from it goes to the default uncaught-exception handler.
     */
    @Override
    public void viewContact(final String id, final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupChatTextViewHolder_.super.viewContact(id, uid);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        });
    }

}
