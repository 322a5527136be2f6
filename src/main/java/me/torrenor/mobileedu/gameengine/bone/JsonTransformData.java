/*
 * Carries one transform as fastjson parses it; DBDisplay turns it into a DBTransform at the
 * project's scale factor, and bone keyframes hold one each.
 */
package me.torrenor.mobileedu.gameengine.bone;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Json Transform
 * {
 * "x":10,
 * "y":-20,
 * "skX":30,
 * "skY":30,
 * "scX":1.2,
 * "scY":1.2
 * }
 * Positions in design pixels, skews in degrees. A missing scale is 1, as in DragonBones.
 */
class JsonTransformData implements Serializable {
    private float x;
    private float y;
    private float skx;
    private float sky;
    /**
     * Default 1 keeps the size when the JSON leaves a scale out, while offsets and skews default
     * to 0.
     */
    private float scx = 1;
    private float scy = 1;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * The annotation sits on both getter and setter so reading and writing use the key skX rather
     * than one built from the method name.
     */
    @JSONField(name = "skX")
    public float getSkx() {
        return skx;
    }

    @JSONField(name = "skX")
    public void setSkx(float skx) {
        this.skx = skx;
    }

    @JSONField(name = "skY")
    public float getSky() {
        return sky;
    }

    @JSONField(name = "skY")
    public void setSky(float sky) {
        this.sky = sky;
    }

    @JSONField(name = "scX")
    public float getScx() {
        return scx;
    }

    @JSONField(name = "scX")
    public void setScx(float scx) {
        this.scx = scx;
    }

    @JSONField(name = "scY")
    public float getScy() {
        return scy;
    }

    @JSONField(name = "scY")
    public void setScy(float scy) {
        this.scy = scy;
    }
}
