/*
 * Stand-in for the media engine's (me.torrenor.voip) settings, read from the JSON config the app passes
 * (video_width, video_height, cpu_level, video_angle).
 */
package me.torrenor.voip;

import com.alibaba.fastjson.JSONObject;

public class VoipConfig {

    public int videoWidth = 640;
    public int videoHeight = 480;
    public int cpuLevel = 2;
    public int videoAngle = 0;

    void update(JSONObject json) {
        if (json == null) {
            return;
        }
        videoWidth = json.getIntValue("video_width") > 0 ? json.getIntValue("video_width") : videoWidth;
        videoHeight = json.getIntValue("video_height") > 0 ? json.getIntValue("video_height") : videoHeight;
        cpuLevel = json.containsKey("cpu_level") ? json.getIntValue("cpu_level") : cpuLevel;
        videoAngle = json.containsKey("video_angle") ? json.getIntValue("video_angle") : videoAngle;
    }
}
