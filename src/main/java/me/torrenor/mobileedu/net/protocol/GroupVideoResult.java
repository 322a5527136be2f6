/*
 * Holds one group video call as parsed by fastjson from snake_case keys (group_id, room_id,
 * udp_server, from). The plain setters let the app build or change it as well as read it.
 * Serializable lets a whole instance be passed through Java serialization together with its
 * participant list.
 */
package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * A group video call: its room, the media server and stream id the app joins with, who started
 * it and who is in it.
 */
public class GroupVideoResult implements Serializable {
    @JSONField(name = "group_id")
    private String groupId;
    @JSONField(name = "room_id")
    private String roomId;
    /**
     * Filled from the "ssrc" key; it stays 0 when the answer has no such key.
     */
    private int ssrc;
    @JSONField(name = "udp_server")
    private String udpServer;
    @JSONField(name = "from")
    private String fromUserId;
    /**
     * The ids of the users in the call, read from "participant"; it is null, not empty, when the
     * key is missing.
     */
    private List<String> participant;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getSsrc() {
        return ssrc;
    }

    public void setSsrc(int ssrc) {
        this.ssrc = ssrc;
    }

    public String getUdpServer() {
        return udpServer;
    }

    public void setUdpServer(String udpServer) {
        this.udpServer = udpServer;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public List<String> getParticipant() {
        return participant;
    }

    public void setParticipant(List<String> participant) {
        this.participant = participant;
    }
}
