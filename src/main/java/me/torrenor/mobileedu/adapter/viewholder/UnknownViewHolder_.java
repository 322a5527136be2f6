/*
 * A subclass of UnknownViewHolder that fills its injected fields in the constructor. It finds the
 * avatar, time and content views by id and fetches the application, the context and the helper
 * instances. It also moves viewContact onto a BackgroundExecutor thread so the caller is not
 * blocked.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class UnknownViewHolder_
    extends UnknownViewHolder
{


    public UnknownViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * There is no afterInject step here, so the only ordering rule is that every field must be set
     * before bind runs. bind uses context, faceUtils and chatListAdapterUtils.
     */
    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        avatarView = ((CGImageView) viewItem.findViewById(R.id.iv_avatar));
        txtContent = ((TextView) viewItem.findViewById(R.id.txt_content));
        txtTime = ((TextView) viewItem.findViewById(R.id.txt_time));
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        faceUtils = FaceUtils_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // The call returns at once with zero delay. Any Throwable from the inherited viewContact
        // is forwarded, on the worker thread, to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UnknownViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
