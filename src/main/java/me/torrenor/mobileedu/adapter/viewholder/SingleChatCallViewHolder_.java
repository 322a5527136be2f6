/*
 * Fills SingleChatCallViewHolder's fields once the base constructor returns. It sets the
 * preference wrappers, the call row's text, bubble and layout views, the app and context, and a
 * set of handler and utility beans. It also sets an IChatEvent proxy over the item view's context.
 * The inherited viewContact is moved onto a background executor, so that call returns before its
 * work is done. Any error it throws goes to the default uncaught exception handler.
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

public class SingleChatCallViewHolder_
    extends SingleChatCallViewHolder
{

    public SingleChatCallViewHolder_(View itemView) {
        super(itemView);
        init_(itemView);
    }

    private void init_(View rootView) {
        userInfoSP = new UserInfoSP_(rootView.getContext());
        userInfoSp = new UserInfoSP_(rootView.getContext());
        imgTxtCall = ((TextView) rootView.findViewById(R.id.img_txt_call));
        iv_bubble = ((ImageView) rootView.findViewById(R.id.iv_bubble));
        txt_time = ((TextView) rootView.findViewById(R.id.txt_time));
        txt_call = ((TextView) rootView.findViewById(R.id.txt_call));
        avatarView = ((CGImageView) rootView.findViewById(R.id.iv_avatar));
        txt_call_tips_flow = ((TextView) rootView.findViewById(R.id.txt_call_tips_flow));
        txt_call_tips_msg = ((TextView) rootView.findViewById(R.id.txt_call_tips_msg));
        linear_call = ((LinearLayout) rootView.findViewById(R.id.linear_call));
        linear_bubble_tips = ((LinearLayout) rootView.findViewById(R.id.linear_bubble_tips));
        txt_bubble = ((TextView) rootView.findViewById(R.id.txt_bubble));
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        context = rootView.getContext();
        dbHandler = DBHandler_.getInstance_(rootView.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(rootView.getContext(), this);
        timeUtils = TimeUtils_.getInstance_(rootView.getContext(), this);
        stringHandler = StringHandler_.getInstance_(rootView.getContext(), this);
        faceUtils = FaceUtils_.getInstance_(rootView.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(rootView.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(rootView.getContext(), this);
        jsonUtils = JsonUtils_.getInstance_(rootView.getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(rootView.getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(rootView.getContext(), this);
        userHandler = UserHandler_.getInstance_(rootView.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(rootView.getContext(), this);
        eventSender = EventSender_.getInstance_(rootView.getContext(), this);
        callUtils = CallUtils_.getInstance_(rootView.getContext(), this);
        // ReflectInterfaceProxy wraps the item view's context as an IChatEvent, so each call on
        // chatEvent is dispatched by reflection to a method of the same signature on that context
        // object.
        chatEvent = (IChatEvent)ReflectInterfaceProxy.newInstance(me.torrenor.mobileedu.activity.view.interfaces.IChatEvent.class, rootView.getContext());
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // Unlike the audio holder, nothing is posted to the main thread here; viewContact is the
        // only inherited method moved off the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SingleChatCallViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    // Failures are rethrown to the default uncaught exception handler rather than
                    // dropped by the background executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
