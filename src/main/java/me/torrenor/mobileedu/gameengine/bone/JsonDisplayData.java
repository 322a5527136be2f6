package me.torrenor.mobileedu.gameengine.bone;

import java.io.Serializable;

/**
 * One display of a skin slot: an image (its name is the image's path in the costume's texture
 * folder, without ".png") placed by a transform relative to the slot's bone.
 */
class JsonDisplayData implements Serializable {
    private String name;
    private String type = "image";
    private JsonTransformData transform = new JsonTransformData();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JsonTransformData getTransform() {
        return transform;
    }

    public void setTransform(JsonTransformData transform) {
        this.transform = transform == null ? new JsonTransformData() : transform;
    }
}
