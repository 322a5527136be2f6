package me.torrenor.mobileedu.gameengine.opengl;

import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Something drawn in a rect of the GL surface (a colour, a bitmap, a camera picture), made of one
 * or more views the renderer draws. The rect is in surface pixels. Drawing works out the surface
 * size from the GL viewport, so a frame stays right when the surface is resized.
 */
public abstract class GLBaseFrame {

    protected static final String VERTEX_SHADER =
            "uniform mat4 uMVP;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "attribute vec2 aDisplayCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "varying vec2 vDisplayCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMVP * aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "  vDisplayCoord = aDisplayCoord;\n"
                    + "}\n";

    /**
     * Texture coordinates of the view corners in the order of GLBaseView.getWorldVertices.
     */
    protected static final float[] FULL_TEXTURE = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    private final GLBaseRenderer renderer;
    private final Rect borderRect = new Rect();
    private final Point basePoint;
    private boolean active = true;
    private float alpha = 1f;
    private float frameAlpha = 1f;
    protected final GLBaseView[] views;

    /**
     * @param surfaceWidth  the surface size when the frame is made (drawing reads the viewport)
     * @param surfaceHeight see surfaceWidth
     * @param basePoint     the point the frame is placed about; null means the rect's centre
     */
    protected GLBaseFrame(GLBaseRenderer renderer, int surfaceWidth, int surfaceHeight, Rect borderRect,
                          Point basePoint, int viewCount) {
        this.renderer = renderer;
        this.basePoint = basePoint;
        views = new GLBaseView[viewCount];
        for (int i = 0; i < viewCount; i++) {
            views[i] = new GLBaseView(this);
        }
        if (borderRect != null) {
            setBorderRect(borderRect);
        }
    }

    public GLBaseView[] getView() {
        return views;
    }

    public GLBaseRenderer getRenderer() {
        return renderer;
    }

    public void addToRenderer(GLBaseRenderer renderer) {
        renderer.addViews(views);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * An inactive frame's views are not drawn (whatever each view's own visibility).
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getFrameAlpha() {
        return frameAlpha;
    }

    /**
     * A second alpha, multiplied with the frame's and the views' alphas.
     */
    public void setFrameAlpha(float frameAlpha) {
        this.frameAlpha = frameAlpha;
    }

    /**
     * A copy of the rect.
     */
    public Rect getBorderRect() {
        synchronized (borderRect) {
            return new Rect(borderRect);
        }
    }

    public void setBorderRect(Rect rect) {
        setBorderRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Every view of the frame takes the rect.
     */
    public void setBorderRect(int left, int top, int right, int bottom) {
        synchronized (borderRect) {
            borderRect.set(left, top, right, bottom);
        }
        for (GLBaseView view : views) {
            view.setRect(left, top, right, bottom);
        }
    }

    public Point getBasePoint() {
        if (basePoint != null) {
            return basePoint;
        }
        Rect rect = getBorderRect();
        return new Point(rect.centerX(), rect.centerY());
    }

    protected int indexOf(GLBaseView view) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the view on the GL thread.
     */
    abstract void drawView(GLBaseView view, float flipAngle);

    /**
     * Drops what the frame keeps for drawing the view; nothing by default.
     */
    void beforeDestroyView(GLBaseView view) {
    }

    /**
     * Hands the view's GL objects over for deletion.
     */
    abstract void destroyView(GLBaseView view);

    /**
     * The renderer's projection, or the identity without a renderer.
     */
    protected float[] getMvpMatrix() {
        float[] matrix = new float[16];
        if (renderer != null) {
            renderer.getMMVPMatrix(matrix);
        } else {
            Matrix.setIdentityM(matrix, 0);
        }
        return matrix;
    }

    /**
     * Binds the program with the view's corners, the texture coordinates (also given as the
     * display coordinates), the projection and "uAlpha"; false when there is nothing to draw.
     */
    protected boolean bindQuad(int program, GLBaseView view, float flipAngle, float[] texCoords) {
        int[] size = MyGLUtils.getViewport();
        if (program == 0 || size[0] <= 0 || size[1] <= 0) {
            return false;
        }
        GLES20.glUseProgram(program);
        setAttribute(program, "aPosition", view.getWorldVertices(flipAngle, size[0], size[1]));
        setAttribute(program, "aTexCoord", texCoords);
        setAttribute(program, "aDisplayCoord", FULL_TEXTURE);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVP"), 1, false, getMvpMatrix(), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), view.getDrawAlpha());
        return true;
    }

    private void setAttribute(int program, String name, float[] values) {
        int location = GLES20.glGetAttribLocation(program, name);
        if (location >= 0) {
            FloatBuffer buffer = MyGLUtils.floatBuffer(values);
            GLES20.glEnableVertexAttribArray(location);
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
        }
    }

    protected void bindTexture(int program, String name, int unit, int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }
}
