/*
 * Holds a 2D bone transform: a translation multiplied by a scale factor, skews in radians and a
 * scale per axis. The JSON constructor and the two factories read the same transform data and
 * differ only in how scale is stored. formatRadian wraps angles into one turn, and getAngle reads
 * a pure rotation back out in degrees.
 */
package me.torrenor.mobileedu.gameengine.bone;

import java.math.BigDecimal;

public class DBTransform {
    /**
     * Position, already multiplied by the scale factor when built from JSON.
     */
    float x;
    float y;
    float skewX;
    float skewY;
    float scaleX;
    float scaleY;

    public DBTransform() {

    }

    public DBTransform(float x, float y, float skewX, float skewY, float scaleX, float scaleY) {
        this.x = x;
        this.y = y;
        this.skewX = skewX;
        this.skewY = skewY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public DBTransform(JsonTransformData transformData, float scaleFactor) {
        this.x = (float) transformData.getX() * scaleFactor;
        this.y = (float) transformData.getY() * scaleFactor;
        // Skew arrives in degrees and is stored in radians.
        this.skewX = (float) (transformData.getSkx() / 180.f * Math.PI);
        this.skewY = (float) (transformData.getSky() / 180.f * Math.PI);
        this.scaleX = transformData.getScx();
        this.scaleY = transformData.getScy();
    }

    /**
     * Wraps an angle into the range -π to π. Example: 4 stays 4 after the modulo, exceeds π and
     * becomes 4 - 2π ≈ -2.28; likewise -4 becomes about 2.28.
     */
    public float formatRadian(float r) {
        float tR = new BigDecimal(r % (Math.PI * 2)).floatValue();
        if (tR > Math.PI) {
            tR = (float) (tR - Math.PI * 2);
        }
        if (tR < -Math.PI) {
            tR = (float) (tR + Math.PI * 2);
        }
        return tR;
    }

    public static DBTransform getInstanceNormalTransform(JsonTransformData transformData, float scaleFactor) {
        DBTransform t = new DBTransform();
        t.x = transformData.getX() * scaleFactor;
        t.y = transformData.getY() * scaleFactor;
        // A zero scale in the data is treated as 1.
        t.scaleX = transformData.getScx() == 0 ? 1 : transformData.getScx();
        t.scaleY = transformData.getScy() == 0 ? 1 : transformData.getScy();
        t.skewX = (float) (transformData.getSkx() / 180.f * Math.PI);
        t.skewY = (float) (transformData.getSky() / 180.f * Math.PI);
        return t;
    }

    public static DBTransform getInstanceAnimationTransform(JsonTransformData transformData, float scaleFactor) {
        DBTransform t = new DBTransform();
        t.x = transformData.getX() * scaleFactor;
        t.y = transformData.getY() * scaleFactor;
        // Scale is kept as an offset from 1, so 1.5 is stored as 0.5 and 1 as 0; position and skew
        // are converted as in the normal transform.
        t.scaleX = transformData.getScx() - 1;
        t.scaleY = transformData.getScy() - 1;
        t.skewX = (float) (transformData.getSkx() / 180.f * Math.PI);
        t.skewY = (float) (transformData.getSky() / 180.f * Math.PI);
        return t;
    }

    public float getAngle() {
        // Reports degrees only when both skews are equal, as for a pure rotation: skews of π/2
        // give 90. Unequal skews give 0.
        if (this.skewX == this.skewY) {
            return (float) (this.skewX * 180 / Math.PI);
        }
        return 0;
    }

    @Override
    public String toString() {
        return "DBTransform{" +
                "x=" + x +
                ", y=" + y +
                ", skewX=" + skewX +
                ", skewY=" + skewY +
                ", scaleX=" + scaleX +
                ", scaleY=" + scaleY +
                '}';
    }

}
