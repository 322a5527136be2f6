/*
 * Subclass that prepares a text chat row. The constructor finds the avatar, status, time and
 * content views by id, creates the preference holders and gets helper instances tied to the row's
 * context, then calls afterInject. viewContact is moved onto a background executor thread, and any
 * Throwable is handed to the default uncaught-exception handler.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class SingleChatTextViewHolder_
        extends SingleChatTextViewHolder {

    public SingleChatTextViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        imgFail = (ImageView) viewItem.findViewById(R.id.img_fail);
        avatarView = (CGImageView) viewItem.findViewById(R.id.iv_avatar);
        imgLoading = (ImageView) viewItem.findViewById(R.id.img_loading);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        txtContent = (TextView) viewItem.findViewById(R.id.txt_content);
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        // afterInject is called last, so every view and helper assigned above is already set when
        // it runs. Moving any assignment below this call would leave that field null for
        // afterInject.
        afterInject();
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // Returns at once; the parent's viewContact runs later on a worker thread, and any failure
        // there is reported through the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SingleChatTextViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
