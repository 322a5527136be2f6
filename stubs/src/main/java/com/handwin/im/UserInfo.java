/*
 * Stand-in for the IM SDK's (com.handwin.im) user record: the signed-in user as the app and ImClient know it
 * (ImClient.getUserInfo), carried in intents (BindResult), so Serializable.
 */
package com.handwin.im;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String account;
    private String avatarUrl;
    private boolean canAccountModify;
    private String countryCode;
    private String deviceId;
    private long hideTime;
    private String language;
    private String mobile;
    private int mobileVerify;
    private String nameMd5;
    private String nickname;
    private String privateKey;
    private String publicKey;
    private String sessionId;
    private int sex;
    private String signature;
    private int status;
    private String tcpServer;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean getCanAccountModify() {
        return canAccountModify;
    }

    public void setCanAccountModify(boolean canAccountModify) {
        this.canAccountModify = canAccountModify;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getHideTime() {
        return hideTime;
    }

    public void setHideTime(long hideTime) {
        this.hideTime = hideTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMobileVerify() {
        return mobileVerify;
    }

    public void setMobileVerify(int mobileVerify) {
        this.mobileVerify = mobileVerify;
    }

    public String getNameMd5() {
        return nameMd5;
    }

    public void setNameMd5(String nameMd5) {
        this.nameMd5 = nameMd5;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTcpServer() {
        return tcpServer;
    }

    public void setTcpServer(String tcpServer) {
        this.tcpServer = tcpServer;
    }
}
