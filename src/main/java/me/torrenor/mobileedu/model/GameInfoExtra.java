package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobileedu.constant.GameStatus;

/**
 * A game invitation as kept in the "game_start" message: the session (the message uuid), its
 * state, and when it started and expires (ms since the epoch).
 */
public class GameInfoExtra {

    @JSONField(name = "session_uuid")
    private String session_uuid;

    @JSONField(name = "status")
    private GameStatus status = GameStatus.WAITING;

    @JSONField(name = "time_start")
    private long time_start;

    @JSONField(name = "time_expire")
    private long time_expire;

    public String getSession_uuid() {
        return session_uuid;
    }

    public void setSession_uuid(String session_uuid) {
        this.session_uuid = session_uuid;
    }

    public GameStatus getStatus() {
        return status;
    }

    public void setStatus(GameStatus status) {
        this.status = status;
    }

    public long getTime_start() {
        return time_start;
    }

    public void setTime_start(long time_start) {
        this.time_start = time_start;
    }

    public long getTime_expire() {
        return time_expire;
    }

    public void setTime_expire(long time_expire) {
        this.time_expire = time_expire;
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
