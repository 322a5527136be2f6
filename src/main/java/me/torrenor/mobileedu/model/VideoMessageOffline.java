package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * A video message as the server keeps it for a user who was away: the extra as a JSON string,
 * and the snapshot and video URLs.
 */
public class VideoMessageOffline {

    @JSONField(name = "extra")
    private String extra;

    @JSONField(name = "snap_url")
    private String snapUrl;

    @JSONField(name = "video_url")
    private String videoUrl;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSnapUrl() {
        return snapUrl;
    }

    public void setSnapUrl(String snapUrl) {
        this.snapUrl = snapUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The message content as this app keeps it; no local video yet. Throws when extra is not
     * JSON.
     */
    public VideoMessageData toVideoMessageData() {
        VideoMessageData data = new VideoMessageData();
        data.setSnapUrl(snapUrl);
        data.setVideoUrl(videoUrl);
        data.setExtra(extra == null ? null : JSON.parseObject(extra, VideoMessageExtra.class));
        return data;
    }
}
