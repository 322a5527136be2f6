/*
 * Stand-in for the IM SDK's (com.handwin.im) account and notice callbacks. ImClient calls systemNotify for each
 * system message the relay delivers and updateSessionKey when a peer sends its session keys; the account calls
 * (register, bind, contacts) belong to the REST API in this app and are never made by ImClient.
 */
package com.handwin.im;

import java.util.List;

public interface UserListener {

    void userUpdate(long id, String nameMd5, String content, long timestamp);

    void systemNotify(long id, String tip, long timestamp, String msgUuid);

    void userRegisterNotify(long id, String phoneMd5, String mobile, String nickname, String message, long timestamp);

    void userExitFromGroup(long id, String group, String nameMd5, String message, long timestamp);

    void userDeletedFromGroup(long id, String group, String nameMd5, String message, long timestamp);

    void userAddedToGroup(long id, String group, String nameMd5, String message, long timestamp);

    void groupUpdate(long id, String group, String message, long timestamp);

    void groupDismiss(long id, String group, String message, long timestamp);

    void groupCreate(long id, String group, String message, long timestamp);

    void deviceLoginSuccess(int status, String msg);

    void deviceLoginError(int status, String msg);

    void deviceLoginStart(int status, String msg);

    void bindDeviceSuccess(int status, String msg, String tcpServers, String fileServers);

    void bindDeviceStart(int status, String msg);

    void bindDeviceError(int status, String msg);

    void contactAddSuccess(int status, String msg, UserInfo userInfo);

    void contactAddStart(int status, String msg);

    void contactAddError(int status, String msg);

    void registerStart(int status, String msg);

    void registerSuccess(int status, String msg, String tcpServers, String fileServers);

    void registerError(int status, String msg);

    void contactsGetSuccess(int status, String msg, List<UserInfo> userInfos, List<GroupInfo> groupInfos);

    void contactsGetStart(int status, String msg);

    void contactsGetError(int status, String msg);

    void updateSessionKey(String user, String publicKey, String sendKey, String receiveKey);

    void getMessageServerStart(int status, String msg);

    void getMessageServerSuccess(int status, String msg);

    void getMessageServerError(int status, String msg);
}
