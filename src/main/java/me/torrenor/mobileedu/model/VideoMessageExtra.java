/*
 * Holds the extra part of a short video message and turns it into JSON with fastjson. The JSON
 * keys come from the JSONField names, not the Java field names, so play_count, read_status,
 * creator_uid, audio_url and share_url are spelled differently from their fields. Renaming a field
 * leaves the JSON unchanged, but changing a JSONField name changes what is written and which key a
 * stored or received string is read from. The full constructor fills the values known at recording
 * time; forward and the two URLs stay false and null until their setters are called.
 */
package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * What a short video message carries besides its files: its kind (1 recorded in a video call),
 * likes, dislikes and plays, length (ms), costume, face-thinning level, whether it burns after
 * viewing, whether the receiver saw it (read status 1), who made it, which camera took it,
 * whether it was forwarded, and the URLs of its audio and of its share page.
 */
public class VideoMessageExtra {

    /**
     * Compared with 1 to mark a recording made during a video call; it stays 0 when the parsed
     * JSON has no type key.
     */
    @JSONField(name = "type")
    private int type;

    @JSONField(name = "praise")
    private int praise;

    @JSONField(name = "dislike")
    private int dislike;

    @JSONField(name = "play_count")
    private int playCount;

    @JSONField(name = "duration")
    private long duration;

    @JSONField(name = "costume")
    private String costume;

    /**
     * Kept as a float, so a level such as 0.5 is written as 0.5 and read back unchanged.
     */
    @JSONField(name = "facelift")
    private float facelift;

    @JSONField(name = "burned")
    private boolean burned;

    @JSONField(name = "read_status")
    private int readStatus;

    @JSONField(name = "creator_uid")
    private String creatorUID;

    @JSONField(name = "front")
    private boolean front;

    @JSONField(name = "forward")
    private boolean forward;

    @JSONField(name = "audio_url")
    private String audioUrl;

    @JSONField(name = "share_url")
    private String shareUrl;

    /**
     * Lets fastjson build an instance when parsing, as VideoMessageOffline.toVideoMessageData does
     * with JSON.parseObject; it then fills fields by key, and any missing key keeps its default.
     */
    public VideoMessageExtra() {
    }

    /**
     * The argument order is type, praise, dislike, playCount, duration, costume, facelift, burned,
     * readStatus, creatorUID, front; the three int counters sit side by side, so swapping two of
     * them at a call site still compiles.
     */
    public VideoMessageExtra(int type, int praise, int dislike, int playCount, long duration,
                             String costume, float facelift, boolean burned, int readStatus,
                             String creatorUID, boolean front) {
        this.type = type;
        this.praise = praise;
        this.dislike = dislike;
        this.playCount = playCount;
        this.duration = duration;
        this.costume = costume;
        this.facelift = facelift;
        this.burned = burned;
        this.readStatus = readStatus;
        this.creatorUID = creatorUID;
        this.front = front;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getDislike() {
        return dislike;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCostume() {
        return costume;
    }

    public void setCostume(String costume) {
        this.costume = costume;
    }

    public float getFacelift() {
        return facelift;
    }

    public void setFacelift(float facelift) {
        this.facelift = facelift;
    }

    public boolean isBurned() {
        return burned;
    }

    public void setBurned(boolean burned) {
        this.burned = burned;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getCreatorUID() {
        return creatorUID;
    }

    public void setCreatorUID(String creatorUID) {
        this.creatorUID = creatorUID;
    }

    public boolean isFront() {
        return front;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * By default fastjson leaves out null fields, so a null costume, creator, audio or share URL
     * produces no key at all, while the int, long, float and boolean fields are always written.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
