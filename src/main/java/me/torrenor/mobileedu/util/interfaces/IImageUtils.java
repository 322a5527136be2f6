/*
 * Declares image helpers on Bitmaps, paths and raw pixel buffers. They cover resizing, cropping,
 * rounding, circling, blurring, rotating and mirroring. YUV and int-pixel methods, such as
 * cropYuv, rotate90 and rotateYUV90, take separate output arrays. Local and URL loads either
 * return a Bitmap or deliver it later through BitmapSetter. Many methods take a recycle flag,
 * which governs whether the input Bitmap may still be used after the call. The interface also
 * builds a Fresco ImagePipelineConfig and names its cache files.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

public interface IImageUtils {

    /**
     * Draws rounded corners with a colored border of float width around the given Bitmap.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerRadius, float border);

    /**
     * Returns a Point holding the fitted width and height for the given bounds.
     */
    public Point getSuitableSize(int width, int height, int maxWidth, int maxHeight);

    public Point getScaledSize(String imagePath, int targetLength);

    /**
     * When recycle is true the caller must not use originalBitmap afterwards.
     */
    public Bitmap resizeBitmapByScale(Bitmap originalBitmap, float scale, boolean recycle);

    public Bitmap resizeBitmap(String path, int targetLength);

    /**
     * One of three getGaussBlurBitmap overloads; this one also takes a target width and height
     * along with resize, recycle and removeAlpha flags.
     */
    public Bitmap getGaussBlurBitmap(Bitmap originalBitmap, int radius, int width, int height,
                                     boolean resize, boolean recycle, boolean removeAlpha);

    public Bitmap resizeBitmap(Bitmap originalBitmap, int width, int height);

    /**
     * Two saveBitmap overloads exist: this one takes a String path, the other a parent File.
     */
    public void saveBitmap(String savePath, Bitmap bitmap, Bitmap.CompressFormat format);

    public byte[] getBitmapData(Bitmap bitmap);

    /**
     * Builds a Bitmap from one String named widthHeightOnLocal; its format is defined by the
     * implementation.
     */
    public Bitmap getCombinedAvatarBitmap(String widthHeightOnLocal);

    public Bitmap getSquareBitmap(Bitmap bitmap);

    public Bitmap getCircleBitmap(Bitmap scaleBitmapImage, int strokeColor);

    public void setBackgroundResBitmap(View view, int resId);

    /**
     * Void form that hands the result to BitmapSetter; a synchronous overload returning Bitmap is
     * declared further down.
     */
    public void getBitmapFromLocal(String username, int targetWidth, int targetHeight, BitmapSetter setter);

    public Bitmap resizeDownAndCropCenter(Bitmap originalBitmap, int targetSize, boolean needRecycle);

    /**
     * Same name as the blur overloads above and below, but resize comes before radius here, so
     * check the order.
     */
    public Bitmap getGaussBlurBitmap(Bitmap originalBitmap, boolean resize, int radius, boolean removeAlpha,
                                     boolean recycleOriginal);

    public void saveBitmap(File parentFile, Bitmap bitmap, Bitmap.CompressFormat format);

    /**
     * Writes the cropped region into the caller's output array, which must be large enough for
     * width by height.
     */
    public void cropYuv(byte[] data, byte[] output, int sourceWidth, int sourceHeight, int left, int top, int width, int height);

    /**
     * Returns an int rather than a boolean, so the value may carry more than yes or no.
     */
    public int isRotatedImage(String imagePath);

    public String getImageMD5(String imagePath);

    public Bitmap resizeDownBySideLength(Bitmap original, int maxLength, boolean recycle);

    /**
     * Callback used by the asynchronous loaders; it receives the image path together with the
     * Bitmap so results can be matched to requests.
     */
    public interface BitmapSetter {
        void setBitmap(String imagePath, Bitmap bitmap);
    }

    /**
     * Synchronous counterpart of the BitmapSetter overload, returning the Bitmap directly.
     */
    public Bitmap getBitmapFromLocal(String username, int targetWidth, int targetHeight);

    public Bitmap centerCropBitmap(Bitmap bitmap);

    public Bitmap cropBitmap(Bitmap originalBitmap, int targetWidth, int targetHeight, boolean recycle);

    public void destroyBackgroundResource(View view);

    public Bitmap rotateBitmap(Bitmap originalBitmap, int angle, boolean needCenterMatrix);

    public void setBackgroundResShape(View view, int resId);

    /**
     * Shortest blur overload: resize, radius and a recycle flag, without removeAlpha or target
     * sizes.
     */
    public Bitmap getGaussBlurBitmap(Bitmap originalBitmap, boolean resize, int radius, boolean recycle);

    public void releaseDrawable(Drawable drawable);

    /**
     * Loads by URL and delivers through BitmapSetter instead of returning the Bitmap.
     */
    public void getBitmapByUrl(String imagePath, int targetWidth, int targetHeight, BitmapSetter setter);

    public Bitmap createBitmap(Bitmap originalBitmap, Bitmap blackBitmap, int xRotation, int yRotation, int width, int height, Matrix mirrorMatrix, boolean drawMirror);

    public byte[] mirrorYuv(byte[] data, int width, int height);

    /**
     * Both int-pixel rotations take a result array from the caller and also return an int array.
     */
    public int[] rotate90(int[] pixels, int[] result, int width, int height);

    public int[] rotate270AndMirror(int[] pixels, int[] result, int width, int height);

    public Bitmap rotate270AndMirrorBitmap(Bitmap originalBitmap, Bitmap bitmapPixels);

    /**
     * Takes a preallocated rotated buffer as well as the source data and dimensions.
     */
    public byte[] rotateYUV90(byte[] data, byte[] rotated, int width, int height);

    public byte[] getYuv420SP(Bitmap originalBitmap);

    /**
     * Returns a Fresco pipeline configuration; prodMode selects between two configurations.
     */
    public ImagePipelineConfig getImagePipelineConfig(Context context, boolean prodMode);

    public String getFrescoImageCacheFileName(String url);

    /**
     * Takes a maximum pixel count and returns a String, such as a path to the compressed output.
     */
    public String compress(String path, int maxPixels);
}
