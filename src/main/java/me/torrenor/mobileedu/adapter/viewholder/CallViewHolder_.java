/*
 * Concrete CallViewHolder that, at construction, fills every annotated field of itself and of
 * AvatarViewHolder, and runs viewContact on a background executor. Views come from findViewById on
 * the row view, so the inflated layout must hold these ids, or the fields stay null. Beans come
 * from getInstance_ with the row's context and this holder. The context field is the row view's
 * context, which bind uses for colours and strings.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.StringHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.CallUtils_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.TimeUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class CallViewHolder_ extends CallViewHolder {

    public CallViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View view) {
        // Both preference fields get their own wrapper over the same context; the base avatar code
        // reads userInfoSP and CallViewHolder reads userInfoSp.
        userInfoSP = new UserInfoSP_(view.getContext());
        userInfoSp = new UserInfoSP_(view.getContext());
        // The avatar fields are set here as well, because this class extends CallViewHolder and
        // not AvatarViewHolder_; otherwise they would stay null and the avatar bind would return
        // early.
        avatarView = ((CGImageView) view.findViewById(R.id.iv_avatar));
        txt_call_tips_flow = ((TextView) view.findViewById(R.id.txt_call_tips_flow));
        linear_bubble_tips = ((LinearLayout) view.findViewById(R.id.linear_bubble_tips));
        txt_call = ((TextView) view.findViewById(R.id.txt_call));
        txt_time = ((TextView) view.findViewById(R.id.txt_time));
        txt_bubble = ((TextView) view.findViewById(R.id.txt_bubble));
        imgTxtCall = ((TextView) view.findViewById(R.id.img_txt_call));
        iv_bubble = ((ImageView) view.findViewById(R.id.iv_bubble));
        txt_call_tips_msg = ((TextView) view.findViewById(R.id.txt_call_tips_msg));
        linear_call = ((LinearLayout) view.findViewById(R.id.linear_call));
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        // The view's context serves as the @RootContext value, used in bind for getColor and
        // getString.
        context = view.getContext();
        contactInfoUtils = ContactInfoUtils_.getInstance_(view.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(view.getContext(), this);
        userHandler = UserHandler_.getInstance_(view.getContext(), this);
        timeUtils = TimeUtils_.getInstance_(view.getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(view.getContext(), this);
        dbHandler = DBHandler_.getInstance_(view.getContext(), this);
        faceUtils = FaceUtils_.getInstance_(view.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(view.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(view.getContext(), this);
        stringHandler = StringHandler_.getInstance_(view.getContext(), this);
        callUtils = CallUtils_.getInstance_(view.getContext(), this);
        eventSender = EventSender_.getInstance_(view.getContext(), this);
        jsonUtils = JsonUtils_.getInstance_(view.getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(view.getContext(), this);
        // The @ContextEvent field is a proxy built by ReflectInterfaceProxy over the view's
        // context rather than a bean instance.
        chatEvent = ReflectInterfaceProxy.newInstance(IChatEvent.class, view.getContext());
    }

    /**
     * Same dispatch as in AvatarViewHolder_: CallViewHolder does not override viewContact, so the
     * super call reaches the avatar lookup, now on the executor.
     */
    @Override
    public void viewContact(final String contactId, final String cid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                                       public void execute() {
                                           try {
                                               CallViewHolder_.super.viewContact(contactId, cid);
                                           } catch (Throwable e) {
                                               // Failures in the lookup go to the default uncaught
                                               // exception handler, just as in AvatarViewHolder_.
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }
                                   }
        );
    }

}
