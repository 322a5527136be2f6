/*
 * Shows the local camera face inside an OpenGL surface. showPreview installs a renderer listener
 * and adds the GLSurfaceView to a container. When the surface reports its size, the face rectangle
 * is sized from it, the renderer is cleared, and a full-size solid background frame plus a YUV
 * face frame are built. startPreview registers this view with CameraHandler. Each preview image
 * for user id 1 is then drawn into the face frame. The zoom animations resize that frame around
 * its bottom-centre point and request a redraw. reset clears the renderer and drops both frames,
 * so the next initPreview builds them again.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;

/**
 * 摄像视频live
 */
@EViewGroup
public class FacePreview extends BasePreviewContainerView implements IOpenGLView, ICameraVoipDataCallback {
    private GLSurfaceView glsPreview;
    private GLBaseRenderer videoRenderer;

    /**
     * Full-surface solid frame built lazily in showBackground and dropped to null by reset.
     */
    GLSolidRectFrame backgroundFrame;

    /**
     * Frame that receives camera images; null until the surface has a size, and again after each
     * reset.
     */
    GLYUVVideoFrame faceVideo;

    @Bean
    CameraHandler cameraHandler;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    /**
     * Last surface size reported by onSurfaceChanged.
     */
    int surfaceWidth = 0;
    int surfaceHeight = 0;

    /**
     * Base face size that the zoom animations scale from; the width is a third of the surface
     * width and the height is 4/3 of that.
     */
    int faceWidth;
    int faceHeight;

    boolean initialized = false;

    /**
     * Id of the thread that last ran initPreview; a different id forces a reset before new frames
     * are built.
     */
    private long lastThreadId = 0;

    /**
     * Kept so that a background frame created after setPreviewBackgroundColor still gets that
     * colour.
     */
    int backgroundColor = 0;

    /**
     * Pixels kept clear below the face rectangle when it is placed.
     */
    int videoMarginBottom;

    public FacePreview(Context context) {
        super(context);
    }

    public FacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected IOpenGLView createOpenGlViewManager() {
        return this;
    }

    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer glBaseRenderer, GLSurfaceView glSurfaceView) {
        // Reset runs while videoRenderer still refers to the previous renderer, so that renderer's
        // frames are cleared before it is replaced.
        reset();
        glsPreview = glSurfaceView;
        videoRenderer = glBaseRenderer;
        glBaseRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 unused, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 unused, int width, int height) {
                Utils.debug("FacePreview - onSurfaceChanged");
                surfaceWidth = width;
                surfaceHeight = height;

                // For example, a 1080x1920 surface gives a 360-pixel-wide, 480-pixel-tall face
                // frame.
                faceWidth = width / 3;
                faceHeight = faceWidth * 4 / 3;

                // Clears the renderer so that the frames are rebuilt for the new size rather than
                // reused with stale dimensions.
                reset();

                initPreview(width, height);

                initialized = true;
            }

            @Override
            public void onDrawFrame(GL10 unused) {

            }

            @Override
            public void onDestroyed() {

            }
        });
        // Index 0 puts the GL surface beneath the container's other children.
        container.addView(glsPreview, 0);
    }

    private void initPreview(int width, int height) {
        Utils.debug("CameraPreview initPreview" + Thread.currentThread().getId());

        // callback in different thread, synchronize it
        synchronized (this) {
            // The renderer callback can arrive on a different thread; if so, the frames left by
            // the earlier thread are cleared first.
            if (lastThreadId != Thread.currentThread().getId()) {
                Utils.debug("CameraPreview thread changed ");
                reset();
            }
            lastThreadId = Thread.currentThread().getId();

            voipAndroidManager.setCostumeMode(false);

            // The background is added before the face frame, so the face is registered with the
            // renderer after it.
            showBackground(width, height);

            showFaceVideo(width, height);
        }
    }

    private void showFaceVideo(int width, int height) {
        // hard code now
        int left = (width - faceWidth) / 2;
        // Places the face three quarters of the way down the free vertical space. For example,
        // with 1080x1920, a 360x480 face and a margin of 120, left = 360 and top =
        // (1920-480-120)*3/4 = 990, giving the rectangle 360,990 to 720,1470.
        int top = (height - faceHeight - videoMarginBottom) * 3 /4;
        int right = left + faceWidth;
        int bottom = top + faceHeight;

        // Created only after a reset; later calls only move the existing frame.
        if (faceVideo == null) {
            faceVideo = new GLYUVVideoFrame(videoRenderer, width, height, new Rect(left, top, right, bottom), 0);
            faceVideo.addToRenderer(videoRenderer);
        }
        faceVideo.setBorderRect(left, top, right, bottom);
    }

    private void showBackground(int width, int height) {
        // Covers the whole surface, from 0,0 to width,height.
        if (backgroundFrame == null) {
            backgroundFrame = new GLSolidRectFrame(videoRenderer, width, height, new Rect(0, 0, width, height), backgroundColor);
            backgroundFrame.addToRenderer(videoRenderer);
        }
        backgroundFrame.setBorderRect(0, 0, width, height);
    }

    public void reset() {
        if (videoRenderer != null) {
            // Passes false to clear; the frame references below are then nulled, so nothing points
            // at cleared frames.
            videoRenderer.clear(false);
        }

        faceVideo = null;
        backgroundFrame = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void end() {

    }

    @Override
    public void repaint() {

    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage out) {
        // Only images with data that belong to user id 1 are drawn. The image is marked as front
        // camera and facelift is set to 0 before rendering.
        if (out != null && out.data != null && out.userId == 1) {
            out.facelift = 0;

            out.isFrontCamera = true;
            render(out);
        }
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage out) {

    }

    @Override
    public void remoteVideoChanged(boolean showRemote) {

    }

    private void render(VoipImage image) {
        render(faceVideo, image);
    }

    /**
     * Renders the image into the given video frame if it is active.
     *
     * @param out
     */
    private void render(GLYUVVideoFrame video, VoipImage out) {
        // Silently skips the image when the frame has not been built yet, or has been reset, or is
        // inactive. A front-camera image passes 0 as the last argument and any other image passes
        // 1.
        if (video != null && video.isActive()) {
            video.render(out, true, out.rotation, out.isFrontCamera ? 0 : 1);
        }
    }

    public void setPreviewBackgroundColor(int backColor) {
        backgroundColor = backColor;

        // If the frame does not exist yet, the stored backgroundColor is applied when
        // showBackground creates it.
        if (backgroundFrame != null) {
            backgroundFrame.setColor(backColor);
        }
    }

    public void startPreview() {
        cameraHandler.addListener(this);
    }

    public void stopPreview() {
        cameraHandler.removeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from CameraHandler, so images stop arriving once the view leaves the window.
        stopPreview();
    }

    public void playRecordPreviewAnimation(boolean recordStart) {
        if (faceVideo != null) {
            // Starting a recording grows the face from 1.0 to 1.15; stopping shrinks it from 1.15
            // back to 1.0.
            playZoomAnimation(300, new DecelerateInterpolator(), null, recordStart ? 1.0f:1.15f, recordStart ? 1.15f : 1f);
        }
    }

    public void playPreviewShowAnimation(Animator.AnimatorListener listener) {
        // Scales from 0.7, overshoots to 1.1 and settles at 1.0.
        playZoomAnimation(300, new AccelerateDecelerateInterpolator(), listener,0.7f, 1.1f, 1f);
    }

    public void playPreviewHideAnimation(Animator.AnimatorListener listener) {
        playZoomAnimation(200, new AccelerateDecelerateInterpolator(), listener,1f, 0.7f);
    }

    private void playZoomAnimation(int duration, TimeInterpolator interpolator, Animator.AnimatorListener listener, float... values) {
        if (faceVideo == null) {
            // With no face frame there is nothing to animate, so the listener is told at once,
            // with a null animation, that the animation has ended. Callers that chain work on the
            // end still proceed.
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
        else {
            ValueAnimator zoomPreviewAnim = ValueAnimator.ofFloat(values);

            AnimatorSet previewAnimSet = new AnimatorSet();
            previewAnimSet.setInterpolator(interpolator);
            previewAnimSet.setDuration(duration);

            // The pivot is fixed at the start: the bottom-centre of the current rectangle. Each
            // update rebuilds the rectangle from the base faceWidth and faceHeight times the
            // value, keeping that point fixed. For example, 1.15 on 360x480 gives 414x552,
            // extending 207 pixels either side of the pivot and 552 pixels above it.
            Rect origRect = faceVideo.getBorderRect();
            int pivotX = origRect.centerX();
            int pivotY = origRect.bottom;

            zoomPreviewAnim.addUpdateListener(animation -> {
                try {
                    // The animated value is read by parsing its string form; any failure here is
                    // caught and printed, so one bad update does not stop the animation.
                    float value = Float.parseFloat(animation.getAnimatedValue().toString());

                    Utils.debugFormat("[FacePreview] zoom anim: %f", value);
                    if (faceVideo != null) {

                        float newWidth = (faceWidth * value);
                        float newHeight = (faceHeight * value);

                        float left = pivotX - newWidth / 2;
                        float top = pivotY - newHeight;
                        float right = left + newWidth;
                        float bottom = top + newHeight;
                        faceVideo.setBorderRect((int)left, (int)top, (int)right, (int)bottom);

                        // Asks the GL surface to draw again, so that the new rectangle appears.
                        glsPreview.requestRender();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            if (listener != null) {
                previewAnimSet.addListener(listener);
            }

            previewAnimSet.play(zoomPreviewAnim);
            previewAnimSet.start();
        }
    }

    public void setVideoMarginBottom(int videoMarginBottom) {
        this.videoMarginBottom = videoMarginBottom;
    }
}
