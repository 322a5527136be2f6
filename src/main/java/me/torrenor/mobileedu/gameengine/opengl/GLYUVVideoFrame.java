package me.torrenor.mobileedu.gameengine.opengl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import me.torrenor.voip.VoipImage;

/**
 * A camera picture (NV21 frames from the media engine) filling the rect: turned upright by the
 * frame's rotation, mirrored for the front camera, cropped to the rect's shape and, for a face,
 * zoomed about its centre. Part of it can be blurred, and a mask bitmap can cut out its shape
 * (the mask's alpha).
 */
public class GLYUVVideoFrame extends GLBaseFrame {

    /**
     * A face is taken as about this many eye distances wide when zooming on it.
     */
    private static final float FACE_WIDTH_IN_EYE_DISTANCES = 3f;
    private static final int DEFAULT_BLUR_RADIUS = 8;

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uY;\n"
                    + "uniform sampler2D uUV;\n"
                    + "uniform sampler2D uMask;\n"
                    + "uniform float uHasMask;\n"
                    + "uniform float uAlpha;\n"
                    + "uniform vec4 uBlurRect;\n"
                    + "uniform vec2 uBlurStep;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "varying vec2 vDisplayCoord;\n"
                    + "vec3 rgbAt(vec2 c) {\n"
                    + "  float y = texture2D(uY, c).r;\n"
                    + "  vec4 vu = texture2D(uUV, c);\n"
                    + "  float v = vu.r - 0.5;\n"
                    + "  float u = vu.a - 0.5;\n"
                    + "  return vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);\n"
                    + "}\n"
                    + "void main() {\n"
                    + "  vec3 rgb;\n"
                    + "  if (vDisplayCoord.x >= uBlurRect.x && vDisplayCoord.y >= uBlurRect.y\n"
                    + "      && vDisplayCoord.x <= uBlurRect.z && vDisplayCoord.y <= uBlurRect.w) {\n"
                    + "    rgb = vec3(0.0);\n"
                    + "    for (int i = -2; i <= 2; i++) {\n"
                    + "      for (int j = -2; j <= 2; j++) {\n"
                    + "        rgb += rgbAt(vTexCoord + vec2(float(i), float(j)) * uBlurStep);\n"
                    + "      }\n"
                    + "    }\n"
                    + "    rgb /= 25.0;\n"
                    + "  } else {\n"
                    + "    rgb = rgbAt(vTexCoord);\n"
                    + "  }\n"
                    + "  float a = uAlpha;\n"
                    + "  if (uHasMask > 0.5) {\n"
                    + "    a *= texture2D(uMask, vDisplayCoord).a;\n"
                    + "  }\n"
                    + "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), a);\n"
                    + "}\n";

    private final int type;
    private final Object imageLock = new Object();
    private byte[] imageData;
    private int imageWidth;
    private int imageHeight;
    private int rotation;
    private boolean mirror;
    private final PointF center = new PointF(0.5f, 0.5f);
    private float scale = 1f;
    private boolean imageChanged;
    private long renderCount;

    private final RectF blurRect = new RectF();
    private int blurRadius = DEFAULT_BLUR_RADIUS;
    private volatile BitmapData maskBitmap;
    private BitmapData uploadedMask;

    private int program;
    private int yTexture;
    private int uvTexture;
    private int maskTexture;

    /**
     * @param type kept for the caller (a user id or a picture type); drawing does not use it
     */
    public GLYUVVideoFrame(GLBaseRenderer renderer, int surfaceWidth, int surfaceHeight, Rect borderRect, int type) {
        this(renderer, surfaceWidth, surfaceHeight, borderRect, null, type);
    }

    public GLYUVVideoFrame(GLBaseRenderer renderer, int surfaceWidth, int surfaceHeight, Rect borderRect,
                           Point basePoint, int type) {
        super(renderer, surfaceWidth, surfaceHeight, borderRect, basePoint, 1);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Shows the whole picture.
     *
     * @param isMine     whether it is this user's own camera
     * @param rotation   quarter turns clockwise that make the picture upright
     * @param cameraType 0 for the front camera (drawn mirrored), 1 for the back camera
     */
    public void render(VoipImage image, boolean isMine, int rotation, int cameraType) {
        render(image, isMine, rotation, cameraType, new PointF(0.5f, 0.5f), 1f);
    }

    /**
     * Shows the part of the picture about center (fractions of the upright picture). A scale
     * under 1 is a face's eye distance as a fraction of the picture's width, and zooms on it.
     */
    public void render(VoipImage image, boolean isMine, int rotation, int cameraType, PointF center, float scale) {
        if (image == null || image.data == null || image.width <= 0 || image.height <= 0) {
            return;
        }
        synchronized (imageLock) {
            if (imageData == null || imageData.length != image.data.length) {
                imageData = new byte[image.data.length];
            }
            System.arraycopy(image.data, 0, imageData, 0, image.data.length);
            imageWidth = image.width;
            imageHeight = image.height;
            this.rotation = ((rotation % 4) + 4) % 4;
            this.mirror = cameraType == 0;
            this.center.set(center.x, center.y);
            this.scale = scale;
            imageChanged = true;
            renderCount++;
        }
    }

    /**
     * How many pictures have been given to render.
     */
    public long getRenderCount() {
        synchronized (imageLock) {
            return renderCount;
        }
    }

    /**
     * The part of the rect (fractions: left, top, right, bottom) that is drawn blurred; all zero
     * for none, (0, 0, 1, 1) for the whole picture.
     */
    public void setBlurRect(float left, float top, float right, float bottom) {
        setBlurRect(left, top, right, bottom, DEFAULT_BLUR_RADIUS);
    }

    public void setBlurRect(float left, float top, float right, float bottom, int radius) {
        synchronized (blurRect) {
            blurRect.set(left, top, right, bottom);
            blurRadius = radius;
        }
    }

    public RectF getBlurRect() {
        synchronized (blurRect) {
            return new RectF(blurRect);
        }
    }

    public void setMaskBitmap(BitmapData maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public BitmapData getMaskBitmap() {
        return maskBitmap;
    }

    @Override
    void drawView(GLBaseView view, float flipAngle) {
        if (program == 0) {
            program = MyGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        float[] texCoords;
        int width;
        int height;
        synchronized (imageLock) {
            if (imageData == null) {
                return;
            }
            width = imageWidth;
            height = imageHeight;
            if (imageChanged) {
                uploadImage();
                imageChanged = false;
            }
            texCoords = getTexCoords(view.getRect());
        }
        BitmapData mask = maskBitmap;
        if (mask != uploadedMask) {
            GLBaseView.releaseTexture(maskTexture);
            maskTexture = mask != null && mask.getBitmap() != null ? MyGLUtils.createTexture(mask.getBitmap()) : 0;
            uploadedMask = mask;
        }
        if (bindQuad(program, view, flipAngle, texCoords)) {
            bindTexture(program, "uY", 0, yTexture);
            bindTexture(program, "uUV", 1, uvTexture);
            bindTexture(program, "uMask", 2, maskTexture);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uHasMask"), maskTexture != 0 ? 1f : 0f);
            RectF blur = getBlurRect();
            GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uBlurRect"), blur.left, blur.top, blur.right,
                    blur.bottom);
            float step;
            synchronized (blurRect) {
                step = blurRadius / 2f;
            }
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uBlurStep"), step / width, step / height);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /**
     * Y as a luminance texture, the interleaved V and U half-size plane as luminance-alpha.
     */
    private void uploadImage() {
        int ySize = imageWidth * imageHeight;
        if (imageData.length < ySize + ySize / 2) {
            return;
        }
        if (yTexture == 0) {
            yTexture = MyGLUtils.createTexture(null);
            uvTexture = MyGLUtils.createTexture(null);
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        ByteBuffer y = ByteBuffer.allocateDirect(ySize);
        y.put(imageData, 0, ySize).position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, imageWidth, imageHeight, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, y);
        ByteBuffer uv = ByteBuffer.allocateDirect(ySize / 2);
        uv.put(imageData, ySize, ySize / 2).position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, imageWidth / 2, imageHeight / 2, 0,
                GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, uv);
    }

    /**
     * Where each corner of the rect (in GLBaseView's order) samples the picture: crop to the
     * rect's shape, zoom about the centre, mirror, then turn the upright position back into the
     * picture as it arrived.
     */
    private float[] getTexCoords(RectF rect) {
        boolean turned = rotation % 2 == 1;
        float uprightWidth = turned ? imageHeight : imageWidth;
        float uprightHeight = turned ? imageWidth : imageHeight;
        float cropWidth = 1f;
        float cropHeight = 1f;
        if (rect.width() > 0 && rect.height() > 0) {
            float rectAspect = rect.width() / rect.height();
            float imageAspect = uprightWidth / uprightHeight;
            if (imageAspect > rectAspect) {
                cropWidth = rectAspect / imageAspect;
            } else {
                cropHeight = imageAspect / rectAspect;
            }
        }
        if (scale > 0 && scale < 1f) {
            float zoom = Math.min(1f, scale * FACE_WIDTH_IN_EYE_DISTANCES);
            cropWidth *= zoom;
            cropHeight *= zoom;
        }
        float cx = clamp(center.x, cropWidth / 2, 1f - cropWidth / 2);
        float cy = clamp(center.y, cropHeight / 2, 1f - cropHeight / 2);
        float[] result = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float u = mirror ? 1f - FULL_TEXTURE[i] : FULL_TEXTURE[i];
            float x = cx + (u - 0.5f) * cropWidth;
            float y = cy + (FULL_TEXTURE[i + 1] - 0.5f) * cropHeight;
            switch (rotation) {
                case 1:
                    result[i] = y;
                    result[i + 1] = 1f - x;
                    break;
                case 2:
                    result[i] = 1f - x;
                    result[i + 1] = 1f - y;
                    break;
                case 3:
                    result[i] = 1f - y;
                    result[i + 1] = x;
                    break;
                default:
                    result[i] = x;
                    result[i + 1] = y;
                    break;
            }
        }
        return result;
    }

    private static float clamp(float value, float min, float max) {
        return min > max ? 0.5f : Math.max(min, Math.min(max, value));
    }

    @Override
    void beforeDestroyView(GLBaseView view) {
        synchronized (imageLock) {
            imageData = null;
        }
    }

    @Override
    void destroyView(GLBaseView view) {
        GLBaseView.releaseTexture(yTexture);
        GLBaseView.releaseTexture(uvTexture);
        GLBaseView.releaseTexture(maskTexture);
        GLBaseView.releaseProgram(program);
        yTexture = uvTexture = maskTexture = program = 0;
        uploadedMask = null;
        synchronized (imageLock) {
            imageChanged = imageData != null;
        }
    }
}
