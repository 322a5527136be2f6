/*
 * Builds, posts and cancels the app's status-bar notifications: chat and group messages, missed,
 * incoming and ongoing calls, a background-running notice, friend and group requests, a download
 * progress bar and an LED blink. Message paths run in this order: check, stamp time, decide sound,
 * build, post. The checkNeed* methods apply mute, do-not-disturb and a per-chat 1000 ms throttle,
 * needPlayNotificationSound picks whether the tone plays, and sendMessageNotification or
 * sendGroupMessageNotification assemble the result through createNotificationBuilder and
 * getLargeIconBitmap. Per-chat message and missed-call notifications get random ids kept in two
 * maps under one lock, while the other kinds use fixed ids that pair each send method with its
 * cancel method. The download builder lives in a field, so sendDownloadingNotification must run
 * before updateDownloadProgress.
 */
package me.torrenor.mobileedu.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.palmwin.proxy.JsonProxy;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.GroupSettingType;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.AudioRecorder;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.DeviceFactory;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IAudioRecorder;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.model.PraiseVideoExtra;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * Singleton scope gives every caller the same instance, so the id maps, throttle times and
 * progress builder below are state shared across the app.
 */
@EBean(scope = EBean.Scope.Singleton)
@SuppressLint("InlinedApi")
public class NotifyUtils implements INotifyUtils {
    @RootContext
    Context context;
    @SystemService
    NotificationManager manager;
    @SystemService
    AudioManager audioManager;
    @SystemService
    Vibrator vibrator;
    @App
    MainApp app;
    @Pref
    UserInfoSP_ userInfoSp;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(FaceUtils.class)
    FaceUtils faceUtils;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(ContactCacheManager.class)
    IContactCacheManager contactCacheManager;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @Bean(AudioRecorder.class)
    IAudioRecorder audioRecorder;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;

    // for progressbar
    NotificationCompat.Builder builder;

    /**
     * Monitor for the two id maps. Java monitors are reentrant, so the recursive retry in
     * getContactNotificationId and getMissCallNotificationId can re-enter the synchronized block
     * without deadlocking.
     */
    private byte[] lock = new byte[0];
    /**
     * Maps a sender or group id to its message notification id. Each id is drawn once from
     * 20000–29999 and then reused, so a new message from the same chat replaces the previous
     * notification instead of adding another. Only cancelAllMessageNotification empties it.
     */
    private HashMap<String, Integer> messageNotificationId = new HashMap<String, Integer>();

    /**
     * Uses the same scheme for missed-call notifications, with ids in 30000–39999. Because these
     * ranges are separate from message ids, one chat can show a message and a missed call at the
     * same time. cancelAllMissCallNotification empties it.
     */
    private HashMap<String, Integer> callNotificationId = new HashMap<String, Integer>();

    /**
     * 限制发送通知的频率
     */
    private static final int MIN_NOTIFICATION_INTERVAL = 1000;

    /**
     * Maps a chat id to the time in ms of the last message notification sent for it, which
     * checkNeedSendNotification compares against MIN_NOTIFICATION_INTERVAL. It is written only
     * after a check passes, so suppressed messages do not extend the quiet window.
     */
    private HashMap<String, Long> chatMessageTimeMap = new HashMap<String, Long>();


    /**
     * Id 10110 is shared by backgroundGoingNotification and sendNewFriendNotification, and 10118
     * belongs to sendNewGroupRequestNotification, so this clears all three.
     */
    @Override
    public void cancelNotificationHistory() {
        Utils.debugFormat("NotifyUtils cancelNotificationHistory");
        if (manager != null) {
            manager.cancel(10110);
            manager.cancel(10118);
        }
    }

    /**
     * Clears the message, missed-call, offline-done and fixed history notifications. It leaves ids
     * 10111 (talking), 10112 (LED), 10114 (incoming), 10115 (download) and 10117 (interactive
     * call) in place.
     */
    @Override
    public void cancelAllNotification() {
        Utils.debugFormat("NotifyUtils cancelAllNotification");
        cancelNotificationHistory();
        cancelAllMessageNotification();
        cancelAllMissCallNotification();
        cancelOfflineMsgDoneNotification();
    }

    /**
     * Cancels every per-chat message id, then empties the map so the next message from any chat
     * draws a fresh id.
     */
    private void cancelAllMessageNotification() {
        Iterator<Integer> contactsMessageIdIt = messageNotificationId.values()
                .iterator();
        while (contactsMessageIdIt.hasNext()) {
            if (manager != null) {
                manager.cancel(contactsMessageIdIt.next());
            }
        }
        messageNotificationId.clear();
    }

    @Override
    public void cancelNotification(int notificationId) {
        Utils.debugFormat("NotifyUtils cancelNotification");
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * Besides the per-chat ids, this also cancels 10116, the missed-call summary posted by
     * sendMissedCallNotification(Context).
     */
    private void cancelAllMissCallNotification() {
        Iterator<Integer> contactsMessageIdIt = callNotificationId.values()
                .iterator();
        while (contactsMessageIdIt.hasNext()) {
            if (manager != null) {
                manager.cancel(contactsMessageIdIt.next());
            }
        }
        manager.cancel(10116);
        callNotificationId.clear();
    }

    @Override
    public void cancelTalkingNotification() {
        Utils.debugFormat("NotifyUtils cancelTalkingNotification");
        if (manager != null) {
            manager.cancel(10111);
        }
    }

    @Override
    public void cancelIncomingNotification() {
        if (manager != null) {
            manager.cancel(10114);
        }
    }

    @Override
    public void cancelDownloadNotification() {
        if (manager != null) {
            manager.cancel(10115);
        }

    }

    @Override
    public void cancelOfflineMsgDoneNotification() {
        Utils.debugFormat("NotifyUtils cancelOfflineMsgDoneNotification");
        if (manager != null) {
            manager.cancel(10119);
        }
    }

    /**
     * Precondition: context must be an Activity, because its class name becomes the component of a
     * launcher-style intent. SINGLE_TOP|CLEAR_TOP brings that existing activity back instead of
     * stacking a new copy. The notice is posted at 10110 with the user's own avatar, vibration and
     * no tone, so it and a new-friend notification replace each other.
     */
    @Override
    public void backgroundGoingNotification(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ComponentName cn = new ComponentName(context,
                ((Activity) context).getClass().getName());
        intent.setComponent(cn);
        PendingIntent pIntent = PendingIntent.getActivity(context,
                10110, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.notify_title_going);
        String avatarUrl = userInfoSp.avatarUrl().get();
        sendTextNotification(context, 10110,
                title, avatarUrl, pIntent, false, true);
    }

    /**
     * Tapping opens MainActivity_. The notification plays the tone and vibrates, and it is posted
     * at 10119, which cancelOfflineMsgDoneNotification removes.
     */
    @Override
    public void sendOfflineMsgDoneNotification(Context context) {
        Intent intent = new Intent(context, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pIntent = PendingIntent.getActivity(context,
                10119, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.offline_message_done);
        sendTextNotification(context,
                10119, title, null,
                pIntent, true, true);
    }

    @Override
    public void sendIncomingNotification(String sender) {
        // If the caller is not in the contact cache, the name prefix is empty and only the calling
        // string is shown. Both the intent and the text use the injected context field.
        DuduContact contact = contactCacheManager.getDuduContact(sender);
        Intent intent = new Intent(context, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pIntent = PendingIntent.getActivity(context,
                10114, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String content = (contact == null ? "" : contact.getShowName())
                + this.context.getResources().getString(
                R.string.response_calling);
        sendTextNotification(context, 10114,
                content, null, pIntent, true, true);
    }

    /**
     * Shared path for the simple one-line notifications. The shown title is always the current
     * user's nickname, and the title argument becomes the body text. The tone is played directly
     * through voipAndroidManager at post time rather than attached to the notification.
     * needViberate sets a pattern of 0 ms delay followed by a 300 ms buzz.
     */
    private void sendTextNotification(Context context, int notifyId,
                                      String title, String avatarUrl, PendingIntent pIntent,
                                      boolean needSound, boolean needViberate) {
        Bitmap bmp = getLargeIconBitmap(context, avatarUrl);
        Notification notify;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setLargeIcon(bmp);
        builder.setSmallIcon(getSmallIconRes());
        builder.setAutoCancel(true);
        builder.setContentTitle(userInfoSp.nickname().get());
        builder.setContentText(title);
        builder.setContentIntent(pIntent);
        builder.setWhen(System.currentTimeMillis());
        if (needSound) {
            voipAndroidManager.playMp3File(R.raw.onmessage, true,
                    false, false, VoipAndroid.MP3_TYPE.NOTIFICATION);
        }
        notify = builder.build();
        // Assigning flags replaces whatever the builder set, leaving lights plus auto-cancel.
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        if (needViberate) {
            notify.vibrate = new long[]{0, 300};
        }
        manager.notify(notifyId, notify);
    }

    @Override
    public void sendNewMessageNotification(Context context, DuduContact contact, String content, boolean isGroup, boolean isMissCall, boolean isVideoNotification) {
        // Returns early on a null contact. The check that follows is given a null message, so
        // no-disturb mode alone does not suppress this path; only a grey contact, the throttle or
        // an open chat do.
        if (contact == null) {
            return;
        }

        if (!checkNeedSendMessageNotification(context, contact, null)) {
            return;
        }

        // Stamped before sending, so a second call for the same uid within 1000 ms is dropped by
        // the throttle.
        chatMessageTimeMap.put(contact.getDuduUid(), System.currentTimeMillis());
        boolean needSound = needPlayNotificationSound(context, contact);
        sendMessageNotification(context, contact.getShowName(), content, contact.getDuduUid(), isGroup, needSound, isMissCall, isVideoNotification, false);

    }

    @Override
    public void sendNewGroupMessageNotification(Context context, DuduGroup duduGroup, DuduMessage message) {
        // Do-not-disturb groups are skipped unless the message mentions the user, then the
        // throttle and open-chat checks run on the group id. Sound is decided without a contact,
        // so only call state, lock/background state and recording matter here;
        // sendGroupNotification adjusts it afterwards.
        if (duduGroup == null) {
            return;
        }
        if (!checkNeedSendGroupMessageNotification(context, duduGroup, message)) {
            return;
        }
        chatMessageTimeMap.put(duduGroup.getGroupId(), System.currentTimeMillis());
        boolean needSound = needPlayNotificationSound(context, null);
        if (duduGroup != null) {
            sendGroupNotification(context, duduGroup, message, needSound);
        }
    }

    @Override
    public void sendNewMessageNotification(Context context, DuduContact contact, DuduMessage message) {
        // Unlike the other overload, this one receives the actual message, so no-disturb drops
        // messages that do not mention the user. contact must be non-null here, since the check
        // reads its setting.
        if (!checkNeedSendMessageNotification(context, contact, message)) {
            return;
        }
        chatMessageTimeMap.put(contact.getDuduUid(), System.currentTimeMillis());
        boolean needSound = needPlayNotificationSound(context, contact);
        sendNotification(context, message, needSound);
    }

    @Override
    public boolean needSendNotification(String sender) {
        // True when the app is not live, when no chat is open, or when the open chat is not with
        // sender. It is false only when systemStatus reports the app live and app.isChating
        // reports that sender's chat open.
        return !systemStatus.isAppLive() || !app.isChating() || !app.isChating(sender);
    }

    /**
     * 发送新联系人通知
     */
    @Override
    public void sendNewFriendNotification(Context context, String nickname, String content, String sender, boolean sound) {
        // The click is sent as a broadcast with add_new_contact set, not straight to an activity.
        // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 10110, so the
        // newest one is used. Whether the tone plays follows needPlayNotificationSound for the
        // sender's contact, and faceUtils converts face codes in content.
        Intent intent = new Intent("me.torrenor.mobileedu.notify.click");
        intent.putExtra("add_new_contact", true);
        int notifyId = 10110;
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notifyId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String avatarUrl = dbHandler.getAvatarInContact(sender);
        DuduContact contact = userHandler.getUserInfo(sender);
        Notification notify;
        NotificationCompat.Builder builder = createNotificationBuilder(context, avatarUrl, getSmallIconRes(), needPlayNotificationSound(context, contact), pIntent);
        builder.setContentTitle(nickname);
        builder.setContentText(faceUtils.translateFaceInText(content, 1, -1, null));
        builder.setTicker(context.getString(R.string.notify_new_message));
        notify = builder.build();
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyId, notify);
    }

    @Override
    public void sendNewGroupRequestNotification(Context context, String nickname, String content, String sender, boolean sound) {
        // Follows the friend-request path, but uses the group avatar lookup for sender and id
        // 10118.
        Intent intent = new Intent("me.torrenor.mobileedu.notify.click");
        intent.putExtra("add_new_contact", true);
        int notifyId = 10118;
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notifyId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String avatarUrl = dbHandler.getAvatarInGroup(sender);
        DuduContact contact = userHandler.getUserInfo(sender);
        Notification notify;
        NotificationCompat.Builder builder = createNotificationBuilder(context, avatarUrl, getSmallIconRes(), needPlayNotificationSound(context, contact), pIntent);
        builder.setContentTitle(nickname);
        builder.setContentText(faceUtils.translateFaceInText(content, 1, -1, null));
        builder.setTicker(context.getString(R.string.notify_new_message));
        notify = builder.build();
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyId, notify);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void sendTalkingNotification(Context context, String sender,
                                        String title, String content) {
        // Ongoing call notice at id 10111. It plays no tone and uses the video small icon.
        // ONGOING|NO_CLEAR keeps it from being swiped away; cancelTalkingNotification removes it.
        Intent intent = new Intent(context, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        int notifyId = 10111;
        PendingIntent pIntent = PendingIntent.getActivity(context, notifyId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String avatarUrl = dbHandler.getAvatarInContact(sender);
        NotificationCompat.Builder builder = createNotificationBuilder(context, avatarUrl, getSmallIconRes(true), false, pIntent);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(title);
        Notification notify = builder.build();
        notify.flags = Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        manager.notify(notifyId, notify);
    }

    @Override
    public void sendMissedCallNotification(Context context, String sender) {
        // Unknown senders (getUserInfo returns null) get no notification. Otherwise the notice
        // goes through the missed-call id map with tone and video icon, so it shares the
        // per-sender slot used by video_call messages.
        DuduContact contact = userHandler.getUserInfo(sender);
        if (contact == null) {
            return;
        }
        Utils.debug("MissedCall sendMissedCallNotification");
        String content = app.getString(R.string.notify_title_missed_call);
        sendMessageNotification(context, contact.getShowName(),
                content, sender, false, true, true, true, false);
    }

    @Override
    public void sendInteractiveCallingNotification(Context context, String sender, String title, String content) {
        // Custom layout carrying title text, the caller's avatar and accept/reject buttons.
        @SuppressWarnings("deprecation")
        RemoteViews remoteViews = new RemoteViews(app.getPackageName(), R.layout.layout_notification_call);

        // 拒绝和回拨的Action处理事件
        Intent buttonIntent = new Intent("interactive_notification");
        // 回拨事件
        buttonIntent.putExtra("intent_buttonid_tag", 0);// [0, 1]
        // Both buttons reuse one Intent whose extra is overwritten (0 for call back, 1 for
        // reject). The distinct request codes 1 and 2 make two separate pending intents; if they
        // differed only by extras they would match, and FLAG_UPDATE_CURRENT on the second would
        // rewrite the first's value.
        PendingIntent intent_accept = PendingIntent.getBroadcast(context, 1,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_accept, intent_accept);

        buttonIntent.putExtra("intent_buttonid_tag", 1);// [0, 1]
        PendingIntent intent_cancel = PendingIntent.getBroadcast(context, 2,
                buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_reject, intent_cancel);

        String avatarUrl = dbHandler.getAvatarInContact(sender);
        Bitmap bmp = getLargeIconBitmap(context, avatarUrl);
        remoteViews.setTextViewText(R.id.tv_title, title + content);
        remoteViews.setImageViewBitmap(R.id.iv_logo, bmp);
        int colorWhite = context.getResources().getColor(R.color.bg_white);
        remoteViews.setTextColor(R.id.tv_reject, colorWhite);
        remoteViews.setTextColor(R.id.tv_accept, colorWhite);


        // Auto-cancel is off, the ONGOING flag is set at id 10117, and max priority ranks it above
        // other notifications.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(false);
        builder.setLargeIcon(null);
        builder.setSmallIcon(getSmallIconRes(true));
        builder.setContent(remoteViews);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());

        Notification notify = builder.build();

        notify.flags = Notification.FLAG_ONGOING_EVENT;
            /* 发送通知 */
        manager.notify(10117, notify);

        // Vibrates once for 1500 ms (a repeat index of -1 means no repeat), using the Vibrator
        // directly rather than the notification. This happens only when the "viberate" device
        // reports itself available.
        if (DeviceFactory.getDevice("viberate").available()) {
            vibrator.vibrate(new long[]{0, 1500}, -1);
        }

    }

    @Override
    public void sendMissedCallNotification(Context context) {
        // Summary of missed video calls: asks dbHandler for the unread "video_call" sum with an
        // empty sender argument and returns without posting when that sum is 0. Otherwise the
        // count fills the string's format placeholder, e.g. 3 becomes part of the text. The notice
        // is posted at 10116, the tone plays via createNotificationBuilder, and the empty vibrate
        // array sets no pattern.
        String content = app.getString(R.string.notify_missed_call_count);
        Intent intent = new Intent("me.torrenor.mobileedu.notify.click");
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        int unread = dbHandler.getUnReadSum("",
                "video_call");
        if (unread == 0) {
            return;
        }
        content = String.format(content, unread);
        Notification notify;
        NotificationCompat.Builder builder = createNotificationBuilder(context, null, getSmallIconRes(true), true, pIntent);
        builder.setContentText(content);
        builder.setContentIntent(pIntent);
        builder.setContentTitle(app.getString(R.string.app_name));
        builder.setVibrate(new long[0]);
        notify = builder.build();
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        manager.notify(10116, notify);
    }

    // for progress bar
    @Override
    public void sendDownloadingNotification(Context context) {
        // Only prepares and stores the builder; nothing appears until updateDownloadProgress posts
        // it. Auto-cancel is off, so a tap does not remove it mid-download.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        this.builder = new NotificationCompat.Builder(context);
        this.builder.setLargeIcon(bmp);
        this.builder.setSmallIcon(getSmallIconRes());
        this.builder.setAutoCancel(false);
        this.builder.setContentTitle(context.getString(R.string.game_download));
        this.builder.setTicker(context.getString(R.string.game_download));
        this.builder.setWhen(System.currentTimeMillis());
    }

    @Override
    public void updateDownloadProgress(int progress) {
        // Precondition: sendDownloadingNotification must have run, or builder is null. With a max
        // of 100, progress is a percentage: 42 draws the bar 42% full. Reposting id 10115 on each
        // call updates the same notification in place.
        this.builder.setProgress(100, progress, false);
        manager.notify(10115, this.builder.build());
    }

    @Override
    public void finishDownload() {
        // Removes id 10115 only; the field keeps the old builder until sendDownloadingNotification
        // replaces it.
        this.cancelDownloadNotification();
    }

    @Override
    public void openLEDLight(Context context) {
        // Posts a bare notification at 10112 just for the light: green (ARGB 0xff00ff00), 500 ms
        // on and 500 ms off. cancelLEDLight removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setLights(0xff00ff00, 500, 500);
        Notification notify = builder.build();
        notify.flags = Notification.FLAG_SHOW_LIGHTS;
        manager.notify(10112, notify);
    }

    @Override
    public void cancelLEDLight() {
        if (manager != null) {
            manager.cancel(10112);
        }
    }

    /**
     * 是否需要播放新消息声音
     *
     * @return 需要返回true, 否则返回false
     */
    private boolean needPlayNotificationSound(Context context, DuduContact user) {
        // Order matters. An active call silences everything first. A locked screen or background
        // app then always sounds, even for grey contacts. Only in the foreground do the grey
        // setting and an ongoing voice or short-video recording silence it.
        boolean isRecording;
        if (!CallState.getInstance().isIdle()) {
            return false;
        }
        if (Utils.isScreenLocked(context) || !Utils.isAppForground(context)) {
            return true;
        }
        if (user != null
                && SettingType.isGrey(user.getSetting())) {
            return false;
        }
        isRecording = audioRecorder.isRecording() || voipAndroidManager.isRecordingShortVideo();
        if (isRecording) {
            return false;
        }
        return true;
    }

    private Bitmap getLargeIconBitmap(Context context, String avatarUrl) {
        // Only the image pipeline's on-disk cache is read. A thumbnail that is not cached leaves
        // bmp null and ends in the launcher icon; nothing is fetched.
        String url = Utils.getThumbUrl(avatarUrl);
        Bitmap bmp = null;
        if (Utils.isNull(url)) {
            bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            return bmp;
        }

        // Key built for an ImageRequest of this URL. getResource's result is cast to
        // FileBinaryResource to reach the file that is decoded.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url));
        if (ImagePipelineFactory.getInstance().getMainDiskStorageCache()
                .hasKey(cacheKey)) {
            BinaryResource mResource = ImagePipelineFactory.getInstance()
                    .getMainDiskStorageCache().getResource(cacheKey);
            File imgFile = ((FileBinaryResource) mResource).getFile();
            bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        int resId;
        // Newer SDKs use the platform's large-icon width and older ones use an app dimension. The
        // bitmap is then fitted to a square of that width with rounded corners.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            resId = android.R.dimen.notification_large_icon_width;
        } else {
            resId = R.dimen.notification_ico_w;
        }
        int width = context.getResources().getDimensionPixelSize(resId);
        int cornerRadius = context.getResources().getDimensionPixelSize(
                R.dimen.round_corner_chat);
        // 加载圆角效果
        try {
            if (bmp != null) {
                bmp = imageUtils.getRoundedCornerBitmap(bmp, width, width,
                        cornerRadius);
            }
            // Covers both a cache miss and a rounding step that returned null.
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher);
            }
        } catch (Exception e) {
            // Any failure while rounding falls back to the launcher icon, so callers get an icon
            // instead of an exception.
            bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            e.printStackTrace();
        }
        return bmp;
    }

    private int getSmallIconRes() {
        int smallIcon = R.drawable.ic_torrenor_white;
        return smallIcon;
    }

    /**
     * Video messages and calls use the video icon; everything else uses the default small icon.
     */
    private int getSmallIconRes(boolean videoNotification) {
        int smallIcon = videoNotification ? R.drawable.ic_notification_video
                : R.drawable.ic_torrenor_white;
        return smallIcon;
    }

    /**
     * Returns the id already mapped to uid, or draws a new one: e.g. Math.random() = 0.4567 gives
     * 4567 + 20000 = 24567 after truncation, so ids span 20000–29999. If another chat already
     * holds the drawn value, the method calls itself to draw again before storing.
     */
    private int getContactNotificationId(String uid) {
        int id;
        synchronized (lock) {
            if (messageNotificationId.containsKey(uid)) {
                id = messageNotificationId.get(uid);
            } else {
                id = (int) (Math.random() * 10000 + 20000);
                if (messageNotificationId.containsValue(id)) {
                    id = getContactNotificationId(uid);
                } else {
                    messageNotificationId.put(uid, id);
                    Utils.debug("getContactNotificationId " + id);
                }
            }
        }
        return id;
    }

    /**
     * Same scheme in 30000–39999, e.g. a draw of 0.1 gives 31000.
     */
    private int getMissCallNotificationId(String uid) {
        int id;
        synchronized (lock) {
            if (callNotificationId.containsKey(uid)) {
                id = callNotificationId.get(uid);
            } else {
                // 使用30000 ~ 40000的notify id 号
                id = (int) (Math.random() * 10000 + 30000);
                if (callNotificationId.containsValue(id)) {
                    id = getMissCallNotificationId(uid);
                } else {
                    callNotificationId.put(uid, id);
                    Utils.debug("getMissCallNotificationId " + id);
                }
            }
        }
        return id;
    }

    /**
     * Do-not-disturb suppresses the notification unless the message mentions the user; data must
     * be non-null whenever the group is in that mode. The shared throttle and visibility check
     * then runs on the group id.
     */
    private boolean checkNeedSendGroupMessageNotification(Context context, DuduGroup duduGroup, DuduMessage data) {
        boolean isNotDisturbMode = GroupSettingType.isNotDisturb(duduGroup.getSetting());
        if (isNotDisturbMode && !data.isAtMyself()) {
            return false;
        }
        return checkNeedSendNotification(context, duduGroup.getGroupId());

    }

    /**
     * Grey contacts never notify. No-disturb contacts notify only when the message mentions the
     * user or when no message is given.
     */
    private boolean checkNeedSendMessageNotification(Context context, DuduContact contact, DuduMessage data) {
        boolean isNotify = !SettingType.isGrey(contact.getSetting());
        if (!isNotify) {
            return false;
        }
        boolean isNotDisturbMode = SettingType.isNoDisturb(contact.getSetting());
        if (isNotDisturbMode && data != null && !data.isAtMyself()) {
            return false;
        }
        return checkNeedSendNotification(context, contact.getDuduUid());
    }

    /**
     * Throttle first: with the last notification at 10000 ms and now at 10600 ms, 600 < 1000 drops
     * it, while at 11000 ms the difference equals 1000 and passes. After that, a locked screen or
     * background app always notifies. In the foreground, the notification is suppressed only when
     * that chat is open in a live app.
     */
    private boolean checkNeedSendNotification(Context context, String chattingId) {
        Long lastTime = chatMessageTimeMap.get(chattingId);
        if (lastTime != null
                && ((System.currentTimeMillis() - lastTime) < MIN_NOTIFICATION_INTERVAL)) {
            return false;
        }

        if (Utils.isScreenLocked(context)) {
            return true;
        }

        if (!Utils.isAppForground(context)) {
            return true;
        }

        return !(app.isChating(chattingId) && systemStatus.isAppLive());
    }

    /**
     * Replaces msgRaw of media messages with readable strings, e.g. "picurl" shows the picture
     * string. "video_sm" and "video_call" switch to the video icon, and only "video_call" goes to
     * the missed-call id map. Unknown types keep msgRaw. type must be non-null, since equals is
     * called on it.
     */
    private void sendNotification(Context context, DuduMessage data, boolean needSound) {
        String sender = data.getSender();
        String nickname = data.getNickname();
        String content = data.getMsgRaw();
        String type = data.getMsgType();
        boolean isVideo = false;
        boolean isGroup = data.getConversationType() == ConversationType.GROUP;
        if (type.equals("picurl")) {
            content = app.getString(R.string.notify_new_message_pic);
        }
        if (type.equals("audio_sm")) {
            content = app.getString(R.string.notify_new_message_audio);
        }
        if (type.equals("video_sm")) {
            content = app.getString(R.string.notify_new_message_video);
            isVideo = true;
        }
        if (type.equals("video_call")) {
            content = app.getString(R.string.notify_title_missed_call);
            isVideo = true;
        }
        if (type.equals("text")) {
            // The substring test is only a cheap pre-filter; getSecretarySettingTipSnap returns
            // the text unchanged when parsing fails.
            if (isSecretarySettingTipText(content)) {
                content = getSecretarySettingTipSnap(content);
            }
        }
        boolean missCall = type.equals("video_call");
        sendMessageNotification(context, nickname, content, sender, isGroup, needSound, missCall, isVideo, false);
    }

    /**
     * The title is the group name and the sender's display name prefixes the body; the group name
     * stands in when the sender is unknown. Do-not-disturb mutes the tone, but a mention turns it
     * back on regardless of the incoming needSound, including one muted for a call or recording.
     */
    private void sendGroupNotification(Context context, DuduGroup group, DuduMessage data, boolean needSound) {
        String groupId = group.getGroupId();
        String groupName = group.getGroupName();
        String content = data.getMsgRaw();
        String type = data.getMsgType();
        String sender = data.getSender();
        boolean isVideo = false;
        boolean isDND = GroupSettingType.isNotDisturb(group.getSetting());
        DuduContact senderContact = userHandler.getUserInfo(sender);
        String senderNickName = groupName;
        if (senderContact != null) {
            senderNickName = senderContact.getShowName();
        }
        if (isDND) {
            needSound = false;
        }
        if (data.isAtMyself()) {
            needSound = true;
        }
        if (type.equals("picurl")) {
            content = app.getString(R.string.notify_new_message_pic);
        }
        if (type.equals("audio_sm")) {
            content = app.getString(R.string.notify_new_message_audio);
        }
        if (type.equals("video_sm")) {
            content = app.getString(R.string.notify_new_message_video);
            isVideo = true;
        }

        // Praise messages carry JSON in msgRaw, and its content value is shown. When parsing
        // yields null, msgRaw stays as the body.
        if (type.equals("group_video_praise")) {
            PraiseVideoExtra praiseVideoExtra = JsonProxy.fromJson(data.getMsgRaw(), PraiseVideoExtra.class);
            if (praiseVideoExtra != null) {
                content = praiseVideoExtra.getContent();
            }
        }
        sendGroupMessageNotification(context, groupName, senderNickName, content, groupId, needSound, false, isVideo, data.isAtMyself());
    }

    /**
     * Splits at the first "{", keeps the text before it, and appends the JSON's content value:
     * Note {"content":"Saved"} becomes "Note " + "Saved" = "Note Saved". With no "{", invalid JSON
     * or no content key, the original text comes back.
     */
    private String getSecretarySettingTipSnap(String text) {
        int jsonStart = text.indexOf("{");
        if (jsonStart < 0) {
            return text;
        }
        String jsonText = text.substring(jsonStart);
        // replace removes every occurrence of jsonText, so the prefix is whatever remains after
        // all copies are taken out.
        String otherText = text.replace(jsonText, "");
        String content = null;
        try {
            JSONObject object = new JSONObject(jsonText);
            content = object.getString("content");
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
        return otherText + content;
    }

    private boolean isSecretarySettingTipText(String text) {
        return text.contains("content") && text.contains("action") && text.contains("extra");
    }

    /**
     * The request code equals notifyId, so each chat keeps its own pending intent and
     * FLAG_UPDATE_CURRENT refreshes its extras. The click broadcast carries "from" and "is_group"
     * for the receiver to route the tap.
     */
    private void sendMessageNotification(Context context, String nickname, String content, String sender, boolean isGroup, boolean sound, boolean isMissCall, boolean isVideoRelative, boolean isAtMe) {
        Intent intent = new Intent("me.torrenor.mobileedu.notify.click");
        intent.putExtra("from", sender);
        intent.putExtra("is_group", isGroup);
        int notifyId;
        if (isMissCall) {
            notifyId = getMissCallNotificationId(sender);
        } else {
            notifyId = getContactNotificationId(sender);
        }
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String avatarUrl;
        if (isGroup) {
            avatarUrl = dbHandler.getAvatarInGroup(sender);
        } else {
            avatarUrl = dbHandler.getAvatarInContact(sender);
        }
        Notification notify;
        // The unread badge counts "video_call" records for missed calls and "text" records
        // otherwise.
        String type = isMissCall ? "video_call" : "text";
        int unread = dbHandler.getUnReadSum(sender, type);
        // Passes false to the builder and plays the tone here when sound is true, so it sounds
        // once.
        NotificationCompat.Builder builder = createNotificationBuilder(context, avatarUrl, getSmallIconRes(isVideoRelative), false, pIntent);
        if (sound) {
            voipAndroidManager.playMp3File(R.raw.onmessage, true, false, false, VoipAndroid.MP3_TYPE.NOTIFICATION);
        }
        builder.setNumber(unread);
        builder.setContentTitle(nickname);
        builder.setContentText(faceUtils.translateFaceInText(content, 1, -1, null));
        builder.setTicker(faceUtils.translateFaceInText(nickname + ": " + content, 1, -1, null));
        // A background app gets high priority.
        if (!Utils.isAppForground(context)) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        notify = builder.build();
        // Vibration needs a non-silent ringer mode (vibrate mode still passes) and an available
        // "viberate" device.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            if (DeviceFactory.getDevice("viberate").available()) {
                notify.vibrate = new long[]{0, 300};
            }
        }
        // Replaces the builder flags, turning auto-cancel on despite setAutoCancel(false) in
        // createNotificationBuilder.
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        adaptXiaomiNotification(notify, unread);
        manager.notify(notifyId, notify);
    }

    /**
     * Group counterpart keyed by groupId, with is_group always true. The body is "sender: content"
     * and the ticker "sender(group) : content". Here the tone plays inside
     * createNotificationBuilder, since sound is passed through.
     */
    private void sendGroupMessageNotification(Context context, String groupName, String senderName, String content, String groupId, boolean sound, boolean isMissCall, boolean isVideoRelative, boolean isAtMe) {
        Intent intent = new Intent("me.torrenor.mobileedu.notify.click");
        intent.putExtra("from", groupId);
        intent.putExtra("is_group", true);
        int notifyId;
        if (isMissCall) {
            notifyId = getMissCallNotificationId(groupId);
        } else {
            notifyId = getContactNotificationId(groupId);
        }
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String avatarUrl = dbHandler.getAvatarInGroup(groupId);
        Notification notify;
        String type = isMissCall ? "video_call" : "text";
        int unread = dbHandler.getUnReadSum(groupId, type);
        NotificationCompat.Builder builder = createNotificationBuilder(context, avatarUrl, getSmallIconRes(isVideoRelative), sound, pIntent);
        builder.setNumber(unread);
        builder.setContentTitle(groupName);
        builder.setContentText(faceUtils.translateFaceInText(senderName + ": " + content, 1, -1, null));
        builder.setTicker(faceUtils.translateFaceInText(senderName + "(" + groupName + ") : " + content, 1, -1, null));
        if (!Utils.isAppForground(context)) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        notify = builder.build();
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            if (DeviceFactory.getDevice("viberate").available()) {
                notify.vibrate = new long[]{0, 300};
            }
        }
        notify.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        adaptXiaomiNotification(notify, unread);
        manager.notify(notifyId, notify);
    }

    /**
     * On devices whose Build.MANUFACTURER matches, reflection creates the vendor's notification
     * extension class, sets its messageCount to unread, and attaches it through the notification's
     * extraNotification field. Any reflection failure is swallowed, so the notification still
     * posts normally.
     */
    private void adaptXiaomiNotification(Notification notify, int unread) {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Field field = miuiNotification.getClass().getDeclaredField("messageCount");
                field.setAccessible(true);
                field.set(miuiNotification, unread);
                field = notify.getClass().getField("extraNotification");
                field.setAccessible(true);
                field.set(notify, miuiNotification);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancels the chat's message and missed-call notifications but keeps the map entries, so later
     * notifications for that sender reuse the same ids and request codes.
     */
    @Override
    public void cancelUserNotifications(String senderId) {
        if (manager != null) {
            if (senderId != null) {
                Integer msgId = messageNotificationId.get(senderId);
                if (msgId != null) {
                    manager.cancel(msgId);
                }
                Integer msgId1 = callNotificationId.get(senderId);
                if (msgId1 != null) {
                    manager.cancel(msgId1);
                }
            }
        }
    }

    /**
     * Common base: large icon from the avatar, green light at 500 ms on and off, timestamp, the
     * given small icon and the click intent. When needSound is true the tone plays immediately,
     * before anything is posted. Auto-cancel is false here, though most callers later set
     * FLAG_AUTO_CANCEL through flags.
     */
    @SuppressWarnings("deprecation")
    private NotificationCompat.Builder createNotificationBuilder(Context context, String avatarUrl, int smallIconRes, boolean needSound, PendingIntent pIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap bmp = getLargeIconBitmap(context, avatarUrl);
        builder.setLights(0xff00ff00, 500, 500);
        builder.setLargeIcon(bmp);
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setSmallIcon(smallIconRes);
        if (needSound) {
            voipAndroidManager.playMp3File(R.raw.onmessage, true, false, false, VoipAndroid.MP3_TYPE.NOTIFICATION);
        }
        builder.setContentIntent(pIntent);
        return builder;
    }

}
