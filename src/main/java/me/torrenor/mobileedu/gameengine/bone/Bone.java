package me.torrenor.mobileedu.gameengine.bone;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A bone of an armature. Its transform is its own (from the JSON, scaled to the project) plus the
 * offset the playing animation gives it; update works out where it is on the surface (through its
 * parents, a root bone being placed at the project's base point) and tells its observers (the
 * slots that follow it), then its children.
 */
public class Bone {
    private final DBArmature armature;
    private final JsonBoneData data;
    private final String name;
    private Bone parent;
    private final List<Bone> children = new ArrayList<>();
    private final List<Runnable> updateObservers = new CopyOnWriteArrayList<>();
    private DBTransform origin = new DBTransform(0, 0, 0, 0, 1, 1);
    private DBTransform offset;
    /**
     * The affine matrix to the surface: a, b, c, d, tx, ty (x' = a*x + c*y + tx, y' = b*x + d*y + ty).
     */
    private final float[] global = {1, 0, 0, 1, 0, 0};

    public Bone(DBArmature armature, JsonBoneData data) {
        this.armature = armature;
        this.data = data;
        this.name = data.getName();
        loadOriginTransform();
    }

    public String getName() {
        return name;
    }

    public Bone getParent() {
        return parent;
    }

    public void setParent(Bone parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /**
     * Reads the bone's own transform again at the project's current scale and drops the animation
     * offset.
     */
    public void loadOriginTransform() {
        JsonTransformData transform = data.getTransform() == null ? new JsonTransformData() : data.getTransform();
        origin = DBTransform.getInstanceNormalTransform(transform, armature.getScaleFactor());
        offset = null;
    }

    /**
     * The animation's offset for the current frame; null for none. Takes effect at the next update.
     */
    public void setAnimationTransform(DBTransform offset) {
        this.offset = offset;
    }

    public void addUpdateObserver(Runnable observer) {
        updateObservers.add(observer);
    }

    /**
     * Works out this bone and its children, telling each one's observers.
     */
    public void update() {
        float x = origin.x;
        float y = origin.y;
        float skewX = origin.skewX;
        float skewY = origin.skewY;
        float scaleX = origin.scaleX;
        float scaleY = origin.scaleY;
        if (offset != null) {
            x += offset.x;
            y += offset.y;
            skewX += offset.skewX;
            skewY += offset.skewY;
            scaleX += offset.scaleX;
            scaleY += offset.scaleY;
        }
        float[] local = toMatrix(x, y, skewX, skewY, scaleX, scaleY);
        float[] parentMatrix;
        if (parent != null) {
            parentMatrix = parent.global;
        } else {
            Point base = armature.getProject().getBasePoint();
            parentMatrix = new float[]{1, 0, 0, 1, base.x, base.y};
        }
        multiply(parentMatrix, local, global);
        for (Runnable observer : updateObservers) {
            observer.run();
        }
        for (int i = 0; i < children.size(); i++) {
            children.get(i).update();
        }
    }

    /**
     * A copy of the matrix to the surface.
     */
    public float[] getGlobalMatrix() {
        return global.clone();
    }

    static float[] toMatrix(float x, float y, float skewX, float skewY, float scaleX, float scaleY) {
        return new float[]{
                (float) (scaleX * Math.cos(skewY)),
                (float) (scaleX * Math.sin(skewY)),
                (float) (-scaleY * Math.sin(skewX)),
                (float) (scaleY * Math.cos(skewX)),
                x, y};
    }

    static float[] toMatrix(DBTransform t) {
        return toMatrix(t.x, t.y, t.skewX, t.skewY, t.scaleX, t.scaleY);
    }

    /**
     * out = p * l; out may not be p or l.
     */
    static void multiply(float[] p, float[] l, float[] out) {
        out[0] = p[0] * l[0] + p[2] * l[1];
        out[1] = p[1] * l[0] + p[3] * l[1];
        out[2] = p[0] * l[2] + p[2] * l[3];
        out[3] = p[1] * l[2] + p[3] * l[3];
        out[4] = p[0] * l[4] + p[2] * l[5] + p[4];
        out[5] = p[1] * l[4] + p[3] * l[5] + p[5];
    }
}
