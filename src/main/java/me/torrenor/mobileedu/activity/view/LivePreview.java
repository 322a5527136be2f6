/*
 * Runs the in-call video screen on an OpenGL surface. showPreview stores the surface and renderer
 * and must come first, since every other method uses them. Each time the surface reports a size, a
 * solid background is rebuilt and two YUV video items are rebuilt on the GL thread: the caller's
 * own item in a centred rect and the peer's item. The own item is then registered with CallService
 * as the local frame sink. Later call-state and costume changes reorder the items' depth, set
 * their active flag and state, and start fade animators on the main thread through ActiveCallBack.
 * videoShowLock serialises the rebuilding of the background and the items.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ActiveChangeCallBack;
import me.torrenor.mobileedu.activity.view.interfaces.IDisplayItem;
import me.torrenor.mobileedu.activity.view.interfaces.ILivePreview;
import me.torrenor.mobileedu.activity.view.interfaces.IShowTips;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.call.IVideoRender;
import me.torrenor.mobileedu.gameengine.bone.DBProject;
import me.torrenor.mobileedu.gameengine.opengl.BitmapData;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobileedu.gameengine.opengl.GLHollowRectFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.ImagePackage;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class LivePreview extends AbstractLivePreview implements ILivePreview {

    @ContextEvent
    IShowTips view;

    @App
    MainApp app;

    /**
     * Assigned only in showPreview; reset, the surface callbacks and every queueEvent call
     * dereference these, so they must be set before anything else runs.
     */
    GLSurfaceView surfaceView;
    GLBaseRenderer renderer;

    /**
     * Written from onSurfaceChanged and 0 until then; they size the background and the caller's
     * own video rect.
     */
    int surfaceWidth;
    int surfaceHeight;

    @Bean(ImagePackage.class)
    ImagePackage peerImagePackage;


    /**
     * Rebuilt on every surface size change, and its first view is kept at the bottom of the draw
     * order.
     */
    private GLSolidRectFrame glBackground;

    /**
     * Null until showVideo runs and nulled again by reset; isInited is true only when both are
     * non-null.
     */
    private YUVVideoDisplayItemImp myPlainVideo;
    private YUVVideoDisplayItemImp peerPlainVideo;

    private Runnable afterMyCostumeInit;
    private Runnable afterPeerCostumeInit;

    /**
     * Starts true and is flipped only by changeCameraFrontBack; reset does not restore it.
     */
    boolean myFrontCamera = true; // 我的摄像头方向

    private DBProject.LoadStatus myCostumeLoadStatus = DBProject.LoadStatus.NotStart;
    private DBProject.LoadStatus peerCostumeLoadStatus = DBProject.LoadStatus.NotStart;

    boolean videoShowChanged = false;

    boolean isSurfaceDestroying = false;

    /**
     * Held while the background is rebuilt and while showVideo swaps the video items, so the two
     * rebuilds never interleave.
     */
    private Object videoShowLock = new Object();
    private GLHollowRectFrame myPlainVideoBorder;

    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;



    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer glBaseRenderer, GLSurfaceView glSurfaceView) {
        Utils.debugFormat("showPreview Object:%s", this.toString());
        surfaceView = glSurfaceView;
        renderer = glBaseRenderer;
        // Must follow the assignments above because reset calls renderer.clear; it also drops both
        // video items, so isInited reads false until showVideo rebuilds them.
        reset();
        initFaceDetector();
        // The listener is installed before the surface view is added to the container, so the size
        // callbacks that come after attaching are seen.
        glBaseRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Utils.debugFormat("CallService LivePreview onSurfaceChanged %d %d", width, height);
                surfaceWidth = width;
                surfaceHeight = height;
                // The background is built at once on this thread, while the video items are only
                // queued by delayShowVideo, so the background exists before the items are added.
                showBackground();
                delayShowVideo();
            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }

            @Override
            public void onDestroyed() {

            }
        });
        container.addView(glSurfaceView);
        // Scales from the current big/small choice; setDisplayItemStateAndActive repeats this call
        // on each state change.
        voipAndroidManager.scaleAfterFaceBeauty(CallState
                .getInstance().isShowMeInBig());
    }

    /**
     * Sets the shared options field, which is created at its declaration, to RGB_565, which uses 2
     * bytes per pixel.
     */
    private void initFaceDetector() {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }


    private void reset() {
        // Resumes the call preview before the renderer is cleared and all per-surface references
        // are dropped.
        CallService.getInstance().resumePreview();
        renderer.clear(false);
        glBackground = null;
        myCostumeLoadStatus = peerCostumeLoadStatus = DBProject.LoadStatus.NotStart;
        afterPeerCostumeInit = null;
        afterMyCostumeInit = null;

        myPlainVideo = peerPlainVideo = null;
    }

    @Override
    public void repaint() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void end() {
    }

    private void showBackground() {
        synchronized (videoShowLock) {
            initCostumeBackground(surfaceWidth, surfaceHeight);
        }
    }

    /*
     * 初始化背景 View
     */
    private void initCostumeBackground(int width, int height) {
        // The old background is removed first; otherwise each resize would stack another
        // full-screen rect.
        if (glBackground != null) {
            renderer.removeViews(glBackground.getView());
        }
        // The rect covers the whole surface, e.g. a 1080x1920 surface gives Rect(0, 0, 1080,
        // 1920), filled with the calling_bg colour.
        glBackground = new GLSolidRectFrame(renderer, width, height, new Rect(0, 0, width,
                height), app.getColorInt(R.color.calling_bg));
        renderer.addView(glBackground.getView()[0]);
        // Pushed to the bottom so both video items draw over it.
        renderer.bringViewTobottom(glBackground.getView()[0]);
    }

    /**
     * Runs on a background thread, then posts showVideo back onto the GL thread with queueEvent,
     * so the item rebuild happens after the surface callback has returned.
     */
    @Background
    void delayShowVideo() {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                showVideo();
            }
        });
    }

    /**
     * Runs on the GL thread. It replaces both video items for the current surface size, then
     * reattaches the frame sink to the new own item.
     */
    final void showVideo() {
        Utils.debugFormat("LivePreview showVideo width:%d,height:%d", surfaceWidth,surfaceHeight);
        synchronized (videoShowLock) {
            // Old item views are removed before new ones are made, so repeated size changes leave
            // no stale views in the renderer.
            if (myPlainVideo != null) {
                renderer.removeViews(myPlainVideo.getView());
            }
            if (peerPlainVideo != null) {
                renderer.removeViews(peerPlainVideo.getView());
            }
            CallState callState = CallState.getInstance();

            // The own item gets the centred rect from getMyPlainVideoRect, while the peer item
            // gets the empty rect from getPeerPlainVideoRect.
            myPlainVideo = new YUVVideoDisplayItemImp(renderer, surfaceWidth, surfaceHeight,
                    getMyPlainVideoRect(), 0);
            peerPlainVideo = new YUVVideoDisplayItemImp(renderer, surfaceWidth, surfaceHeight,
                    getPeerPlainVideoRect(), 0);


            // The mask is decoded on each rebuild, wrapped under the name livemask, and applied
            // only to the own item.
            Bitmap maskBitmap = BitmapFactory.decodeResource(app.getResources(),
                    R.drawable.ic_camera_background);
            BitmapData maskData = new BitmapData("livemask", maskBitmap);

            // Each item gets its own ActiveCallBack, so each keeps its own running animator.
            myPlainVideo.addActiveChangeCallBack(new ActiveCallBack());
            peerPlainVideo.addActiveChangeCallBack(new ActiveCallBack());

            peerPlainVideo.setNewActive(true);
            myPlainVideo.setNewActive(true);


            myPlainVideo.setMaskBitmap(maskData);

            myPlainVideo.addToRenderer(renderer);
            peerPlainVideo.addToRenderer(renderer);

            // Here the peer item is active only when the call status is exactly Living.
            showHideCostumeViews();

            videoShowChanged = false;

            // In Living or ChatLiving with the peer camera closed, the peer's last frame is drawn
            // as a still. The blur rect is set to (0,0,1,1) for that one render and cleared to
            // zero right after.
            if ((CallState.getInstance().isStatus(CallState.Status.Living)
                    || CallState.getInstance().isStatus(CallState.Status.ChatLiving))
                    && !CallState.getInstance().isPeerCameraOpen()) {
                systemStatus.getLastPeerFrame(new ObjectGetter() {
                    @Override
                    public void getter(final Object o) {
                        VoipImage videoData = (VoipImage) o;
                        peerPlainVideo.setBlurRect(0, 0, 1, 1);
                        peerPlainVideo.render(videoData, false, videoData.rotation,videoData.isFrontCamera? 0 : 1);
                        peerPlainVideo.setBlurRect(0, 0, 0, 0);
                    }
                });
            }

            // From here on, local frames go to whichever own item exists; render skips them while
            // reset has nulled it.
            CallService.getInstance().setMyRender(new IVideoRender() {

                @Override
                public void render(final VoipImage videoData, final float bitmapRateFitSurface, boolean isMine) {
                    if (myPlainVideo != null) {
                        myPlainVideo.render(videoData, isMine, videoData.rotation, videoData.isFrontCamera ? 0 : 1);
                    }
                }

                @Override
                public void setScale(float scale) {
                }

                @Override
                public void setAlpha(float alpha) {
                    myPlainVideo.setAlpha(alpha);
                    surfaceViewChanged();
                }

                @Override
                public void setBlurRect(int top,int right,int bottom,int left) {

                }

                @Override
                public void update() {

                }

                @Override
                public void videoChanged(boolean open) {
                    Utils.debug("CallService videoChanged isMine:" + true + ",open:" + open);
                    if (open != CallState.getInstance().isMyCameraOpen()) {
                    }
                    CallState.getInstance().setMyCameraOpen(open);
                }

                @Override
                public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {
                    // Outside Living, or with the own costume on, the callback at once gets
                    // angleChanged(0, 600, 600) and no flip runs. Otherwise each GL view of the
                    // own item runs a 600-unit flip that recovers at its end.
                    if (CallState.getInstance().isNotStatus(CallState.Status.Living)) {
                        callBack.angleChanged(0, 600, 600);
                        return;
                    }

                    if (callState.isMyCostumeEnable()) {
                        callBack.angleChanged(0, 600, 600);

                    } else {
                        for (GLBaseView view : myPlainVideo.getView()) {
                            GLFlipAnimation animation = new GLFlipAnimation(
                                    1, 600, callBack);
                            animation.setIsRecoveryAtEnd(true);
                            view.startGLAnimation(animation);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the peer item is touched: active when the status is Living, inactive for any other
     * status.
     */
    private void showHideCostumeViews() {
        CallState callState = CallState.getInstance();

        if (callState.getStatus() == CallState.Status.Living) {
            if (peerPlainVideo != null) {
                peerPlainVideo.setActive(true);
            }
        } else {
            if (peerPlainVideo != null) {
                peerPlainVideo.setActive(false);
            }
        }


    }

    /**
     * Does nothing before the background and renderer exist.
     */
    private void bringBackgroundBottom() {
        if (glBackground != null && renderer != null) {
            renderer.bringViewTobottom(glBackground.getView()[0]);
        }
    }

    private void showMyCostumeView() {
        myPlainVideo.setActive(true);
    }

    /**
     * Redraws are requested only while isSurfaceDestroying is false.
     */
    private void surfaceViewChanged() {
        if (!isSurfaceDestroying) {
            surfaceView.requestRender();
        }
    }

    /**
     * Only flips the local flag; the camera itself is switched elsewhere, e.g. by the broadcast in
     * autoOpenCostumeWhenCameraClose.
     */
    public void changeCameraFrontBack() {
        myFrontCamera = !myFrontCamera;
    }

    private void playCostumeSwitchAnimation() {
        setDisplayItemStateAndActive();

    }

    @Override
    public void onStateChange() {
        setDisplayItemStateAndActive();
    }

    /*
      在总体状态变化,以及costume变化的时候，设置两个view 的位置和active
     */
    private void setDisplayItemStateAndActive() {
        Utils.debugFormat("LivePreview setDisplayItemStateAndActive isInited:" + isInited());

        // Runs even before the items exist, so the scale follows the big/small choice at every
        // state change.
        voipAndroidManager.scaleAfterFaceBeauty(CallState
                .getInstance().isShowMeInBig());

        if (isInited()) {
            CallState callState = CallState.getInstance();
            myPlainVideo.setActiveChange(!callState.isMyCostumeEnable());
            peerPlainVideo.setActiveChange(!callState.isPeerCostumeEnable());


            if (callState.isShowMeInBig()) {
                renderer.bringViewTobottom(peerPlainVideo.getView()[0]);
                renderer.bringViewTobottom(myPlainVideo.getView()[0]);

            } else {
                renderer.bringViewTobottom(myPlainVideo.getView()[0]);
                renderer.bringViewTobottom(peerPlainVideo.getView()[0]);
            }

            if (glBackground != null) {
                renderer.bringViewTobottom(glBackground.getView()[0]);
            }

            myPlainVideo.setStateChange(callState.isShowMeInBig() ? 1 : 2);
            peerPlainVideo.setStateChange(callState.isShowMeInBig() ? 2 : 1);

            bringBackgroundBottom();
        }
    }

    /**
     * Synchronised on this object, not on videoShowLock. It acts only when both items exist and
     * the status is Living. Only the big item is pushed down, then the background below it, and
     * the states are set as in setDisplayItemStateAndActive.
     */
    private synchronized void setStartLivingDisplayItem() {
        Utils.debug("CallService setStartLivingDisplayItem " + isInited() + "," + CallState.getInstance().getStatus());
        if (isInited() && !CallState.getInstance().isNotStatus(CallState.Status.Living)) {
            CallState callState = CallState.getInstance();
            myPlainVideo.setActiveChange(!callState.isMyCostumeEnable());

            peerPlainVideo.setActiveChange(!callState.isPeerCostumeEnable());

            if (callState.isShowMeInBig()) {
                renderer.bringViewTobottom(myPlainVideo.getView()[0]);
            } else {
                renderer.bringViewTobottom(peerPlainVideo.getView()[0]);
            }
            myPlainVideo.setStateChange(callState.isShowMeInBig() ? 1 : 2);

            peerPlainVideo.setStateChange(callState.isShowMeInBig() ? 2 : 1);

            bringBackgroundBottom();
        }
    }

    @Override
    public void handleStartLiving() {
        // Queued to the GL thread, and the Living status is checked when the runnable runs, not
        // when it is queued.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!CallState.getInstance().isNotStatus(CallState.Status.Living)) {
                    setStartLivingDisplayItem();
                }
            }
        });
    }

    @Override
    public void setPeerFacePosition(int rate) {
        // rate is a percentage turned into a fraction for the end point's y, e.g. 35 gives 0.35,
        // while x is kept. The start and centre points snap to the previous end point, and the
        // frame counter restarts at 0.
        synchronized (peerCenterPoint) {
            peerStartPoint.set(peerEndPoint);
            peerCenterPoint.set(peerEndPoint);
            peerEndPoint.set(peerEndPoint.x, rate * 1.0f / 100);
            peerVideoFrames = 0;
        }
    }

    private Rect getPeerPlainVideoRect() {
        return new Rect(0, 0, 0, 0);
    }

    /**
     * right and bottom hold the width and height. For a 1080x1920 surface they are 528 and 825,
     * giving left 276 and top 547, so Rect(276, 547, 804, 1372).
     */
    private Rect getMyPlainVideoRect() {
        int right = (int) (surfaceWidth * 0.4889F);
        int bottom = (int) (surfaceHeight * 0.43F);
        int left = (surfaceWidth - right) / 2;
        int top = (surfaceHeight - bottom) / 2;
        return new Rect(left, top, left + right, top + bottom);
    }

    /**
     * 根据 active 状态播放淡入或淡出动画
     */
    @UiThread
    void activeChanged(final Animator animator, boolean oldActive, boolean active, final IDisplayItem dis) {

        animator.setTarget(dis);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                dis.setActive(dis.isNewActive());
                dis.setAlpha(1);

            }

            @Override
            public void onAnimationStart(Animator animation) {

                dis.setActive(true);
                dis.setAlpha(0.001F);

            }
        });

        animator.start();
    }

    @Override
    public boolean isInited() {
        return myPlainVideo != null && peerPlainVideo != null;
    }

    @Override
    public void switchToLive() {
        handleStartLiving();
    }

    @Override
    public void switch2Voice() {
        // Queued to the GL thread; setStartLivingDisplayItem still has effect only while the
        // status is Living.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Utils.debugFormat("---------> switch2Voice");
                setStartLivingDisplayItem();
            }
        });
    }

    @Override
    public void autoOpenCostumeWhenCameraClose() {
        Utils.debugFormat("autoOpenCostumeWhenCameraClose");
        // The costume is switched on first. If the back camera is in use, a switch_camera
        // broadcast is sent and the local flag flipped, and then the items are re-laid out.
        CallState.getInstance().setMyCostumeEnable(true);
        if (CallState.getInstance().isMyCostumeEnable() && !myFrontCamera) {

            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("switch_camera"));
            changeCameraFrontBack();
        }

        playCostumeSwitchAnimation();

    }

    @Override
    public void costumeOnOff() {
        playCostumeSwitchAnimation();
    }

    @Override
    public void playByeAnimator(final Runnable callBack) {
        // Runs the callback at once, on the calling thread.
        callBack.run();
    }

    /**
     * Runs the callback on a background thread after 3000 ms; the id lets AndroidAnnotations
     * cancel the pending call before it fires.
     */
    @Background(delay = 3000, id = DELAY_FORCE_CLOSE)
    void delayForceClose(Runnable callback) {
        callback.run();
    }

    private static final String DELAY_FORCE_CLOSE = "LIVE.PREVIEW.DELAY.FORCE_CLOSE";

    @Override
    public void handleMyCameraChanged(VoipImage videoData) {
        Utils.debugFormat("handleMyCameraChanged");
    }

    @Override
    public void handlePeerCameraStateChanged(VoipImage videoData) {
        CallState callState = CallState.getInstance();
        Utils.debug("CallService peerCameraStateChanged peerPickup " + callState.isPeerPickup() + ",peerCameraOpen "
                + callState.isPeerCameraOpen());
        // On a voice call an opened peer camera is ignored. Otherwise the given frame is drawn
        // blurred when the peer camera is closed and unblurred when it is open.
        if (callState.isPeerCameraOpen() && !callState.isVideoCall()) {
            Utils.debug("CallService voiceCall, abort to playAnimator video_open");
        } else {
            if (peerPlainVideo != null) {
                if (callState.isPeerCameraOpen()) {
                    peerPlainVideo.setBlurRect(0, 0, 0, 0);
                } else {
                    peerPlainVideo.setBlurRect(0, 0, 1, 1);
                }
                peerPlainVideo.render(videoData, false, videoData.rotation, videoData.isFrontCamera? 0 : 1);
            }
        }
    }

    @Override
    public void handlePeerCostumeChange() {
        Utils.debugFormat("---------> handlePeerCostumeChange , is video call : %s", CallState.getInstance().isVideoCall());
        // Items are re-laid out only on a video call.
        if (CallState.getInstance().isVideoCall()) {
            setDisplayItemStateAndActive();
        }

    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    long start = 0;

    /**
     * One instance per video item, holding the animator last started for that item.
     */
    class ActiveCallBack implements ActiveChangeCallBack {

        Animator animator;

        @Override
        public void activeChange(boolean oldActive, boolean newActive, IDisplayItem displayItem) {
            // A still-running animation is ended first so it cannot overlap the new one. This may
            // run on the GL thread, so the end is posted to the main thread ahead of the new start.
            final Animator running = animator;
            if (running != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (running.isRunning()) {
                        running.end();
                    }
                });
            }
            // Fades in when the item becomes active and out when it goes inactive; the new
            // animator replaces the stored one before it starts.
            animator = AnimatorInflater.loadAnimator(app, newActive ? R.animator.display_fade_in : R.animator.display_fade_out); // 淡入或淡出动画
            activeChanged(animator, oldActive, newActive, displayItem);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A fast double tap is only logged, and returning false leaves the touch unconsumed.
        if (Utils.isFastDoubleClick("live.screen.click")) {
            Utils.debug("LivePreview onTouch is double click");
        }
        return false;
    }
}
