/*
 * Subclass of GroupChatGifViewHolder that fills the annotated view, preference and helper fields
 * after the super constructor returns, and moves viewContact onto a background task. Until init_
 * finishes, every field it assigns is null, so nothing in the superclass constructors can use
 * them.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.TimeUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class GroupChatGifViewHolder_
    extends GroupChatGifViewHolder
{


    public GroupChatGifViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * Each findViewById result is null if the layout lacks that id. gif is dereferenced directly
     * in bind and in the attach and detach callbacks, so the layout has to provide it.
     */
    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        imgLoading = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_loading));
        viewCover = viewItem.findViewById(me.torrenor.mobileedu.R.id.view_cover);
        imgFail = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_fail));
        txtTime = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.txt_time));
        avatarView = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.iv_avatar));
        gif = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.gif));
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        fileHandler = FileHandler_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        timeUtils = TimeUtils_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        // eventSender must be set before the holder is attached, since onAttachedToWindow
        // registers through it.
        eventSender = EventSender_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
    }

    /**
     * The caller returns immediately and the inherited viewContact runs later on a
     * BackgroundExecutor thread. Any Throwable is passed to the default uncaught-exception
     * handler.
     */
    @Override
    public void viewContact(final String id, final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupChatGifViewHolder_.super.viewContact(id, uid);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        });
    }

}
