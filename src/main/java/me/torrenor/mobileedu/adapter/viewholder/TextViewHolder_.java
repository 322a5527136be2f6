/*
 * A TextViewHolder subclass that fills every injected field in its constructor: preferences, views
 * found by id, the application, the context and the helper instances. It then calls afterInject,
 * so minW is read only after context is set. It also overrides viewContact so the inherited work
 * runs on a BackgroundExecutor thread instead of the caller's thread.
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

public class TextViewHolder_
    extends TextViewHolder
{


    public TextViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        avatarView = ((CGImageView) viewItem.findViewById(R.id.iv_avatar));
        imgLoading = ((ImageView) viewItem.findViewById(R.id.img_loading));
        txtTime = ((TextView) viewItem.findViewById(R.id.txt_time));
        txtContent = ((TextView) viewItem.findViewById(R.id.txt_content));
        imgFail = ((ImageView) viewItem.findViewById(R.id.img_fail));
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        // Must stay last, because afterInject reads context, which is assigned above.
        afterInject();
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // Returns at once with zero delay. Any Throwable from the inherited viewContact is passed
        // to the process's default uncaught-exception handler instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TextViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
