/*
 * Stand-in for the IM SDK's (com.handwin.im) message callbacks: the chat messages and forward data the relay
 * delivers, and the result of each message sent. id is the relay's sequence number of the message (to be
 * acknowledged with ImClient.messageReceived), msgUuid the uuid its sender gave it, group the group id for a
 * group message (else null), extraType the sender's marker (1: a group text that mentions members).
 */
package com.handwin.im;

public interface MessageListener {

    void textMessageReceived(long id, String from, String group, String text, String msgUuid, long timestamp,
                             int extraType);

    void imageMessageReceived(long id, String from, String group, String imageUrl, String msgUuid, long timestamp,
                              int extraType);

    /** audioUrl ends with "?time_interval={seconds}". */
    void audioMessageReceived(long id, String from, String group, String audioUrl, String msgUuid, long timestamp,
                              int extraType);

    void videoMessageReceived(long id, String from, String group, String extraJson, String snapUrl, String videoUrl,
                              String msgUuid, long timestamp, int extraType);

    /** Acknowledged by the client itself. */
    void forwardDataReceived(long id, String from, byte[] data, String msgUuid);

    void messageSendSuccess(String msgUuid, long id, long timestamp);

    void messageSendError(String msgUuid, int errCode, String errMsg);
}
