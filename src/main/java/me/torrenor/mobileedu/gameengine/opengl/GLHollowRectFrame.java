/*
 * Draws a one-colour outline round a view's rect as a line loop through its four corners. It
 * reuses the solid rect's colour shader and uniform setter, so only the colour's red, green and
 * blue reach the shader. The program is built on first draw and queued for deletion on teardown.
 */
package me.torrenor.mobileedu.gameengine.opengl;

import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The outline of a rect in one colour (for example a border round a video).
 */
public class GLHollowRectFrame extends GLBaseFrame {

    private volatile int color;
    private final float lineWidth;
    private int program;

    public GLHollowRectFrame(GLBaseRenderer renderer, int surfaceWidth, int surfaceHeight, Rect borderRect, int color,
                             float lineWidth) {
        super(renderer, surfaceWidth, surfaceHeight, borderRect, null, 1);
        this.color = color;
        this.lineWidth = lineWidth;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    void drawView(GLBaseView view, float flipAngle) {
        if (program == 0) {
            program = MyGLUtils.createProgram(VERTEX_SHADER, GLSolidRectFrame.COLOR_FRAGMENT_SHADER);
        }
        if (bindQuad(program, view, flipAngle, FULL_TEXTURE)) {
            GLSolidRectFrame.setColorUniform(program, color);
            // Line width is global GL state, so it is set again on every draw; GL clamps it to the
            // range the device supports.
            GLES20.glLineWidth(lineWidth);
            // The corners come as a strip (left-top, left-bottom, right-top, right-bottom); this
            // order walks round the rect.
            ShortBuffer order = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).asShortBuffer();
            // Eight direct bytes hold these four 16-bit indices in native order. position(0)
            // rewinds after put so GL reads from the first index.
            order.put(new short[]{0, 1, 3, 2}).position(0);
            GLES20.glDrawElements(GLES20.GL_LINE_LOOP, 4, GLES20.GL_UNSIGNED_SHORT, order);
        }
    }

    @Override
    void destroyView(GLBaseView view) {
        // Because program is back to 0, the next draw builds it again.
        GLBaseView.releaseProgram(program);
        program = 0;
    }
}
