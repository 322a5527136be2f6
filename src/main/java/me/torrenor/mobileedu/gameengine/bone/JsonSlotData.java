/*
 * One skin slot as parsed: its name, looked up against the armature's slot entries, and the
 * displays it can switch between.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

/**
 * A slot of a skin with the displays it can show.
 */
class JsonSlotData implements Serializable {
    private String name;
    private JsonDisplayData[] display = new JsonDisplayData[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JsonDisplayData[] getDisplay() {
        return display;
    }

    /**
     * A missing or null display list becomes an empty array, never null.
     */
    public void setDisplay(JsonDisplayData[] display) {
        this.display = display == null ? new JsonDisplayData[0] : display;
    }
}
