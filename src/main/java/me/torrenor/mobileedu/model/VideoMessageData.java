package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The content (msgRaw JSON) of a short video message: its snapshot and video, first as local
 * paths and as URLs once uploaded, the local video file, and its extra.
 */
public class VideoMessageData {

    @JSONField(name = "snap_url")
    private String snapUrl;

    @JSONField(name = "video_url")
    private String videoUrl;

    @JSONField(name = "local_video")
    private String localVideo;

    @JSONField(name = "extra")
    private VideoMessageExtra extra;

    public VideoMessageData() {
    }

    /**
     * A video recorded here: both the video URL and the local video are the file until it is
     * uploaded.
     */
    public VideoMessageData(String snapPath, String videoPath, VideoMessageExtra extra) {
        this.snapUrl = snapPath;
        this.videoUrl = videoPath;
        this.localVideo = videoPath;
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

    public String getLocalVideo() {
        return localVideo;
    }

    public void setLocalVideo(String localVideo) {
        this.localVideo = localVideo;
    }

    public VideoMessageExtra getExtra() {
        return extra;
    }

    public void setExtra(VideoMessageExtra extra) {
        this.extra = extra;
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
