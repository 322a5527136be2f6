package me.torrenor.mobileedu;

import android.content.Context;

import com.handwin.im.CallListener;
import com.handwin.im.ConnectListener;
import com.handwin.im.HttpUploadListener;
import com.handwin.im.ImClient;
import com.handwin.im.MediaListener;
import com.handwin.im.NetworkType;
import com.handwin.im.UserInfo;
import com.handwin.im.UserListener;

import java.util.HashMap;

import me.torrenor.mobileedu.handler.MessageHandler;
import me.torrenor.mobileedu.handler.interfaces.IMessageManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The app's one connection to the message server, over the IM SDK client. Chat messages that arrive
 * go to the MessageHandler; connection, notice and call events go to the listeners that
 * MessageService and CallService set. A group is addressed by its id like a user: the server knows
 * which it is.
 */
@EBean(scope = EBean.Scope.Singleton)
public class IMService {

    @RootContext
    Context context;

    private final ImClient client = new ImClient();

    @AfterInject
    void afterInject() {
        IMessageManager messageManager = new MessageHandler(context);
        messageManager.setIMService(this);
        client.setMessageListener(messageManager);
    }

    public void setUserListener(UserListener listener) {
        client.setUserListener(listener);
    }

    public void setConnectListener(ConnectListener listener) {
        client.setConnectListener(listener);
    }

    public void setCallListener(CallListener listener) {
        client.setCallListener(listener);
    }

    public void setMediaListener(MediaListener listener) {
        client.setMediaListener(listener);
    }

    // session

    /**
     * tcpServers is the JSON array of "host:port" kept from /api/server/addr. The result of the login
     * comes to the ConnectListener; false when there is no server to try.
     */
    public boolean loginToMessageServer(String uid, String session, String tcpServers, String langCountry,
                                        String regionCode) {
        return client.login(uid, session, tcpServers);
    }

    public void setUserKey(String publicKey, String privateKey) {
        client.setUserKey(publicKey, privateKey);
    }

    public void logoutFromMessageServer() {
        client.logout();
    }

    public boolean messageServerIsLogined() {
        return client.isLogined();
    }

    public UserInfo getUserInfo() {
        return client.getUserInfo();
    }

    /**
     * Tells the server the message with this id has been handled, so it is not delivered again.
     */
    public void messageReceived(long id) {
        client.messageReceived(id);
    }

    /**
     * 1 in the foreground, 2 in the background.
     */
    public void setClientMode(int mode) {
        client.setClientMode(mode);
    }

    /**
     * Keeps the connection alive, or logs in again when it was lost.
     */
    public void backGroudSendHeartBeat() {
        client.heartbeat();
    }

    public void setNetwork(boolean available, NetworkType type, String ip) {
        client.setNetwork(available, type, ip);
    }

    public void setLocalIp(String ip) {
        client.setLocalIp(ip);
    }

    public void setEncrypt(boolean encrypt) {
        client.setEncrypt(encrypt);
    }

    /**
     * The keys for messages with user. Messages travel in clear between the app and the stand-in
     * server, so the keys only live on the contact (NotifyMessageUtils stores them there).
     */
    public void setSessionKey(String user, String publicKey, String sendKey, String receiveKey) {
    }

    public void replyForSessionkey(String user, String sendKey, String receiveKey, String uuid) {
        client.replyForSessionKey(user, sendKey, receiveKey, uuid);
    }

    // messages: the result of each comes to the MessageHandler by its uuid

    public void sendTextMessageToUser(String userId, String text, String uuid, boolean isResend) {
        client.sendMessage(userId, "text", text, uuid, 0);
    }

    public void sendTextMessageToGroup(String groupId, String text, String uuid, boolean isResend, int extraType) {
        client.sendMessage(groupId, "text", text, uuid, extraType);
    }

    public void sendImageUrlToUser(String userId, String imageUrl, String uuid, boolean isResend) {
        client.sendMessage(userId, "image", imageUrl, uuid, 0);
    }

    public void sendImageUrlToGroup(String groupId, String imageUrl, String uuid, boolean isResend, int extraType) {
        client.sendMessage(groupId, "image", imageUrl, uuid, extraType);
    }

    public void sendAudioMessageToUser(String userId, String audioUrl, String uuid, boolean isResend) {
        client.sendMessage(userId, "audio", audioUrl, uuid, 0);
    }

    public void sendAudioMessageToGroup(String groupId, String audioUrl, String uuid, boolean isResend,
                                        int extraType) {
        client.sendMessage(groupId, "audio", audioUrl, uuid, extraType);
    }

    public void sendVideoMessageToUser(String userId, String extraJson, String snapUrl, String videoUrl,
                                       String uuid, boolean isResend) {
        client.sendMessage(userId, "video", ImClient.videoBody(extraJson, snapUrl, videoUrl), uuid, 0);
    }

    public void sendVideoMessageToGroup(String groupId, String extraJson, String snapUrl, String videoUrl,
                                        String uuid, boolean isResend, int extraType) {
        client.sendMessage(groupId, "video", ImClient.videoBody(extraJson, snapUrl, videoUrl), uuid, extraType);
    }

    /**
     * A notice (content: its JSON, e.g. {"type":"send_bubble_count","info":{...}}) from the user
     * or group "from" to the user or group "to"; the other side hears it as UserListener.systemNotify.
     */
    public void sendSystemMessage(int msgType, int interval, String from, String to, int timeToLive,
                                  String push, String content, String uuid) {
        client.sendMessage(to, "system", content, uuid, 0);
    }

    /**
     * Data for the user's app (call commands); kept by the server until that user is back.
     */
    public void sendForwardDataToUser(String userId, byte[] data, String uuid, boolean isResend) {
        client.sendForwardData(userId, data, uuid, false);
    }

    /**
     * Data for the other side of the current call; dropped when that user is away.
     */
    public void sendForwardDataInCall(String userId, byte[] data, String uuid, boolean isResend) {
        client.sendForwardData(userId, data, uuid, true);
    }

    // calls: the other side's answers come to the CallListener

    public void setSDP(String sdp) {
        client.setSdp(sdp);
    }

    public void setVoipSdp(String voipSdp) {
        client.setVoipSdp(voipSdp);
    }

    public void videoCall(String peerId, String callInfo) {
        client.videoCall(peerId, callInfo);
    }

    public void acceptVideo(String callInfo) {
        client.accept(true, callInfo);
    }

    public void acceptVoice(String callInfo) {
        client.accept(false, callInfo);
    }

    public void reject() {
        client.reject();
    }

    public void busyCall() {
        client.busy();
    }

    public void hangup() {
        client.hangup();
    }

    public void hangupGame(String to, int gameId, int mediaType) {
        client.hangupGame(to, gameId, mediaType);
    }

    /**
     * The room of the current call, or null.
     */
    public String getRoomId() {
        return client.getRoomId();
    }

    public boolean groupCall(String groupId, String roomId, long ssrc, int contactSeq, String udpServer,
                             String callInfo) {
        return client.groupCall(groupId, roomId, ssrc, contactSeq, udpServer, callInfo);
    }

    // files

    /**
     * Posts the file as the multipart field paramName. ids[0] gets the id the listener's calls
     * carry; false when the file cannot be read.
     */
    public boolean httpUpload(String url, String filePath, String paramName, HashMap<String, String> headers,
                              boolean async, HttpUploadListener listener, int[] ids) {
        return client.httpUpload(url, filePath, paramName, headers, async, listener, ids);
    }
}
