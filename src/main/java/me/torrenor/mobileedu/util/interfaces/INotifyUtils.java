/*
 * Declares notification control for new messages, group requests, friends, calls, downloads and
 * background state. It has matching cancel methods and LED on/off. The download flow is declared
 * as sendDownloadingNotification, updateDownloadProgress and finishDownload, with
 * cancelDownloadNotification as a separate cancel. Some senders take a Context and others only an
 * account, so those must get a context another way.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.content.Context;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface INotifyUtils {

    public boolean needSendNotification(String id);

    /**
     * raw, forSound and vibrator are three adjacent booleans; pass them in this order.
     */
    public void sendNewMessageNotification(final Context context, DuduContact from,
                                           final String message, final boolean raw, final boolean forSound, boolean vibrator);

    public void sendNewGroupRequestNotification(Context context, String title, String message,
                                                String linkType, boolean isSound);

    void sendNewFriendNotification(Context context, String title, String message,
                                   String linkType, boolean isSound);

    /**
     * Takes only an account string, without the Context most senders require.
     */
    public void sendIncomingNotification(String account);

    public void sendTalkingNotification(Context context, String account, String message, String linkType);

    public void cancelUserNotifications(String account);

    public void cancelDownloadNotification();

    public void cancelTalkingNotification();

    public void cancelIncomingNotification();

    /**
     * Cancels by raw int id, so callers need the same id used when the notification was sent.
     */
    public void cancelNotification(int notificationId);

    public void cancelAllNotification();

    /**
     * Declared separately from cancelAllNotification, so the two need not clear the same set.
     */
    public void cancelNotificationHistory();

    public void openLEDLight(Context context);

    public void cancelLEDLight();

    public void sendOfflineMsgDoneNotification(Context context);

    public void cancelOfflineMsgDoneNotification();

    /**
     * Takes an int progress value; the parameter is spelled precent.
     */
    public void updateDownloadProgress(final int precent);

    public void finishDownload();

    void sendNewGroupMessageNotification(Context context, DuduGroup group, DuduMessage message);

    void backgroundGoingNotification(Context context);

    /**
     * Overloads the six-argument sendNewMessageNotification, taking a DuduMessage instead of the
     * text and sound and vibration flags.
     */
    void sendNewMessageNotification(Context context, DuduContact conv, DuduMessage message);

    public void sendDownloadingNotification(Context context);

    public void sendMissedCallNotification(Context context);

    /**
     * Overload that adds the account of the missed call.
     */
    public void sendMissedCallNotification(Context context, String account);

    void sendInteractiveCallingNotification(Context context, String text, String text2, String text3);
}
