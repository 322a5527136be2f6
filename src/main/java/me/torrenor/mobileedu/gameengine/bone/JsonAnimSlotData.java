package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

/**
 * A slot's timeline in one animation: which display shows and its color, per keyframe.
 */
class JsonAnimSlotData implements Serializable {
    private String name;
    private JsonFrameData[] frame = new JsonFrameData[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JsonFrameData[] getFrame() {
        return frame;
    }

    public void setFrame(JsonFrameData[] frame) {
        this.frame = frame == null ? new JsonFrameData[0] : frame;
    }
}
