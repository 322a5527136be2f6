/*
 * Subclass that prepares an image chat row. The constructor finds the upload bar, tip text, image
 * and avatar views by id, creates three preference holders and gets helper instances tied to the
 * row's context, so the parent sees all these fields set once construction ends. viewContact is
 * moved onto a background executor thread, and its failures are passed to the default
 * uncaught-exception handler.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class SingleChatImageViewHolder_
        extends SingleChatImageViewHolder {

    public SingleChatImageViewHolder_(View viewItem) {
        super(viewItem);
        // Fields are filled only after the parent constructor has finished, so nothing run from
        // that constructor can see them set.
        init_(viewItem);
    }

    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        screenSp = new ScreenSP_(viewItem.getContext());
        linearUpload = (LinearLayout) viewItem.findViewById(R.id.linear_upload);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        relativeImage = (RelativeLayout) viewItem.findViewById(R.id.relative_image);
        avatarView = (CGImageView) viewItem.findViewById(R.id.iv_avatar);
        imgUpload = (ImageView) viewItem.findViewById(R.id.img_upload);
        txtTip = (TextView) viewItem.findViewById(R.id.txt_tip);
        imgPicture = (CGImageView) viewItem.findViewById(R.id.img_picture);
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        // Each helper is fetched with the row's context and this holder as arguments, so the
        // lookups must follow the context assignment only in the sense that they read viewItem
        // directly, not the field.
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // The parent's viewContact is queued with delay 0 and this method returns before it runs,
        // so callers cannot rely on its result right after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SingleChatImageViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    // Errors on the worker thread go to the process-wide default handler instead
                    // of being lost with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
