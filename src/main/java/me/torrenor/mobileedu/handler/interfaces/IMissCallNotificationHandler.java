/*
 * Declares send, trigger and cancel calls for a missed-call notification, all without arguments.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IMissCallNotificationHandler {

    public void sendMissCallNotification();

    public void triggerMissCallNotification();

    public void cancelMissCallNotification();

}
