package me.torrenor.mobileedu.gameengine.opengl;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * One quad the renderer draws: a rect in surface pixels, turned by a rotation (degrees, about its
 * centre) and an optional flip animation, with its own alpha. What is drawn in it belongs to its
 * frame, which also multiplies in the frame's alpha.
 */
public class GLBaseView {

    /**
     * GL names waiting to be deleted on the GL thread by destroyTextures.
     */
    private static final List<Integer> pendingTextures = new ArrayList<>();
    private static final List<Integer> pendingPrograms = new ArrayList<>();

    private final GLBaseFrame glFrame;
    private final RectF rect = new RectF();
    private float rotation;
    private float alpha = 1f;
    private boolean visible = true;
    private GLFlipAnimation flipAnimation;

    public GLBaseView(GLBaseFrame glFrame) {
        this.glFrame = glFrame;
    }

    public GLBaseFrame getGlFrame() {
        return glFrame;
    }

    /**
     * Drawn only when both the view is visible and its frame is active.
     */
    public boolean isVisible() {
        return visible && glFrame.isActive();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * A copy of the rect in surface pixels.
     */
    public RectF getRect() {
        synchronized (rect) {
            return new RectF(rect);
        }
    }

    public void setRect(float left, float top, float right, float bottom) {
        synchronized (rect) {
            rect.set(left, top, right, bottom);
        }
    }

    /**
     * Replaces a running flip animation; the new one starts now.
     */
    public void startGLAnimation(GLFlipAnimation animation) {
        animation.start();
        synchronized (this) {
            flipAnimation = animation;
        }
    }

    public GLFlipAnimation getGLAnimation() {
        return flipAnimation;
    }

    /**
     * Alpha of this view times the frame's alphas.
     */
    public float getDrawAlpha() {
        return alpha * glFrame.getAlpha() * glFrame.getFrameAlpha();
    }

    /**
     * GL thread only.
     */
    public void draw() {
        float flipAngle = 0;
        GLFlipAnimation animation = flipAnimation;
        if (animation != null) {
            flipAngle = animation.update();
            if (animation.isOver()) {
                synchronized (this) {
                    if (flipAnimation == animation) {
                        flipAnimation = null;
                    }
                }
            }
        }
        glFrame.drawView(this, flipAngle);
    }

    /**
     * First teardown step: the frame drops what it holds for drawing this view.
     */
    public void beforeDestroy() {
        glFrame.beforeDestroyView(this);
    }

    /**
     * Hands the view's GL objects to destroyTextures; it can still be drawn again later, which
     * builds them anew.
     */
    public void destroy() {
        glFrame.destroyView(this);
    }

    /**
     * The four corners (left-top, left-bottom, right-top, right-bottom, a triangle strip) in the
     * renderer's world space: the eye looks along +z, so screen x runs along -x; y spans -1..1
     * and x spans -ratio..ratio.
     */
    float[] getWorldVertices(float flipAngle, int surfaceWidth, int surfaceHeight) {
        RectF r = getRect();
        float cx = r.centerX();
        float cy = r.centerY();
        float halfW = r.width() / 2;
        float halfH = r.height() / 2;
        GLFlipAnimation animation = flipAnimation;
        // Past 90 degrees the back face shows; it is drawn unmirrored.
        float flip = (float) Math.abs(Math.cos(Math.toRadians(flipAngle)));
        if (animation == null || animation.getAxis() == GLFlipAnimation.AXIS_Y) {
            halfW *= flip;
        } else {
            halfH *= flip;
        }
        double rad = Math.toRadians(rotation);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float[] corners = {-halfW, -halfH, -halfW, halfH, halfW, -halfH, halfW, halfH};
        float ratio = (float) surfaceWidth / surfaceHeight;
        float[] result = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float px = cx + corners[i] * cos - corners[i + 1] * sin;
            float py = cy + corners[i] * sin + corners[i + 1] * cos;
            result[i] = -(2f * px / surfaceWidth - 1f) * ratio;
            result[i + 1] = 1f - 2f * py / surfaceHeight;
        }
        return result;
    }

    static void releaseTexture(int texture) {
        if (texture != 0) {
            synchronized (pendingTextures) {
                pendingTextures.add(texture);
            }
        }
    }

    static void releaseProgram(int program) {
        if (program != 0) {
            synchronized (pendingPrograms) {
                pendingPrograms.add(program);
            }
        }
    }

    /**
     * Deletes the textures and programs of destroyed views. GL thread only.
     */
    public static void destroyTextures() {
        synchronized (pendingTextures) {
            if (!pendingTextures.isEmpty()) {
                int[] names = new int[pendingTextures.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = pendingTextures.get(i);
                }
                GLES20.glDeleteTextures(names.length, names, 0);
                pendingTextures.clear();
            }
        }
        synchronized (pendingPrograms) {
            for (int program : pendingPrograms) {
                GLES20.glDeleteProgram(program);
            }
            pendingPrograms.clear();
        }
    }
}
