package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A user signed up or signed in on this device: its profile, the session, its key, whether its
 * TorreNor ID may still be changed (1), and the message and file servers to use.
 */
public class UserRegisterResult extends ContactResult {
    @JSONField(name = "session")
    private String sessionId;
    @JSONField(name = "public_key")
    private String publicKey;
    @JSONField(name = "can_modify")
    private int canModify;
    @JSONField(name = "hide_time")
    private int hideTime;
    @JSONField(name = "tcp_servers")
    private String[] tcpServers;
    @JSONField(name = "file_servers")
    private String[] fileServers;

    @JSONField(serialize = false)
    public String getCountrycode() {
        return getCountryCode();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getCanModify() {
        return canModify;
    }

    public int getHideTime() {
        return hideTime;
    }

    public String[] getTcpServers() {
        return tcpServers;
    }

    public String[] getFileServers() {
        return fileServers;
    }
}
