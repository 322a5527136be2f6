/*
 * Subclass whose constructor runs the parent constructor and then init_, which fills every field
 * the parent and its avatar base class declare as injected, so ImageViewHolder's bind and
 * callbacks have their views, preferences and helpers. It also overrides viewContact so that the
 * inherited behaviour runs on a background executor instead of the calling thread.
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

public class ImageViewHolder_ extends ImageViewHolder {


    public ImageViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * Preferences are created from the item view's context, views are looked up by id inside the
     * item view, and helper beans come from their getInstance_ factories with this holder passed
     * along; context is set to the view's context.
     */
    private void init_(View view) {
        userInfoSP = new UserInfoSP_(view.getContext());
        screenSp = new ScreenSP_(view.getContext());
        userInfoSp = new UserInfoSP_(view.getContext());
        avatarView = ((CGImageView) (view.findViewById(R.id.iv_avatar)));
        relativeImage = ((RelativeLayout) (view.findViewById(R.id.relative_image)));
        txtTip = ((TextView) (view.findViewById(R.id.txt_tip)));
        linearUpload = ((LinearLayout) (view.findViewById(R.id.linear_upload)));
        imgUpload = ((ImageView) (view.findViewById(R.id.img_upload)));
        txtTime = ((TextView) (view.findViewById(R.id.txt_time)));
        imgPicture = ((CGImageView) (view.findViewById(R.id.img_picture)));
        app = MainApp_.getInstance();
        context = view.getContext();
        contactInfoUtils = ContactInfoUtils_.getInstance_(view.getContext(), this);
        userHandler = UserHandler_.getInstance_(view.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(view.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(view.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(view.getContext(), this);
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // The parent viewContact is queued on BackgroundExecutor with an empty id, zero delay and
        // an empty serial, so this method returns before that work runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ImageViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    // Any throwable from the parent call goes to the default uncaught-exception
                    // handler instead of being dropped inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
