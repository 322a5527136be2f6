/*
 * Shows a friend-request entry in the conversation list using the same row layout as ordinary
 * conversations. It replaces the avatar image with the request icon and fills the message, name,
 * unread badge and time from a ConversationFriendRequest. bind relies on the view fields and the
 * face helper that the subclass sets during construction and inflation.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.ConversationFriendRequest;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.MessageSnapUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IMessageSnapUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_view_conversation)
public class ConversationNewRequestView extends RelativeLayout {

    @App
    MainApp app;

    @Bean(MessageSnapUtils.class)
    IMessageSnapUtils messageSnapUtils;

    @ViewById(R.id.txt_unread)
    TextView txtUnread;

    @ViewById(R.id.txt_message)
    TextView txtMessage;

    @ViewById(R.id.txt_time)
    TextView txtTime;

    @ViewById(R.id.img_avatar)
    CGImageView imgAvatar;

    @ViewById(R.id.txt_name)
    TextView txtNickName;

    @ViewById(R.id.img_request_avatar)
    IconFontTextView imgRequestAvatar;

    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;

    public ConversationNewRequestView(Context context) {
        super(context);
    }

    public void bind(ConversationFriendRequest friendRequest) {
        // Because the layout is shared with conversation rows, both avatar views are set
        // explicitly on every bind, so a reused row cannot keep the wrong one.
        imgRequestAvatar.setVisibility(VISIBLE);
        imgAvatar.setVisibility(GONE);

        // Converts face markup in the apply message into text that can be shown in txtMessage.
        CharSequence applyMessage =  faceUtils.getFaceTextImage(friendRequest.getApplyMessage(), 0, txtMessage);
        txtMessage.setText(applyMessage);

        txtNickName.setText(friendRequest.getConversationName());

        // Unlike conversation rows, the count is shown in full with no 99+ cap; a count of zero or
        // below hides the badge.
        if (friendRequest.getUnReadCount() > 0) {
            txtUnread.setVisibility(VISIBLE);
            txtUnread.setText(friendRequest.getUnReadCount() + "");
        } else {
            txtUnread.setVisibility(GONE);
        }

        txtTime.setText(Utils.getTime(friendRequest.getModifyTime()));
    }

}
