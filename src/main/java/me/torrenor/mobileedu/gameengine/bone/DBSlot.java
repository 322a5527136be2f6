/*
 * Represents one slot of a skin: the ordered displays built from its JSON display entries, a z
 * sort key and the bone it follows. setParent subscribes the slot to that bone's updates, so every
 * display is refreshed whenever the bone changes. A slot whose name ends with VIDEO_POSTFIX gets a
 * video display plus a second display built from the same data. The frame getters let the skin
 * pick these out by display type.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.Utils;

public class DBSlot {
    /**
     * Name suffix that marks a slot as carrying a video frame; DBSkin uses this constant for the
     * same test.
     */
    public static final String VIDEO_POSTFIX = "face";
    private List<DBDisplay> displays = new ArrayList<>();
    private String name;
    private Bone parent;
    private DBSkin skin;
    /**
     * Sort key; DBSkin.getViews orders slots by it, lower first.
     */
    private int z;

    public DBSlot() {
    }

    public DBSlot(DBSkin skin, JsonSlotData slotData) {
        this.skin = skin;
        parseSlot(slotData);
    }

    private void parseSlot(JsonSlotData slotData) {
        displays.clear();
        name = slotData.getName();
        // use videoFrame to support the slot, name LIKE 'face'
        if (name.endsWith(DBSlot.VIDEO_POSTFIX) && slotData.getDisplay().length > 0) {
            // Both displays are built from the first display entry only, and any further entries
            // are ignored. Only the first is then retyped as video; the second is left as
            // constructed.
            displays.add(new DBDisplay(this, slotData.getDisplay()[0]));
            displays.add(new DBDisplay(this, slotData.getDisplay()[0]));
            displays.get(0).setType("video");
        } else {
            // A face-suffixed slot with no display entries also lands here and ends up with no
            // displays.
            for (JsonDisplayData displayData : slotData.getDisplay()) {
                displays.add(new DBDisplay(this, displayData));
            }
        }
    }

    public void updateAllDisplay() {
        for (int i = 0; i < displays.size(); i++) {
            displays.get(i).update();
        }
    }

    /**
     * Flattens the views display by display, keeping each display's own view order.
     */
    public List<GLBaseView> getViews() {
        final List<GLBaseView> resultViews = new ArrayList<>();
        FuncList.from(displays)
                .iterate(displays -> {
                    FuncList.from(displays.getViews())
                            .iterate(view -> resultViews.add(view));
                });
        return resultViews;
    }

    public List<DBDisplay> getDisplays() {
        return displays;
    }

    public void setDisplays(List<DBDisplay> displays) {
        this.displays = displays;
    }

    public Bone getParent() {
        return parent;
    }

    public void setParent(Bone parent) {
        this.parent = parent;
        // Each call registers another observer, so setting a parent more than once makes the slot
        // refresh once per registration on each bone update. The parent must be non-null.
        this.parent.addUpdateObserver(() -> {
            updateAllDisplay();
        });
        // Refreshes now so the displays match the bone without waiting for its next update.
        updateAllDisplay();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBSkin getSkin() {
        return skin;
    }

    public void setSkin(DBSkin skin) {
        this.skin = skin;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    @Nullable
    public GLYUVVideoFrame getVideoFrame() {
        for (DBDisplay display : displays) {
            // Every display must have a non-null type, since equals is called on it. Returns the
            // first video-typed display whose frame is a YUV frame, otherwise null.
            if (display.getType().equals("video")) {
                if (display.getGlBaseFrame() instanceof GLYUVVideoFrame) {
                    return (GLYUVVideoFrame) display.getGlBaseFrame();
                }
            }
        }
        return null;
    }

    public GLBitmapFrame getBitmapFrame() {
        for (DBDisplay display : displays) {
            // Counterpart of getVideoFrame: the first image-typed display whose frame is a bitmap
            // frame, otherwise null.
            if (display.getType().equals("image")) {
                if (display.getGlBaseFrame() instanceof GLBitmapFrame) {
                    return (GLBitmapFrame) display.getGlBaseFrame();
                }
            }
        }
        return null;
    }

    public void updateAllDisplaysRect() {
        for (DBDisplay display : displays) {
            // Exceptions are caught per display, so one failing display does not stop the others
            // from being reset.
            try {
                display.resetViewsRect();
            } catch (Exception e) {
                Utils.debug("Display resetViewsRect has exception");
            }
        }
    }

    public void updateAllDisplayOrigin() {
        for (int i = 0; i < displays.size(); i++) {
            displays.get(i).reloadOriginTransform();
        }
    }
}
