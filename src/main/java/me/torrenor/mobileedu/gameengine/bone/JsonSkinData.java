/*
 * Holds a skin's name and slots as parsed from the armature JSON; DBArmature builds its skin from
 * the first one only.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

/**
 * A skin: the displays of every slot.
 */
class JsonSkinData implements Serializable {
    private String name;
    private JsonSlotData[] slot = new JsonSlotData[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JsonSlotData[] getSlot() {
        return slot;
    }

    /**
     * A null slot list becomes an empty array, so loops need no null check.
     */
    public void setSlot(JsonSlotData[] slot) {
        this.slot = slot == null ? new JsonSlotData[0] : slot;
    }
}
