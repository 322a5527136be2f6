/*
 * Renders one conversation row: the avatar, a name with face markup converted, a snapshot of the
 * newest message, a tip flag, an unread badge and the send time. The tip flag reflects missed
 * calls, @-mentions and an active group video call, which it asks the group video manager about.
 * The badge total also counts missed calls and game invites. Every view is reset on each bind, so
 * a reused row carries nothing over from the previous conversation.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.handler.GroupVideoManager;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoManager;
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
public class ConversationViewItem extends RelativeLayout {

    @App MainApp app;
    @Bean(GroupVideoManager.class) IGroupVideoManager iGroupVideoManager;
    @Bean(MessageSnapUtils.class) IMessageSnapUtils messageSnapUtils;
    @Bean(FaceUtils.class) IFaceUtils faceUtils;

    @ViewById(R.id.txt_unread) TextView txtUnread;
    @ViewById(R.id.txt_message) TextView txtMessage;
    @ViewById(R.id.txt_time) TextView txtTime;
    @ViewById(R.id.txt_tip_flag) IconFontTextView tipFlagView;
    @ViewById(R.id.rl_tip) RelativeLayout rlTip;

    @ViewById(R.id.img_avatar) CGImageView imgAvatar;
    @ViewById(R.id.img_request_avatar) IconFontTextView imgRequestAvatar;
    @ViewById(R.id.txt_name) TextView txtNickName;

    public ConversationViewItem(Context context) {
        super(context);
    }

    /**
     * The order matters only for the avatar pair: the request icon is hidden here because
     * ConversationNewRequestView shows it in the same layout.
     */
    public void bind(DuduConversation data) {
        imgRequestAvatar.setVisibility(GONE);
        imgAvatar.setVisibility(VISIBLE);
        imgAvatar.load(data.getConversationAvatar(), ImageLoadType.THUMB_ONLY);

        showTipFlag(data);

        CharSequence nickname = faceUtils.getFaceTextImage(data.getConversationName(), 0, txtNickName);
        txtNickName.setText(nickname);

        showMessageHint(data);
        showRight(data);
    }

    /*************************************** private ***************************************/

    private void showTipFlag(DuduConversation data) {
        // Example: two missed calls and one @-mention show the @ icon on the default background. A
        // group video call with no mention shows the call icon on the blue background, even when
        // there are no missed calls.
        boolean hasMissCall = data.getMissCallCount() > 0;
        boolean hasAtMe = data.getAtMeCount() > 0;
        boolean isGroupVideoCalling = checkIsGroupCalling(data);
        rlTip.setVisibility((hasMissCall || hasAtMe || isGroupVideoCalling) ? VISIBLE : GONE);

        // A value of 0 means no icon was picked. That only happens when all three flags are false
        // and rlTip is hidden, so the text is then left alone.
        int txtRes = 0;
        if (hasMissCall)
            txtRes = R.string.font_img_conv_flag_call;
        if (hasAtMe)
            txtRes = R.string.font_img_conv_flag_at;

        // The background is reset to the default on every bind, so a reused row that last showed a
        // group call does not keep the blue one.
        tipFlagView.setBackgroundResource(R.drawable.shape_bg_conv_tip_flag);
        if (isGroupVideoCalling && !hasAtMe) { // @消息优先
            txtRes = R.string.font_img_conv_flag_call;
            tipFlagView.setBackgroundResource(R.drawable.shape_bg_conv_tip_flag_blue);
        }

        if (txtRes != 0)
            tipFlagView.setText(txtRes);
    }

    private void showRight(DuduConversation data) {
        // Example: 95 unread messages, 3 missed calls and 2 game invites add up to 100, which is
        // shown as 99+.
        int unRead = data.getUnreadCount() + data.getMissCallCount() + data.getGameInviteCount();
        boolean hasUnreadMessage = unRead > 0;
        if (hasUnreadMessage) {
            txtUnread.setVisibility(VISIBLE);
            txtUnread.setText(unRead > 99 ? "99+" : unRead + "");
        } else {
            txtUnread.setVisibility(GONE);
        }

        txtTime.setText(Utils.getTime(data.getSendTime()));
    }

    private void showMessageHint(DuduConversation data) {
        // Stays empty when there is no newest message, so a reused row clears its previous
        // snapshot.
        CharSequence message = "";
        if (data.getNewMessage() != null) {
            String messageSnap = messageSnapUtils.getSnapDescription(data.getNewMessage());
            message = faceUtils.getFaceTextImage(messageSnap, 0, txtMessage);
        }

        txtMessage.setText(message);
    }

    /**
     * Only group conversations are checked against the group video manager; a one-to-one
     * conversation never gets the group-call flag.
     */
    private boolean checkIsGroupCalling(DuduConversation data) {
        if (!data.isGroup()) {
            return false;
        }

        return iGroupVideoManager.hasGroupVideo(data.getConversationId());
    }
}
