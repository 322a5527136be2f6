package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * A command inside a game, from the peer: its kind (0, 1 and 4 catch and release and do not count
 * as unread), the message uuid it is stored under, and who sent it.
 */
public class GameCommandExtra {

    @JSONField(name = "type")
    private int type;

    @JSONField(name = "uuid")
    private String uuid;

    @JSONField(name = "uid")
    private String uid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
