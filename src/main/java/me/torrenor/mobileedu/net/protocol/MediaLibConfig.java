package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.JSONObject;

/**
 * The media engine settings for this device model; the app stores the setting as the engine's
 * configuration, with its own CPU level.
 */
public class MediaLibConfig extends BaseResult {
    private Setting setting;

    public Setting getSetting() {
        return setting;
    }

    /**
     * The engine's configuration as served (video_width, video_height, video_angle, ...), every key
     * kept, with the app's CPU level.
     */
    public static class Setting extends JSONObject {

        public int getCpuLevel() {
            return getIntValue("cpuLevel");
        }

        public void setCpuLevel(int cpuLevel) {
            put("cpuLevel", cpuLevel);
        }
    }
}
