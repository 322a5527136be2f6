package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

/**
 * One keyframe of a bone, slot or animation (event) timeline. duration counts frames until the
 * next keyframe. A bone keyframe holds a transform, a slot keyframe a display index (-1 hides the
 * slot) and a color; an animation keyframe may name an event.
 */
class JsonFrameData implements Serializable {
    private int duration;
    private Float tweenEasing;
    private JsonTransformData transform;
    private int displayIndex;
    private JsonColor color;
    private String event;
    private String sound;
    private String action;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Float getTweenEasing() {
        return tweenEasing;
    }

    public void setTweenEasing(Float tweenEasing) {
        this.tweenEasing = tweenEasing;
    }

    public JsonTransformData getTransform() {
        return transform;
    }

    public void setTransform(JsonTransformData transform) {
        this.transform = transform;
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

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
