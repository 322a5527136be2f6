/*
 * Drives a camera preview drawn on an OpenGL surface. It layers a full-screen YUV video frame with
 * an optional animated costume project, which has its own video frame fed the same camera images.
 * showPreview wires renderer callbacks, and a surface-size change or a set costumChanged flag
 * makes the render thread rebuild the full-screen frame through initPreview. Visibility is tracked
 * as two CameraPreviewState pairs, state (applied) and lastState (last requested), and stateChange
 * moves between them with a 300 ms alpha fade or a costume animation. Costume loading goes through
 * loadProject, and isCostumeLoadOver holds back animation and alpha changes until
 * doProjectCreateFinish has finished its setup.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.CostumeActions;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.activity.view.interfaces.ICameraPreview;
import me.torrenor.mobileedu.activity.view.interfaces.ICameraPreviewData;
import me.torrenor.mobileedu.gameengine.bone.DBProject;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory;
import me.torrenor.mobileedu.gameengine.opengl.BitmapData;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.FaceBeauty;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IFaceBeauty;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.model.CostumeBackground;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.RealTimeBackgroundSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class CameraPreview implements ICameraPreview, ICameraVoipDataCallback
{

    /**
     * Fractions of the surface width and height where the costume centre normally sits; on a
     * 1000x2000 surface, setTrans puts the base point near (430, 1080) when no offset is applied.
     */
    private static final float centerX = 0.43f, centerY = 0.54f;

    /**
     * Raised costume centre used by translate; on a 1000x2000 surface the full offset from the
     * normal centre is about (70, -320).
     */
    private static final float centerUpX = 0.5f, centerUpY = 0.38f;
    /**
     * Run by doProjectCreateFinish, under costumeLoadLock, once a project is created; end sets it
     * when no project exists yet, and reset clears it.
     */
    private Runnable afterCostumeInit;

    @CostumHandler.AnimationAction
    private int animationAction = 0;

    @App
    MainApp app;

    @Bean(DBProjectFactory.class)
    DBProjectFactory dbProjectFactory;

    @Bean
    CameraHandler cameraHandler;

    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;

    @Bean(FaceBeauty.class)
    IFaceBeauty faceBeauty;

    @RootContext
    Context context;

    @Bean(CostumHandler.class)
    ICostum costumeHandler;

    @Bean(CostumeActions.class)
    ICostumeAction costumeAction;

    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;

    /**
     * Receives the GL surface view at index 0 in showPreview.
     */
    ViewGroup container;

    @Pref
    CostumSP_ costumSp;

    @Pref
    FaceBeautySP_ faceBeautySp;

    @Pref
    CostumSP_ costumSP;

    @Pref
    RealTimeBackgroundSP_ realTimeBackgroundSP;

    @Pref
    ScreenSP_ screenSP;

    /**
     * Passed to each GLYUVVideoFrame built in showBigVideo; nothing in this class assigns it a
     * value other than 0.
     */
    private int yuvType = 0;

    private GLBaseRenderer videoRenderer;
    private GLSurfaceView glsPreview;

    /**
     * Full-screen video frame; showBigVideo recreates it and reset nulls it, so every user
     * null-checks it.
     */
    GLYUVVideoFrame bigVideo;

    private DBProject dbProject;

    /**
     * Guards costumChanged and costumBackground between callers and the renderer's onDrawFrame.
     */
    private Object costumLock = new Object();
    /**
     * When true, the next onDrawFrame rebuilds the preview; reset and viewChanged set it.
     */
    private boolean costumChanged = false;

    private ICameraPreviewData previewListener;

    /**
     * Recorded in onSurfaceChanged and zero until then; costume placement and translate offsets
     * are computed from it.
     */
    int surfaceWidth = 0;
    int surfaceHeight = 0;

    /**
     * Current pixel offset of the costume from its normal centre, written by setTrans and added to
     * the rectangles in initCostumView and doProjectCreateFinish.
     */
    int transY = 0;
    int transX = 0;

    /**
     * Stays false until a preview has been built; while it is false, stateChange only records the
     * requested state.
     */
    boolean initialized = false;

    /**
     * Visibility currently applied. setState replaces it when a transition ends, and the object
     * itself is the lock held by initPreview and setState.
     */
    CameraPreviewState state = new CameraPreviewState(true,
            true);

    /**
     * Most recently requested visibility, which runs ahead of state while a switch fade plays;
     * getLastState falls back to state when this is null.
     */
    CameraPreviewState lastState = new CameraPreviewState(true,
            true);

    /**
     * Costume project to load; read from preferences in showPreview and changed through
     * setProjectName.
     */
    private String projectName;

    /**
     * Set at the end of doProjectCreateFinish and cleared by reset and initCostumView, always
     * under costumeLoadLock except in reset.
     */
    private boolean costumeProjectLoadOver = false;
    private Object costumeLoadLock = new Object();

    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer glBaseRenderer, GLSurfaceView glSurfaceView) {
        // Drops any earlier project and frames before the saved project name is read and the new
        // renderer is wired in.
        reset();
        projectName = costumSP.dbProject().get();

        // The listener rebuilds the preview when the surface size changes and, on a drawn frame,
        // whenever costumChanged has been set.
        glBaseRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onDestroyed() {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;

                // reset, both here and inside initPreview, sets costumChanged back to true, so the
                // following onDrawFrame rebuilds the preview once more.
                costumChanged = false;
                reset();
                Utils.debug("CameraPreview onSurfaceChanged");
                initPreview(surfaceWidth, surfaceHeight);
                initialized = true;
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // Checked without the lock first so frames with nothing pending skip locking; the
                // flag is cleared only after initPreview, because its reset sets it to true again.
                if (costumChanged) {
                    synchronized (costumLock) {
                        Utils.debug("CameraPreview costumChanged");
                        initPreview(surfaceWidth, surfaceHeight);
                        initialized = true;
                        costumChanged = false;
                    }
                }
            }
        });

        Utils.debugFormat("CameraPreview ---------> %s", cameraHandler.getCameraStatus());

        // Starting visibility comes from the costume and real-time background enable preferences;
        // lastState gets its own object so setters on one do not change the other.
        state = new CameraPreviewState(costumSP.enable().get(), realTimeBackgroundSP.enable().get());
        lastState = new CameraPreviewState(state.isShowCostume(), state.isShowVideo());

        this.container = container;
        this.glsPreview = glSurfaceView;

        this.videoRenderer = glBaseRenderer;
        // Index 0 makes the GL view the first child, drawn beneath the container's other views.
        container.addView(glsPreview, 0);

        // Registers this object as a camera data callback; onVoipPreviewDataCallback then renders
        // each preview frame.
        cameraHandler.addListener(this);
    }

    /**
     * Returns to an unbuilt state: cancels a loading project, calls clear(false) on the renderer,
     * drops both frames and any pending afterCostumeInit, and sets costumChanged so the next drawn
     * frame rebuilds.
     */
    public void reset() {
        initialized = false;
        DBProject dbProject = getDbProject();
        if (dbProject != null)
            dbProject.cancelLoad();
        if (videoRenderer != null)
            videoRenderer.clear(false);

        costumChanged = true;
        setDbProject(null);
        bigVideo = null;
        glBackground = null;

        afterCostumeInit = null;
        costumeProjectLoadOver = false;
    }

    /**
     * With a project present, its load is cancelled; otherwise a callback is left for
     * doProjectCreateFinish, which then removes the newly created project's views from the
     * renderer.
     */
    @Override
    public void end() {
        Utils.debugFormat("CameraPreview end");
        DBProject dbProject = getDbProject();
        if (dbProject != null)
            dbProject.cancelLoad();
        else
            afterCostumeInit = () -> {
                DBProject project = getDbProject();
                if (project != null)
                    videoRenderer.removeViews(project.getViews());
            };
    }

    public synchronized DBProject getDbProject() {
        return dbProject;
    }

    private synchronized void setDbProject(DBProject dbProject) {
        this.dbProject = dbProject;
    }

    /**
     * Requests a rebuild on the next drawn frame and restores the full alpha.
     */
    @Override
    public void invalidate() {
        viewChanged();
        alpha = 1f;
    }

    /**
     * Running switch fade, kept so cancelSwitchAnim can stop it and cleared in onAnimationEnd.
     */
    private ValueAnimator switchAnimator;

    private void playSwitchAnimator(final Animator.AnimatorListener listener,
                                    ValueAnimator.AnimatorUpdateListener switchAnimationUpdateListener,
                                    CameraPreviewState newState) {
        alpha = 1f;
        // Runs from 0 to 100 over 300 ms; each update listener divides the value by 100 to get an
        // alpha.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(300);
        animator.addUpdateListener(switchAnimationUpdateListener);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                switchAnimator = null;
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

        });
        animator.start();
        switchAnimator = animator;
    }

    @Override
    public void cancelSwitchAnim() {
        // ValueAnimator.cancel also delivers onAnimationEnd, so a cancelled switch still commits
        // its new state through the end listener.
        if (switchAnimator != null) {
            switchAnimator.cancel();
        }
    }

    /**
     * Per-tick fade used when costume visibility flips; a value of 30 gives alpha 0.3 and
     * lastAlpha 0.7.
     */
    private void showSwitch(ValueAnimator animation, CameraPreviewState newState) {
        float alpha = Integer.parseInt(animation.getAnimatedValue().toString()) * 1f / 100;
        float lastAlpha = 1f - alpha;

        // The full-screen frame is meant to be visible only when video is on and the costume is
        // off; if that outcome differs between old and new state it fades, otherwise it is held at
        // 1 or 0.
        boolean showBigVideoNew = (newState.isShowVideo() && !newState.isShowCostume());
        boolean showBigVideoOld = (state.isShowVideo() && !state.isShowCostume());
        if (bigVideo != null) {
            if (showBigVideoOld != showBigVideoNew) {
                bigVideo.setAlpha(showBigVideoNew ? alpha : lastAlpha);
            } else {
                bigVideo.setAlpha(showBigVideoNew ? 1f : 0f);
            }
        }
        DBProject dbProject = getDbProject();
        if (isCostumeLoadOver() && dbProject != null) {
            // The project fades in when the new state shows the costume and fades out otherwise.
            dbProject.setAlpha(newState.isShowCostume() ? alpha : lastAlpha);
        }
    }

    /**
     * Background cache; showCostumeBackground fills it from preferences only while it is null.
     */
    private CostumeBackground costumBackground;

    @Override
    public void setCostumBackground(CostumeBackground bg) {
        synchronized (costumLock) {
            this.costumBackground = bg;
        }
    }

    /**
     * Plays only after the costume has loaded; otherwise the code waits in animationAction. Codes
     * 0 and 2 force the project's video on, code 1 follows the applied state, and any other code
     * leaves it unchanged.
     */
    @Override
    public void playAnimation(@CostumHandler.AnimationAction int animationAction) {
        this.animationAction = animationAction;
        DBProject dbProject = getDbProject();
        if (isCostumeLoadOver() && dbProject != null) {

            switch (this.animationAction) {
                case 0:
                case 2:
                    dbProject.setShowVideo(true);
                    break;
                case 1:
                    dbProject.setShowVideo(this.state.isShowVideo());
                    break;
            }
            dbProject.playAnimation(animationAction);
            this.animationAction = 0;
        } else {
            Utils.debug("CameraPreview costume load not over,dont play animation");
        }
    }

    /**
     * Holds the state lock so setState cannot swap the state mid-build; only the full-screen frame
     * is rebuilt here, the costume is not loaded.
     */
    private void initPreview(int width, int height) {
        Utils.debug("CameraPreview initPreview" + Thread.currentThread().getId());
        synchronized (state) {
            reset();
            videoRenderer.clear(false);
            Utils.debug("CameraPreview initPreview :" + state.toString());
            showBigVideo(width, height);
        }
    }

    /**
     * Spans the whole surface; its alpha is 1 only when video is on and the costume off, and 0 in
     * every other case.
     */
    private void showBigVideo(int width, int height) {
        bigVideo = new GLYUVVideoFrame(videoRenderer, width, height,
                new Rect(0, 0, width, height), yuvType);
        bigVideo.addToRenderer(videoRenderer);
        if (state.isShowVideo()) {
            bigVideo.setAlpha(state.isShowCostume() ? 0f : 1f);
        } else {
            bigVideo.setAlpha(0f);
        }
        // Keeps the full-screen frame above views already in the renderer.
        videoRenderer.bringViewToTop(bigVideo.getView()[0]);
        // Reapplies the stored videoAlpha so a rebuilt frame keeps the last value set through
        // setVideoAlpha.
        setVideoAlpha(videoAlpha);
    }

    /**
     * Leaves the calling thread, and queueEvent then runs initCostumView on the GLSurfaceView's
     * render thread, where renderer views are added.
     */
    @Background
    void delayLoadCostume(int width, int height) {
        this.glsPreview.queueEvent(() -> initCostumView(width, height));
    }

    /**
     * rate is a percentage of the way from the normal centre to the raised one; with a full offset
     * of about (70, -320), rate 50 gives about (35, -160), applied on the render thread.
     */
    @Override
    public void translate(int rate) {
        // offset between the normal and the raised costume position
        int upTransEndX = (int) (surfaceWidth * (centerUpX - centerX));
        int upTransEndY = (int) (surfaceHeight * (centerUpY - centerY));
        this.glsPreview.queueEvent(() -> {
            setTrans(upTransEndX * rate / 100, upTransEndY * rate / 100);
        });
    }

    @Override
    public void moveToZero() {
        this.glsPreview.queueEvent(() -> {
            setTrans(0, 0);
        });
    }

    /**
     * The base point is the surface size times the centre fraction plus the offset; on 1000x2000
     * with offset (35, -160) it lands near (465, 920).
     */
    private void setTrans(int tx, int ty) {
        transX = tx;
        transY = ty;
        DBProject dbProject = getDbProject();
        if (dbProject != null) {
            dbProject.setBasePoint((int) (surfaceWidth * centerX + transX), (int) (surfaceHeight
                    * centerY + transY));
        }
    }

    /**
     * Background bitmap frame created by showCostumeBackground and nulled by reset.
     */
    GLBitmapFrame glBackground;

    /**
     * The background image is decoded from its file and stretched over the whole surface; nothing
     * is added when no background is found.
     */
    private void showCostumeBackground(int width, int height) {
        if (costumBackground == null) {
            costumBackground = costumeHandler.getCostumBackground(costumSp.background().get());
        }
        if (costumBackground != null) {
            glBackground = new GLBitmapFrame(videoRenderer, BitmapData.decodeFromFile(costumBackground.getImage()),
                    width, height, new Rect(0, 0, width, height));

            videoRenderer.addViews(glBackground.getView());
        }
    }

    /**
     * The costume rect sits at the normal centre plus the current offset. A project already named
     * projectName only has its views re-added; any other case clears the load flag and loads a new
     * project. An exception in either path ends that step, and the check below still runs.
     */
    private void initCostumView(int width, int height) {
        Rect rect = getMainRect(width, height, centerX, centerY);
        rect.offset(transX, transY);
        try {
            DBProject dbProject = getDbProject();
            if (dbProject != null && dbProject.getName().equals(projectName)) {
                dbProject.setBorderRect(rect);
                videoRenderer.addViews(dbProject.getViews());
            } else {
                synchronized (costumeLoadLock) {
                    costumeProjectLoadOver = false;
                }
                loadProject(rect, projectName, false);
            }
        } catch (Exception e) {
        }
        // Reapplies the video flag and the pending animation once a project is ready, including
        // one reused above.
        if (isCostumeLoadOver()) {
            DBProject dbProject = getDbProject();
            if (null != dbProject) {
                dbProject.setShowVideo(state.isShowVideo());
                dbProject.playAnimation(animationAction);
            }
        }
    }

    /**
     * Synchronized on this, like the project getter and setter. The old project's views leave the
     * renderer first; a name with no costume changes nothing else, and a failed first creation
     * retries once with the fallback name.
     */
    private synchronized void loadProject(Rect rect, String projectName, boolean second) {
        Utils.debugFormat("CameraPreview load project %s", projectName);
        DBProject dbProject = getDbProject();
        if (dbProject != null)
            videoRenderer.removeViews(dbProject.getViews());
        Costume costume = costumeHandler.getCostum(projectName);
        if (costume != null) {
            DBProject project = dbProjectFactory.createProject(costume, rect,
                    false, videoRenderer);
            // Stored even when creation returned null, so a failed load leaves no project set.
            setDbProject(project);
            if (project != null) {
                Utils.debugFormat("CameraPreview load project over %s", projectName);
                doProjectCreateFinish();
                setVideoAlpha(videoAlpha);
            } else {
                Utils.debugFormat("CameraPreview load project fail %s", projectName);
                if (!second) {
                    doProjectCreateFail(rect);
                }
            }
        }
    }

    /**
     * second is passed as true, so a failing fallback load does not call this method again.
     */
    public void doProjectCreateFail(Rect rect) {
        Utils.debug("CameraPreview load failed");
        // fall back to the default costume
        loadProject(rect, "zhi", true);
    }

    /**
     * Saves the loaded name to preferences so the next showPreview picks it again. The whole setup
     * runs under costumeLoadLock, and costumeProjectLoadOver is set last, so isCostumeLoadOver
     * turns true only after position, alpha, activity and the pending animation are applied.
     */
    public void doProjectCreateFinish() {
        DBProject dbProject = getDbProject();
        if (dbProject != null) {
            costumSP.dbProject().put(dbProject.getName());
            synchronized (costumeLoadLock) {
                if (afterCostumeInit != null) {
                    afterCostumeInit.run();
                }
                Rect rect = getMainRect(surfaceWidth, surfaceHeight, centerX, centerY);
                rect.offset(transX, transY);
                dbProject.setBorderRect(rect);
                dbProject.setAlpha(state.isShowCostume() ? 1f : 0f);
                dbProject.setActive(state.isShowCostume());
                Utils.debugFormat("CameraPreview state.isShowVideo:%s", state.isShowVideo());
                dbProject.setShowVideo(state.isShowVideo());
                Utils.debug("CameraPreview use animator:" + animationAction);
                dbProject.playAnimation(animationAction);
                animationAction = 0;
                costumeProjectLoadOver = true;
            }
        }
    }

    /**
     * Only an update from the network drops the current project, so the next initCostumView
     * creates it again instead of reusing it.
     */
    @UiThread
    public void costumeUpdateSuccess(String name, boolean fromNet) {
        dialogHandle.closeProgressDialog();
        if (fromNet) {
            setDbProject(null);
            invalidate();
        }
    }

    @UiThread
    public void costumeDownloading() {
        dialogHandle.showProgressDialog(context, R.string.update_downloading);
    }

    @UiThread
    public void costumeUpdateFail(String projectName) {
        app.toast(R.string.update_download_failed);
        dialogHandle.closeProgressDialog();
    }

    /**
     * Both conditions are needed; the lock makes a reader wait while doProjectCreateFinish is
     * still setting up.
     */
    public boolean isCostumeLoadOver() {
        synchronized (costumeLoadLock) {
            return getDbProject() != null && costumeProjectLoadOver;
        }
    }

    /**
     * A surface-sized rect centred at the given fractions; 1000x2000 at (0.43, 0.54) gives about
     * (-70, 80, 930, 2080), reaching past the surface edges.
     */
    private Rect getMainRect(int width, int height, float centerX, float centerY) {
        return new Rect((int) (width * (centerX - 0.5f)), (int) (height * (centerY - 0.5f)),
                (int) (width * (0.5f + centerX)), (int) (height * (0.5f + centerY)));
    }

    @UiThread
    public void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Stops the renderer and asks for one more render; any exception is only logged.
     */
    @Override
    public void destroy() {
        try {
            if (videoRenderer != null)
                videoRenderer.stop();
            if (glsPreview != null)
                glsPreview.requestRender();
        } catch (Exception e) {
            Utils.debugFormat("CameraPreview destroy %s", e.getMessage());
        }
    }

    @Override
    public void addView() {
        Utils.debug("CameraPreview addView");
        cameraHandler.addListener(this);
        voipAndroidManager
                .scaleAfterFaceBeauty(true);
    }

    @Override
    public void removeView() {
        Utils.debug("CameraPreview removeView");
        cameraHandler.removeListener(this);
    }

    @Override
    public void closeGaussBlur() {
        openGaussBlur(0);
    }

    /**
     * Runs on the serial background queue "camera_preview_blur", so blur changes apply in call
     * order; closeGaussBlur passes radius 0.
     */
    @Override
    @Background(serial = "camera_preview_blur")
    public void openGaussBlur(int radius) {
        openGuassBlur(bigVideo, radius);
        DBProject dbProject = getDbProject();
        if (dbProject != null) {
            openGuassBlur(dbProject.getVideoFrame(), radius);
        }
    }

    private void openGuassBlur(GLYUVVideoFrame frame, int radius) {
        if (frame != null) {
            frame.setBlurRect(0, 0, 1, 1, radius);
            // Re-renders the last camera frame so the new blur shows before the next frame
            // arrives.
            showLast();
        }
    }

    /**
     * Synchronized on this, so the camera callback and the blur path never render at the same
     * time.
     */
    private synchronized void showLast(VoipImage audioData) {
        if (audioData != null && audioData.data != null) {
            render(audioData);
        }
    }

    private void render(VoipImage audioData) {
        render(bigVideo, audioData);
        DBProject project = getDbProject();
        if (project != null) {
            render(project.getVideoFrame(), audioData);
        }
    }

    /**
     * Inactive frames are skipped; the last argument is 0 for the front camera and 1 otherwise.
     */
    private void render(GLYUVVideoFrame frame, VoipImage audioData) {
        if (frame != null && frame.isActive()) {
            frame.render(audioData, true, audioData.rotation, audioData.isFrontCamera ? 0 : 1);
        }
    }

    /**
     * Asks systemStatus for the last frame and renders it only when it has data.
     */
    private void showLast() {
            systemStatus.getLastFrame(new ObjectGetter<VoipImage>() {

                @Override
                public void getter(VoipImage audioData) {
                    if (audioData != null && audioData.data != null && audioData.data.length > 0) {
                        showLast(audioData);
                    }
                }

            });
    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage data) {
        // Renders before forwarding, so the listener receives frames after the preview has drawn
        // them.
        showLast(data);
        if (previewListener != null) {
            previewListener.onPreviewFrame(data);
        }
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage data) {

    }

    @Override
    public void remoteVideoChanged(boolean isVideo) {

    }

    @Override
    public ICameraPreview setOrientation(int orientation) {
        return this;
    }

    @Override
    public ICameraPreview setThin(int rate) {
        return this;
    }

    @Override
    public ICameraPreview stopPreview() {
        cameraHandler.removeListener(this);
        return this;
    }

    /**
     * Keeps the requested costume visibility, turns video off, then deactivates the full-screen
     * frame so render skips it.
     */
    @Override
    public ICameraPreview turnOff() {
        Utils.debug("CameraPreview trunoff");
        CameraPreviewState state = new CameraPreviewState(getLastState().isShowCostume(), false);
        stateChange(state);
        if (bigVideo != null) {
            bigVideo.setActive(false);
        }
        return this;
    }

    /**
     * Only the id is kept, as the pending animation for the next load or initCostumView.
     */
    void setCostumeAnimator(int animatorId, int animatorTime) {
        Utils.debug("CameraPreview set animator " + animatorId);
        animationAction = animatorId;
    }

    @Override
    public ICameraPreview turnOn() {
        Utils.debug("CameraPreview trunon");
        // Keeps the requested costume visibility and turns video on; the full-screen frame is
        // reactivated so render draws to it again.
        CameraPreviewState state = new CameraPreviewState(getLastState().isShowCostume(), true);
        stateChange(state);
        if (bigVideo != null) {
            bigVideo.setActive(true);
        }
        return this;
    }

    private void viewChanged() {
        Utils.debug("CameraPreview viewChanged");
        synchronized (costumLock) {
            costumChanged = true;
        }
    }

    @Override
    public ICameraPreview setPreviewListener(ICameraPreviewData listener) {
        previewListener = listener;
        return this;
    }

    @Override
    public ICameraPreview startPreview() {
        cameraHandler.addListener(this);
        return this;
    }

    /**
     * Returns null when the width is 0 or less; rotation counts quarter turns, so 3 becomes 270
     * degrees, and a facelift of 0.1 stretches the height by 1.1.
     */
    public Bitmap getLastFrame(VoipImage data) {
        return data.width > 0 ? rotateBitmapAndMirrorAndThin(
                voipAndroidManager.createBitmapWithVoipImage(data),
                getRotationAngle(data.rotation), 1 + data.facelift) : null;
    }

    private int getRotationAngle(int rotationAngle) {
        return rotationAngle * 90;
    }

    /**
     * Rotates, then mirrors horizontally and scales vertically; on OutOfMemoryError the same
     * matrix is rebuilt and tried once more, and null is returned if that fails too.
     */
    private Bitmap rotateBitmapAndMirrorAndThin(Bitmap bitmap, int rotateAngle, float thinRate) {
        Bitmap newbitmap = null;
        Matrix m = new Matrix();
        m.setRotate(rotateAngle);
        m.postScale(-1, thinRate);// do mirror & thin-ness
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                    height, m, true);
        } catch (OutOfMemoryError e1) {
            try {
                m.setRotate(rotateAngle);
                m.postScale(-1, thinRate);// do mirror & thin-ness
                newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                        height, m, true);
            } catch (Exception | OutOfMemoryError e) {
                Utils.debug(e.toString());
            }


        }
        // The -1 x scale makes the matrix non-identity, so the source bitmap is recycled here.
        if (!m.isIdentity()) {
            bitmap.recycle();
        }
        return newbitmap;
    }

    @Override
    @Background
    public void takePicture() {
        systemStatus.getLastFrame(new ObjectGetter<VoipImage>() {

            @Override
            public void getter(VoipImage data) {
                if (data == null) {
                    app.toast(R.string.take_picture_fail);
                } else {
                    Bitmap resultBitmap = getLastFrame(data);
                    if (resultBitmap == null) {
                        app.toast(R.string.take_picture_fail);
                        return;
                    }
                    File file = new File(fileHandler.getCameraAlbumFolder(),
                            "TorreNor_" + System.currentTimeMillis() + ".jpg");
                    int bW = resultBitmap.getWidth();
                    int bH = resultBitmap.getHeight();
                    int gW = glsPreview.getWidth();
                    int gH = glsPreview.getHeight();
                    // crop top and bottom so the picture matches the preview's aspect ratio
                    int height = (int) ((bH - gH * 1f / (gW * 1f / bW)) / 2);
                    // A preview relatively taller than the bitmap yields zero or less here, and
                    // the bitmap is kept whole.
                    if (height > 0)
                        resultBitmap = Bitmap.createBitmap(resultBitmap, 0, height,
                                bW, bH - height * 2);
                    // try-with-resources closes the stream; a write error only shows the failure
                    // toast.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                                out);
                        fileHandler.scanImageFile(file.getAbsolutePath());
                        app.toast(R.string.take_picture_ok);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        app.toast(R.string.take_picture_fail);
                    }
                }
            }

        });
    }

    @Override
    public void setMaskBitmap(BitmapData m) {

    }

    @Override
    public void setVisibility(boolean v) {
        // INVISIBLE keeps the view's layout space while it is hidden.
        glsPreview.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
    }

    public String getProjectName() {
        return projectName;
    }

    @Override
    public void setProjectName(String projectName) {
        setProjectName(projectName,true);
    }

    @Override
    public void setProjectName(String projectName,boolean update) {
        // A changed name requests a rebuild; with update true the update check always runs, and
        // with false only when costumeHandler has no costume for the name.
        if (!TextUtils.equals(this.projectName, projectName)) {
            this.projectName = projectName;
            invalidate();
        }
        if (update){
            costumeAction.checkCostumeUpdate(projectName);
        }else {
            Costume costum = costumeHandler.getCostum(projectName);
            if (costum==null){
                costumeAction.checkCostumeUpdate(projectName);
            }
        }
    }

    @Override
    public boolean isShowCostume() {
        // Reports the applied state, which can lag the requested one during a fade.
        return state != null ? state.isShowCostume() : false;
    }

    @Override
    public void setShowCostume(boolean show) {
        // Keeps the last requested video flag and changes only costume visibility.
        CameraPreviewState lastState = getLastState();
        if (lastState != null) {
            CameraPreviewState state = new CameraPreviewState(show, getLastState().isShowVideo());
            stateChange(state);
        }
    }

    private CameraPreviewState getLastState() {
        return lastState == null ? state : lastState;
    }

    @Override
    public void setShowVideo(boolean show) {
        CameraPreviewState state = new CameraPreviewState(getLastState().isShowCostume(), show);
        stateChange(state);
    }

    @Override
    public void setShowCostumeAndVideo(boolean showCostume, boolean showVideo) {
        stateChange(new CameraPreviewState(showCostume, showVideo));
    }

    @Override
    public void resetProjectRect(Rect rect) {
        DBProject dbProject = getDbProject();
        if (dbProject != null)
            dbProject.setBorderRect(rect);
    }

    /**
     * Both helpers do nothing until the costume load is over.
     */
    private void setProjectActive(boolean active) {
        DBProject dbProject = getDbProject();
        if (isCostumeLoadOver() && dbProject != null) {
            dbProject.setActive(active);
        }
    }

    private void setProjectAlpha(float alpha) {
        DBProject dbProject = getDbProject();
        if (isCostumeLoadOver() && dbProject != null) {
            dbProject.setAlpha(alpha);
        }
    }

    /**
     * Locks the old state object, the same one initPreview holds, so a build in progress finishes
     * before the swap.
     */
    private void setState(CameraPreviewState state) {
        synchronized (this.state) {
            this.state = state;
        }
    }

    /**
     * Before initialization the request is only stored. A request equal to the applied state or to
     * the last request is ignored. A costume flip fades through showSwitch; a costume kept shown
     * commits at once and plays animation 2 (video on) or 3 (video off); a costume kept hidden
     * commits, deactivates the project and fades the full-screen video in or out.
     */
    public void stateChange(final CameraPreviewState state) {
        Utils.debugFormat("CameraPreview stateChange costume:%s->%s video:%s->%s",
                String.valueOf(this.state.isShowCostume()), String.valueOf(state.isShowCostume()),
                String.valueOf(this.state.isShowVideo()), String.valueOf(state.isShowVideo()));
        if (!initialized) {
            Utils.debug("CameraPreview not initialized,return");
            this.state = state;
            lastState = state;
            return;
        }
        if (!state.equals(this.state) && (lastState==null || !lastState.equals(state))) {
            // The end animation plays only when the video flag changes, for example 3 after going
            // from video on to video off.
            final boolean playEndAnimator = state.isShowVideo() != this.state.isShowVideo();
            final int endAnimator = state.isShowVideo() ? 2 : 3;
            AnimatorListenerAdapter onAnimatorEnd = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (playEndAnimator) {
                        playAnimation(endAnimator);
                    }
                    setProjectActive(state.isShowCostume());
                    setState(state);
                }
            };
            // Updated before any fade starts, so repeated requests for the same target during the
            // fade match lastState and are ignored.
            lastState = state;
            if (this.state.isShowCostume() != state.isShowCostume()) {
                setProjectActive(true);
                playSwitchAnimator(onAnimatorEnd, animation -> showSwitch(animation,state), state);
            } else {
                if (state.isShowCostume()) {
                    setState(state);
                    setProjectActive(true);
                    playAnimation(state.isShowVideo() ? 2 : 3);
                } else {
                    setState(state);
                    setProjectActive(false);
                    if (state.isShowVideo()) {
                        playSwitchAnimator(onAnimatorEnd, animation ->
                                showSwitch1(animation,state), state);
                    } else {
                        playSwitchAnimator(onAnimatorEnd, animation ->
                                showSwitch2(animation,state), state);
                    }
                }
            }
        } else {
            lastState = state;
            Utils.debug("CameraPreview not changed");
        }
    }

    /**
     * Full-screen video shows at full alpha from the first tick, while the project stays
     * transparent.
     */
    private void showSwitch1(ValueAnimator animation,CameraPreviewState newState) {
        float alpha = Integer.parseInt(animation.getAnimatedValue().toString()) * 1f / 100;
        float lastAlpha = 1f - alpha;

        if (bigVideo != null) {
            bigVideo.setAlpha(1f);
        }
        if (glBackground != null) {
        }
        setProjectAlpha(0f);
    }

    /**
     * Fades the full-screen video out as the value rises; a value of 30 leaves alpha 0.7.
     */
    private void showSwitch2(ValueAnimator animation,CameraPreviewState newState) {
        float alpha = Integer.parseInt(animation.getAnimatedValue().toString()) * 1f / 100;
        float lastAlpha = 1f - alpha;

        if (bigVideo != null) {
            bigVideo.setAlpha(lastAlpha);
        }
        if (glBackground != null) {
        }
        setProjectAlpha(0f);
    }

    public CameraPreviewState getState() {
        return state;
    }

    /**
     * Mutable pair of visibility flags; equals and hashCode compare both flags, so stateChange
     * compares states by value.
     */
    public class CameraPreviewState {
        private boolean showVideo;
        private boolean showCostume;

        public CameraPreviewState(boolean showCostume, boolean showVideo) {
            this.showCostume = showCostume;
            this.showVideo = showVideo;
        }

        public boolean isShowVideo() {
            return showVideo;
        }

        public void setShowVideo(boolean showVideo) {
            this.showVideo = showVideo;
        }

        public boolean isShowCostume() {
            return showCostume;
        }

        public void setShowCostume(boolean showCostume) {
            this.showCostume = showCostume;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CameraPreviewState{");
            sb.append("showVideo=").append(showVideo);
            sb.append(", showCostume=").append(showCostume);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CameraPreviewState that = (CameraPreviewState) o;

            if (this.showVideo != that.showVideo) {
                return false;
            }
            if (this.showCostume != that.showCostume) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Video on with costume off gives 31; both on give 32.
            int result = showVideo ? 1 : 0;
            result = 31 * result + (showCostume ? 1 : 0);
            return result;
        }
    }

    @Override
    public void repaint() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Stored so showBigVideo and loadProject can apply it to frames built later.
     */
    float videoAlpha = 1f;
    float alpha = 1f;

    /**
     * Applied through setFrameAlpha to both the project's frame and the full-screen frame,
     * separately from the setAlpha values that the fades change.
     */
    @Override
    public void setVideoAlpha(float alpha) {
        this.videoAlpha = alpha;
        DBProject dbProject = getDbProject();
        if (dbProject != null) {
            dbProject.setFrameAlpha(alpha);
        }
        if (bigVideo != null) {
            bigVideo.setFrameAlpha(alpha);
        }
    }
}
