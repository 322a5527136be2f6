/*
 * Concrete AvatarViewHolder that fills the annotated fields by hand at construction and moves
 * viewContact onto a background executor. Code must create this class, not the base, so that the
 * fields are set before bind.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class AvatarViewHolder_
        extends AvatarViewHolder {

    public AvatarViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * Runs from the constructor after super, so every field is set before any bind; a row view
     * without iv_avatar leaves avatarView null.
     */
    private void init_(View view) {
        userInfoSP = new UserInfoSP_(view.getContext());
        avatarView = ((CGImageView) view.findViewById(R.id.iv_avatar));
        app = MainApp_.getInstance();
        groupVideoHandler = GroupVideoHandler_.getInstance_(view.getContext(), this);
        userHandler = UserHandler_.getInstance_(view.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(view.getContext(), this);
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // Runs the base lookup on the executor; any Throwable is passed to the thread's default
        // uncaught exception handler rather than being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                                       public void execute() {
                                           try {
                                               AvatarViewHolder_.super.viewContact(contactId, cid);
                                           } catch (Throwable e) {
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }
                                   }
        );
    }

}
