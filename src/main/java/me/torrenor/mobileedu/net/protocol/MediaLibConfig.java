package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The media engine settings for this device model; the app stores the setting as the engine's
 * configuration, with its own CPU level.
 */
public class MediaLibConfig extends BaseResult {
    private Setting setting;

    public Setting getSetting() {
        return setting;
    }

    public static class Setting {
        @JSONField(name = "cpuLevel")
        private int cpuLevel;

        public int getCpuLevel() {
            return cpuLevel;
        }

        public void setCpuLevel(int cpuLevel) {
            this.cpuLevel = cpuLevel;
        }
    }
}
