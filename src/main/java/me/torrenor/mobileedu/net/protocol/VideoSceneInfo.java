package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A scene shown in a call: its id, the call room, the group (none in a two-person call) and the
 * user who started it.
 */
public class VideoSceneInfo implements Serializable {
    @JSONField(name = "scene_id")
    private String sceneId;
    @JSONField(name = "room_id")
    private String roomId;
    @JSONField(name = "group_id")
    private String groupId;
    @JSONField(name = "sponsor")
    private String sponsorId;

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }
}
