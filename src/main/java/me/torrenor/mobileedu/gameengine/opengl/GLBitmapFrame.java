/*
 * Draws a list of bitmaps as textured quads, picking the bitmap by the view's index. Each draw
 * creates the one program all indexes share if it is missing. A texture is uploaded only when the
 * entry differs from the one last uploaded, and the old name is queued through GLBaseView for
 * deletion. Teardown queues the texture and the program and zeroes them, so a later draw builds
 * both again.
 */
package me.torrenor.mobileedu.gameengine.opengl;

import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

/**
 * Bitmaps stretched over the rect, one view per bitmap, drawn in order. A bitmap is turned into a
 * texture when it is first drawn and again after it has been replaced.
 */
public class GLBitmapFrame extends GLBaseFrame {

    /**
     * The texel's colour passes through unchanged; only its alpha is scaled by uAlpha.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform float uAlpha;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  vec4 color = texture2D(uTexture, vTexCoord);\n"
                    + "  gl_FragColor = vec4(color.rgb, color.a * uAlpha);\n"
                    + "}\n";

    private final BitmapData[] bitmaps;
    /**
     * Holds the entry whose pixels are in textures at the same index, so the two arrays differ
     * exactly when an upload is due.
     */
    private final BitmapData[] uploaded;
    private final int[] textures;
    private int program;

    public GLBitmapFrame(GLBaseRenderer renderer, @NonNull BitmapData bitmap, int surfaceWidth, int surfaceHeight,
                         Rect borderRect) {
        this(renderer, new BitmapData[]{bitmap}, surfaceWidth, surfaceHeight, borderRect, null);
    }

    public GLBitmapFrame(GLBaseRenderer renderer, @NonNull BitmapData bitmap, int surfaceWidth, int surfaceHeight,
                         Rect borderRect, Point basePoint) {
        this(renderer, new BitmapData[]{bitmap}, surfaceWidth, surfaceHeight, borderRect, basePoint);
    }

    public GLBitmapFrame(GLBaseRenderer renderer, @NonNull BitmapData[] bitmaps, int surfaceWidth, int surfaceHeight,
                         Rect borderRect) {
        this(renderer, bitmaps, surfaceWidth, surfaceHeight, borderRect, null);
    }

    public GLBitmapFrame(GLBaseRenderer renderer, @NonNull BitmapData[] bitmaps, int surfaceWidth, int surfaceHeight,
                         Rect borderRect, Point basePoint) {
        super(renderer, surfaceWidth, surfaceHeight, borderRect, basePoint, bitmaps.length);
        // Shallow copy, so later changes to the caller's array do not reach this frame.
        this.bitmaps = bitmaps.clone();
        this.uploaded = new BitmapData[bitmaps.length];
        this.textures = new int[bitmaps.length];
    }

    public BitmapData getBitmap() {
        return bitmaps.length > 0 ? bitmaps[0] : null;
    }

    public BitmapData[] getBitmaps() {
        return bitmaps.clone();
    }

    /**
     * Replaces the first bitmap; the next draw shows it.
     */
    public void setBitmap(BitmapData bitmap) {
        // With an empty array there is nothing to replace, and the call does nothing.
        if (bitmaps.length > 0) {
            bitmaps[0] = bitmap;
        }
    }

    @Override
    void drawView(GLBaseView view, float flipAngle) {
        int index = indexOf(view);
        if (index < 0) {
            return;
        }
        BitmapData bitmap = bitmaps[index];
        if (bitmap == null || bitmap.getBitmap() == null) {
            return;
        }
        if (program == 0) {
            program = MyGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        // Compared by reference: a different BitmapData is uploaded again, but new pixels inside
        // the same one are not. On the first upload the old name is 0, which releaseTexture
        // ignores.
        if (uploaded[index] != bitmap) {
            GLBaseView.releaseTexture(textures[index]);
            textures[index] = MyGLUtils.createTexture(bitmap.getBitmap());
            uploaded[index] = bitmap;
        }
        if (bindQuad(program, view, flipAngle, FULL_TEXTURE)) {
            bindTexture(program, "uTexture", 0, textures[index]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    @Override
    void destroyView(GLBaseView view) {
        int index = indexOf(view);
        if (index >= 0) {
            GLBaseView.releaseTexture(textures[index]);
            textures[index] = 0;
            uploaded[index] = null;
        }
        // All indexes share this program, so destroying one view makes every view rebuild it on
        // its next draw.
        GLBaseView.releaseProgram(program);
        program = 0;
    }
}
