/*
 * Video chat row for one-to-one chats that adds a share icon to the parent video row. bind
 * decides, once per message, whether the icon may show, stores that in isShowMyShareIcon, and
 * wires long-press menus on both the video view and the voice-play area. showHideShareIcon later
 * shows the icon only when asked to and when the last bind allowed it.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.view.View;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewHolder
public class SingleChatVideoViewHolder extends VideoViewHolder implements IContactSetter {
    private DuduContact contact;
    /**
     * Written by each bind and read by showHideShareIcon, so toggling the icon reflects the
     * message bound last.
     */
    private boolean isShowMyShareIcon = false;
    @ViewById(R.id.font_share)
    IconFontTextView fontShare;

    public SingleChatVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    @Override
    protected String getPopMenuTitle(DuduMessage message) {
        return contact == null ? null : contact.getShowName();
    }

    //获取消息对象、消息适配器、事件点击监听

    /**
     * 表示数据绑定的方法
     *
     * @param data
     * @param chatListAdapter
     * @param chatListEventListener
     */

    @Override
    public void bind(DuduMessage data, BaseChatListAdapter chatListAdapter, ChatListEventListener chatListEventListener) {
        super.bind(data, chatListAdapter, chatListEventListener);//父类进行处理

        boolean isSended = data.getMsgStatus() == 1;//获取该消息的状态
        boolean isInMyShare = data.getConversationId().equals(userInfoSp.uid().get());//获取消息标识是否为我的
        boolean isLocalContact = contact == null ? false : contact.isLocal();//判断联系人是否为本地
        // Worked cases: status 1 with a conversation id equal to the stored uid gives true even
        // with no contact set. Status 1 with another conversation shows the icon only when the
        // contact is local. Any other status hides it.
        isShowMyShareIcon = isSended && (isInMyShare || isLocalContact);//显示自己分享的视频

        if (fontShare != null) {//不为空的进行处理
            fontShare.setVisibility(isShowMyShareIcon ? View.VISIBLE : View.GONE);//如果是要显示的，进行set显示
            // The listener captures this bind's data and isLocalContact and is replaced on every
            // bind, so a tap on a recycled row shares the message bound last.
            fontShare.setOnClickListener(view -> {//点击事件
                chatListAdapterUtils.shareOneVideoMessage(data, glViewVideo, isLocalContact);
                analyticsUtils.addSingleEvent("share_video_in_share_center");//统计分享事件
            });
        }
        chatListAdapterUtils.audioVideoLongClick(glViewVideo,//视频播放view是其本身
                glViewVideo,
                data,
                getPopMenuTitle(data),
                isBurned,
                isLocalContact);
        chatListAdapterUtils.audioVideoLongClick(rlVoicePlay,//视频播放view是其本身（点击声音播放的图标）
                glViewVideo,
                data,
                getPopMenuTitle(data),
                isBurned,
                isLocalContact);
    }

    //覆写UI显示分享图标的父方法，然后对其覆写的属性进行操作
    @UiThread
    @Override
    public void showHideShareIcon(boolean show) {//需要显示且允许显示分享图标时才显示
        if (fontShare != null) {
            fontShare.setVisibility(show && isShowMyShareIcon ? View.VISIBLE : View.GONE);
        }
    }
}
