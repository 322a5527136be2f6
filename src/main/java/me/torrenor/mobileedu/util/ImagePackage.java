/*
 * Turns VoIP video frames into RGB_565 bitmaps, then scales and rotates them, reusing its byte
 * buffers and bitmaps across calls. getBitmapFromVoipImage must run first because it fills
 * sourceBitmap, and createBitmap returns null until that has happened.
 */
package me.torrenor.mobileedu.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ImagePackage {

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    Bitmap sourceBitmap;
    Bitmap targetBitmap;

    Matrix matrix = new Matrix();
    RectF sourceRect = new RectF();
    RectF targetRect = new RectF();

    byte[] yuv;
    byte[] rgb565;

    public Bitmap getBitmapFromVoipImage(VoipImage out) {
        // Buffers are reallocated only when the frame size changes. A 640x480 frame needs 640 *
        // 480 * 3 / 2 = 460800 bytes for YUV and 640 * 480 * 2 = 614400 bytes for RGB_565.
        if (yuv == null || yuv.length != out.width * out.height * 3/2) {
            yuv = new byte[out.width * out.height * 3/2];
        }
        if (rgb565 == null || rgb565.length != out.width * out.height * 2) {
            rgb565 = new byte[out.width * out.height * 2];
        }
        if (sourceBitmap == null || sourceBitmap.getWidth() != out.width ||
                sourceBitmap.getHeight() != out.height ||
                !sourceBitmap.getConfig().equals(Bitmap.Config.RGB_565)) {
            sourceBitmap = Bitmap.createBitmap(out.width, out.height, Bitmap.Config.RGB_565);
        }
        Bitmap bitmap = voipAndroidManager.createBitmapWithVoipImage(out, yuv, rgb565, sourceBitmap);
        return bitmap;
    }

    public Bitmap createBitmap(float width, float height, float rotate) {
        Bitmap bitmap = null;
        if (sourceBitmap == null) {
            return bitmap;
        }

        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        // Scaling is applied before rotation, so these factors map the source to the requested
        // size, and the target bitmap then takes the rotated bounding box.
        float sx = width / w;
        float sy = height / h;

        matrix.reset();
        matrix.postScale(sx, sy);
        matrix.postRotate(rotate);
        sourceRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        targetRect.set(0, 0, width, height);
        // mapRect writes the transformed bounds of sourceRect into targetRect. For a 320x240
        // source with width 160, height 120 and rotate 90, the scaled 160x120 box turns into
        // 120x160, so neww is 120 and newh is 160.
        matrix.mapRect(targetRect, sourceRect);

        int neww = Math.round(targetRect.width());
        int newh = Math.round(targetRect.height());
        // targetBitmap is kept and passed to imageUtils for reuse while its size and RGB_565
        // config still match.
        if (targetBitmap == null || targetBitmap.getWidth() != neww ||
                targetBitmap.getHeight() != newh ||
                !targetBitmap.getConfig().equals(Bitmap.Config.RGB_565)) {
            targetBitmap = Bitmap.createBitmap(neww, newh, Bitmap.Config.RGB_565);
        }
        bitmap = imageUtils.createBitmap(sourceBitmap, targetBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        return bitmap;
    }
}
