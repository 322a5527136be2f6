/*
 * Shows the local camera preview inside a costume. Each preview frame is converted to a bitmap,
 * turned by the frame's rotation (mirrored for the front camera) and passed to showImage. onDraw
 * draws the video bitmap, when one is set, through the costume's mask into a rectangle derived
 * from the costume bitmap, then draws the costume bitmap over it. Cached rectangles and bitmaps
 * are rebuilt when the update flag is set or when they are missing. Frames arrive only between
 * startPreview and stopPreview, which add and remove this view as a camera listener.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EView
public class RecordVideoView extends CostumeVideoView implements ICameraVoipDataCallback {

    @Pref
    CostumSP_ costumSP;

    @App
    MainApp app;

    public RecordVideoView(Context context) {
        super(context);
    }

    public RecordVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The costume box is 60% of the view height tall and is pushed down by 15.5% of the view
     * height; see calculateCostumeRect.
     */
    private static final float AVATAR_HEIGHT_SCALE = 0.6F;
    private static final float AVATAR_Y_OFFSET = 0.155F;

    /**
     * Must run after the preference and handler fields are set, because updateCostume reads
     * costumSP and costumeHandler.
     */
    @AfterInject
    void afterInject() {
        updateCostume();
    }

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;

    @Bean(CostumHandler.class)
    ICostum costumeHandler;

    @Bean
    CameraHandler cameraHandler;

    /**
     * Clearing the four cached objects makes the next onDraw rebuild the rectangles, the offscreen
     * mask bitmap and the crop; the costume bitmaps are then loaded for the chosen costume.
     */
    public void updateCostume() {
        costumeRect = null;
        videoRect = null;
        maskVideo = null;
        adjust = null;

        costumeName = costumSP.dbProject().get();
        costume = costumeHandler.getCostum(costumeName);
        // If the stored name has no costume, a fixed fallback name is tried; onDraw draws nothing
        // while costume stays null.
        if (null == costume) {
            costumeName = "zhi";
            costume = costumeHandler.getCostum(costumeName);
        }
        loadBitmap(costume, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (null != costume) {
                // init paint
                if (null == paint)
                    paint = new Paint();

                // Until both the costume bitmap and its mask exist, loading is requested again and
                // this draw shows only what super.onDraw drew.
                if (null == costumeBmp || null == mask) {
                    loadBitmap(costume, true);
                    return;
                }

                // Both rectangles depend on the view size and the costume. update is cleared only
                // in the video branch below, so while no video is set the rectangles are rebuilt
                // on every draw that sees update set.
                if (update || null == costumeRect)
                    costumeRect = calculateCostumeRect(costumeBmp, getWidth(), getHeight());
                if (update || null == videoRect)
                    videoRect = calculateVideoRect(costume, costumeRect);

                // draw bitmap
                paint.setAntiAlias(true);
                paint.setFilterBitmap(false);

                // With no camera frame yet, the mask alone is drawn scaled into videoRect in place
                // of video.
                if (null == video) {
                    srcRect.set(0, 0, mask.getWidth(), mask.getHeight());
                    dstRect.set(videoRect);
                    canvas.drawBitmap(mask, srcRect, dstRect, paint);
                } else {
                    // The offscreen bitmap matches videoRect's pixel size and is reused across
                    // draws; it is recreated on update or if it has been recycled.
                    if (update || null == maskVideo || maskVideo.isRecycled())
                        maskVideo = Bitmap.createBitmap(videoRect.width(), videoRect.height(), Bitmap.Config.ARGB_8888);

                    if (null == maskVideoCanvas)
                        maskVideoCanvas = new Canvas();

                    // The crop comes from the video size, the target size and thin; clearing
                    // update here ends the recompute cycle that also rebuilt the rectangles above.
                    if (null == adjust || update) {
                        adjust = calculateAdjust(video.getWidth(), video.getHeight(), videoRect.width(), videoRect.height(), thin, 0);
                        update = false;
                    }

                    maskVideoCanvas.setBitmap(maskVideo);

                    // Composition happens offscreen: the mask is drawn with xfermodeSrc, then the
                    // video over it with xfermodeSrcIn, so the video's result depends on what the
                    // mask left in maskVideo. The mode is reset to null before drawing on the real
                    // canvas.
                    paint.setXfermode(xfermodeSrc);
                    srcRect.set(0, 0, mask.getWidth(), mask.getHeight());
                    dstRect.set(0, 0, videoRect.width(), videoRect.height());
                    maskVideoCanvas.drawBitmap(mask, srcRect, dstRect, paint);

                    paint.setXfermode(xfermodeSrcIn);
                    // The source crops adjust.x pixels from the left and right edges and adjust.y
                    // pixels from the top and bottom; e.g. a 480x640 frame with adjust (0, 40)
                    // uses rows 40 to 600.
                    srcRect.set(adjust.x, adjust.y, video.getWidth() - adjust.x, video.getHeight() - adjust.y);
                    dstRect.set(0, 0, videoRect.width(), videoRect.height());
                    maskVideoCanvas.drawBitmap(video, srcRect, dstRect, paint);

                    paint.setXfermode(null);

                    // The composed bitmap is scaled onto videoRect, and the costume bitmap drawn
                    // next covers it.
                    srcRect.set(0, 0, maskVideo.getWidth(), maskVideo.getHeight());
                    dstRect.set(videoRect);
                    canvas.drawBitmap(maskVideo, srcRect, dstRect, paint);
                }
                // draw costume again
                srcRect.set(0, 0, costumeBmp.getWidth(), costumeBmp.getHeight());
                dstRect.set(costumeRect);
                canvas.drawBitmap(costumeBmp, srcRect, dstRect, paint);
            }
        } catch (Throwable t) {
            // Any failure while drawing is only logged, which can leave this frame partly drawn.
            Utils.debugFormat("RecordVideoView onDraw: %s", t.getMessage());
        }
    }

    /**
     * Called once per preview frame. Buffers kept between calls are reused, the frame is oriented
     * by out.rotation quarter turns, and the result goes to showImage. Any exception is logged and
     * that frame is dropped.
     */
    @Override
    public void onVoipPreviewDataCallback(VoipImage out) {
        if (out != null) {
            // A non-zero userId is only logged; the frame is still processed.
            if (out.userId != 0) {
                Utils.debug("onVoipPreviewDataCallback userId not right");
            }

            try {
                // A switch between front and back camera calls update(). The new camera is then
                // remembered, so this fires only once per switch.
                if (out.isFrontCamera != isPreviousFrontCamera) {
                    update();
                    isPreviousFrontCamera = out.isFrontCamera;
                }

                // Buffers are reallocated only when the frame size changes. YUV takes 1.5 bytes
                // per pixel and RGB_565 takes 2, so a 640x480 frame needs 460800 and 614400 bytes.
                if (null == yuv || yuv.length != out.width * out.height * 3 / 2) {
                    yuv = new byte[out.width * out.height * 3 / 2];
                }

                if (null == rgb565 || rgb565.length != out.width * out.height * 2) {
                    rgb565 = new byte[out.width * out.height * 2];
                }

                if (null == bmp || bmp.getWidth() != out.width || bmp.getHeight() != out.height
                        || !bmp.getConfig().equals(Bitmap.Config.RGB_565)) {
                    bmp = Bitmap.createBitmap(out.width, out.height, Bitmap.Config.RGB_565);
                }

                // The reusable buffers and bitmap are passed in; the returned bitmap is the frame
                // used from here on.
                Bitmap video = voipAndroidManager.createBitmapWithVoipImage(out, yuv, rgb565, bmp);

                // 2. convert
                int neww, newh;
                // Except on the models listed in needRotateImageMyself, a Matrix rotates the frame
                // about its centre by rotation*90 degrees and mirrors front-camera frames
                // horizontally.
                if (!needRotateImageMyself()) {
                    if (null == targetVideoCanvas) {
                        targetVideoCanvas = new Canvas();
                    }
                    // reset matrix
                    matrix.reset();
                    // 3.1 rotate
                    matrix.setRotate(out.rotation * 90, video.getWidth() / 2, video.getHeight() / 2);
                    // 3.2 translate & scale
                    if (out.rotation % 2 != 0) {
                        // A quarter turn about the centre leaves the box offset by half the
                        // width/height difference. For a 640x480 frame the offset is 80: the
                        // rotated 480x640 box has its corner at (80, -80) and is moved back to (0,
                        // 0).
                        int offset = (video.getWidth() - video.getHeight()) / 2;
                        // move up & down
                        matrix.postTranslate(-offset, offset);
                        // scale front
                        if (out.isFrontCamera) {
                            // After an odd rotation, width and height are swapped, so the mirror
                            // axis uses the rotated centre (height/2, width/2).
                            matrix.postScale(-1, 1, video.getHeight() / 2, video.getWidth() / 2);
                        }
                    } else if (out.isFrontCamera) {
                        matrix.postScale(-1, 1, video.getWidth() / 2, video.getHeight() / 2);
                    }

                    // calculate rotated rect
                    dstR.set(0, 0, bmp.getWidth(), bmp.getHeight());
                    // Mapping the full frame rectangle through the matrix gives the output size;
                    // for an odd rotation, 640x480 becomes 480x640.
                    deviceR.set(0, 0, 0, 0);
                    matrix.mapRect(deviceR, dstR);
                    // dst width & height
                    neww = Math.round(deviceR.width());
                    newh = Math.round(deviceR.height());
                } else {
                    // Odd rotations swap width and height; even rotations keep them.
                    if (out.rotation % 2 == 0) {
                        neww = video.getWidth();
                        newh = video.getHeight();
                    } else {
                        neww = video.getHeight();
                        newh = video.getWidth();
                    }
                }

                // The output bitmap is reused while its size and RGB_565 config still match.
                if (null == targetVideo || targetVideo.getWidth() != neww || targetVideo.getHeight() != newh
                        || !targetVideo.getConfig().equals(Bitmap.Config.RGB_565)) {
                    targetVideo = Bitmap.createBitmap(neww, newh, Bitmap.Config.RGB_565);
                }

                // The canvas is detached after drawing, so it holds no reference to targetVideo
                // between frames.
                if (!needRotateImageMyself()) {
                    targetVideoCanvas.setBitmap(targetVideo);
                    targetVideoCanvas.drawBitmap(video, matrix, null);
                    video = targetVideo;
                    // release canvas
                    targetVideoCanvas.setBitmap(null);
                } else {
                    // Pixel path: the frame is copied into an int array reused across frames, then
                    // rotated by imageUtils into dstPixels, which is sized neww*newh.
                    int srcPixelLen = video.getWidth() * video.getHeight();
                    if (null == srcPixels || srcPixels.length != srcPixelLen)
                        srcPixels = new int[srcPixelLen];
                    video.getPixels(srcPixels, 0, video.getWidth(), 0, 0,
                            video.getWidth(), video.getHeight());

                    // Front-camera frames go through rotate270AndMirror for rotation 3; for other
                    // rotations dstPixels is left unchanged.
                    if (out.isFrontCamera) {
                        switch (out.rotation) {
                            case 3:
                                dstPixels = imageUtils.rotate270AndMirror(dstPixels, srcPixels, neww, newh);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (out.rotation) {
                            // Rotation 0 is a straight copy and rotation 1 goes through rotate90;
                            // other back-camera rotations leave dstPixels unchanged.
                            case 0:
                                if (null == dstPixels || dstPixels.length != neww * newh)
                                    dstPixels = new int[neww * newh];
                                System.arraycopy(srcPixels, 0, dstPixels, 0, srcPixels.length);
                                break;
                            case 1:
                                dstPixels = imageUtils.rotate90(dstPixels, srcPixels, neww, newh);
                                break;
                            default:
                                break;
                        }
                    }
                    targetVideo.setPixels(dstPixels, 0, neww, 0, 0, neww, newh);
                    video = targetVideo;
                }
                showImage(video);
            } catch (Exception e) {
                Utils.debugFormat("onVoipPreviewDataCallback exception: %s", e.getMessage());
            }
        }
    }

    /**
     * Per-frame outputs reused between calls: targetVideo holds the oriented frame, and the int
     * arrays back the pixel path.
     */
    private Bitmap targetVideo;

    private int[] srcPixels, dstPixels;

    private Canvas targetVideoCanvas;

    /**
     * The matrix and rectangles are kept as fields so each frame reuses them.
     */
    Matrix matrix = new Matrix();

    RectF dstR = new RectF();

    RectF deviceR = new RectF();

    /**
     * True only for two hard-coded device models, which take the manual pixel-array rotation path.
     */
    private boolean needRotateImageMyself() {
        return android.os.Build.MODEL.equals("GT-I9300") // 三星S3不能自己旋转
                || android.os.Build.MODEL.equals("GT-I9100"); // 三星S2 不能自己旋转
    }

    /**
     * Decoded remote frames are ignored; this view handles only the local preview.
     */
    @Override
    public void onVoipDecodedDataCallback(VoipImage out) {

    }

    /**
     * Remote video changes are ignored as well.
     */
    @Override
    public void remoteVideoChanged(boolean enable) {

    }

    /**
     * Frames reach onVoipPreviewDataCallback only after this call registers the view with the
     * camera handler.
     */
    public void startPreview() {
        cameraHandler.addListener(this);
    }

    public void stopPreview() {
        cameraHandler.removeListener(this);
    }

    /**
     * Leaving the window unregisters the view from the camera handler, so no more frames are
     * processed for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPreview();
    }

    /**
     * The box is centred horizontally, keeps the bitmap's aspect ratio and sits below centre. For
     * a 600x1000 view and a 300x400 bitmap, h is 600, w is 450 and offsetY is 155, giving Rect(75,
     * 355, 525, 955).
     */
    @Override
    @NonNull
    public Rect calculateCostumeRect(Bitmap costumeBmp, int width, int height) {
        int h = (int) (height * AVATAR_HEIGHT_SCALE);
        int w = h * costumeBmp.getWidth() / costumeBmp.getHeight();
        // 人脸y偏移
        int offsetY = (int) (height * AVATAR_Y_OFFSET);
        return new Rect((width - w) / 2, (height - h) / 2 + offsetY, (width + w) / 2, (height + h) / 2 + offsetY);
    }

    /**
     * Field: thin, Getter, Setter
     */
    float thin = 1F; // 形变

    /**
     * The camera of the last frame, compared with each new frame to detect a switch; starts false.
     */
    private boolean isPreviousFrontCamera;

    /**
     * Property: thin
     */
    public float getThin() {
        return thin;
    }

    /**
     * Property: thin
     */
    public void setThin(float thin) {
        // Setting thin does not set update, so a new value takes effect only the next time the
        // crop is recomputed.
        this.thin = thin;
    }
}
