/*
 * Subclass of GifViewHolder that assigns its annotated fields by hand and runs viewContact off the
 * calling thread. The constructor calls super first and init_ after, so every field set in init_
 * is still null while the GifViewHolder and AvatarViewHolder constructors run.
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

public class GifViewHolder_
    extends GifViewHolder
{


    public GifViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * Views come from findViewById on the item view, so each id must exist in the inflated layout
     * or the field stays null. Helper beans come from getInstance_ with this holder and its
     * context. userInfoSP is an inherited field and userInfoSp is the one GifViewHolder declares,
     * and each gets its own UserInfoSP_.
     */
    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        avatarView = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.iv_avatar));
        txtTime = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.txt_time));
        imgFail = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_fail));
        gif = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.gif));
        imgLoading = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_loading));
        viewCover = viewItem.findViewById(me.torrenor.mobileedu.R.id.view_cover);
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        fileHandler = FileHandler_.getInstance_(viewItem.getContext(), this);
        eventSender = EventSender_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        timeUtils = TimeUtils_.getInstance_(viewItem.getContext(), this);
    }

    /**
     * Runs the inherited viewContact on a BackgroundExecutor task, so the caller returns at once.
     * Any Throwable from it is handed to the thread's default uncaught-exception handler instead
     * of being lost.
     */
    @Override
    public void viewContact(final String id, final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GifViewHolder_.super.viewContact(id, uid);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        });
    }

}
