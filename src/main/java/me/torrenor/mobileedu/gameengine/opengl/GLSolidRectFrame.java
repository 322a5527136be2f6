/*
 * Fills a view's rect with one colour, building its program on first draw and queuing it for
 * deletion when a view is destroyed. GLHollowRectFrame shares the fragment shader and the colour
 * setter declared here.
 */
package me.torrenor.mobileedu.gameengine.opengl;

import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;

/**
 * A rect filled with one colour. The colour's red, green and blue are used; how opaque it is
 * comes from the frame's alpha.
 */
public class GLSolidRectFrame extends GLBaseFrame {

    static final String COLOR_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform vec4 uColor;\n"
                    + "uniform float uAlpha;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = vec4(uColor.rgb, uColor.a * uAlpha);\n"
                    + "}\n";

    /**
     * Volatile, so a colour set on another thread is seen by the next draw on the GL thread.
     */
    private volatile int color;
    private int program;

    public GLSolidRectFrame(GLBaseRenderer renderer, int surfaceWidth, int surfaceHeight, Rect borderRect, int color) {
        super(renderer, surfaceWidth, surfaceHeight, borderRect, null, 1);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    void drawView(GLBaseView view, float flipAngle) {
        if (program == 0) {
            program = MyGLUtils.createProgram(VERTEX_SHADER, COLOR_FRAGMENT_SHADER);
        }
        if (bindQuad(program, view, flipAngle, FULL_TEXTURE)) {
            setColorUniform(program, color);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /**
     * Scales each 0-255 channel to 0..1; for example, 0xFF8000 gives (1, 0.502, 0). Alpha is fixed
     * at 1, so the shader's output alpha is uAlpha alone. The program must be the one in use, as
     * it is after bindQuad succeeds in drawView.
     */
    static void setColorUniform(int program, int color) {
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uColor"), Color.red(color) / 255f,
                Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
    }

    @Override
    void destroyView(GLBaseView view) {
        GLBaseView.releaseProgram(program);
        program = 0;
    }
}
