/*
 * Holds one skin of an armature as a map from slot name to DBSlot, built from parsed JSON skin
 * data, and gathers what rendering needs from those slots. getViews flattens the views of every
 * display, taking slots in ascending z order. The rect, origin and display-list helpers fan out to
 * every slot in map order. The video and mask lookups each return from the first slot whose name
 * ends with DBSlot.VIDEO_POSTFIX and that holds the matching frame type. Each slot keeps a
 * reference back to this skin.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.model.CostumeInfo;
import me.torrenor.mobileedu.model.CostumeTextAttr;
import me.torrenor.mobileedu.util.CGConcurrentHashMap;

public class DBSkin {
    /**
     * Keyed by slot name, and parseSkin fills it with put, so a later JSON slot with a duplicate
     * name replaces the earlier one.
     */
    private Map<String, DBSlot> slots  = new CGConcurrentHashMap<String, DBSlot>();
    private String name;
    private DBArmature armature;

    public DBSkin() {
    }

    public DBSkin(DBArmature armature, JsonSkinData skinData) {
        this.armature = armature;
        parseSkin(skinData);
    }

    public void parseSkin(JsonSkinData skinData) {
        this.name = skinData.getName();
        // Clearing first makes a reparse replace the whole slot set instead of merging into the
        // old one.
        slots.clear();
        JsonSlotData[] slotDatas = skinData.getSlot();
        for (JsonSlotData slotData : slotDatas) {
            slots.put(slotData.getName(), new DBSlot(this, slotData));
        }
    }

    public List<GLBaseView> getViews() {
        List<GLBaseView> views = new ArrayList<GLBaseView>();
        // The comparator reads z from the live slots map, so each slot's z must be set before
        // views are gathered.
        Comparator<String> valueComparator = new ValueComparator(slots);
        Map<String, DBSlot> sortedMap = new TreeMap<String, DBSlot>(valueComparator);
        sortedMap.putAll(slots);
        Iterator i = sortedMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            DBSlot slot = (DBSlot) entry.getValue();
            List<DBDisplay> displays = slot.getDisplays();
            for (DBDisplay display : displays) {
                for (GLBaseView view : display.getViews()) {
                    views.add(view);
                }
            }
        }
        return views;
    }

    public void calculateDisplayOriginRect() {
        for (Map.Entry<String, DBSlot> slotEntry : slots.entrySet()) {
            slotEntry.getValue().updateAllDisplaysRect();
        }
    }

    public void updateDisplayOrigin() {
        for (Map.Entry<String, DBSlot> slotEntry : slots.entrySet()) {
            slotEntry.getValue().updateAllDisplayOrigin();
        }
    }

    /**
     * The list follows the slot map's iteration order, not z order as in getViews.
     */
    public List<DBDisplay> getAllDisplay() {
        List<DBDisplay> result  = new ArrayList<>();
        for (Map.Entry<String, DBSlot> entry : getSlots().entrySet()) {
            result.addAll(entry.getValue().getDisplays());
        }
        return result;
    }

    public void setUserName(Costume costume, String userName) {
        CostumeInfo info = costume.getCostumeInfo();
        for (CostumeTextAttr attr : info.getUserNameTextAttr()) {
            // Each attribute's display name must name an existing slot, because the lookup result
            // is used without a null check; every display in that slot receives the text.
            for(DBDisplay display: slots.get(attr.getDisplayName()).getDisplays()) {
                display.setUserName(attr, userName);
            }
        }
    }

    /**
     * Orders slot names by their slots' z, lower first. It never returns 0, so slots that share a
     * z are all kept in the TreeMap instead of collapsing into one entry.
     */
    class ValueComparator implements Comparator<String> {
        Map<String, DBSlot> base;
        public ValueComparator(Map base) {
            this.base = base;
        }

        public int compare(String a, String b) {
            return base.get(a).getZ() >= base.get(b).getZ() ? 1 : -1;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, DBSlot> getSlots() {
        return slots;
    }

    public void setSlots(Map<String, DBSlot> slots) {
        this.slots = slots;
    }

    public DBArmature getArmature() {
        return armature;
    }

    public void setArmature(DBArmature armature) {
        this.armature = armature;
    }

    @Nullable
    public GLYUVVideoFrame getVideoFrame() {
        for (Map.Entry<String, DBSlot> slotEntry : slots.entrySet()) {
            // With several matching slots, the result is whichever comes first in the map's
            // iteration order; null when none holds a video frame.
            if (slotEntry.getKey().endsWith(DBSlot.VIDEO_POSTFIX)) {
                if (slotEntry.getValue().getVideoFrame() != null) {
                    return slotEntry.getValue().getVideoFrame();
                }
            }
        }
        return null;
    }

    public GLBitmapFrame getMaskFrame() {
        for (Map.Entry<String, DBSlot> slotEntry : slots.entrySet()) {
            // Uses the same name suffix as getVideoFrame, but returns the image-typed bitmap frame
            // of such a slot.
            if (slotEntry.getKey().endsWith(DBSlot.VIDEO_POSTFIX)) {
                if (slotEntry.getValue().getBitmapFrame() != null) {
                    return slotEntry.getValue().getBitmapFrame();
                }
            }
        }
        return null;
    }
}
