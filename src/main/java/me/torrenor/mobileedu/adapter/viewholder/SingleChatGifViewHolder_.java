/*
 * Subclass that wires a GIF chat row. Its constructor finds the row's child views by id, creates
 * the preference holders and gets the helper instances tied to the row's context, so every field
 * the parent reads is set once construction ends. viewContact is moved so the parent's work runs
 * on a background executor thread instead of the caller's thread. Any Throwable raised there goes
 * to the default uncaught-exception handler.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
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

public class SingleChatGifViewHolder_
        extends SingleChatGifViewHolder {

    public SingleChatGifViewHolder_(View viewItem) {
        super(viewItem);
        // init_ runs only after super returns, so while the parent constructor runs, every field
        // assigned below is still null.
        init_(viewItem);
    }

    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        avatarView = (CGImageView) viewItem.findViewById(R.id.iv_avatar);
        gif = (CGImageView) viewItem.findViewById(R.id.gif);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        imgFail = (ImageView) viewItem.findViewById(R.id.img_fail);
        imgLoading = (ImageView) viewItem.findViewById(R.id.img_loading);
        viewCover = (View) viewItem.findViewById(R.id.view_cover);
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        timeUtils = TimeUtils_.getInstance_(viewItem.getContext(), this);
        eventSender = EventSender_.getInstance_(viewItem.getContext(), this);
        fileHandler = FileHandler_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // Queues the parent's viewContact with no delay and returns at once, so its effects are
        // not yet visible to the caller when this returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SingleChatGifViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
