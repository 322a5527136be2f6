/*
 * Sends chat messages one at a time through the IM service, keeping a FIFO queue of the messages
 * that arrive while one is still in flight. sendMessage starts a send at once when the line is
 * idle, or queues the message otherwise. imServiceSend dispatches on message type and conversation
 * type. The success callback messageSendEnd and the failure callback messageSendFail look the
 * message up again by UUID and then call startSend, which takes the next queued message or marks
 * the line idle. A failed send is retried 500 ms later until the message is more than two minutes
 * old, and is then marked failed.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import com.palmwin.proxy.JsonProxy;

import java.util.Deque;
import java.util.LinkedList;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.model.DuduMessageExtra;
import me.torrenor.mobileedu.model.PraiseVideoExtra;
import me.torrenor.mobileedu.model.PraiseVideoMessageInfo;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.model.VideoMessageExtra;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 2分钟内的发送会重试，大于则直接失败
 */
@EBean(scope = EBean.Scope.Singleton)
public class MessageSendActions implements IMessageSendActions {

    @RootContext
    public Context context;

    @Bean
    public IMService imService;

    @Bean(DBHandler.class)
    public IDBHandler dbHandler;

    @Bean(UtilsImpl.class)
    public IUtils utils;

    @Bean(ConfigHandler.class)
    public IConfig configHandler;

    @Bean(EventSender.class)
    public IEventSender eventSender;

    /**
     * Messages waiting for the one in flight to finish, oldest first. It is only read or changed
     * while holding this object's lock, either in synchronized methods or in the synchronized
     * block in imServiceSend.
     */
    private Deque<DuduMessage> messagePool = new LinkedList<>();
    /**
     * True from the moment a send starts until startSend finds the queue empty, so at most one
     * message is handed to the IM service at a time.
     */
    private boolean isSending = false;

    @AfterInject
    public void afterInject()
    {

    }

    @Override
    synchronized public  void sendMessage(DuduMessage message) {
        if(message != null) {
            Utils.debug("debug:sendMessage start " + message.getMsgUUID());
            // The sender is set to the current uid before the message is queued, so a queued
            // message already carries it when it is sent later.
            message.setUser(configHandler.getUid());

            if(isSending)//消息在发送中
            {
                Utils.debug("debug:sendMessage sending, put in pool " + message.getMsgUUID());
                messagePool.addLast(message);
            }
            else //直接进行发送，并没有消息在内发送队列
            {
                Utils.debug("debug:sendMessage direct " + message.getMsgUUID());
                isSending = true;
                // The flag is set before the send, so a sendMessage call made while this one is
                // running queues its message instead of starting a second send.
                imServiceSend(message, false);
            }
        }
    }

    /**
     * Hands one message to the IM service, or marks it failed and moves on. isReSend is false for
     * first sends and true for retries from resendAfterAwhile. A message counts as sent only when
     * a branch actually calls the service. This happens for text, picurl, audio_sm and video_sm to
     * a group or user, and for group_video_praise with parseable JSON. Every other case falls
     * through to the failure block.
     */
    private void imServiceSend(DuduMessage message, boolean isReSend)
    {
        String uuid = message.getMsgUUID();
        boolean sent = false;
        if(message.getMsgType().equals("text"))
        {
            if(message.getConversationType() == ConversationType.GROUP)
            {
                imService.sendTextMessageToGroup(message.getConversationId(), message.getMsgRaw(), uuid, isReSend, message.getExtraType());
                sent = true;
            }
            else if(message.getConversationType() == ConversationType.USER)
            {
                imService.sendTextMessageToUser(message.getConversationId(), message.getMsgRaw(), uuid, isReSend);
                sent = true;
            }
        }
        else if(message.getMsgType().equals("picurl"))
        {
            Utils.debugFormat("debug:sendMessage to:%s image:%s", uuid, message.getMsgRaw());
            if(message.getConversationType() == ConversationType.GROUP)
            {
                imService.sendImageUrlToGroup(message.getConversationId(), message.getMsgRaw(), uuid, isReSend, message.getExtraType());
                sent = true;
            }
            else if(message.getConversationType() == ConversationType.USER)
            {
                imService.sendImageUrlToUser(message.getConversationId(), message.getMsgRaw(), uuid, isReSend);
                sent = true;
            }
        }
        else if(message.getMsgType().equals("audio_sm"))
        {
            // 调用sdk的发送消息时，将audio_url告诉sdk对应的语音播放时长
            String audioUrl = message.getMsgRaw();
            DuduMessageExtra extra = message.getExtra();
            int time_interval = extra.getTimeInternal();
            // The play length is appended to the URL with braces kept. For example, with time 5
            // the URL becomes url?time_interval={5}.
            audioUrl += "?time_interval={###}".replace("###", "" + time_interval);
            if(message.getConversationType() == ConversationType.GROUP)
            {
                imService.sendAudioMessageToGroup(message.getConversationId(), audioUrl, uuid, isReSend, message.getExtraType());
                sent = true;
            }
            else if(message.getConversationType() == ConversationType.USER)
            {
                imService.sendAudioMessageToUser(message.getConversationId(), audioUrl, uuid, isReSend);
                sent = true;
            }
        }
        else if(message.getMsgType().equals("video_sm"))
        {
            // 视频消息的发送,先将msgRaw数据转换为VideoMessageData
            VideoMessageData videoData = JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
            // If the raw JSON does not parse or has no extra, the message is marked failed and the next one starts.
            if(videoData != null && videoData.getExtra() != null)
            {
                // The video extra is sent as its own JSON string, separately from the snapshot and
                // video URLs taken from the parsed raw data.
                if(message.getConversationType() == ConversationType.GROUP)
                {
                    // 转换一下videoData.getExtra()
                    imService.sendVideoMessageToGroup(message.getConversationId(), videoData.getExtra().toJsonString(), videoData.getSnapUrl(), videoData.getVideoUrl(), uuid, isReSend, message.getExtraType());
                    sent = true;
                }
                else if (message.getConversationType() == ConversationType.USER)
                {
                    // 转换一下videoData.getExtra()
                    imService.sendVideoMessageToUser(message.getConversationId(), videoData.getExtra().toJsonString(), videoData.getSnapUrl(), videoData.getVideoUrl(), uuid, isReSend);
                    sent = true;
                }
            }
        }
        else if(message.getMsgType().equals("group_video_praise"))
        {
            String userId = configHandler.getUid();
            String groupId = message.getConversationId();
            // 这里发送extraInfo
            PraiseVideoExtra extra = JsonProxy.fromJson(message.getMsgRaw(), PraiseVideoExtra.class);
            // If the raw text does not parse into a PraiseVideoExtra, sent stays false and the
            // message is marked failed.
            if(extra != null)
            {
                Utils.debug("sendMessage resend");
                // The group id is passed as both the from and the to argument. The payload is
                // built by getPraiseVideoString with the current user as the praiser.
                imService.sendSystemMessage(23, 53, groupId, groupId, 0, extra.getPush(), getPraiseVideoString(userId,
                        extra.getTarget(), groupId, extra.getAction(), extra.getType()), message.getMsgUUID());
                sent = true;
            }
        }
        // An unsent message must still release the line, otherwise isSending would stay true and
        // every later message would wait in the queue forever.
        if(!sent)
        {
            // The lock is taken here because imServiceSend is also reached from the background
            // retry thread, where the caller does not hold it.
            synchronized (this) {
                setMessageFail(message);
                startSend();
            }
        }
    }

    /**
     * 消息发送失败
     * 失败后，如果发送已超时则彻底失败
     * 否则，间隔一段时间进行重试
     */
    @Override
    synchronized public void messageSendFail(String msg_uuid) {
        // The failure callback for one message UUID. If the message is no longer in the database,
        // the queue simply advances.
        Utils.debug("debug:sendMessage send fail," + msg_uuid);
        DuduMessage message = dbHandler.getDuduMessageByMsgUUID(msg_uuid);

        if (message != null) {
            // For the user's own messages, the avatar is refreshed from config before the message
            // is passed on in status events.
            if(configHandler.getUid().equals(message.getSender()))
            {
                message.setAvatarUrl(configHandler.getAvatarUrl());
            }

            // The age is measured from the message's original send time, so repeated retries
            // cannot stretch the two-minute window.
            if(isMessageSendTimeout(message.getSendTime()))
            {
                setMessageFail(message);
                startSend();
            }
            else
            {
                // The line stays busy during the retry. isSending is not cleared, and the next
                // queued message waits until this one ends in success or final failure.
                resendAfterAwhile(message);
            }
        }
        else
        {
            startSend();
        }
    }

    /**
     * Returns true when more than 120000 ms, or two minutes, have passed. For example, sendTime
     * 1000000 with a current time of 1125000 gives 125000, which is a timeout. A current time of
     * 1100000 gives 100000, which allows a retry.
     */
    public boolean isMessageSendTimeout(long sendTime)
    {
        return utils.getCurrentTime() - sendTime > 120000L;
    }

    /**
     * Parses the video JSON, sets its praise count to 0, writes the JSON back into msgRaw and
     * saves it on a background thread. Nothing is done if the text does not parse.
     */
    private void changeMessageExtra(DuduMessage data)
    {
        VideoMessageData videoData = JsonProxy.fromJson(data.getMsgRaw(), VideoMessageData.class);
        if(videoData != null)
        {
            VideoMessageExtra extra = videoData.getExtra();
            extra.setPraise(0);
            videoData.setExtra(extra);
            data.setMsgRaw(videoData.toJsonString());
            updateDuduMessage(data);
        }
    }

    /**
     * Runs off the calling thread through the subclass override, so the database write does not
     * block.
     */
    @Background
    void updateDuduMessage(DuduMessage data)
    {
        dbHandler.updateDuduMessage(data);
    }

    DuduMessage getVideoMsgById(long msgId)
    {
        return dbHandler.getDuduMessageByMsgId(msgId);
    }

    /**
     * Through the subclass override, this runs on a background thread 500 ms after the call. The
     * resend then goes through imServiceSend with isReSend set to true.
     */
    @Background(delay = 500)
    void resendAfterAwhile(DuduMessage message)
    {
        Utils.debug("debug:sendMessage resend after");

        imServiceSend(message, true);
    }

    /**
     * 消息发送成功
     */
    @Override
    synchronized public void messageSendEnd(String msg_uuid, long uuid) {
        // The success callback for one message. msg_uuid is the local UUID and uuid is the long id
        // passed on in the status event.
        Utils.debug("debug:sendMessage send success," + msg_uuid);

        DuduMessage message = dbHandler.getDuduMessageByMsgUUID(msg_uuid);

        if (message == null) {
            startSend();
        }
        else {
            if(configHandler.getUid().equals(message.getSender()))
            {
                message.setAvatarUrl(configHandler.getAvatarUrl());
            }

            // Listeners are told about the status change before the next message starts.
            messageStatusChanged(message, msg_uuid, uuid);
            startSend();
        }
    }

    /**
     * Advances the queue. It must be called with this object's lock held. Every failure and
     * success path ends here, so a run of messages that cannot be sent drains through nested
     * calls.
     */
    private void startSend() {
        Utils.debug("debug:sendMessage send next");
        if (messagePool.size() > 0) {
            imServiceSend(messagePool.removeFirst(), false);
        }
        else {
            Utils.debug("debug:sendMessage send next, null");
            isSending = false;
        }
    }

    /**
     * Sends the message's status-change event followed by a general conversation update.
     */
    private void messageStatusChanged(DuduMessage message, String msg_uuid, long uuid)
    {
        eventSender.sendMsgStatusChangeEvent(msg_uuid, uuid, message);
        eventSender.conversationUpdate();
    }

    /**
     * Writes status value 4 synchronously on the calling thread and announces it, passing the
     * message's own msgId as the long id.
     */
    private void setMessageFail(DuduMessage message)
    {
        Utils.debug("debug:sendMessage send fail,time out," + message.getMsgUUID());
        message.setMsgStatus(4);
        dbHandler.updateDuduMessage(message);

        messageStatusChanged(message, message.getMsgUUID(), message.getMsgId());
    }

    @Override
    public void sendUnsupportMessage(String uuid, String to)
    {
        Utils.debug("NotSupport send " + uuid);
        // The unsupported notice gets a fresh UUID of its own. The UUID of the message that could
        // not be handled travels inside the JSON payload.
        imService.sendSystemMessage(18, 1, configHandler.getUid(), to, 0, null, getNotSupportString(uuid), Utils.getUUID());
    }

    /**
     * Builds {"type":"group_comment","info":...}, where info is the praise info's JSON stored as a
     * string value, not as a nested object.
     */
    private String getPraiseVideoString(String praiserId, String targetId, String groupId, int action, int type)
    {
        JSONObject obj = new JSONObject();

        PraiseVideoMessageInfo msgContent = new PraiseVideoMessageInfo(targetId, praiserId, groupId, action, type);
        String info = msgContent.toJsonString();

        try {
            obj.put("type", "group_comment");
            obj.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Builds {"type":"unsupport","info":uuid}. The keys are fixed literals, so the put calls pass
     * a non-null name.
     */
    private String getNotSupportString(String uuid)
    {
        JSONObject obj = new JSONObject();

        try {
            obj.put("type", "unsupport");
            obj.put("info", uuid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }
}
