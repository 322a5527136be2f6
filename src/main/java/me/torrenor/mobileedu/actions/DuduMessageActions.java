/*
 * Builds chat message records for the signed-in user and stores each one through the database
 * handler. It covers text, images, audio, short videos and call history. A message then goes to
 * the message sender for direct delivery, or to the file send manager when a local file still has
 * to be uploaded. Methods marked @Background run off the calling thread and report back through
 * the view interface callbacks or the event sender. The sender's identity comes from the user-info
 * preferences, and message ids come from the sequence generator. The class also sends small JSON
 * status commands over the IM service, resolves share URLs for video messages, and uploads images
 * using a key-value cache of uploaded URLs.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.text.TextUtils;

import com.handwin.im.HttpUploadListener;
import com.palmwin.proxy.JsonProxy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IFileSendManager;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.model.DuduMessageExtra;
import me.torrenor.mobileedu.model.FileResult;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.model.VideoMessageExtra;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.net.protocol.FileExist;
import me.torrenor.mobileedu.net.protocol.UploadFileResult;
import me.torrenor.mobileedu.net.protocol.VideoShareResult;
import me.torrenor.mobileedu.sp.ConversationShareTimeSp_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.BeautyThinUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.SequenceGenerator;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IBeautyThinUtils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.ISequenceGenerator;
import me.torrenor.mobileedu.viewinterfaces.IMessageView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class DuduMessageActions implements IDuduMessageActions {

    /**
     * Used here only as the context for the call-duration analytics event in saveMsgrawToJson.
     */
    @RootContext
    Context context;
    /**
     * Supplies isChating, which decides whether unread counters rise and whether new messages are
     * pushed straight into the open chat.
     */
    @App
    MainApp app;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(SequenceGenerator.class)
    ISequenceGenerator sequenceGenerator;
    @Bean
    IMService imService;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(FileSendManager.class)
    IFileSendManager fileSendManager;
    @Bean(MessageSendActions.class)
    IMessageSendActions messageSendActions;
    @Pref
    SessionSP_ sessionSp;
    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    ConversationShareTimeSp_ conversationShareTimeSp;
    @Pref
    CostumSP_ costumSp;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    /**
     * Wrapped in a retry invocation handler; the share URL request, the audio upload and the
     * server-side image existence check go through this proxy.
     */
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    @Bean(BeautyThinUtils.class)
    IBeautyThinUtils beautyThinUtils;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @Bean(NetworkUtils.class)
    INetwork networkUtils;
    /**
     * Callback target for every result this class reports, including null share URLs on failure
     * and the deferred batch-send Runnable.
     */
    @ViewInterface
    IMessageView view;

    /**
     * 保存音视频留言或留言,otherBubbleCount为大于等于0
     */
    @Override
    @Background
    public void saveMissedCall(String sender, boolean isVideo,
                               int otherBubbleCount, String roomId) {
        // Only runs when a session string is stored; with no session, nothing is saved or counted.
        Utils.debug("debug:saveMissedCall ... ");
        if (!Utils.isNull(sessionSp.session().get())) {
            long sendTime = System.currentTimeMillis();
            long msgID = sequenceGenerator.getSequence();
            DuduContact user = userHandler.getUserInfo(sender);
            // An unknown sender yields no record, so a missed call from a contact the user handler
            // cannot resolve is dropped silently.
            if (user != null) {
                String msgType = isVideo ? "video_call" : "audio_call";
                // Talk time is 0 and the missed flag is always true here; otherBubbleCount is
                // copied into the raw JSON as given.
                String msgRaw = saveMsgrawToJson(0, "", "", true, isVideo, otherBubbleCount);
                DuduMessage duduMessage = new DuduMessage()
                        .setMsgUUID(Utils.getUUID())
                        .setSendTime(sendTime)
                        .setMsgType(msgType)
                        .setSender(sender)
                        .setConversationId(sender)
                        .setMsgRaw(msgRaw)
                        .setMsgId(msgID)
                        .setConversationType(ConversationType.USER)
                        .setMsgStatus(3)
                        .setNickname(user.getShowName())
                        .setAvatarUrl(user.getAvatarUrl());
                // addOneHistory looks up existing messages by room id, so a record saved here
                // under the same room id stops it from adding a second entry for that room.
                duduMessage.setRoomId(roomId);
                dbHandler.addDuduMessage(duduMessage, user.getSetting());
                // Raises the sender's unread counter by one whether or not that chat is open,
                // unlike addOneHistory, which checks isChating first.
                dbHandler.unReadSumPlus(sender, 1, duduMessage.getMsgType());
            }
        }
    }

    /**
     * Runs on a background thread after a 1000 ms delay, and takes the room id from the IM service
     * at that moment rather than at call time.
     */
    @Override
    @Background(delay = 1000)
    public void addOneHistory(DuduContact duduContact, String from, boolean isMissed, boolean isVideo) {
        if (!Utils.isNull(sessionSp.session().get())) {
            if (duduContact != null) {
                long sendTime = System.currentTimeMillis();
                long msgID = sequenceGenerator.getSequence();
                String msgType;
                if (isVideo) {
                    msgType = "video_call";
                } else {
                    msgType = "audio_call";
                }
                // Passes the caller's missed flag and a bubble count of 0; talk time is also 0.
                String msgRaw = saveMsgrawToJson(0, "", "", isMissed, isVideo, 0);
                DuduMessage duduMessage = new DuduMessage()
                        .setMsgUUID(Utils.getUUID())
                        .setSendTime(sendTime)
                        .setMsgType(msgType)
                        .setSender(from)
                        .setConversationId(from)
                        .setMsgRaw(msgRaw)
                        .setMsgId(msgID)
                        .setConversationType(ConversationType.USER)
                        .setMsgStatus(3)
                        .setNickname(duduContact.getShowName())
                        .setAvatarUrl(duduContact.getAvatarUrl());
                String roomId = imService.getRoomId();
                duduMessage.setRoomId(roomId);
                // Deduplicates by room id: if any message already carries the current room id, the
                // method returns before counting or storing anything.
                DuduMessage myMessage = dbHandler.getDuduMessageByRoomId(roomId);
                if (myMessage != null) {
                    Utils.debug("addOneHistory message already added.");
                    return;
                }
                // The unread count rises only when the user is not currently viewing this
                // conversation.
                if (!app.isChating(from)) {
                    Utils.debug("addOneHistory unRead Plus one.");
                    dbHandler.unReadSumPlus(from, 1, duduMessage.getMsgType());
                }
                eventSender.conversationUpdate();
                // Stored with the contact's own setting value, because duduContact was already
                // checked to be non-null above.
                dbHandler.addDuduMessage(duduMessage, duduContact == null ? 0 : duduContact.getSetting());
                // When the conversation is open, the new record is also pushed to listeners so it
                // appears without a reload.
                if (app.isChating(from)) {
                    eventSender.newMessages(new DuduMessage[]{duduMessage}, true);
                }
            }
        }


    }

    //  生成通话留言的msgRaw
    private String saveMsgrawToJson(long talkTime, String trafficData, String tips, boolean isMissed, boolean isVideo, int otherBubbleCount) {
        // 通话时长事件
        MobclickAgent.onEventDuration(context, isVideo ? "video_call_time" : "voice_call_time", talkTime);

        // Builds the call record payload, for example a missed video call with 2 others gives
        // talkTime 0, trafficData "", tips "", missed 1, bubble_count 2 and is_have_bubbled false.
        JSONObject object = new JSONObject();
        try {
            object.put("talkTime", talkTime); //通话时长
            object.put("trafficData", trafficData); //消耗流量情况.
            object.put("tips", tips); //留言内容
            object.put("missed", isMissed ? 1 : 0); //是否miss
            object.put("bubble_count", otherBubbleCount); //被冒泡人数
            object.put("is_have_bubbled", false); //已冒泡
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    @Background
    public void sendMessage(DuduMessage duduMessage) {
        // Only hops to a background thread; delivery itself is done by the message send actions.
        messageSendActions.sendMessage(duduMessage);
    }

    @Override
    @Background
    public void batchSendMessage(BaseContact[] contacts, DuduMessage duduMessage,
                                 String currentGroup, String userName) {
        // Makes one independent copy of the template message per contact, each with its own UUID
        // and sequence id, then stores all copies before any is sent.
        List<DuduMessage> sendingMsgList = new ArrayList<>();
        DuduMessage currentGroupItem = null;
        for (int i = 0; i < contacts.length; i++) {
            // Adding the loop index keeps send times distinct and ascending, so three contacts at
            // time t get t, t+1 and t+2.
            long sendTime = System.currentTimeMillis() + i;
            long msgID = sequenceGenerator.getSequence();
            DuduMessage msg = new DuduMessage()
                    .setMsgUUID(Utils.getUUID())
                    .setSendTime(sendTime)
                    .setMsgType(duduMessage.getMsgType())
                    .setSender(userInfoSp.uid().get())
                    .setConversationId(contacts[i].getBaseId())
                    .setMsgRaw(duduMessage.getMsgRaw())
                    .setMsgId(msgID)
                    .setConversationType(contacts[i].isGroup() ? ConversationType.GROUP : ConversationType.USER)
                    .setMsgStatus(-1)
                    .setNickname(userInfoSp.nickname().get())
                    .setAvatarUrl(userInfoSp.avatarUrl().get())
                    .setProgress(200)
                    .setExtra(duduMessage.getExtra());
            msg.setUser(userInfoSp.uid().get());
            dbHandler.addDuduMessage(msg, contacts[i].getSetting());
            sendingMsgList.add(msg);
            // Remembers the copy addressed to currentGroup for the view; it stays null if no
            // contact matches, and the last match wins if ids repeat.
            if (contacts[i].getBaseId().equals(currentGroup)) {
                currentGroupItem = msg;
            }
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final DuduMessage msg = currentGroupItem;
        // Nothing is sent yet; the copies go out only when the view runs the Runnable, and if the
        // view never runs it they stay stored unsent.
        view.batchSendMessageResponse(msg, duduMessage.getMsgType(),
                userName, new Runnable() {
                    @Override
                    public void run() {
                        for (DuduMessage msgItem : sendingMsgList) {
                            // Calls this class's own sendMessage for each stored copy, which
                            // forwards it to the message send actions.
                            sendMessage(msgItem);
                        }
                    }
                });
    }

    @Override
    @Background
    public void sendMessageToMyselfForward(DuduMessage duduMessage) {
        long sendTime = System.currentTimeMillis();
        long msgID = sequenceGenerator.getSequence();
        String msgRaw = duduMessage.getMsgRaw();

        // Only short-video messages have their raw JSON rewritten; all other types are copied
        // verbatim.
        if (duduMessage.getMsgType().equals("video_sm")) {
            VideoMessageData videoMessageData =
                    JsonProxy.fromJson(msgRaw, VideoMessageData.class);
            if (videoMessageData != null && videoMessageData.getExtra() != null) {
                // The forward flag is set only when someone else sent the original, while the
                // praise count is always reset to 0.
                if (!duduMessage.getSender().equals(userInfoSp.uid().get())) {
                    videoMessageData.getExtra().setForward(true);
                }
                videoMessageData.getExtra().setPraise(0);
                // If the raw JSON cannot be parsed or has no extra, the original raw is kept
                // unchanged.
                msgRaw = videoMessageData.toJsonString();
            }
        }

        // The copy is addressed to the user's own uid as a USER conversation with status 1; it is
        // only stored and announced here, with no network send.
        DuduMessage msg = new DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(sendTime)
                .setMsgType(duduMessage.getMsgType())
                .setSender(userInfoSp.uid().get())
                .setConversationId(userInfoSp.uid().get())
                .setMsgRaw(msgRaw)
                .setMsgId(msgID)
                .setConversationType(ConversationType.USER)
                .setMsgStatus(1)
                .setNickname(userInfoSp.nickname().get())
                .setAvatarUrl(userInfoSp.avatarUrl().get())
                .setProgress(200);
        msg.setUser(userInfoSp.uid().get());
        // Uses setting 0 because there is no contact object for the user's own conversation.
        dbHandler.addDuduMessage(msg, 0);
        updateConversationList();
    }

    private void updateConversationList() {
        // Records the share time before announcing the update, so listeners that read it see the
        // new value.
        conversationShareTimeSp.lastShareTime().put(System.currentTimeMillis());
        eventSender.conversationUpdate();
    }


    @Override
    @Background
    public void sendImageMessage(String[] paths, String sendTo, boolean isGroup,
                                 int setting) {
       // Background entry point; the work is shared with the batch and compress paths through
       // doSendImageMessage.
       doSendImageMessage(paths, sendTo, isGroup,
               setting);
    }

    private void doSendImageMessage(String[] paths, String sendTo,
                                    boolean isGroup, int setting) {
        // Creates one "picurl" message per path, with msgRaw holding the local file path;
        // processUnsendDuduMessages treats a raw not starting with http as still needing upload.
        for (String item : paths) {
            long sendID = sequenceGenerator.getSequence();
            long sendTime = System.currentTimeMillis();
            DuduMessage duduMessage = new DuduMessage()
                    .setMsgUUID(Utils.getUUID())
                    .setSendTime(sendTime)
                    .setMsgType("picurl")
                    .setSender(userInfoSp.uid().get())
                    .setAvatarUrl(userInfoSp.avatarUrl().get())
                    .setNickname(userInfoSp.nickname().get())
                    .setConversationId(sendTo)
                    .setMsgRaw(item)
                    .setMsgId(sendID)
                    .setConversationType(isGroup ? ConversationType.GROUP : ConversationType.USER)
                    .setMsgStatus(-1)
                    .setNickname(userInfoSp.nickname().get())
                    .setAvatarUrl(userInfoSp.avatarUrl().get());
            // Stores first, then shows the message in the view, then queues it for upload; the
            // upload step runs only after the record exists in the database.
            dbHandler.addDuduMessage(duduMessage, setting);
            view.sendMessageResponse(duduMessage);
            fileSendManager.addMessage(duduMessage);
            Utils.debug("debug:sendImageMessage " + sendID);
        }
    }

    private void doBatchSendImageMessage(String[] paths, DuduContact[] to,
                                    boolean isGroup) {

        // Null entries are skipped; every path is sent to every remaining contact, all with the
        // same isGroup flag and each with its own setting.
        for (DuduContact item : to) {
            if(item != null) {
                Utils.debug("debug:batchSendImageMessage to = " + item + ",path=" + paths.length);
                doSendImageMessage(paths, item.getDuduUid(), isGroup,
                        item.getSetting());
            }

        }
    }


    @Override
    @Background
    public void batchSendImageMessage(String[] paths, DuduContact[] to,
                                      boolean isGroup) {
        // Background wrapper so compressImagesAndSend can reuse the same loop synchronously on its
        // own background thread.
        doBatchSendImageMessage(paths, to, isGroup);
    }

    @Override
    @Background
    public void sendAudioMessage(String filePath, String sendTo, boolean isGroup,
                                 int setting, int mPlayTime) {
        // Builds an "audio_sm" message whose raw is the local file path, so the file send manager
        // has to upload it before delivery.
        long sendTime = System.currentTimeMillis();
        long audioId = sequenceGenerator.getSequence();
        DuduMessage message = new DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(sendTime)
                .setMsgType("audio_sm")
                .setSender(userInfoSp.uid().get())
                .setAvatarUrl(userInfoSp.avatarUrl().get())
                .setNickname(userInfoSp.nickname().get())
                .setConversationId(sendTo)
                .setMsgRaw(filePath)
                .setMsgId(audioId)
                .setConversationType(isGroup ? ConversationType.GROUP : ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(userInfoSp.nickname().get())
                .setAvatarUrl(userInfoSp.avatarUrl().get());
        // Play time and source path are written into the message's extra before storing, so the
        // stored record already carries the duration.
        DuduMessageExtra extra = message.getExtra();
        extra.setTimeInternal(mPlayTime);
        extra.setSrcFile(filePath);
        message.setExtra(extra);
        dbHandler.addDuduMessage(message, setting);
        view.sendMessageResponse(message);
        // Queued for upload after it is stored and shown.
        fileSendManager.addMessage(message);
    }

    /**
     * Swaps the last extension for .aac, so "/a/b/clip.mp4" becomes "/a/b/clip.aac"; a path with
     * no dot makes substring(0, -1) throw.
     */
    private String getVideosAudioPath(String videosPath) {
        int index = videosPath.lastIndexOf('.');
        String voicePath = videosPath.substring(0, index) + ".aac";
        return voicePath;
    }

    @Override
    @Background
    public void sendJumpVideoMessage(String filePath, String tempPath,
                                     long playTime, String sendTo, boolean isGroup,
                                     int setting, boolean isOnceFile, int videoMode,
                                     boolean isFrontCamera) {
        // Builds the message synchronously on this background thread, then stores it, shows it and
        // queues it for upload.
        DuduMessage message = buildJumpVideoMessage(filePath, tempPath, playTime,
                sendTo, isGroup, setting, isOnceFile, videoMode, isFrontCamera);
        // Any exception from storing, the view or queuing is printed and swallowed, so the
        // one-time-video analytics event below is still recorded.
        try{
            dbHandler.addDuduMessage(message, setting);
            view.sendMessageResponse(message);
            fileSendManager.addMessage(message);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(isOnceFile){
            analyticsUtils.addSingleEvent("one_time_video_send_succ");
        }
    }

    @Override
    @Background
    public void sendJumpVideoFile(DuduMessage message,int setting, boolean isOnceFile ){
        Utils.debug("UploadVideo: sendJumpVideoFile");
        // Takes a message already built by buildJumpVideoMessage; unlike sendJumpVideoMessage it
        // does not notify the view.
        dbHandler.addDuduMessage(message, setting);
        fileSendManager.addMessage(message);
        if(isOnceFile){
            analyticsUtils.addSingleEvent("one_time_video_send_succ");
        }
        // Parses the raw JSON only to report analytics; videos whose extra says they were not
        // front-camera also log their duration.
        VideoMessageData videoMessageData = JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
        if (videoMessageData != null && videoMessageData.getExtra() != null) {
            if (!videoMessageData.getExtra().isFront()) {
                analyticsUtils.addEvent("short_video_back_send_succ", null, videoMessageData.getExtra().getDuration());
            }
            analyticsUtils.addSingleEvent("short_video_send_succ", videoMessageData.getExtra().getCostume());
        }
    }

    @Override
    @Background
    public void addJumpVideoMessageToDB(DuduMessage message, int setting) {
        // Stores the message only, with no view callback and no upload.
        dbHandler.addDuduMessage(message, setting);
    }

    @Override
    public DuduMessage buildJumpVideoMessage(String filePath, String tempPath, long playTime,
                                             String sendTo, boolean isGroup, int setting, boolean isOnceFile,
                                             int videoMode, boolean isFrontCamera) {
        // Not a background method; it only builds the message and neither stores nor queues it.
        long sendTime = System.currentTimeMillis();
        long videoId = sequenceGenerator.getSequence();
        String uid = userInfoSp.uid().get();
        // Packs recording details into the video extra: mode, play time, the stored costume
        // project, the current thin percentage, the once flag, the creator uid and the camera
        // flag.
        VideoMessageExtra extra = new VideoMessageExtra(videoMode, 0, 0,
                0, playTime, costumSp.dbProject().get(), beautyThinUtils.getThinPercent(), isOnceFile, 0, uid, isFrontCamera);
        // The companion audio path is derived from the video path, and
        // getVideoMessageAudioShareUrl later uploads it if the file exists.
        extra.setAudioUrl(getVideosAudioPath(filePath));
        VideoMessageData videoMessageData = new VideoMessageData(tempPath, filePath, extra);
        String msgRaw = videoMessageData.toJsonString();

        DuduMessage duduMessage = new DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(sendTime)
                .setMsgType("video_sm")       //消息类型
                .setSender(userInfoSp.uid().get())
                .setConversationId(sendTo)
                .setMsgRaw(msgRaw)
                .setMsgId(videoId)
                .setConversationType(isGroup ? ConversationType.GROUP : ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(userInfoSp.nickname().get())
                .setAvatarUrl(userInfoSp.avatarUrl().get());
        DuduMessageExtra exmsgobj = duduMessage.getExtra();
        // The DuduMessage extra's srcFile receives the whole serialized video JSON, not a plain
        // file path.
        exmsgobj.setSrcFile(msgRaw);
        duduMessage.setExtra(exmsgobj);

        return duduMessage;
    }



    @Override
    @Background
    public void setMessageExtra(DuduMessage msg, int setting) {
        Utils.debug("debug:setMessageExtra");
        // The user's own messages take name and avatar from preferences; anyone else's come from
        // the stored contact table.
        String senderId = msg.getSender();
        String nickname, avatarUrl;
        if (senderId.equals(userInfoSp.uid().get())) {
            nickname = userInfoSp.nickname().get();
            avatarUrl = userInfoSp.avatarUrl().get();
        } else {
            nickname = dbHandler.getNicknameInContact(senderId);
            avatarUrl = dbHandler.getAvatarInContact(senderId);
        }
        msg.setAvatarUrl(avatarUrl);
        msg.setNickname(nickname);
        // Re-stores the message with the filled-in name and avatar before handing it to the view.
        dbHandler.addDuduMessage(msg, setting);
        view.setMessageExtraResp(msg);
    }

    @Override
    public DuduMessage sendMessage(String message, String from, String resp) {
        // Returns null without sending when the user handler cannot resolve the id.
        DuduContact user = userHandler.getUserInfo(from);
        if (user != null) {
            return sendMessage(message, user, resp);
        }
        return null;
    }

    @Override
    public DuduMessage sendMessage(String message, DuduContact userInfo, String resp) {
        // Runs on the caller's thread, and the built message is returned to the caller.
        long msgID = sequenceGenerator.getSequence();
        long sendTime = System.currentTimeMillis();
        DuduMessage duduMessage = new DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(sendTime)
                .setMsgType("text")               //消息类型
                .setSender(userInfoSp.uid().get())
                .setConversationId(userInfo.getDuduUid())
                .setMsgRaw(message)
                .setMsgId(msgID)
                .setConversationType(ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(userInfoSp.nickname().get())
                .setAvatarUrl(userInfoSp.avatarUrl().get());

        String session = sessionSp.session().get();
        // Stores the message only when a session exists, but the send and the chat refresh below
        // happen either way.
        if (Utils.isNotNull(session)) {
            dbHandler.addDuduMessage(duduMessage, userInfo.getSetting());
        }
        messageSendActions.sendMessage(duduMessage);
        refreshChatList(duduMessage, userInfo);

        return duduMessage;
    }

    private void refreshChatList(DuduMessage duduMessage, DuduContact userInfo) {
        // Pushes the message to listeners only when that user's chat is currently open.
        if (app.isChating(userInfo.getDuduUid())) {
            eventSender.newMessages(new DuduMessage[]{duduMessage}, true);
        }
    }

    @Override
    @Background
    public void compressImagesAndSend(String[] srcPath, DuduContact[] userInfo,
                                      boolean isGroup) {
        // A null or empty path array returns without calling the view.
        if (srcPath == null || srcPath.length == 0) return;
        for (String path : srcPath) {
            try {
                // Compresses each image with the value 70, then sends that one compressed file to
                // all the given contacts.
                String newPath = imageUtils.compress(path, 70);
                Utils.debug("MD5 " + imageUtils.getImageMD5(newPath));
                if (!Utils.isNull(newPath)) {
                   doBatchSendImageMessage(new String[]{newPath},userInfo, isGroup);
                }
            } catch (Exception e) {
                Utils.debug("compressImagesAndSend exception: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Becomes true only when some chat is open and it belongs to one of the recipients; the
        // view receives this flag after all sends.
        boolean isChating = false;
        if (app.isChating()) {
            for (DuduContact contact : userInfo) {
                if (app.isChating(contact.getDuduUid())) {
                    isChating = true;
                    break;
                }
            }
        }

        view.compressImagesResp(isChating);
    }

    @Override
    @Background
    public void compressImagesAndSend(String[] srcPath, DuduGroup[] userInfo) {
        if (srcPath == null || srcPath.length == 0 || userInfo == null) {
            return;
        }

        // Each group is handled in turn; the whole path array is compressed and sent once per
        // group.
        for (DuduGroup group : userInfo) {
            compressImageAndSendGroup(srcPath, group);
        }
    }

    @Override
    @Background
    public void compressImageAndSendGroup(String[] srcPath, DuduGroup userInfo) {
        if (srcPath == null || srcPath.length == 0) return;
        for (String path : srcPath) {
            try {
                String key = String.format("UPLOADED:%s", path);
                dbHandler.getNosqlValue(key);
                // Each source is compressed separately and sent to the group as a GROUP
                // conversation; a null or empty compressed path is skipped.
                String newPath = imageUtils.compress(path, 70);
                Utils.debug("MD5 " + imageUtils.getImageMD5(newPath));
                if (!Utils.isNull(newPath)) {
                    doSendImageMessage(new String[]{newPath}, userInfo.getGroupId(), true,
                            userInfo.getSetting());
                }
            } catch (Exception e) {
                Utils.debug("compressImageAndSendGroup exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    @Background
    public void processUnsendDuduMessages() {
        // Resends or expires every message the database reports as unsent, with the choice made by
        // age first, then by type.
        List<DuduMessage> unsendMsgArray = dbHandler.getUnsendDuduMessages();
        if (unsendMsgArray != null && unsendMsgArray.size() > 0) {
            for (DuduMessage duduMessage : unsendMsgArray) {
                // Messages at least 120000 ms (two minutes) old by send time get status 4 and are
                // not resent; one sent at t and checked at t+130000 is marked.
                if (System.currentTimeMillis() - duduMessage.getSendTime() >= 120000) {
                    duduMessage.setMsgStatus(4);
                    dbHandler.updateDuduMessage(duduMessage);
                } else {
                    // Text needs no upload, so it goes straight to the sender.
                    if (duduMessage.getMsgType().equals("text")) {
                        messageSendActions.sendMessage(duduMessage);
                    } else if (duduMessage.getMsgType().equals("picurl") ||
                            duduMessage.getMsgType().equals("audio_sm")) {
                        // A raw value starting with http is treated as already uploaded and sent
                        // directly; otherwise the local file is queued for upload again.
                        if (duduMessage.getMsgRaw().startsWith("http")) {
                            messageSendActions.sendMessage(duduMessage);
                        } else {
                            fileSendManager.addMessage(duduMessage);
                        }
                    } else if (duduMessage.getMsgType().equals("video_sm")) {
                        // A video is sent directly only when both its snapshot and video URLs
                        // start with http; unparseable video JSON is skipped, and other types are
                        // left alone.
                        VideoMessageData vmd =
                                JsonProxy.fromJson(duduMessage.getMsgRaw(), VideoMessageData.class);
                        if (vmd != null) {
                            String snapUrl = vmd.getSnapUrl();
                            String videoUrl = vmd.getVideoUrl();
                            if (snapUrl != null && snapUrl.startsWith("http")
                                    && videoUrl != null && videoUrl.startsWith("http")) {
                                messageSendActions.sendMessage(duduMessage);
                            } else {
                                fileSendManager.addMessage(duduMessage);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void sendStatusCommand(String user, int code, int state, String roomId) {
        Utils.debugFormat("sendStatusCommand uid : %s, type : %d, value : %d", user, code, state);
        // The true flag selects sendForwardDataToUser in doSendStatusCommand.
        doSendStatusCommand(user, code, state, roomId, true);
    }

    @Override
    public void sendStatusCommandInCall(String user, int code, int state, String roomId) {
        Utils.debugFormat("sendStatusCommandInCall uid : %s, type : %d, value : %d", user, code, state);
        // The false flag selects sendForwardDataInCall in doSendStatusCommand.
        doSendStatusCommand(user, code, state, roomId, false);
    }

    private void doSendStatusCommand(String user, int code, int state, String roomId, boolean isReliable) {
        try {
            // The payload is a small JSON object holding type and value, plus a roomId only when
            // the room id is long enough.
            JSONObject obj = new JSONObject();
            obj.put("type", code);
            obj.put("value", state);
            // Only the last 8 characters are sent, so "abcdefgh1234" becomes "efgh1234"; an id of
            // 8 or fewer characters is left out entirely.
            if (roomId != null && roomId.length() > 8) {
                obj.put("roomId", roomId.substring(roomId.length() - 8));
            }
            // isReliable chooses between the IM service's user-forward channel and its in-call
            // channel; a fresh UUID is attached either way.
            if (isReliable) {
                imService.sendForwardDataToUser(user, obj.toString().getBytes(),
                        Utils.getUUID(), false);
            } else {
                imService.sendForwardDataInCall(user, obj.toString().getBytes(),
                        Utils.getUUID(), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Background
    public void sendStatusCommandStr(String user, String statusStr) {
        // The string is encoded with the platform default charset by String.getBytes.
        sendStatusCommandByteArray(user, statusStr.getBytes());
    }

    @Override
    public void sendStatusCommandByteArray(String user, byte[] status) {
        // Runs on the caller's thread and always uses the user-forward channel.
        imService.sendForwardDataToUser(user, status, Utils.getUUID(), false);
    }

    @Override
    @Background
    public void sendGroupStatusCommand(String user, int code, int state, String roomId) {
        // Builds the same payload as doSendStatusCommand on the user-forward channel, but on a
        // background thread.
        Utils.debug("sendStatusCommand uid : " + user +
                ", type : " + code + ", value : " + state);
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", code);
            obj.put("value", state);
            if (roomId != null && roomId.length() > 8) {
                obj.put("roomId", roomId.substring(roomId.length() - 8));
            }
            imService.sendForwardDataToUser(user, obj.toString().getBytes(),
                    Utils.getUUID(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Background
    public void sendGroupStatusCommandStr(String user, String statusStr) {
        // Sends over the in-call channel, unlike sendStatusCommandStr, which uses the user-forward
        // channel.
        imService.sendForwardDataInCall(user, statusStr.getBytes(), Utils.getUUID(), false);
    }

    @Override
    @Background
    public void saveMessageSeq(DuduMessage duduMessage, long seq) {
        if (duduMessage != null) {
            // Reloads the stored copy by message id and updates that copy, not the instance passed
            // in; nothing happens if no stored row matches.
            DuduMessage msg = dbHandler.getDuduMessageByMsgId(duduMessage.getMsgId());
            if (msg != null) {
                Utils.debug("saveMessageSeq:" + msg.getOrderSeq() + "->" + seq);
                msg.setOrderSeq(seq);
                dbHandler.updateDuduMessage(msg);
            }
        }
    }

    @Override
    @Background
    public void getVideoShareUrl(DuduMessage message, boolean interactive) {
        // Every failure path calls the view with a null URL, so the view always gets exactly one
        // response.
        if (message != null && message.getMsgType().equals("video_sm")) {
            // Checks connectivity before any parsing or upload, and fails fast when offline.
            if (!networkUtils.isNetworkAvailable()) {
                view.getVideoShareUrlResp(null, message, interactive);
                return;
            }
            VideoMessageData vmd =
                    JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
            if (vmd != null && vmd.getExtra() != null) {
                // May upload the companion audio and rewrite the stored message as a side effect;
                // an empty string means no audio.
                String audioUrl = getVideoMessageAudioShareUrl(message, vmd);
                String imgUrl = vmd.getSnapUrl();
                String videoUlr = vmd.getVideoUrl();
                String costume = vmd.getExtra().getCostume();
                long duration = vmd.getExtra().getDuration();
                String creatorID = vmd.getExtra().getCreatorUID();
                // The boolean is turned into the numeric mode the share request takes: 1 for
                // interactive, 0 otherwise.
                int videoMode = interactive ? 1 : 0;
                DuduContact userInfo = userHandler.getUserInfo(message.getConversationId());
                // An unknown conversation contact sends an empty name rather than null.
                String contactName = userInfo == null ? "" : userInfo.getShowName();
                VideoShareResult res = netHandler.getVideoShareUrl(imgUrl, audioUrl, videoUlr,
                        costume, duration, creatorID, message.getMsgId(), videoMode, contactName,vmd.getExtra().isFront());
                // Only result code 0 counts as success; the view gets the URL before it is written
                // back into the stored message.
                if (res != null && res.getResultCode() == 0) {
                    view.getVideoShareUrlResp(res.getShareUrl(), message, interactive);
                    VideoMessageExtra extra = vmd.getExtra();
                    extra.setShareUrl(res.getShareUrl());
                    vmd.setExtra(extra);
                    // Saves the share URL inside the raw JSON, so it is persisted with the
                    // message.
                    message.setMsgRaw(vmd.toJsonString());
                    dbHandler.updateDuduMessage(message);
                } else {
                    view.getVideoShareUrlResp(null, message, interactive);
                }
            } else {
                view.getVideoShareUrlResp(null, message, interactive);
            }
        } else {
            view.getVideoShareUrlResp(null, message, interactive);
        }
    }

    private String getVideoMessageAudioShareUrl(DuduMessage message, VideoMessageData vmd) {
        String audioUrl;
        // Has three outcomes: no audio path gives "", an http path is already uploaded and
        // returned as is, and a local path is uploaded if the file exists.
        if (vmd.getExtra().getAudioUrl() == null) {
            Utils.debugFormat("VideoMessage audioFile is null");
            audioUrl = "";
        } else if (vmd.getExtra().getAudioUrl().startsWith("http")) {
            Utils.debugFormat("VideoMessage audioFile uploaded");
            audioUrl = vmd.getExtra().getAudioUrl();
        } else {
            File audioFile = new File(vmd.getExtra().getAudioUrl());
            if (!audioFile.exists()) {
                Utils.debugFormat("VideoMessage audioFile not exist");
                audioUrl = "";
            } else {
                // A synchronous upload; on success the remote URL replaces the local path in the
                // extra and the message is re-stored.
                UploadFileResult upRes = netHandler.upload(audioFile.getAbsolutePath(), false);
                if (upRes != null && upRes.getResultCode() == 0) {
                    vmd.getExtra().setAudioUrl(upRes.getFileUrl());
                    message.setMsgRaw(JsonProxy.toJson(vmd));
                    dbHandler.updateDuduMessage(message);
                    audioUrl = upRes.getFileUrl();
                } else {
                    Utils.debugFormat("VideoMessage audioFile upload fail");
                    audioUrl = "";
                }
            }
        }
        return audioUrl;
    }


    @Override
    public String compressImageAndUpload(String path) {
        // The cache key is "UPLOADED:" plus Utils.getMD5 of the path; a hit returns the cached URL
        // without compressing or uploading.
        String url = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            String key = String.format("UPLOADED:%s", Utils.getMD5(path));
            url = dbHandler.getNosqlValue(key);
            if (url != null) {
                return url;
            }

            // Compresses with the value 70 and uploads the compressed copy; the cache entry is
            // written only for a non-empty URL.
            String newPath = imageUtils.compress(path, 70);
            Utils.debugFormat("MD5 %s", imageUtils.getImageMD5(newPath));
            if (!Utils.isNull(newPath)) {
                url = doUploadImage(newPath);
                if (!TextUtils.isEmpty(url)) {
                    dbHandler.writeNosqlValue(key, url, 889032704L);
                }
            }
        } catch (Exception e) {
            Utils.debug("compressImageAndSendGroup exception: " + e.getMessage());
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    @Override
    public String compressImage(String path) {
        // No empty check here; the path goes straight to the compressor, and its result is
        // returned unchanged.
        String newPath = imageUtils.compress(path, 70);
        Utils.debugFormat("MD5 compressImage %s", imageUtils.getImageMD5(newPath));
        return newPath;
    }

    @Override
    public String uploadOriginImage(String path, boolean isForceUpload) {
        String url = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            String key = String.format("UPLOADED:%s", Utils.getMD5(path));
            // A forced upload skips the local cache but still asks the server whether the image is
            // already there.
            if (!isForceUpload) {
                url = dbHandler.getNosqlValue(key);
                if (url != null) {
                    return url;
                }
            }

            // 上传前先按图片MD5查询服务器是否已有该文件
            FileExist fileExistResult = netHandler.getImageUploaded(imageUtils.getImageMD5(path));
            // The server's answer counts as a hit only for result code 2000 with exist equal to 1;
            // that URL is returned without writing the local cache.
            if (fileExistResult != null && fileExistResult.getResultCode() == 2000 &&
                    fileExistResult.getExist() == 1) {
                Utils.debug("debug:fileSend uploaded in server cache");
                /**
                 * 服务器上传过了
                 */
                url = fileExistResult.getFileUrl();
            } else {
                Utils.debug("debug:fileSend upload not exist");
                if (!Utils.isNull(path)) {
                    // Uploads the original, uncompressed file and caches the URL only when it is
                    // non-empty.
                    url = doUploadImage(path);
                    if (!TextUtils.isEmpty(url)) {
                        dbHandler.writeNosqlValue(key, url, 889032704L);
                    }
                }
            }
        } catch (Exception e) {
            Utils.debug("compressImageAndSendGroup exception: " + e.getMessage());
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    private String doUploadImage(String filePath) {
        // Single-element array and latch let the asynchronous callbacks hand the URL back to this
        // blocking method.
        final String[] url = {null};
        final CountDownLatch lock = new CountDownLatch(1);
        // Uses the NetHandler_ instance obtained from the application rather than the injected
        // retry proxy, because this callback-style upload overload is called on it.
        NetHandler netHandler = NetHandler_.getInstance_(MainApp_.getInstance());
        int sessionId = netHandler.upload(filePath, false, new HttpUploadListener() {
            @Override
            public void success(int status, Object obj, int id) {
                Utils.debug("debug:fileSend success");
                // The response object is parsed as JSON; unparseable output leaves the URL null.
                FileResult fileResult = JsonProxy.fromJson(String.valueOf(obj), FileResult.class);
                if (fileResult == null) {
                    url[0] = null;
                } else {
                    url[0] = fileResult.getFileUrl();
                }
                lock.countDown();
            }

            @Override
            public void error(int status, int responseCode, String message, int id) {
                Utils.debug("debug:upload error...");
                // An error leaves the URL null and releases the waiting thread.
                lock.countDown();
            }

            @Override
            public void uploadProgress(int status, long total, long lengthUp, int id) {

            }
        });
        // Waits only when the returned session id is not -1, and for at most one minute; on
        // timeout or interrupt it returns whatever the callbacks have set, often null.
        if (sessionId != -1) {
            try {
                lock.await(1, TimeUnit.MINUTES);
            } catch (Exception e) {

            }
        }
        return url[0];
    }
}
