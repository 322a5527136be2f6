package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A scene (slides) started or ended in a call.
 */
public class VideoSceneResult extends BaseResult {
    @JSONField(name = "scene")
    private VideoSceneInfo videoSceneInfo;

    public VideoSceneInfo getVideoSceneInfo() {
        return videoSceneInfo;
    }
}
