/*
 * Builds the conversation list, pulls offline messages from the server in pages, and loads chat
 * history for the conversation UI. `getConversationDatas` joins stored conversations with contact
 * or group details, then sorts them with pinned entries first and newest first.
 * `getOfflineMessages` loops over `doGetOfflineMessages`. Each page is converted, saved in
 * batches, and announced by event, and the server cursor advances through
 * `config.setLastMessageId`. Notifications are sent afterwards for the last message per contact or
 * group. Two static flags under one lock keep a single pull running and record whether another one
 * was asked for meanwhile.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.palmwin.proxy.JsonProxy;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.interfaces.IConversationActions;
import me.torrenor.mobileedu.bean.ConversationFriendRequest;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.GroupSettingType;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.model.VideoMessageOffline;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.image.ImageFileCache;
import me.torrenor.mobileedu.net.protocol.MessagesRetrieveResult;
import me.torrenor.mobileedu.richedit.RichEditTag;
import me.torrenor.mobileedu.richedit.TagAt;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.NotifyMessageUtils;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.viewinterfaces.IConversationView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Injected AndroidAnnotations bean; the view, preferences, config and handler fields below are
 * filled in by the generated subclass before any action method runs.
 */
@EBean
public class ConversationActions implements IConversationActions {
    /**
     * Static, so it is shared by every instance; it is read and written only while holding
     * `getOffLineLock`, and it is true while a pull loop is running.
     */
    private static boolean isGettingOfflineMsg = false;
    /**
     * Guards `isGettingOfflineMsg` and `anotherGetOfflineRequest` together, so the check-and-set
     * of the running flag and the queueing of a repeat request happen atomically.
     */
    private static Object getOffLineLock = new Object();
    @ViewInterface
    IConversationView view;
    @Pref
    UserInfoSP_ userInfoSp;
    @RootContext
    Context context;
    @App
    MainApp app;
    @Bean(ConfigHandler.class)
    IConfig config;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    @Bean(NotifyUtils.class)
    INotifyUtils notifyUtils;
    @Bean(GroupCacheManager.class)
    IGroupCacheManager groupCacheManager;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(NotifyMessageUtils.class)
    INotifyMessageUtils notifyMessageUtils;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(EventSender.class)
    IEventSender eventSender;
    /**
     * Generation stamp for `getConversationDatas`; async group callbacks compare their captured
     * copy with it and ignore themselves once a newer load has started.
     */
    private long conversationGetTimestamp = 0;

    @Override
    @Background
    public void getConversationDatas() {
        int i;
        // Taking a fresh stamp here invalidates callbacks still pending from any earlier call;
        // only callbacks from this call may add to and redraw this call's list.
        conversationGetTimestamp = System.currentTimeMillis();
        final long currentConverGetTimestamp = conversationGetTimestamp;

        List<DuduConversation> temps = dbHandler.getDuduConversations();
        int len = 0;
        if (temps != null)
            len += temps.size();
        // With no stored conversation rows, the view gets an empty array and the friend-request
        // entry is not looked up at all.
        if (len == 0)// no data
        {
            view.showConversations(new BaseConversation[0]);
        } else {
            List<BaseConversation> convs = new ArrayList<>();
            for (i = 0; i < temps.size(); i++) {
                final DuduConversation convData = temps.get(i);
                // For this one fixed conversation id, a bundled robot bitmap is stored in the
                // image cache under the thumbnail URL, so the avatar loads from local storage.
                if (convData.getConversationId().equals("88888888888888888888888888888888")) { // torrenor account, add avatar to local storage
                    String url = Utils.getThumbUrl(convData.getConversationAvatar());
                    checkTorreNorAvatar(url);
                }
                String avatarUrl;
                String nickname;

                if (convData.isGroup()) {
                    // When the group is not known yet, the call returns null and the callback
                    // fires later. That conversation is skipped in this pass, then added, sorted
                    // and shown again when the group info arrives.
                    DuduGroup group = userHandler.getGroupInfoWithAsyncCreation(convData.getConversationId(), new ObjectGetter() {
                        @Override
                        public void getter(Object object) {
                            DuduGroup duduGroup = (DuduGroup) object;
                            // A callback from an older load finds a different stamp and does
                            // nothing, so a stale group cannot reappear in a newer list.
                            if (currentConverGetTimestamp == conversationGetTimestamp) {
                                convData.setConversationName(duduGroup.getGroupName());
                                convData.setConversationAvatar(duduGroup.getAvatarUrl());
                                convData.setTop(SettingType.isTop(duduGroup.getSetting()));
                                // Prevents a second copy when the callback fires for a
                                // conversation that this pass already added with cached info.
                                if (!convs.contains(convData)) {
                                    convs.add(convData);
                                    sortConversationsAndShow(convs);
                                }
                            }
                        }
                    });
                    if (group == null) {
                        continue;
                    }
                    avatarUrl = group.getAvatarUrl();
                    nickname = group.getGroupName();
                    convData.setTop(SettingType.isTop(group.getSetting()));
                } else {
                    // Conversations whose contact cannot be resolved are dropped from the list
                    // rather than shown without a name or avatar.
                    DuduContact contact = userHandler.getUserInfo(convData.getConversationId(), false, ContactType.NORMAL);
                    if (contact == null) {
                        continue;
                    }
                    avatarUrl = contact.getAvatarUrl();
                    nickname = contact.getShowName();
                    convData.setIsLocal(contact.isLocal());
                    convData.setTop(SettingType.isTop(contact.getSetting()));
                }
                convData.setConversationName(nickname);
                convData.setConversationAvatar(avatarUrl);
                convs.add(convData);
            }

            // The friend-request pseudo-conversation is appended and sorted with the rest, by its
            // own modify time and pinned flag.
            BaseConversation requestConversation = getFriendRequestConversation();
            if (requestConversation != null)
                convs.add(requestConversation);

            sortConversationsAndShow(convs);
        }
    }

    /**
     * Sorts in place, then hands the view a copy as an array; the async group callback also calls
     * this, so the view can be redrawn several times for one load.
     */
    private void sortConversationsAndShow(List<BaseConversation> convs) {
        Collections.sort(convs, new ConversationCompare());
        BaseConversation[] tempConvs = new BaseConversation[convs.size()];
        convs.toArray(tempConvs);
        view.showConversations(tempConvs);
    }

    /**
     * Orders pinned conversations before unpinned ones and, within each set, by modify time
     * descending. Example: pinned A at time 5 comes before unpinned B at time 9, while unpinned C
     * at 9 comes before unpinned D at 5.
     */
    class ConversationCompare implements Comparator<BaseConversation> {
        @Override
        public int compare(BaseConversation lObj, BaseConversation rObj) {
            long leftValue = lObj.getModifyTime();
            boolean isLeftTop = lObj.isTop();
            long rightValue = rObj.getModifyTime();
            boolean isRightTop = rObj.isTop();
            // Mixed pairs return -1 or 1 by the pinned flag alone; only pairs with the same flag
            // fall through to the time comparison.
            if (isLeftTop) {
                return isRightTop ? compareTwoLong(leftValue, rightValue) : -1;
            } else {
                return isRightTop ? 1 : compareTwoLong(leftValue, rightValue);
            }
        }

        /**
         * Reversed comparison, so larger timestamps sort first: x=9, y=5 gives -1. Avoids the
         * subtraction that could overflow on large long values.
         */
        private int compareTwoLong(long x, long y) {
            return x == y ? 0
                    : x > y ? -1
                    : 1;
        }
    }

    /**
     * Writes the bundled bitmap only when the URL is absent, so an image already cached under that
     * URL is kept.
     */
    private void checkTorreNorAvatar(String Url) {
        ImageFileCache imgCache = new ImageFileCache(app.getApplicationContext());
        if (!imgCache.exist(Url)) {
            Bitmap bmp = BitmapFactory.decodeResource(app.getApplicationContext().getResources(), R.drawable.robot_avatar);
            imgCache.put(Url, bmp);
        }
    }

    /**
     * Returns null when no group contact record exists, so callers add the entry only when there
     * is at least one request. Its unread count is the number of unread group records.
     */
    private BaseConversation getFriendRequestConversation() {
        ConversationFriendRequest requestConv = null;

        GroupContactRecord groupContactRecord = dbHandler.getLatestGroupContactRecord();
        if (groupContactRecord != null) {
            requestConv = new ConversationFriendRequest();
            requestConv.setGroupContactRecord(groupContactRecord);

            int unreadCount = getUnreadGroupRecord();
            requestConv.setUnReadCount(unreadCount);
        }

        return requestConv;
    }

    private int getUnreadGroupRecord() {
        return dbHandler.getUnreadGroupRecordCount();
    }

    // for test only
    private void addTestData() {
        DuduContact contact = dbHandler.getDuduContactByAccount("1234567");
        List<DuduGroup> lstGrp = dbHandler.getDuduGroups();
        if (lstGrp != null && contact != null) {
            DuduGroup grp = lstGrp.get(0);
            dbHandler.addApplyContactRecord(grp, contact, "you want to joint the group");
        }
    }

    @Override
    @Background
    public void getRecentlyConversationDatas(ConversationType type, int page_size) {
        List<DuduConversation> temps = dbHandler.getRecentlyConversations(type, page_size);
        if (temps != null) {
            DuduConversation[] tempConvs = new DuduConversation[temps.size()];
            temps.toArray(tempConvs);
            view.showConversations(tempConvs);
        }
        view.showConversations(null);
    }

    /**
     * False when either id is empty, so a logged-out state never matches. Used to stop offline
     * processing when the account changed mid-pull.
     */
    private boolean checkIfSameUser(String unknownUid) {
        return !(TextUtils.isEmpty(unknownUid) || TextUtils.isEmpty(config.getUid()))
                && TextUtils.equals(unknownUid, config.getUid());
    }

    /**
     * Runs on the background executor under the id "getOfflineMessages". When the network is down
     * it reports zero and clears the app's loading flag without touching the lock.
     */
    @Background(id = "getOfflineMessages")
    @Override
    public void getOfflineMessages() {
        Utils.debugFormat("ConversationActions getOfflineMessages");
        if (network.isNetworkDown()) {
            view.showOfOfflineMessages(0);
            app.setLoadingOfflineMsg(false);
            return;
        }

        // The uid is captured once, so every later step can check it against the current uid and
        // stop if the account was switched.
        final String currentUserId = config.getUid();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        // Only one pull loop runs at a time. A call made meanwhile just marks
        // `anotherGetOfflineRequest`, and the running loop starts another pull once it finishes.
        synchronized (getOffLineLock) {
            if (isGettingOfflineMsg) {
                anotherGetOfflineRequest = true;
                view.showOfOfflineMessages(0);
                Utils.debug("getOfflineMessages processing, do not pull again.");
                return;
            }
            isGettingOfflineMsg = true;
        }

        // Holds the size of the most recent non-empty page, not a running total, and is what the
        // view and the update event receive.
        int retValue = 0;
        // Maps keyed by contact or group; a later message for the same key replaces the earlier
        // one, so each ends up holding the last offline message per sender or group.
        HashMap<DuduContact, DuduMessage> lastOfflineMessage = new HashMap<DuduContact, DuduMessage>();
        HashMap<DuduGroup, DuduMessage> lastOfflineMessageGroup = new HashMap<DuduGroup, DuduMessage>();
        int messageRetrieved;

        // `doGetOfflineMessages` returns the page size, 0 when done or the user changed, or -1 on
        // failure. Positive results loop to fetch the next page from the advanced cursor, -1
        // sleeps and retries, and 0 ends the loop.
        do {
            messageRetrieved = doGetOfflineMessages(lastOfflineMessage, lastOfflineMessageGroup, currentUserId);
            Utils.debug("doGetOfflineMsg success : " + messageRetrieved);
            if (messageRetrieved > 0) {
                retValue = messageRetrieved;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_has_offline_msg"));
            } else if (messageRetrieved == -1) {
                // retry mechanism
                try {
                    // Backoff grows like Fibonacci in seconds: starting from 1 and 0 the waits are
                    // 1, 2, 3, 5, 8 and on to 89, then 144. The next failure sees a value of 100
                    // or more and pins it to 100. These are instance fields, so the sequence
                    // carries across calls on the same bean.
                    if (getOfflineSleepTime < 100L) {
                        long temp = getOfflineSleepTimePrev;
                        getOfflineSleepTimePrev = getOfflineSleepTime;
                        getOfflineSleepTime += temp;
                    } else
                        getOfflineSleepTime = 100L;
                    Utils.debug("debug:GetOffline fail, retry after:" + getOfflineSleepTime);
                    Thread.sleep(getOfflineSleepTime * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (messageRetrieved != 0);

        Utils.debug("ConversationActions getOfflineMessages done.");
        // The flag is cleared before checking for a queued request, so the repeat call can pass
        // the running check and start a new loop.
        synchronized (getOffLineLock) {
            isGettingOfflineMsg = false;
            if (anotherGetOfflineRequest) {
                Utils.debug("ConversationActions getOfflineMessages again.");
                anotherGetOfflineRequest = false;
                // A request that arrived during this pull gets another full pass, so messages that
                // came in meanwhile are fetched too; the loading flag stays set until that pass
                // ends.
                getOfflineMessages();
            } else
                app.setLoadingOfflineMsg(false);

            view.showOfOfflineMessages(retValue);

            if (retValue > 0) {
                // update conversation list here too
                eventSender.conversationUpdate();
            }
        }

        // 如果在获取离线消息的过程中切换了account，就没必要显示通知栏了
        if (checkIfSameUser(currentUserId)) {
            //通知栏
            Utils.debugFormat("ConversationActions send off message notification ,app is loading off line message %s." +
                    "lastOfflineMessage : %d,lastOfflineMessageGroup size : %d",
                    app.isLoadingOfflineMsg(), lastOfflineMessage.size(), lastOfflineMessageGroup.size());
            // Notifications come only after the lock is released and only when the account has not
            // changed; muted groups were left out of the group map unless the user was mentioned.
            sendContactOfflineMsgNotification(lastOfflineMessage);
            sendGroupOfflineMsgNotification(lastOfflineMessageGroup);
        }
    }

    /**
     * One new-message notification per contact key, using the last offline message stored for that
     * contact.
     */
    private void sendContactOfflineMsgNotification(HashMap<DuduContact, DuduMessage> lastOfflineMessage) {
        Iterator<DuduContact> iterator = lastOfflineMessage.keySet().iterator();
        while (iterator.hasNext()) {
            final DuduContact contact = iterator.next();
            notifyUtils.sendNewMessageNotification(app, contact, lastOfflineMessage.get(contact));
        }
    }

    /**
     * One notification per group key; the context is passed here, while contact notifications pass
     * the app.
     */
    private void sendGroupOfflineMsgNotification(HashMap<DuduGroup, DuduMessage> lastOfflineMessageGroup) {
        Iterator<DuduGroup> iterator = lastOfflineMessageGroup.keySet().iterator();
        while (iterator.hasNext()) {
            final DuduGroup group = iterator.next();
            notifyUtils.sendNewGroupMessageNotification(context, group, lastOfflineMessageGroup.get(group));
        }
    }

    /**
     * Fetches one page of up to 100 messages after the stored last message id, converts and saves
     * them, and advances that id. The result drives the retry loop in `getOfflineMessages`.
     */
    private int doGetOfflineMessages(
            HashMap<DuduContact, DuduMessage> lastOfflineMessage,
            HashMap<DuduGroup, DuduMessage> lastOfflineMessageGroup,
            String currentUserId) {
        long lastMsgId = config.getLastMessageId();
        Utils.debug("[CGTEST] doGetOfflineMessages lastMsgId : " + lastMsgId);
        MessagesRetrieveResult result = netHandler.getForOfflineMessageRetriveResult(lastMsgId + "", 100);
        // Checked right after the network call, because the account may have changed while the
        // request was in flight; returning 0 ends the caller's loop.
        if (!checkIfSameUser(currentUserId)) {
            return 0;
        }
        // A null result or null message array counts as a failure (-1) so the caller backs off and
        // retries; an empty array returns 0 and ends the loop.
        if (result == null) {
            return -1;
        }
        DuduMessage[] messages = result.getMessages();
        if (messages == null) {
            return -1;
        }
        int messageRetrieved = messages.length;

        // Ends as the id of the last message in the page whose id exceeds the starting cursor; it
        // is written to config so the next request starts after it.
        long maxMessageId = lastMsgId;
        if (messageRetrieved >= 1) {
            List<DuduMessage> datas = new ArrayList<>();
            List<Integer> settings = new ArrayList<>();
            boolean needRefreshContact = false;

            for (DuduMessage data : messages) {
                if (!checkIfSameUser(currentUserId)) {
                    return 0;
                }
                // Example: starting cursor 100 with ids 101, 102 and 103 ends at 103; ids at or
                // below 100 leave it unchanged.
                if (data.getMsgId() > lastMsgId) {
                    maxMessageId = data.getMsgId();
                }

                // some messages save their id in meta
                if (data.getMsgUUID() == null && data.getMeta() != null) {
                    data.setMsgUUID(data.getMeta().getcMsgId());
                }

                Utils.debugFormat("[CGTEST] GetMessage  offline sendTime: %s, msgId: %s msgUUid: %s content: %s",
                        data.getSendTime(), data.getMsgId(), data.getMsgUUID(), data.getMsgRaw());

                // Types are compared in lower case, so server casing does not matter; the lowered
                // string also selects the content conversion below.
                String msgType = data.getMsgType().toLowerCase(Locale.US);
                String content = data.getMsgRaw();
                // SYSTEM_NOTIFY content (data.getMsgRaw) is base64 format
                if (msgType.equals("system_notify")) {
                    //先入库先前消息，然后处理system_notify
                    addDuduMessage(datas, settings);
                    // Pending ordinary messages are stored and the cursor is saved before the
                    // notice is handled, so earlier messages land first and a failure inside the
                    // notice does not refetch them.
                    config.setLastMessageId(maxMessageId);
                    // The result is a message to store, a Boolean saying whether contacts must be
                    // refreshed, or null when the notice was ignored or failed to parse.
                    Object notify = processSystemNotify(content, data.getSendTime(), data.getMsgId());
                    if (notify != null) {
                        if (notify instanceof DuduMessage) {
                            final DuduMessage saveMessage = (DuduMessage) notify;
                            final DuduContact contact = userHandler.getUserInfo(saveMessage.getSender(), true, ContactType.STRANGER);
                            // `settings` is kept parallel to `datas`: each message added gets its
                            // contact's setting at the same position for the batch insert.
                            settings.add(getContactSetting(contact));
                            // A notice message that carries a room id replaces a pending message
                            // with the same room id, so one call room shows one entry.
                            if (!TextUtils.isEmpty(saveMessage.getRoomId())) {
                                DuduMessage sameMessage = getSameRoomIdMessage(datas, saveMessage.getRoomId());
                                if (sameMessage != null)
                                    datas.remove(sameMessage);
                            }
                            datas.add(saveMessage);
                        } else if (!needRefreshContact && notify instanceof Boolean) {
                            boolean hasRemove = (Boolean) notify;
                            if (hasRemove)
                                needRefreshContact = true;
                        }
                    }
                } else {
                    // The type is converted, but `changeMessageContent` still gets the original
                    // lowered type, so "video_type" content is rewritten even though its stored
                    // type is "video_sm".
                    data.setMsgType(changeMessageType(msgType));
                    // Status 3 is stored with every converted offline message.
                    data.setMsgRaw(changeMessageContent(msgType, content));
                    data.setMsgStatus(3);

                    String tempNickName = data.getNickname();
                    String tempHeadUrl = data.getAvatarUrl();
                    // Looked up without async creation; both may be null, and the code below
                    // checks each before use.
                    final DuduContact contact = userHandler.getUserInfo(data.getSender(), false, ContactType.NORMAL);
                    DuduGroup group = userHandler.getGroupInfo(data.getConversationId());

                    // Falls back to the local contact's name and avatar only when the message
                    // lacks either one and the contact is known.
                    if ((TextUtils.isEmpty(tempNickName) || TextUtils.isEmpty(tempHeadUrl)) && contact != null) {
                        data.setNickname(contact.getShowName());
                        data.setAvatarUrl(contact.getAvatarUrl());
                    }

                    // A call message is skipped when another message in the same page shares its
                    // room id, leaving that other message to represent the call.
                    if (data.getMsgType().equals("audio_call")
                            || data.getMsgType().equals("video_call")) {
                        String roomId = data.getRoomId();
                        if (roomId != null && isExistBubbleMessage(messages, data.getMsgId(), roomId)) {
                            continue;
                        }
                    }
                    // Game call messages are dropped entirely; the cursor has already moved past
                    // them, so they are not fetched again.
                    if (data.getMsgType().equals("game_video_call") ||
                            data.getMsgType().equals("game_audio_call")) {
                        continue;
                    }

                    if (data.getConversationType() == ConversationType.GROUP) {
                        boolean isAtMyself = false;
                        // For rich-text group messages, the content is parsed for mention tags,
                        // and the message is flagged when any mention's id equals the uid in
                        // preferences.
                        if (data.getMeta() != null && data.getMeta().getEntityFormat() == 1) { // input box rich text type
                            RichEditTag[] tags = RichEditTag.parseText(content);
                            if (tags != null) {
                                for (RichEditTag tag : tags) {
                                    if (tag instanceof TagAt) {
                                        if (TextUtils.equals(tag.getAttribute("id"), userInfoSp.uid().get())) {
                                            isAtMyself = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        data.setIsAtMyself(isAtMyself);
                    }

                    // The message is added with its contact's setting, or 0 when the sender is
                    // unknown.
                    datas.add(data);
                    settings.add(getContactSetting(contact));
                    // Only one-to-one messages from a known contact go to the contact notification
                    // map.
                    if (contact != null && data.getConversationType() == ConversationType.USER) {
                        lastOfflineMessage.put(contact, data);
                    }

                    // Group messages go to the notification map unless the group is muted, but a
                    // mention of the user still notifies in a muted group.
                    if (group != null && data.getConversationType() == ConversationType.GROUP
                            && (!GroupSettingType.isNotDisturb(group.getSetting()) || data.isAtMyself())) {
                        lastOfflineMessageGroup.put(group, data);
                    }
                }
            }

            // Saves the cursor, then stores whatever is still pending after the last system
            // notice.
            config.setLastMessageId(maxMessageId);
            addDuduMessage(datas, settings);

            // A system notice reported a removal, so contact info is refreshed once per page by
            // broadcast, however many such notices the page held.
            if (needRefreshContact) {
                // 广播该事件，**强制**刷新所有联系人信息
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_contact_refresh_all"));
            }
        }

        return messageRetrieved;
    }

    /**
     * Returns the first pending message whose room id equals the given one, or null; the given
     * room id must be non-null.
     */
    public DuduMessage getSameRoomIdMessage(List<DuduMessage> datas, String roomId) {
        for (DuduMessage msg : datas) {
            if (roomId.equals(msg.getRoomId()))
                return msg;
        }
        return null;
    }

    /**
     * Unknown senders get setting 0.
     */
    private int getContactSetting(DuduContact contact) {
        return contact == null ? 0 : contact.getSetting();
    }

    /**
     * Stores the batch, announces it as new messages, then clears both lists so they can collect
     * the next batch; it does nothing for an empty list.
     */
    private void addDuduMessage(List<DuduMessage> datas, List<Integer> settings) {
        if (datas.size() != 0) {
            Utils.debugFormat("addDuduMessage start:%d", datas.size());
            dbHandler.batchAddDuduMessages(datas, settings, true);

            if (datas.size() > 0) {
                eventSender.newMessages(datas.toArray(new DuduMessage[datas.size()]), true);
            }

            datas.clear();
            settings.clear();
            Utils.debugFormat("addDuduMessage end");
        }
    }

    /**
     * True when any other message in the array, by a different id, has this room id.
     */
    private boolean isExistBubbleMessage(DuduMessage[] messages, long msgId, String roomId) {
        for (DuduMessage msg : messages) {
            if (roomId.equals(msg.getRoomId()) && msg.getMsgId() != msgId)
                return true;
        }
        return false;
    }

    /**
     * The content is Base64, decoded as UTF-8 JSON, and dispatched on its "type" field.
     * "send_bubble_count" and "group_comment" have their own handlers, and everything else goes to
     * the generic handler with a fresh UUID. Any exception returns null, which the caller ignores.
     */
    private Object processSystemNotify(String systemNotifyBase64, long sendTime, long msgId) {
        try {
            byte[] data = Base64.decode(systemNotifyBase64, Base64.DEFAULT);
            String content = new String(data, Charset.forName("UTF-8"));
            JSONObject jsObj = new JSONObject(content);
            String msgType = jsObj.getString("type");
            if (msgType.equals("send_bubble_count")) {
                return notifyMessageUtils.processBubbleCountNotify(jsObj, sendTime);
            }
            if (msgType.equals("group_comment")) {
                JSONObject infoObj = new JSONObject(jsObj.optString("info"));
                return notifyMessageUtils.handlePraiseVideo(infoObj, sendTime, false);
            }
            return notifyMessageUtils.handleSystemNotifyMessage(msgId, content, sendTime, Utils.getUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps "voice_type" to "audio_sm" and "video_type" to "video_sm"; other types pass through
     * unchanged.
     */
    private String changeMessageType(String msgType) {
        if (msgType.equals("voice_type")) {
            msgType = "audio_sm";
        } else if (msgType.equals("video_type")) {
            msgType = "video_sm";
        }

        return msgType;
    }

    /**
     * Call messages get their content replaced by {"talkTime":0}. "video_type" content is parsed
     * and re-serialized as video message data, and if that parsing or conversion fails the
     * original content is kept.
     */
    private String changeMessageContent(String msgType, String msgContent) {
        String changedContent = msgContent;
        if (msgType.equals("video_call") || msgType.equals("audio_call")) {
            try {
                changedContent = new JSONObject().put("talkTime", 0).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType.equals("video_type")) {
            VideoMessageOffline offlineData = JsonProxy.fromJson(msgContent, VideoMessageOffline.class);
            if (offlineData != null) {
                try {
                    changedContent = offlineData.toVideoMessageData().toJsonString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return changedContent;
    }

    /**
     * Loads one page from the database and drops messages whose UUID is already on screen, so
     * paging over overlapping ranges does not show duplicates.
     */
    @Override
    public DuduMessage[] getChatDatas(boolean more, String cid, long messageId, int size) {
        DuduMessage[] tempMessages = getChatDataByPages(more, cid, messageId, size);
        return removeRepeatMessage(tempMessages).toArray(new DuduMessage[0]);
    }

    /**
     * UUIDs of the messages on screen go into a set, and each loaded message is kept only if its
     * UUID is not in that set.
     */
    private List<DuduMessage> removeRepeatMessage(DuduMessage[] tempMessages) {
        List<DuduMessage> showList = view.getShowingMessages();
        final Set<String> setMessageIds = new HashSet<>();
        FuncList.from(showList).iterate(new Action1<DuduMessage>() {
            @Override
            public void call(DuduMessage s) {
                setMessageIds.add(s.getMsgUUID());
            }
        });

        return FuncList.from(tempMessages).filter(new Func1<DuduMessage, Boolean>() {
            @Override
            public Boolean call(DuduMessage s) {
                return !setMessageIds.contains(s.getMsgUUID());
            }
        }).getResult();
    }

    /**
     * Returns null for a null cid. Otherwise each stored message gets its display name and avatar
     * from the current user's config, the contact record, or the message's own fields, in that
     * order of lookup.
     */
    private DuduMessage[] getChatDataByPages(boolean before, String cid, long messageId, int size) {
        if (Utils.isNull(cid)) {
            return null;
        }

        String avatarUrl = null;
        String nickname = null;
        List<DuduMessage> datas = dbHandler.getDuduMessages(cid, messageId, size);
        List<DuduMessage> temps = new ArrayList<>();
        String userUid = config.getUid();
        String selfAvatarUrl = config.getAvatarUrl();
        String selfNickname = config.getNickname();

        for (int i = 0; i < datas.size(); i++) {
            DuduMessage data = datas.get(i);
            // System notify rows are shown without a sender's avatar and nickname.
            if (data.getMsgType().equals("system_notify"))
                continue;
            String sender = data.getSender();
            // Messages sent by the current uid use the profile stored in config, not a contact
            // lookup.
            if (sender.equals(userUid)) {
                avatarUrl = selfAvatarUrl;
                nickname = selfNickname;
            } else {
                Utils.debugFormat("NeedMessage %s,%s", data.getMsgRaw(), data.getMsgType());
                // Without a local contact, the name and avatar carried in the message are used.
                DuduContact contact = userHandler.getUserInfo(sender, false, ContactType.GROUP);
                if (contact != null) {
                    nickname = contact.getShowName();
                    avatarUrl = contact.getAvatarUrl();
                } else {
                    nickname = data.getNickname();
                    avatarUrl = data.getAvatarUrl();
                }
            }
            data.setAvatarUrl(avatarUrl);
            data.setNickname(nickname);
            datas.set(i, data);
        }
        // System notice rows are still returned, just without the sender decoration.
        temps.addAll(datas);
        DuduMessage[] tempMessages = new DuduMessage[temps.size()];
        temps.toArray(tempMessages);
        return tempMessages;
    }

    @Override
    @Background
    public void cleanConversationUnread(String cid) {
        // Unread is cleared only for a non-empty cid, not during a live call, and only when the
        // count is above zero, so the view refreshes only when something changed.
        if (!TextUtils.isEmpty(cid)) {
            if (!CallState.getInstance().isStatus(CallState.Status.Living)) {
                if (dbHandler.getUnReadSumAll(cid) > 0) {
                    dbHandler.cleanUnread(cid);
                    view.refreshConversation();
                }
            }
        }
    }

    @Override
    @Background
    public void cleanDestroyMsg() {
        dbHandler.cleanDestroyedMsg();
    }

    /**
     * Set under `getOffLineLock` when a pull is asked for while one is running; static like the
     * running flag it pairs with.
     */
    private static boolean anotherGetOfflineRequest = false;
    /**
     * Current and previous backoff delays in seconds for the Fibonacci-style retry in
     * `getOfflineMessages`.
     */
    private long getOfflineSleepTime = 1;
    private long getOfflineSleepTimePrev = 0;

    @Override
    @Background
    public void readLastOfflineMessage(String cid, long seqId) {
        // Unread is cleared for the conversation even when no messages are found; the view is
        // updated only for a non-null list.
        List<DuduMessage> messages = dbHandler.getLastMessage(cid, seqId);
        dbHandler.cleanUnread(cid);

        if (messages != null) {
            view.showLastMessages(messages);
        }
    }
}
