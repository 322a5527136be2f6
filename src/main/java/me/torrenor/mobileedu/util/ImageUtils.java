package me.torrenor.mobileedu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskStorageCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.ISDCard;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Bitmap, camera-frame (NV21) and image-file helpers, and the image cache of the drawee views
 * (Fresco's main disk cache).
 */
@EBean(scope = EBean.Scope.Singleton)
public class ImageUtils implements IImageUtils {

    /**
     * compress keeps the longer side of a picture to this many pixels.
     */
    static final int MAX_SEND_SIDE = 1280;

    /**
     * WeChat takes a share thumbnail of at most 32 KB.
     */
    static final int MAX_THUMB_BYTES = 32 * 1024;

    private static final int MAX_BLUR_RADIUS = 25;

    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    SessionSP_ sessionSp;
    @App
    MainApp mApp;
    @RootContext
    Context context;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(SDCard.class)
    ISDCard mSDCard;
    @Bean(FileUtils.class)
    IFile file;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(Device.class)
    IDevice device;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Set<Drawable> ownBackgrounds = Collections.newSetFromMap(new WeakHashMap<Drawable, Boolean>());

    // ------------------------------------------------------------------ shapes

    /**
     * A copy with rounded corners of cornerRadius px and, when border is above 0, a border of
     * that width in color.
     */
    @Override
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerRadius, float border) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (border > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(color);
            stroke.setStrokeWidth(border);
            rect.inset(border / 2, border / 2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, stroke);
        }
        return output;
    }

    /**
     * The largest square from the middle of the bitmap.
     */
    @Override
    public Bitmap getSquareBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    public Bitmap centerCropBitmap(Bitmap bitmap) {
        return getSquareBitmap(bitmap);
    }

    /**
     * The middle square cut round, with a 2 px ring of strokeColor (none when it is transparent).
     */
    @Override
    public Bitmap getCircleBitmap(Bitmap scaleBitmapImage, int strokeColor) {
        Bitmap square = getSquareBitmap(scaleBitmapImage);
        if (square == null) {
            return null;
        }
        int side = square.getWidth();
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        if (Color.alpha(strokeColor) != 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(2);
            stroke.setColor(strokeColor);
            canvas.drawCircle(side / 2f, side / 2f, side / 2f - 1, stroke);
        }
        return output;
    }

    /**
     * Up to four local pictures (paths joined by commas) in a two-by-two square, as a group's
     * avatar; one picture fills the square, two share it side by side.
     */
    @Override
    public Bitmap getCombinedAvatarBitmap(String widthHeightOnLocal) {
        if (Utils.isNull(widthHeightOnLocal)) {
            return null;
        }
        String[] paths = widthHeightOnLocal.split(",");
        int count = Math.min(4, paths.length);
        int side = 200;
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            Bitmap avatar = resizeBitmap(paths[i].trim(), side);
            if (avatar == null) {
                continue;
            }
            Rect cell;
            if (count == 1) {
                cell = new Rect(0, 0, side, side);
            } else if (count == 2) {
                cell = new Rect(i * side / 2, side / 4, (i + 1) * side / 2, side * 3 / 4);
            } else {
                int col = i % 2;
                int row = i / 2;
                cell = new Rect(col * side / 2, row * side / 2, (col + 1) * side / 2, (row + 1) * side / 2);
            }
            Bitmap square = getSquareBitmap(avatar);
            canvas.drawBitmap(square, null, cell, paint);
        }
        return output;
    }

    // ------------------------------------------------------------------ sizes

    /**
     * width x height scaled down, keeping its shape, to fit in maxWidth x maxHeight; a size that
     * fits is kept.
     */
    @Override
    public Point getSuitableSize(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new Point(0, 0);
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        return new Point(Math.round(width * scale), Math.round(height * scale));
    }

    /**
     * The picture's size as shown (turned as its camera tag says), scaled down so its longer side
     * is at most targetLength. A file that is not a picture gives 0 x 0.
     */
    @Override
    public Point getScaledSize(String imagePath, int targetLength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int rotation = isRotatedImage(imagePath);
        if (rotation == 90 || rotation == 270) {
            int t = width;
            width = height;
            height = t;
        }
        return getSuitableSize(width, height, targetLength, targetLength);
    }

    @Override
    public Bitmap resizeBitmapByScale(Bitmap originalBitmap, float scale, boolean recycle) {
        if (originalBitmap == null) {
            return null;
        }
        int width = Math.max(1, Math.round(originalBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(originalBitmap.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
        if (recycle && result != originalBitmap) {
            originalBitmap.recycle();
        }
        return result;
    }

    /**
     * The picture at path, turned upright and scaled down so its longer side is at most
     * targetLength; null when it cannot be read.
     */
    @Override
    public Bitmap resizeBitmap(String path, int targetLength) {
        if (Utils.isNull(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= targetLength) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = resizeDownBySideLength(bitmap, targetLength, true);
        int rotation = isRotatedImage(path);
        return rotation == 0 ? bitmap : rotateBitmap(bitmap, rotation, true);
    }

    @Override
    public Bitmap resizeBitmap(Bitmap originalBitmap, int width, int height) {
        if (originalBitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(originalBitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * Scaled so its shorter side is targetSize, then the middle targetSize square.
     */
    @Override
    public Bitmap resizeDownAndCropCenter(Bitmap originalBitmap, int targetSize, boolean needRecycle) {
        if (originalBitmap == null) {
            return null;
        }
        int shorter = Math.min(originalBitmap.getWidth(), originalBitmap.getHeight());
        Bitmap scaled = resizeBitmapByScale(originalBitmap, (float) targetSize / shorter, false);
        Bitmap result = Bitmap.createBitmap(scaled, (scaled.getWidth() - Math.min(targetSize, scaled.getWidth())) / 2,
                (scaled.getHeight() - Math.min(targetSize, scaled.getHeight())) / 2,
                Math.min(targetSize, scaled.getWidth()), Math.min(targetSize, scaled.getHeight()));
        if (needRecycle && originalBitmap != result && originalBitmap != scaled) {
            originalBitmap.recycle();
        }
        return result;
    }

    /**
     * Scaled down so its longer side is at most maxLength; a bitmap that fits is returned as it is.
     */
    @Override
    public Bitmap resizeDownBySideLength(Bitmap original, int maxLength, boolean recycle) {
        if (original == null) {
            return null;
        }
        int longer = Math.max(original.getWidth(), original.getHeight());
        if (longer <= maxLength) {
            return original;
        }
        return resizeBitmapByScale(original, (float) maxLength / longer, recycle);
    }

    /**
     * The middle part with the target's shape, scaled to targetWidth x targetHeight.
     */
    @Override
    public Bitmap cropBitmap(Bitmap originalBitmap, int targetWidth, int targetHeight, boolean recycle) {
        if (originalBitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return originalBitmap;
        }
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        float targetRatio = (float) targetWidth / targetHeight;
        int cropWidth = width;
        int cropHeight = height;
        if ((float) width / height > targetRatio) {
            cropWidth = Math.round(height * targetRatio);
        } else {
            cropHeight = Math.round(width / targetRatio);
        }
        Bitmap cropped = Bitmap.createBitmap(originalBitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        Bitmap result = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
        if (recycle && originalBitmap != result && originalBitmap != cropped) {
            originalBitmap.recycle();
        }
        return result;
    }

    /**
     * Turned clockwise by angle degrees, about its middle when needCenterMatrix is set (else about
     * its top-left corner; the result is the same picture, placed in its new bounds either way).
     */
    @Override
    public Bitmap rotateBitmap(Bitmap originalBitmap, int angle, boolean needCenterMatrix) {
        if (originalBitmap == null || angle % 360 == 0) {
            return originalBitmap;
        }
        Matrix matrix = new Matrix();
        if (needCenterMatrix) {
            matrix.setRotate(angle, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f);
        } else {
            matrix.setRotate(angle);
        }
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(),
                matrix, true);
    }

    /**
     * The region (x, y, width, height) of the source drawn through matrix into target, whose size
     * is the region's mapped bounds (a bitmap reused from frame to frame). Returns target.
     */
    @Override
    public Bitmap createBitmap(Bitmap originalBitmap, Bitmap blackBitmap, int xRotation, int yRotation, int width,
                               int height, Matrix mirrorMatrix, boolean drawMirror) {
        RectF bounds = new RectF(0, 0, width, height);
        mirrorMatrix.mapRect(bounds);
        Canvas canvas = new Canvas(blackBitmap);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(mirrorMatrix);
        Paint paint = new Paint();
        paint.setFilterBitmap(drawMirror);
        canvas.drawBitmap(originalBitmap, new Rect(xRotation, yRotation, xRotation + width, yRotation + height),
                new Rect(0, 0, width, height), paint);
        canvas.setBitmap(null);
        return blackBitmap;
    }

    // ------------------------------------------------------------------ blur

    @Override
    public Bitmap getGaussBlurBitmap(Bitmap originalBitmap, int radius, int width, int height,
                                     boolean resize, boolean recycle, boolean removeAlpha) {
        if (originalBitmap == null) {
            return null;
        }
        Bitmap source = resize ? resizeBitmap(originalBitmap, width, height) : originalBitmap;
        Bitmap result = blur(source, radius, removeAlpha);
        if (recycle && originalBitmap != result) {
            originalBitmap.recycle();
        }
        return result;
    }

    /**
     * resize works on a quarter-size copy, which blurs faster and as well.
     */
    @Override
    public Bitmap getGaussBlurBitmap(Bitmap originalBitmap, boolean resize, int radius, boolean removeAlpha,
                                     boolean recycleOriginal) {
        if (originalBitmap == null) {
            return null;
        }
        return getGaussBlurBitmap(originalBitmap, radius, Math.max(1, originalBitmap.getWidth() / 4),
                Math.max(1, originalBitmap.getHeight() / 4), resize, recycleOriginal, removeAlpha);
    }

    @Override
    public Bitmap getGaussBlurBitmap(Bitmap originalBitmap, boolean resize, int radius, boolean recycle) {
        return getGaussBlurBitmap(originalBitmap, resize, radius, false, recycle);
    }

    /**
     * Three box blurs in a row, close to a Gaussian blur of the radius (1 to 25 px). removeAlpha
     * makes every pixel opaque.
     */
    private Bitmap blur(Bitmap source, int radius, boolean removeAlpha) {
        int r = Math.max(1, Math.min(MAX_BLUR_RADIUS, radius));
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        if (removeAlpha) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] |= 0xff000000;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One box blur along rows (horizontal) or columns, from src into dst; edges repeat the border
     * pixel.
     */
    private void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int k = -r; k <= r; k++) {
                int p = src[index(line, clamp(k, length), w, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int out = src[index(line, clamp(i - r, length), w, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    // ------------------------------------------------------------------ files

    @Override
    public void saveBitmap(String savePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (Utils.isNull(savePath)) {
            return;
        }
        saveBitmap(new File(savePath), bitmap, format);
    }

    /**
     * Writes the bitmap to that file (quality 90), creating its folder.
     */
    @Override
    public void saveBitmap(File parentFile, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (parentFile == null || bitmap == null) {
            return;
        }
        File dir = parentFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(parentFile);
            bitmap.compress(format, 90, os);
            os.flush();
        } catch (IOException e) {
            Utils.debug("saveBitmap " + parentFile + " " + e.getMessage());
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * JPEG bytes of the bitmap, at the best quality that keeps them within 32 KB (a share
     * thumbnail); null for no bitmap.
     */
    @Override
    public byte[] getBitmapData(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > MAX_THUMB_BYTES && quality > 10) {
            quality -= 20;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        return bos.toByteArray();
    }

    /**
     * The turn (0, 90, 180 or 270 degrees) that the picture's camera tag asks for.
     */
    @Override
    public int isRotatedImage(String imagePath) {
        if (Utils.isNull(imagePath) || !new File(imagePath).isFile()) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Lower-case hex MD5 of the file's bytes, the key the upload server finds a file by; "" when it
     * cannot be read.
     */
    @Override
    public String getImageMD5(String imagePath) {
        if (Utils.isNull(imagePath)) {
            return "";
        }
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(imagePath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return HexUtil.byteArrayToHexString(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * A copy of the picture for sending, upright, at most MAX_SEND_SIDE px on its longer side, as a
     * JPEG of the given quality (0 to 100; the callers send 70) in the image cache; GIFs are sent
     * as they are. Returns the copy's path, or null when the picture cannot be read.
     */
    @Override
    public String compress(String path, int quality) {
        if (Utils.isNull(path) || !new File(path).isFile()) {
            return null;
        }
        if (isGif(path)) {
            return path;
        }
        Bitmap bitmap = resizeBitmap(path, MAX_SEND_SIDE);
        if (bitmap == null) {
            return null;
        }
        String target = fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE) + Utils.getUUID() + ".jpg";
        OutputStream os = null;
        try {
            os = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), os);
            return target;
        } catch (IOException e) {
            Utils.debug("compress " + path + " " + e.getMessage());
            return null;
        } finally {
            closeQuietly(os);
        }
    }

    private boolean isGif(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return "image/gif".equals(options.outMimeType);
    }

    // ------------------------------------------------------------------ views

    /**
     * Sets the picture resource as the view's background; the picture set before by this method
     * is let go.
     */
    @Override
    public void setBackgroundResBitmap(View view, int resId) {
        if (view == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        Drawable old = view.getBackground();
        Drawable background = bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap);
        if (background != null) {
            ownBackgrounds.add(background);
        }
        view.setBackground(background);
        if (old != view.getBackground() && ownBackgrounds.remove(old)) {
            releaseDrawable(old);
        }
    }

    /**
     * Sets a drawable resource (shape, selector) as the view's background.
     */
    @Override
    public void setBackgroundResShape(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    @Override
    public void destroyBackgroundResource(View view) {
        if (view == null) {
            return;
        }
        Drawable old = view.getBackground();
        view.setBackground(null);
        releaseDrawable(old);
    }

    /**
     * Frees the bitmap behind a picture drawable; other drawables are left alone.
     */
    @Override
    public void releaseDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    // ------------------------------------------------------------------ loading

    /**
     * The picture at a local path, or the cached copy of a url, fitted into targetWidth x
     * targetHeight; null when there is none.
     */
    @Override
    public Bitmap getBitmapFromLocal(String username, int targetWidth, int targetHeight) {
        if (Utils.isNull(username)) {
            return null;
        }
        String path = username.startsWith("http://") || username.startsWith("https://")
                ? getFrescoImageCacheFileName(username) : username;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return resizeBitmap(path, Math.max(targetWidth, targetHeight));
    }

    /**
     * As getBitmapFromLocal, read on a background thread; the setter hears on the main thread.
     */
    @Override
    public void getBitmapFromLocal(final String username, final int targetWidth, final int targetHeight,
                                   final BitmapSetter setter) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(setter, username, getBitmapFromLocal(username, targetWidth, targetHeight));
            }
        });
    }

    /**
     * The picture of a url (from the image cache, downloaded into it first when missing) or a
     * local path, fitted into targetWidth x targetHeight; the setter hears on the main thread,
     * with null when it could not be had.
     */
    @Override
    public void getBitmapByUrl(final String imagePath, final int targetWidth, final int targetHeight,
                               final BitmapSetter setter) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (imagePath != null && (imagePath.startsWith("http://") || imagePath.startsWith("https://"))) {
                    download(imagePath);
                }
                deliver(setter, imagePath, getBitmapFromLocal(imagePath, targetWidth, targetHeight));
            }
        });
    }

    private void deliver(final BitmapSetter setter, final String path, final Bitmap bitmap) {
        if (setter == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setter.setBitmap(path, bitmap);
            }
        });
    }

    /**
     * Puts the url's image into the image cache unless it is there already.
     */
    private void download(String url) {
        DiskStorageCache cache = mainDiskCache();
        if (cache == null) {
            return;
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url));
        if (cache.hasKey(key)) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                try {
                    cache.insert(key, is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            Utils.debug("image download " + url + " " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public ImagePipelineConfig getImagePipelineConfig(Context context, boolean prodMode) {
        return ImagePipelineConfig.newBuilder(context).build();
    }

    /**
     * The file in which the image views keep the picture of this url (whether it is there yet or
     * not), so a picture just sent can be put there and shown without a download. Before the
     * image pipeline is set up, the image cache folder's file for the url.
     */
    @Override
    public String getFrescoImageCacheFileName(String url) {
        DiskStorageCache cache = mainDiskCache();
        if (cache == null || Utils.isNull(url)) {
            return fileHandler.getLocalImageFilePath(url);
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url));
        return cache.getCacheFile(key).getAbsolutePath();
    }

    private DiskStorageCache mainDiskCache() {
        return ImagePipelineFactory.hasBeenInitialized()
                ? ImagePipelineFactory.getInstance().getMainDiskStorageCache() : null;
    }

    // ------------------------------------------------------------------ camera frames

    /**
     * Cuts the width x height region at (left, top) out of an NV21 frame into output, which holds
     * width * height * 3 / 2 bytes; left and top are taken down to even numbers.
     */
    @Override
    public void cropYuv(byte[] data, byte[] output, int sourceWidth, int sourceHeight, int left, int top,
                        int width, int height) {
        int x0 = left & ~1;
        int y0 = top & ~1;
        for (int row = 0; row < height; row++) {
            System.arraycopy(data, (y0 + row) * sourceWidth + x0, output, row * width, width);
        }
        int srcUv = sourceWidth * sourceHeight;
        int dstUv = width * height;
        for (int row = 0; row < height / 2; row++) {
            System.arraycopy(data, srcUv + (y0 / 2 + row) * sourceWidth + x0, output, dstUv + row * width, width);
        }
    }

    /**
     * An NV21 frame mirrored left to right, in place; the same array is returned.
     */
    @Override
    public byte[] mirrorYuv(byte[] data, int width, int height) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width / 2; x++) {
                byte t = data[row + x];
                data[row + x] = data[row + width - 1 - x];
                data[row + width - 1 - x] = t;
            }
        }
        int uv = width * height;
        for (int y = 0; y < height / 2; y++) {
            int row = uv + y * width;
            for (int x = 0; x < width / 2; x += 2) {
                int mirror = width - 2 - x;
                byte v = data[row + x];
                byte u = data[row + x + 1];
                data[row + x] = data[row + mirror];
                data[row + x + 1] = data[row + mirror + 1];
                data[row + mirror] = v;
                data[row + mirror + 1] = u;
            }
        }
        return data;
    }

    /**
     * Turns pixels clockwise by 90 degrees into a result of width x height (the source is height
     * wide and width tall). The first array is the result of the previous frame, reused when it
     * has the right size (else a new one is made); the second is the source. Returns the result.
     */
    @Override
    public int[] rotate90(int[] pixels, int[] result, int width, int height) {
        int[] dst = pixels != null && pixels.length == width * height ? pixels : new int[width * height];
        int[] src = result;
        int srcWidth = height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[(width - 1 - x) * srcWidth + y];
            }
        }
        return dst;
    }

    /**
     * As rotate90, turned by 270 degrees and then mirrored left to right (the front camera).
     */
    @Override
    public int[] rotate270AndMirror(int[] pixels, int[] result, int width, int height) {
        int[] dst = pixels != null && pixels.length == width * height ? pixels : new int[width * height];
        int[] src = result;
        int srcWidth = height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[(width - 1 - x) * srcWidth + (srcWidth - 1 - y)];
            }
        }
        return dst;
    }

    /**
     * The original turned by 270 degrees and mirrored, drawn into bitmapPixels (reused when it has
     * the turned size, else a new bitmap); returns the bitmap drawn into.
     */
    @Override
    public Bitmap rotate270AndMirrorBitmap(Bitmap originalBitmap, Bitmap bitmapPixels) {
        int srcWidth = originalBitmap.getWidth();
        int srcHeight = originalBitmap.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        originalBitmap.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] dst = rotate270AndMirror(null, src, srcHeight, srcWidth);
        Bitmap target = bitmapPixels;
        if (target == null || target.getWidth() != srcHeight || target.getHeight() != srcWidth || !target.isMutable()) {
            target = Bitmap.createBitmap(srcHeight, srcWidth, Bitmap.Config.ARGB_8888);
        }
        target.setPixels(dst, 0, srcHeight, 0, 0, srcHeight, srcWidth);
        return target;
    }

    /**
     * An NV21 frame of width x height turned clockwise by 90 degrees into rotated (height wide,
     * width tall; allocated when null or too small). Returns the turned frame.
     */
    @Override
    public byte[] rotateYUV90(byte[] data, byte[] rotated, int width, int height) {
        int size = width * height * 3 / 2;
        byte[] out = rotated != null && rotated.length >= size ? rotated : new byte[size];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        int uv = width * height;
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[uv + y * width + x];
                out[i++] = data[uv + y * width + x + 1];
            }
        }
        return out;
    }

    /**
     * The bitmap as an NV21 frame (width and height taken down to even numbers).
     */
    @Override
    public byte[] getYuv420SP(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth() & ~1;
        int height = originalBitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        originalBitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = argb[j * width + i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return yuv;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
