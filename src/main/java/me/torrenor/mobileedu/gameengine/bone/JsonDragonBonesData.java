package me.torrenor.mobileedu.gameengine.bone;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The top of a DragonBones JSON file (skeleton.json of a costume): its armatures and the frame
 * rate their animations play at.
 */
public class JsonDragonBonesData implements Serializable {
    private String name;
    private String version;
    private int isGlobal;
    private int frameRate;
    private JsonArmatureData[] armature = new JsonArmatureData[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(int isGlobal) {
        this.isGlobal = isGlobal;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public JsonArmatureData[] getArmature() {
        return armature;
    }

    public void setArmature(JsonArmatureData[] armature) {
        this.armature = armature == null ? new JsonArmatureData[0] : armature;
    }

    /**
     * The animation names of the first armature, in file order; empty without one.
     */
    @JSONField(serialize = false)
    public String[] getAnimations() {
        if (armature.length == 0 || armature[0].getAnimation() == null) {
            return new String[0];
        }
        JsonAnimationData[] animations = armature[0].getAnimation();
        String[] names = new String[animations.length];
        for (int i = 0; i < animations.length; i++) {
            names[i] = animations[i].getName();
        }
        return names;
    }
}
