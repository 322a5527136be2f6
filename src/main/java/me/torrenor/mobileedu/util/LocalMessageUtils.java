package me.torrenor.mobileedu.util;

import android.content.Context;
import android.text.TextUtils;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.MessageSendActions;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.richedit.TagAt;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.util.interfaces.ISequenceGenerator;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Builds notices locally and never calls messageSendActions. Each notice is stored through
 * dbHandler, announced through eventSender, and most also post a notification through notifyUtils.
 */
@EBean
public class LocalMessageUtils implements ILocalMesssageUtils{
    @RootContext
    Context context;

    @Pref
    UserInfoSP_ userInfoSp;
    @App
    MainApp app;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(MessageSendActions.class)
    IMessageSendActions messageSendActions;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @Bean(NotifyUtils.class)
    INotifyUtils notifyUtils;
    @Bean(SequenceGenerator.class)
    ISequenceGenerator sequenceGenerator;
    @Override
    public void removeMeFromGroupMessage(String groupName) {
        String removeMsg = String.format(app.getString(R.string.group_contact_remove_by_owner), groupName);
        sendMessageToSecretary(removeMsg);
    }

    @Override
    public void groupDismissByOwnerMessage(String groupName, boolean isOwner) {
        String msg = String.format(app.getString(isOwner?R.string.group_dismiss_by_me:R.string.group_dismiss_by_owner), groupName);
        sendMessageToSecretary(msg);
    }
    @Override
    public void contactQuitGroupMessage(String groupName){
        String quitMsg = String.format(app.getString(R.string.group_contact_quit), groupName);
        sendMessageToSecretary(quitMsg);
    }
    @Override
    public void contactQuitGroupMessage(String groupName, String contactsName){
        String quitMsg = String.format(app.getString(R.string.group_contact_quit_with_name), groupName, contactsName);
        sendMessageToSecretary(quitMsg);
    }
    /**
     * Posts a text notice into the conversation keyed by the fixed id below. If getUserInfo
     * returns null for that id, the notice is dropped silently. The id is used four times (lookup,
     * conversation, sender, notification check), and all four must stay identical.
     */
    private void sendMessageToSecretary(String msg){
        DuduContact secretary = userHandler.getUserInfo("88888888888888888888888888888888");
        if(secretary != null){
            // Unlike the group and contact notices, this message gets no UUID and no conversation
            // type.
            DuduMessage msgOut = new DuduMessage()
                    .setMsgType("text")
                    .setSendTime(System.currentTimeMillis())
                    .setConversationId("88888888888888888888888888888888").setSender("88888888888888888888888888888888")
                    .setNickname(secretary.getDuduNickname()).setMsgRaw(msg).setAvatarUrl(secretary.getAvatarUrl())
                    .setMsgId(sequenceGenerator.getSequence());

            // The row is stored before the unread count is bumped and the events fire, so
            // listeners can find it. The unread count is raised by 1 even if this conversation is
            // open; app.isChating is not checked here.
            dbHandler.addDuduMessage(msgOut,secretary.getSetting());
            dbHandler.unReadSumPlus(msgOut.getConversationId(), 1, msgOut.getMsgType());

            eventSender.newMessages(new DuduMessage[]{msgOut},true);

            eventSender.conversationUpdate();
            // The notification depends only on needSendNotification for that id. Storage and
            // events happen either way.
            if (notifyUtils.needSendNotification("88888888888888888888888888888888")) {
                    notifyUtils.sendNewMessageNotification(context, secretary, msgOut);
            }
        }
    }
    /**
     * sendGroupSystemMessage stores the notice and bumps unread, so this method only adds the
     * notification.
     */
    @Override
    public void sendMyInviteContactMessage(String contactsName,DuduGroup group){
        String msgRaw = String.format(app.getString(R.string.group_add_contact_success_by_me),contactsName);
        DuduMessage xiaoduMsg = sendGroupSystemMessage(group,msgRaw,System.currentTimeMillis());
        notifyUtils.sendNewGroupMessageNotification(context, group, xiaoduMsg);
    }
    @Override
    public void sendDeleteContactMessageByOwner(String contactsName,DuduGroup group){
        String msgRaw = String.format(app.getString(R.string.group_owner_remove_contact),contactsName);
        DuduMessage xiaoduMsg = sendGroupSystemMessage(group,msgRaw,System.currentTimeMillis());
        notifyUtils.sendNewGroupMessageNotification(context, group, xiaoduMsg);
    }
    /**
     * With an empty or null inviterId, the text falls back to the generic string filled with the
     * "you" label.
     */
    @Override
    public void sendInviteMeJoinGroupMessage(String inviterId,DuduGroup group){
        long xiaoduMsgId = sequenceGenerator.getSequence();
        String msgRaw = "";
        if (!TextUtils.isEmpty(inviterId)) {
            DuduContact duduContact = userHandler.getUserInfo(inviterId);
            msgRaw = String.format(app.getString(R.string.group_invite_me_join_group), duduContact.getShowName());
        } else {
            msgRaw = String.format(app.getString(R.string.group_invite_request_without_inviter_result), app.getString(R.string.group_showname_you));
        }
        DuduMessage xiaoduMsg = new DuduMessage()
                .setMsgUUID(Utils.getUUID()).setSendTime(System.currentTimeMillis()).setMsgType("system_notify")
                .setSender(group.getGroupId())
                .setConversationId(group.getGroupId())
                .setMsgRaw(msgRaw)
                .setMsgId(xiaoduMsgId)
                .setConversationType(ConversationType.GROUP)
                .setMsgStatus(3).setNickname(group.getGroupName()).setAvatarUrl(group.getAvatarUrl());
        // The notification is posted before the message is stored and announced in
        // refreshChatListAndConversation.
        notifyUtils.sendNewGroupMessageNotification(context, group, xiaoduMsg);
        refreshChatListAndConversation(group.getGroupId(), xiaoduMsg,group.getSetting());
    }
    /**
     * If the inviter is unknown locally, the text names only the added contact. Unlike the other
     * group notices, no notification is posted here.
     */
    @Override
    public void sendApproveSuccessMessage(GroupContactRecord groupContactRecord){

        sequenceGenerator.getSequence();
        DuduContact inviter = userHandler.getUserInfo(groupContactRecord.getInviter());
        String xiaoDuMsgRaw = "";
        if (inviter != null) {
            xiaoDuMsgRaw = String.format(app.getString(R.string.group_invite_request),
                    inviter.getShowName(), groupContactRecord.getContact().getShowName());

        } else {
            xiaoDuMsgRaw = String.format(app.getString(R.string.group_invite_request_without_inviter_result),
                    groupContactRecord.getContact().getShowName());
        }
        // The group is loaded by id from the database, and the result is passed straight to
        // sendGroupSystemMessage.
        DuduGroup group = dbHandler.getDuduGroup(groupContactRecord.getGroupId());
        sendGroupSystemMessage(group, xiaoDuMsgRaw, System.currentTimeMillis());
    }
    @Override
    public void sendAddContactIntoGroupSuccessMessage(DuduGroup group,String contactsName){

        long xiaoduMsgId = sequenceGenerator.getSequence();
        DuduContact owner = userHandler.getUserInfo(group.getGroupCreator());
        // With no local info for the creator, nothing is stored or announced and only a debug line
        // is logged. The sequence number taken above is still used up.
        if (owner != null) {
            String xiaoDuMsgRaw = String.format(app.getString(R.string.group_add_contact_success),
                    owner.getShowName(), contactsName);
            DuduMessage xiaoduMsg = new DuduMessage()
                    .setMsgUUID(Utils.getUUID()).setSendTime(System.currentTimeMillis()).setMsgType("system_notify")
                    .setSender(group.getGroupId())
                    .setConversationId(group.getGroupId())
                    .setMsgRaw(xiaoDuMsgRaw)
                    .setMsgId(xiaoduMsgId)
                    .setConversationType(ConversationType.GROUP)
                    .setMsgStatus(3).setNickname(group.getGroupName()).setAvatarUrl(group.getAvatarUrl());
            notifyUtils.sendNewGroupMessageNotification(context, group, xiaoduMsg);
            refreshChatListAndConversation(group.getGroupId(), xiaoduMsg,group.getSetting());
        } else {
            Utils.debug("sendAddContactIntoGroupSuccessMessage cannot get group owner info");
        }
    }
    @Override
    public void sendGroupReminderMessage(DuduGroup group) {
        long xiaoduMsgId = sequenceGenerator.getSequence();
        DuduContact owner = userHandler.getUserInfo(group.getGroupCreator());
        String xiaoDuMsgRaw = "";
        // There are three outcomes. If the current user created the group, they get the owner's
        // wording. If the creator is known, the text names them. Otherwise the method returns
        // without storing anything. This assumes uid() holds a non-null value.
        if(userInfoSp.uid().get().equals(group.getGroupCreator())) {
            xiaoDuMsgRaw = app.getString(R.string.create_group_success_by_owner);
        }else if(owner != null) {
            xiaoDuMsgRaw = String.format(app.getString(R.string.create_group_success_hint),owner.getShowName());
        } else {
            return;
        }
            DuduMessage xiaoduMsg = new DuduMessage()
                    .setMsgUUID(Utils.getUUID()).setSendTime(System.currentTimeMillis()).setMsgType("system_notify")
                    .setSender(group.getGroupId())
                    .setConversationId(group.getGroupId())
                    .setMsgRaw(xiaoDuMsgRaw)
                    .setMsgId(xiaoduMsgId)
                    .setConversationType(ConversationType.GROUP)
                    .setMsgStatus(3)
                    .setNickname(group.getGroupName()).setAvatarUrl(group.getAvatarUrl());
        notifyUtils.sendNewGroupMessageNotification(context, group, xiaoduMsg);
        refreshChatListAndConversation(group.getGroupId(), xiaoduMsg,group.getSetting());

    }

    /**
     * Builds a USER-conversation notice that appears to come from the contact itself.
     */
    @Override
    public void sendAddContactReminderMessage(DuduContact contact, boolean isFromLocal) {
        long xiaoduMsgId = sequenceGenerator.getSequence();
        String msgRaw = "";
        if(isFromLocal){
            msgRaw = app.getString(R.string.add_contact_success_fron_local_hint);
        }else{
            msgRaw = app.getString(R.string.add_contact_success_hint);
        }
        DuduMessage xiaoduMsg = new DuduMessage()
                .setMsgUUID(Utils.getUUID()).setSendTime(System.currentTimeMillis()).setMsgType("system_notify")
                .setSender(contact.getDuduUid())
                .setConversationId(contact.getDuduUid())
                .setMsgRaw(msgRaw)
                .setMsgId(xiaoduMsgId)
                .setConversationType(ConversationType.USER)
                .setMsgStatus(3)
                .setNickname(contact.getShowName()).setAvatarUrl(contact.getAvatarUrl());

        notifyUtils.sendNewMessageNotification(context, contact, xiaoduMsg);
        refreshChatListAndConversation(contact.getDuduUid(), xiaoduMsg,contact.getSetting());
        // The analytics event is recorded only for contacts that came from local contacts, and
        // only after the notice is stored.
        if (isFromLocal) analyticsUtils.addSingleEvent("local_contact_to_cg_contact");
    }

    @Override
    public void sendAlreadyInGroupReminder(DuduContact contact) {
        long xiaoduMsgId = sequenceGenerator.getSequence();
        String msgRaw = String.format(app.getString(R.string.group_contact_already_in_group), contact.getShowName());

        DuduMessage xiaoduMsg = new DuduMessage()
                .setMsgUUID(Utils.getUUID()).setSendTime(System.currentTimeMillis()).setMsgType("system_notify")
                .setSender(contact.getDuduUid())
                .setConversationId(contact.getDuduUid())
                .setMsgRaw(msgRaw)
                .setMsgId(xiaoduMsgId)
                .setConversationType(ConversationType.USER)
                .setMsgStatus(3)
                .setNickname(contact.getShowName()).setAvatarUrl(contact.getAvatarUrl());

        notifyUtils.sendNewMessageNotification(context, contact, xiaoduMsg);
        refreshChatListAndConversation(contact.getDuduUid(), xiaoduMsg,contact.getSetting());
    }

    @Override
    public void sendGroupSystemMessage(DuduGroup group, DuduContact contact) {
        String quitMsg = String.format(app.getString(R.string.group_contact_already_in_group), contact.getShowName());
        DuduMessage msgOut = sendGroupSystemMessage(group, quitMsg, System.currentTimeMillis());
        notifyUtils.sendNewGroupMessageNotification(context, group, msgOut);
    }

    /**
     * A null group is ignored. A successful call needs the owner, because it appears as a text
     * message from them. A failed call becomes an anonymous system notice. The caller's time is
     * used as the send time, not the current time.
     */
    @Override
    public void sendGroupVideoCreateMessage(DuduGroup group, DuduContact owner, boolean isSuccess, long time) {
        if (group == null) return;
        DuduMessage msgOut = null;
        if (isSuccess) {
            if (owner == null) return;
            String msgRaw = app.getString(R.string.group_video_start_icon) +
                    app.getString(R.string.group_video_create_success);
            msgOut = sendGroupTextMessage(group, owner, msgRaw, false, time);
        } else {
            String quitMsg = app.getString(R.string.group_video_create_fail);
            msgOut = sendGroupSystemMessage(group, quitMsg, time);
        }
        notifyUtils.sendNewGroupMessageNotification(context, group, msgOut);
    }

    @Override
    public void sendPraiseShortVideoTextMessage(DuduGroup group, DuduContact actor, DuduContact praisedActor, long time) {
        if (group == null) {
            return;
        }

        // Body example: the at-tag XML for praisedActor, then one space, then the praise emoji
        // string.
        StringBuffer raw = new StringBuffer(new TagAt().setContact(praisedActor).getXml());
        raw.append(" ");
        raw.append(app.getString(R.string.emoji_praise));
        // True when the current user is the one praised. In that case sendGroupTextMessage adds an
        // extra at-mention unread bump.
        boolean isAtMyself = userInfoSp.uid().get().equals(praisedActor.getDuduUid());
        DuduMessage msgOut = sendGroupTextMessage(group, actor, raw.toString(), isAtMyself, time);
        msgOut.setExtraType(1);//设置小视频标记
        notifyUtils.sendNewGroupMessageNotification(context, group, msgOut);
    }

    /**
     * create a text message to group
     */
    private DuduMessage sendGroupTextMessage(DuduGroup group, DuduContact actor,
                                             String raw,
                                             boolean isAtMyself,
                                             long sendTime) {
        // Status 1 is used when the current user is the sender and 3 otherwise. This matches the 3
        // given to every notice not sent by the current user.
        long xiaoduMsgId = sequenceGenerator.getSequence();
        DuduMessage xiaoduMsg = new DuduMessage()
                .setMsgUUID(Utils.getUUID()).setSendTime(sendTime).setMsgType("text")
                .setSender(actor.getDuduUid())
                .setAvatarUrl(actor.getAvatarUrl())
                .setConversationId(group.getGroupId())
                .setMsgRaw(raw)
                .setMsgId(xiaoduMsgId)
                .setConversationType(ConversationType.GROUP);
        if(userInfoSp.uid().get().equals(actor.getDuduUid())){
            xiaoduMsg.setMsgStatus(1);
        }
        else{
            xiaoduMsg.setMsgStatus(3);
        }
        // The at-mention bump is skipped while the group is the open chat. Example: a group is
        // at-mentioned while a different chat is open. That gives two unread increments, one typed
        // "group_msg_text_at" from here and one typed "text" from refreshChatListAndConversation.
        if (isAtMyself && !TextUtils.equals(group.getGroupId(), systemStatus.getChattingGroup())) {
            dbHandler.unReadSumPlus(group.getGroupId(), 1, "group_msg_text_at");
        }
        refreshChatListAndConversation(group.getGroupId(), xiaoduMsg,group.getSetting());
        return xiaoduMsg;
    }

    @Override
    public void sendGroupVideoExceedLimit(DuduGroup group, boolean isActorExceedLimit) {
        String msgRaw;
        if (isActorExceedLimit) {
            msgRaw = app.getString(R.string.group_video_actor_exceed_limit);
        }else {
            msgRaw = app.getString(R.string.group_video_exceed_limit);
        }
        DuduMessage msgOut = sendGroupSystemMessage(group, msgRaw, System.currentTimeMillis());
        notifyUtils.sendNewGroupMessageNotification(context, group, msgOut);
    }
    @Override
    public void sendGroupVideoJoinFail(DuduGroup group, boolean isActor) {
        String msgRaw;
        if (isActor) {
            msgRaw = app.getString(R.string.group_call_join_connect_failed);
        }else {
            msgRaw = app.getString(R.string.group_call_watch_connect_failed);
        }
        DuduMessage msgOut = sendGroupSystemMessage(group, msgRaw, System.currentTimeMillis());
        notifyUtils.sendNewGroupMessageNotification(context, group, msgOut);
    }
    @Override
    public DuduMessage sendGroupSystemMessage(DuduGroup group, String content, long time){
        long duduMsgId = sequenceGenerator.getSequence();
        DuduMessage xiaoduMsg = new DuduMessage()
                .setMsgUUID(Utils.getUUID()).setSendTime(time).setMsgType("system_notify")
                .setSender(group.getGroupId())
                .setConversationId(group.getGroupId())
                .setMsgRaw(content)
                .setMsgId(duduMsgId)
                .setConversationType(ConversationType.GROUP)
                .setMsgStatus(3);
        refreshChatListAndConversation(group.getGroupId(), xiaoduMsg,group.getSetting());
        return xiaoduMsg;
    }

    /**
     * Every caller here uses this overload, so needPlusOne is always true.
     */
    private void refreshChatListAndConversation(String conversationId, DuduMessage message, int setting){
        refreshChatListAndConversation(conversationId, message, setting, true);
    }
    /**
     * The store comes first so that the events below refer to a saved row.
     */
    private void refreshChatListAndConversation(String conversationId, DuduMessage message, int setting, boolean needPlusOne){
        dbHandler.addDuduMessage(message, setting);
        // Unread count and conversationUpdate are skipped while this conversation is open, unless
        // the type is "game_start", which always counts. Example: a system notice arriving while
        // that group is on screen is stored and broadcast but adds 0 unread.
        if((!app.isChating(conversationId) && needPlusOne) ||
                message.getMsgType().equals("game_start")) {
            dbHandler.unReadSumPlus(conversationId, 1, message.getMsgType());
            eventSender.conversationUpdate();

        }
        // newMessages always fires, whether or not unread was bumped.
        eventSender.newMessages(new DuduMessage[]{message},needPlusOne);
    }



}
