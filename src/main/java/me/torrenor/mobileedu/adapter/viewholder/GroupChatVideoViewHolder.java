/*
 * Shows a short video message in a group chat and adds a like button to it. bind decides whether
 * the button shows and how it looks, using the message's praise value, burn flag and send status.
 * A tap, when the network is up, does four things: it vibrates, plays a pop animation, posts a
 * text message to the group that tags the video's sender with a praise emoji, and marks the video
 * as liked in its stored JSON. setGroup must be called before a tap, because sending reads the
 * group's id and setting. The outgoing message is handed to setMessageExtra, and sendMessage is
 * only called later, from setMessageExtraResp.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.MessageSendActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.model.VideoMessageExtra;
import me.torrenor.mobileedu.richedit.TagAt;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.SequenceGenerator;
import me.torrenor.mobileedu.util.ToastUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.ISequenceGenerator;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

@EViewHolder
public class GroupChatVideoViewHolder extends VideoViewHolder implements IGroupSetter {

    @App MainApp app;
    @Bean(ToastUtils.class) IToastUtils toastUtils;
    @Bean(NetworkUtils.class) INetwork netUtils;
    @SystemService Vibrator vibrator;
    @Bean(GroupActions.class) IGroupActions groupActions;
    @Bean(MessageSendActions.class) IMessageSendActions messageSendActions;
    @Bean(DuduMessageActions.class) IDuduMessageActions duduMessageAction;
    @Bean(EventSender.class) IEventSender eventSender;
    @Bean(SequenceGenerator.class) ISequenceGenerator sequenceGenerator;
    @Bean(LocalMessageUtils.class) ILocalMesssageUtils localMesssageUtils;

    @ViewById(R.id.praise_anim) IconFontTextView praiseAnim;
    @ViewById(R.id.btn_like) IconFontTextView btnLike;

    /**
     * The group this row belongs to, stored by setGroup. It stays null until then: getPopMenuTitle
     * returns null, and a like tap needs it to be non-null to read the group id and setting.
     */
    private DuduGroup group;
    private BaseChatListAdapter adapter;

    public GroupChatVideoViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Gives the like button its pressed look. Returning false leaves the touch unconsumed, so the
     * click listener still fires. Only DOWN, UP and CANCEL are handled; after a click, setPraiseBtn(1)
     * sets the final look.
     */
    @AfterViews void afterViews() {
        btnLike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnLike.setBackgroundResource(R.drawable.shape_bg_like);
                        btnLike.setTextColor(app.getColorInt(R.color.bg_white));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnLike.setBackgroundResource(R.drawable.selector_video_like);
                        btnLike.setTextColor(app.getColorInt(R.color.btn_video_like));
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void bind(DuduMessage data, BaseChatListAdapter chatListAdapter, ChatListEventListener chatListEventListener) {
        // The parent bind runs first, so videoData, isMine and isBurned are only read below, after
        // it has run for this message.
        super.bind(data, chatListAdapter, chatListEventListener);
        // The video surface and the voice play area both get a long-press menu, titled with the
        // group name from getPopMenuTitle.
        chatListAdapterUtils.audioVideoLongClick(glViewVideo, glViewVideo, data, getPopMenuTitle(data), isBurned, false);
        chatListAdapterUtils.audioVideoLongClick(rlVoicePlay, glViewVideo, data, getPopMenuTitle(data), isBurned, false);

        this.adapter = chatListAdapter;
        int praise = videoData.getExtra().getPraise();
        boolean burned = videoData.getExtra().isBurned();
        int sendStatus = data.getMsgStatus();
        // && binds tighter than ||, so this reads !burned && ((isMine && status == 1) || !isMine).
        // A received video that is not burned shows the button. Your own video shows it only at
        // status 1. Your own video at status -1, the status a new outgoing message gets in
        // sendTextMessage, hides it.
        boolean canLike = !burned && (isMine && (sendStatus == 1) || !isMine);
        setPraiseBtnVisible(canLike);
        setPraiseBtn(praise);
    }

    private void setPraiseBtnVisible(boolean b) {
        btnLike.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Only 0 (not liked, enabled) and 1 (liked, disabled) are handled. Any other value leaves the
     * button looking as it did for whatever message this recycled holder showed before.
     */
    private void setPraiseBtn(int praise) {
        switch (praise) {
            case 0: //正常状态，未点赞
                btnLike.setBackgroundResource(R.drawable.selector_video_like);
                btnLike.setTextColor(app.getColorInt(R.color.btn_video_like));
                btnLike.setEnabled(true);
                break;
            case 1: //点赞了
                btnLike.setBackgroundResource(R.drawable.shape_bg_like);
                btnLike.setTextColor(app.getColorInt(R.color.bg_white));
                // Disabling the button blocks a second like. changeMessageExtra saves praise 1, so
                // a later bind of the same message comes back through this case.
                btnLike.setEnabled(false);
                break;
        }
    }

    @Click(R.id.btn_like)
    void clickLike() {
        Utils.debug("Like Dislike: click 2016年02月17日17:35:24");
        // With no network, the only effect is the toast: no vibration, no message sent, and the
        // praise state is unchanged.
        if (!netUtils.isNetworkAvailable()) {
            toastUtils.toast(app.getString(R.string.need_network));
        } else {
            // The vibration is queued with a 500 ms delay on a background thread. The animation
            // runs about 999 ms, so the buzz lands in its middle step (333–666 ms).
            doVibrate();
            playPraiseAnim(1);
            doPraise(1);
            // The button switches to the liked look at once. It does not wait for the message to
            // be sent.
            setPraiseBtn(1);
            analyticsUtils.addSingleEvent("group_short_video_like");
        }
    }

    /**
     * Vibrates for 150 ms. The 500 ms delay and the background thread come from the annotation.
     */
    @Background(delay = 500) void doVibrate() {
        vibrator.vibrate(150L);
    }

    private void doPraise(int action) {
        sendLikeMessage();
    }

    private void sendLikeMessage() {
        int extraType = 1;
        // The text is the at-tag XML for the video's sender, then a space, then the praise emoji
        // string. So the like shows in the group as a mention of the video's author.
        StringBuffer msg = new StringBuffer(new TagAt().setContact(userHandler.getUserInfo(data.getSender())).getXml());
        msg.append(" ");
        msg.append(app.getString(R.string.emoji_praise));
        // Extra type 1 marks this text as a like. The group's setting is passed along so it is
        // applied to the message's extra.
        sendTextMessage(msg.toString(), group.getGroupId(), group.getSetting(), ConversationType.GROUP, extraType);
        // Runs right after sendTextMessage returns. That call only hands the message off, so the
        // saved praise flag does not depend on whether the send succeeds.
        changeMessageExtra();
    }

    protected void sendTextMessage(String messageText, String cid, int setting, ConversationType convType, int extraType) {
        long curTime = System.currentTimeMillis();
        // msgId takes the next value from the sequence generator. The UUID below is a separate
        // identifier.
        long sequence = sequenceGenerator.getSequence();
        // Status -1 is the initial status of a new outgoing message. The sender, nickname and
        // avatar come from the current user's preferences.
        final DuduMessage entity = new DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(curTime)
                .setMsgType("text")
                .setSender(userInfoSp.uid().get())
                .setConversationId(cid)
                .setMsgRaw(messageText)
                .setMsgId(sequence)
                .setConversationType(convType)
                .setMsgStatus(-1)
                .setNickname(userInfoSp.nickname().get())
                .setAvatarUrl(userInfoSp.avatarUrl().get())
                .setExtraType(extraType);
        // The message is not sent here. setMessageExtra receives the entity and the group setting,
        // and only setMessageExtraResp calls sendMessage.
        duduMessageAction.setMessageExtra(entity, setting);
    }

    private void changeMessageExtra() {
        VideoMessageExtra extra = videoData.getExtra();
        // Setting praise to 1 and writing the re-serialized JSON back into msgRaw is what bind
        // later reads through videoData to show the liked state. updateDuduMessage saves it.
        extra.setPraise(1);
        videoData.setExtra(extra);
        data.setMsgRaw(videoData.toJsonString());
        updateDuduMessage(data);
    }

    @UiThread @ViewInterfaceMethod
    public void setMessageExtraResp(DuduMessage message) {
        // Publishes the message as new, so it appears in the chat list, before sending. Messages
        // that are not text are published but never passed to sendMessage.
        eventSender.newMessages(new DuduMessage[]{message}, false);
        if (message.getMsgType().equals("text")) {
            duduMessageAction.sendMessage(message);
        }
    }

    @Override
    public void setGroup(DuduGroup group) {
        this.group = group;
    }
    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return group == null ? null : group.getGroupName();
    }

    /**
     * Timeline with 333 ms steps. From 0 to 333 ms the view scales 0.5 to 0.7 and fades in from 0
     * to 1. From 333 to 666 ms it scales 0.7 to 0.9. From 666 to 999 ms it scales 0.9 to 1.1 and
     * fades out from 1 to 0.
     */
    private void playPraiseAnim(int action) {
        praiseAnim.setBackgroundResource(R.drawable.shape_bg_like);
        praiseAnim.setText("*");
        praiseAnim.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        long duration = 333;
        float scaleStart = 0.5f;
        float scaleMiddle = 0.7f;
        float scaleMiddle1 = 0.9f;
        float scaleEnd = 1.1f;
        float alphaStart = 0f;
        float alphaEnd = 1f;
        ObjectAnimator scaleAnimXIn = ObjectAnimator.ofFloat(praiseAnim, View.SCALE_X, scaleStart, scaleMiddle);
        scaleAnimXIn.setDuration(duration);
        ObjectAnimator scaleAnimYIn = ObjectAnimator.ofFloat(praiseAnim, View.SCALE_Y, scaleStart, scaleMiddle);
        scaleAnimYIn.setDuration(duration);
        ObjectAnimator scaleAnimXIn1 = ObjectAnimator.ofFloat(praiseAnim, View.SCALE_X, scaleMiddle, scaleMiddle1);
        scaleAnimXIn1.setDuration(duration);
        ObjectAnimator scaleAnimYIn1 = ObjectAnimator.ofFloat(praiseAnim, View.SCALE_Y, scaleMiddle, scaleMiddle1);
        scaleAnimYIn1.setDuration(duration);
        ObjectAnimator scaleAnimXOut = ObjectAnimator.ofFloat(praiseAnim, View.SCALE_X, scaleMiddle1, scaleEnd);
        scaleAnimXOut.setDuration(duration);
        ObjectAnimator scaleAnimYOut = ObjectAnimator.ofFloat(praiseAnim, View.SCALE_Y, scaleMiddle1, scaleEnd);
        scaleAnimYOut.setDuration(duration);

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(praiseAnim, View.ALPHA, alphaStart, alphaEnd);
        alphaIn.setDuration(duration);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(praiseAnim, View.ALPHA, alphaEnd, alphaStart);
        alphaOut.setDuration(duration);

        set.play(scaleAnimXIn);
        set.play(scaleAnimYIn);
        set.play(alphaIn);
        // Each Y scale step is chained after the X step of the same stage, and both have the same
        // length, so the two axes stay in step.
        set.play(scaleAnimXIn1).after(scaleAnimXIn);
        set.play(scaleAnimYIn1).after(scaleAnimXIn);
        set.play(scaleAnimXOut).after(scaleAnimXIn1);
        set.play(scaleAnimYOut).after(scaleAnimXIn1);
        set.play(alphaOut).after(scaleAnimXIn1);
        // Hides the pop view once every step has finished, so it does not stay over the video at
        // scale 1.1 and alpha 0.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                praiseAnim.setVisibility(View.GONE);
            }
        });
        set.start();
    }

}
