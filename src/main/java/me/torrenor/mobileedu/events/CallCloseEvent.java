/*
 * Extends the raw BaseEvent but keeps its own group-call flag and room id, fixed at construction
 * since there are no setters.
 */
package me.torrenor.mobileedu.events;

/**
 * 视频通话界面自动关闭
 */
public class CallCloseEvent extends BaseEvent {

    private boolean isGroupCall;
    private String roomId;

    public CallCloseEvent(boolean isGroupCall, String roomId) {
        this.isGroupCall = isGroupCall;
        this.roomId = roomId;
    }

    public boolean isGroupCall() {
        return isGroupCall;
    }

    public String getRoomId() {
        return roomId;
    }
}
