package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.MessageSendActions_;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.ICallService;
import me.torrenor.mobileedu.constant.GroupSettingType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IMessageManager;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.model.VideoMessageExtra;
import me.torrenor.mobileedu.richedit.RichEditTag;
import me.torrenor.mobileedu.richedit.TagAt;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Turns what the message server delivers into the app's data: each chat message becomes a
 * DuduMessage in its conversation (unread count raised unless that chat is open), with the
 * conversation and new-message events and a notification; forward data goes to the call as a
 * command; the result of each message sent goes to MessageSendActions. A push handler
 * (getPushMessageHandler) stores one message built from its setters the same way.
 */
public class MessageHandler implements IMessageManager {

    private final Context context;
    private final String pushType;
    private IMService imService;

    private IDBHandler dbHandler;
    private IUserHandler userHandler;
    private IEventSender eventSender;
    private INotifyUtils notifyUtils;
    private IMessageSendActions messageSendActions;
    private IConfig configHandler;

    // the one message of a push handler
    private String type;
    private String content;
    private String sender;
    private String msgUuid;
    private long uuid;
    private long timestamp;

    public MessageHandler(Context context) {
        this(context, null);
    }

    private MessageHandler(Context context, String pushType) {
        this.context = context.getApplicationContext();
        this.pushType = pushType;
    }

    /**
     * A handler for one message that did not come through the message server (pushType names its
     * source, e.g. "message_notice"). Its sender is also its conversation, a user or a group.
     */
    public static MessageHandler getPushMessageHandler(Context context, String pushType) {
        return new MessageHandler(context, pushType);
    }

    @Override
    public void setIMService(IMService imService) {
        this.imService = imService;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Stores the push handler's message.
     */
    public void handle() {
        Utils.debugFormat("MessageHandler %s handle %s from %s", pushType, msgUuid, sender);
        beans();
        String group = dbHandler.getDuduGroup(sender) != null ? sender : null;
        DuduMessage message = new DuduMessage().setMsgType(type).setMsgRaw(content).setMsgUUID(msgUuid)
                .setMsgId(uuid).setSendTime(timestamp);
        receive(message, sender, group);
    }

    // what the message server delivers

    @Override
    public void textMessageReceived(long id, String from, String group, String text, String msgUuid,
                                    long timestamp, int extraType) {
        DuduMessage message = build(id, "text", text, msgUuid, timestamp, extraType);
        if (group != null && extraType == 1) {
            message.setIsAtMyself(mentionsMe(text));
        }
        receive(message, from, group);
        imService.messageReceived(id);
    }

    @Override
    public void imageMessageReceived(long id, String from, String group, String imageUrl, String msgUuid,
                                     long timestamp, int extraType) {
        receive(build(id, "picurl", imageUrl, msgUuid, timestamp, extraType), from, group);
        imService.messageReceived(id);
    }

    @Override
    public void audioMessageReceived(long id, String from, String group, String audioUrl, String msgUuid,
                                     long timestamp, int extraType) {
        receive(build(id, "audio_sm", audioUrl, msgUuid, timestamp, extraType), from, group);
        imService.messageReceived(id);
    }

    @Override
    public void videoMessageReceived(long id, String from, String group, String extraJson, String snapUrl,
                                     String videoUrl, String msgUuid, long timestamp, int extraType) {
        VideoMessageExtra extra = JsonProxy.fromJson(extraJson, VideoMessageExtra.class);
        String raw = new VideoMessageData(snapUrl, videoUrl, extra).toJsonString();
        receive(build(id, "video_sm", raw, msgUuid, timestamp, extraType), from, group);
        imService.messageReceived(id);
    }

    /**
     * A call command, {"type":t,"value":v,"roomId":r} (DuduMessageActions.sendStatusCommand), or
     * other bytes for the call; dropped when no call service runs.
     */
    @Override
    public void forwardDataReceived(long id, String from, byte[] data, String msgUuid) {
        ICallService callService = CallService.getInstance();
        if (callService == null) {
            return;
        }
        try {
            JSONObject command = new JSONObject(new String(data, Charset.forName("UTF-8")));
            callService.onReceiveCommand(command.getInt("type"), command);
        } catch (JSONException e) {
            callService.onReceiveCommandByteArray(data);
        }
    }

    @Override
    public void messageSendSuccess(String msgUuid, long id, long timestamp) {
        beans();
        // the message is sent (status 1) under the server's id, before its listeners are told
        dbHandler.updateMessageIdAndStatus(msgUuid, id, timestamp, 1);
        messageSendActions.messageSendEnd(msgUuid, id);
    }

    @Override
    public void messageSendError(String msgUuid, int errCode, String errMsg) {
        Utils.debugFormat("MessageHandler send %s failed: %d %s", msgUuid, errCode, errMsg);
        beans();
        messageSendActions.messageSendFail(msgUuid);
    }

    private DuduMessage build(long id, String type, String raw, String msgUuid, long timestamp, int extraType) {
        beans();
        return new DuduMessage().setMsgType(type).setMsgRaw(raw).setMsgUUID(msgUuid).setMsgId(id)
                .setSendTime(timestamp).setExtraType(extraType);
    }

    /**
     * A group text with extra type 1 carries at tags; true when one of them names this user.
     */
    private boolean mentionsMe(String text) {
        RichEditTag[] tags = RichEditTag.parseText(text);
        if (tags != null) {
            for (RichEditTag tag : tags) {
                if (tag instanceof TagAt && TextUtils.equals(tag.getAttribute("id"), configHandler.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the message from "from" in its conversation (the group, else the sender). A message
     * already stored (same id or uuid) is left alone.
     */
    private void receive(DuduMessage message, String from, String group) {
        boolean isGroup = group != null;
        String conversationId = isGroup ? group : from;
        DuduGroup duduGroup = isGroup ? userHandler.getGroupInfo(group) : null;
        // a notice of the group itself has no member as its sender
        DuduContact contact = from.equals(group) ? null : userHandler.getUserInfo(from, true, ContactType.STRANGER);
        message.setSender(from).setConversationId(conversationId)
                .setConversationType(isGroup ? ConversationType.GROUP : ConversationType.USER).setMsgStatus(3);
        if (contact != null) {
            message.setNickname(contact.getShowName()).setAvatarUrl(contact.getAvatarUrl());
        } else if (duduGroup != null) {
            message.setNickname(duduGroup.getGroupName()).setAvatarUrl(duduGroup.getAvatarUrl());
        }
        if (dbHandler.addDuduMessage(message, contact == null ? 0 : contact.getSetting()) == -1) {
            Utils.debug("MessageHandler message already stored " + message.getMsgUUID());
            return;
        }
        if (!MainApp_.getInstance().isChating(conversationId)) {
            dbHandler.unReadSumPlus(conversationId, 1, message.getMsgType());
            if (message.isAtMyself()) {
                dbHandler.unReadSumPlus(conversationId, 1, "group_msg_text_at");
            }
        }
        eventSender.conversationUpdate();
        eventSender.newMessages(new DuduMessage[]{message}, true);

        if (duduGroup != null) {
            // a group set not to disturb notifies only the messages that mention this user
            if (!GroupSettingType.isNotDisturb(duduGroup.getSetting()) || message.isAtMyself()) {
                notifyUtils.sendNewGroupMessageNotification(context, duduGroup, message);
            }
        } else if (contact != null && notifyUtils.needSendNotification(conversationId)) {
            notifyUtils.sendNewMessageNotification(context, contact, message);
        }
    }

    private synchronized void beans() {
        if (dbHandler == null) {
            dbHandler = DBHandler_.getInstance_(context);
            userHandler = UserHandler_.getInstance_(context);
            eventSender = EventSender_.getInstance_(context);
            notifyUtils = NotifyUtils_.getInstance_(context);
            messageSendActions = MessageSendActions_.getInstance_(context);
            configHandler = ConfigHandler_.getInstance_(context);
        }
    }
}
