/*
 * Shows a live camera preview on a GLSurfaceView and captures a still picture from it. Once the
 * surface reports its size, the renderer is given three full-surface layers in turn: a YUV video
 * layer, a mask bitmap and a transparent solid-colour flash layer. While registered as a camera
 * listener, each preview frame is drawn into the video layer. takePicture fades the flash layer
 * out and, at the same time, takes the last frame held by the system status object, draws it
 * rotated into a square bitmap, saves it as a JPEG in the image cache and reports the path or the
 * failure to the picture view. The listener is added in onResume and removed in onPause, and
 * frames that arrive before the surface has a size are dropped.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ITakeEmojiPicturePreview;
import me.torrenor.mobileedu.activity.view.interfaces.ITakePictureView;
import me.torrenor.mobileedu.gameengine.opengl.BitmapData;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * The annotated fields are filled in by the underscore subclass before any method runs; renderer,
 * the size and the two frames are set only through showPreview and the surface callbacks.
 */
@EBean
public class TakeEmojiPicturePreview implements ITakeEmojiPicturePreview, ICameraVoipDataCallback {

    @Bean(CameraHandler.class)
    ICamera cameraHandler;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @RootContext
    Context context;

    @ContextEvent
    ITakePictureView takePictureView;

    /**
     * Created in showPreview and null before it, so initViews and the frames depend on showPreview
     * having been called first.
     */
    GLBaseRenderer renderer;

    /**
     * Surface size in pixels from the latest onSurfaceChanged; every layer uses it both as its
     * size and as its target rectangle.
     */
    int width;
    int height;

    /**
     * Stays null until the first onSurfaceChanged, which is why the preview callback checks it
     * before rendering.
     */
    GLYUVVideoFrame videoFrame;
    GLSolidRectFrame flashFrame;

    @Override
    public void showPreview(GLSurfaceView surfaceView) {
        // Only onSurfaceChanged does any work, so no layer exists until the surface has been
        // measured.
        renderer = new GLBaseRenderer(surfaceView, new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {

            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                TakeEmojiPicturePreview.this.width = width;
                TakeEmojiPicturePreview.this.height = height;
                // Runs on every size change, so the layers are built again at the new width and
                // height.
                initViews();
            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }
        }, true);
    }

    /**
     * Clears the renderer, then adds the video, mask and flash layers, always in that order,
     * setting the videoFrame and flashFrame fields that the preview callback and the flash
     * animation use.
     */
    private void initViews() {
        renderer.clear(false);
        initVideoView();
        initMaskView();
        initFlashView();
    }

    private void initFlashView() {
        flashFrame = new GLSolidRectFrame(renderer, this.width, this.height, new Rect(0, 0, this.width, this.height), 0xFFFFFF);
        // Starts at alpha 0 so the flash layer stays invisible until playTakePictureAnimator jumps
        // it to 1 and fades it back down.
        flashFrame.setAlpha(0);
        flashFrame.addToRenderer(renderer);
    }

    private void initMaskView() {
        // The mask frame is kept in no field, because nothing changes it after it is added.
        GLBitmapFrame bitmapFrame = new GLBitmapFrame(renderer, BitmapData.decodeFromResource(context.getResources(), R.drawable.mask_take_picture), this.width, this.height, new Rect(0, 0, this.width, this.height));
        bitmapFrame.addToRenderer(renderer);
    }

    private void initVideoView() {
        videoFrame = new GLYUVVideoFrame(renderer, this.width, this.height, new Rect(0, 0, this.width, this.height), 0);
        videoFrame.addToRenderer(renderer);
    }

    /**
     * The subclass runs this body on a background executor, so the JPEG encode and file write
     * happen off the UI thread; the animator call moves itself to the main thread.
     */
    @Background
    @Override
    public void takePicture() {
        playTakePictureAnimator();
        // The picture comes from the last frame kept by the system status object, not from the
        // preview callback; the getter receives it as an Object and casts it to VoipImage.
        systemStatus.getLastFrame(new ObjectGetter() {
            @Override
            public void getter(Object value) {
                VoipImage voipImage = (VoipImage) value;
                Bitmap bitmap = voipAndroidManager.createBitmapWithVoipImage(voipImage);
                // The file name holds the current millisecond time, so captures taken in different
                // milliseconds get different files in the image cache directory.
                final File imageFile = new File(fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE), String.format("cg%d.jpg", System.currentTimeMillis()));
                try {
                    // The output is square, with its side equal to the source height; a 640x480
                    // frame gives a 480x480 bitmap.
                    Bitmap roatateImage = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(roatateImage);
                    Paint paint = new Paint();
                    Matrix matrix = new Matrix();
                    // rotation counts quarter turns about the source centre; for 640x480 with
                    // rotation 1 that is 90 degrees about (320, 240).
                    matrix.setRotate(voipImage.rotation * 90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    // For an odd rotation the rotated image is 480 wide and 640 tall, and the
                    // shift (480 - 640) / 2 = -80 moves it left by 80; front-camera frames are
                    // then mirrored horizontally.
                    if (voipImage.rotation % 2 != 0) {
                        matrix.postTranslate((bitmap.getHeight() - bitmap.getWidth()) / 2, 0);
                        if (voipImage.isFrontCamera)
                            matrix.postScale(-1, 1, bitmap.getHeight() / 2, bitmap.getWidth() / 2);
                    } else {
                        // For an even rotation the image stays 640 wide, and it is shifted by 480
                        // - 640 = -160 vertically before any front-camera mirroring.
                        matrix.postTranslate(0, bitmap.getHeight() - bitmap.getWidth());
                        if (voipImage.isFrontCamera)
                            matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    }
                    canvas.drawBitmap(bitmap, matrix, paint);
                    FileOutputStream out = new FileOutputStream(imageFile);
                    try {
                        // JPEG quality is 80; the finally block closes the stream even when
                        // compress throws.
                        roatateImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } finally {
                        out.close();
                    }
                    // Any exception from drawing, opening or writing the file skips this call and
                    // ends up in onTakePictureFail instead.
                    takePictureView.onPictureTake(imageFile.getAbsolutePath());
                } catch (Exception e) {
                    takePictureView.onTakePictureFail();
                }
            }
        });
    }

    /**
     * The subclass posts this to the main looper, which ValueAnimator needs for its updates.
     */
    @UiThread
    void playTakePictureAnimator() {
        // The flash layer alpha goes from 1 to 0 over 100 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float, read back here through its string form.
                float alpha = Float.parseFloat(animation.getAnimatedValue().toString());
                flashFrame.setAlpha(alpha);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Sets alpha to exactly 0 at the end, including when the animation is cancelled,
                // so the flash layer is not left partly visible.
                flashFrame.setAlpha(0.0f);
            }
        });
        animator.start();
    }

    @Override
    public void onResume() {
        // From here on, camera preview frames reach onVoipPreviewDataCallback until onPause
        // removes this listener.
        cameraHandler.addListener(this);
    }

    @Override
    public void onPause() {
        cameraHandler.removeListener(this);

    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage image) {
        if (videoFrame != null) {
            // The frame's own rotation goes to the renderer, and the camera side is passed as 0
            // for front and 1 for back.
            videoFrame.render(image, true, image.rotation, image.isFrontCamera ? 0 : 1);
        }
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage image) {
        // do nothing
    }

    @Override
    public void remoteVideoChanged(boolean isShowing) {
        // do nothing
    }
}
