package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

/**
 * A slot of the armature: the bone it follows, its drawing order (z; without one, its place in the
 * list) and the display it shows at first (-1 for none).
 */
class JsonSlotEntryData implements Serializable {
    private String name;
    private String parent;
    private Integer z;
    private int displayIndex;
    private JsonColor color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public Integer getZ() {
        return z;
    }

    public void setZ(Integer z) {
        this.z = z;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    public JsonColor getColor() {
        return color;
    }

    public void setColor(JsonColor color) {
        this.color = color;
    }
}
