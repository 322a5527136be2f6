/*
 * Turns one slot's keyframe track from an animation's JSON into per-frame lists, then applies the
 * entry for a given frame to that slot's displays. Parsing expands each keyframe into as many
 * entries as its duration, with colors blended linearly toward the next keyframe. The slot is
 * looked up by name in the armature's skin when this object is built, so the skin must already be
 * parsed by then.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;

public class DBSlotAnimation {
    private String name;
    private List<DBSlot> slots = new ArrayList<DBSlot>();
    /**
     * One display index per expanded animation frame; in play, -1 switches the slot's frames off
     * for that frame.
     */
    private List<Integer> displayIndexs = new ArrayList<Integer>();
    /**
     * One color per expanded frame, kept in step with displayIndexs.
     */
    List<DBColor> colors = new ArrayList<>();
    private DBAnimation animation;

    public DBSlotAnimation(DBAnimation animation, JsonAnimSlotData animSlotData) {
        this.animation = animation;
        this.parseAnimBone(animSlotData);
    }

    private void parseAnimBone(JsonAnimSlotData animSlotData) {
        this.name = animSlotData.getName();
        this.slots.clear();
        DBSkin skin = this.animation.getArmature().getSkin();
        // Holds only the single slot named by the track, taken from the armature's current skin.
        this.slots.add(skin.getSlots().get(animSlotData.getName()));
        this.displayIndexs.clear();
        // Example: keyframes with durations 2 and 3 and alphas 100 and 0 give displayIndexs [d0,
        // d0, d1] and alphas [100, 50, 0]. The last keyframe adds one entry whatever its duration,
        // and a keyframe of duration 0 adds nothing.
        for (int i=0; i<animSlotData.getFrame().length; i++) {
            if (i < (animSlotData.getFrame().length - 1)) {
                int duration = animSlotData.getFrame()[i].getDuration();
                for (int j=0;j<duration;j++) {
                    this.displayIndexs.add(animSlotData.getFrame()[i].getDisplayIndex());
                }

                // Colors blend from this keyframe toward the next but never reach its value, which
                // arrives as the next keyframe's first entry.
                List<DBColor> frameColors = calculateColors(new DBColor(animSlotData.getFrame()[i].getColor()), new DBColor(animSlotData.getFrame()[i+1].getColor()), duration);
                this.colors.addAll(frameColors);
            } else {
                this.displayIndexs.add(animSlotData.getFrame()[i].getDisplayIndex());
                this.colors.add(new DBColor(animSlotData.getFrame()[i].getColor()));
            }
        }
    }

    private List<DBColor> calculateColors(DBColor beginColor, DBColor endColor, int duration) {
        List<DBColor> frameColors = new ArrayList<>();
        for (int i=0;i<duration;i++) {
            // The fraction runs 0, 1/duration and so on up to (duration-1)/duration; with duration
            // 0 the loop body never runs.
            float fraction = i * 1.0f/duration;
            DBColor color = new DBColor(calculateValue(beginColor.getAlpha(), endColor.getAlpha(), fraction),
                    calculateValue(beginColor.getRed(), endColor.getRed(), fraction),
                    calculateValue(beginColor.getGreen(), endColor.getGreen(), fraction),
                    calculateValue(beginColor.getBlue(), endColor.getBlue(), fraction));
            frameColors.add(color);
        }
        return frameColors;
    }

    private int calculateValue(int startValue, int endValue, float fraction) {
        // The cast truncates toward zero: going from 100 to 0 at fraction 1/3 gives 66.67, stored
        // as 66.
        return (int) (startValue + (endValue - startValue) * fraction);
    }

    public void play(int currentFrame) {
        // A frame past the expanded track leaves every display unchanged.
        if (currentFrame < this.displayIndexs.size()) {
            for (int i=0; i<this.slots.size(); i++) {
                DBSlot slot = this.slots.get(i);
                // Same literal as DBSlot.VIDEO_POSTFIX. For these slots the project's show-video
                // flag decides what is shown: YUV frames are active when it is set, and every
                // other frame is active when it is clear.
                if(slot.getName().endsWith("face")){
                    for (int j=0; j<slot.getDisplays().size(); j++) {
                        DBDisplay display = slot.getDisplays().get(j);
                        if (display != null && display.getGlBaseFrame() != null) {
                            if (display.getGlBaseFrame() instanceof GLYUVVideoFrame) {
                                display.getGlBaseFrame().setActive(this.animation.getArmature().getProject().isShowVideo());
                            } else {
                                display.getGlBaseFrame().setActive(!this.animation.getArmature().getProject().isShowVideo());
                            }
                        } else {
                            // A missing display or frame ends the whole call, skipping any later
                            // displays and slots.
                            return;
                        }
                    }
                } else {
                    for (int j=0; j<slot.getDisplays().size(); j++) {
                        DBDisplay display = slot.getDisplays().get(j);
                        if (display != null && display.getGlBaseFrame() != null) {

                            // Display index -1 deactivates the frame and any other index activates
                            // it; the index does not choose between displays.
                            display.getGlBaseFrame().setActive(this.displayIndexs.get(currentFrame) != -1);

                            if (colors.size() > currentFrame) {
                                // The stored alpha is scaled by 0.01, so 100 becomes 1.0 and 50
                                // becomes 0.5, and it is applied to every view of the frame.
                                float alphaW = (float)colors.get(currentFrame).getAlpha() * 0.01f;

                                GLBaseView[] views = display.getGlBaseFrame().getView();
                                for (GLBaseView v : views) {
                                    v.setAlpha(alphaW);
                                }
                            }
                        } else {
                            return;
                        }
                    }
                }

            }
        }

    }


    public DBAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(DBAnimation animation) {
        this.animation = animation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DBSlot> getSlots() {
        return slots;
    }

    public void setSlots(List<DBSlot> slots) {
        this.slots = slots;
    }

    public List<Integer> getDisplayIndexs() {
        return displayIndexs;
    }

    public void setDisplayIndexs(List<Integer> displayIndexs) {
        this.displayIndexs = displayIndexs;
    }
}
