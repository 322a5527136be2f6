/*
 * Shows a call preview as two side-by-side panels on a GLSurfaceView, with my camera video or
 * costume in the left panel and the peer's in the right. showPreview resets all state and installs
 * a renderer listener. When the surface reports its size, initViews builds the background and both
 * video items, queues both costume loads onto the GL thread and hooks CallService's frame
 * callbacks into the panels. Each panel shows either its video or its costume, never both, driven
 * by CallState. Touching the left panel during a chat toggles my costume. Later call events
 * re-apply that choice through setDisplaysActive.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Intent;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.CostumeActions;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.activity.view.interfaces.IChatPreview;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.call.VideoRenderAdapter;
import me.torrenor.mobileedu.gameengine.bone.DBProject;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.intent.CostumeStatus_;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class ChatPreview extends AbstractLivePreview implements IChatPreview {
    @App
    MainApp app;
    @Pref
    CostumSP_ costumSp;
    @Bean(DBProjectFactory.class)
    DBProjectFactory dbProjectFactory;
    @Bean(CostumeActions.class)
    ICostumeAction costumeAction;
    @Bean(CostumHandler.class)
    ICostum costumHandler;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;

    /**
     * Costume items are built on the GL thread by the init methods; they stay null until a load is
     * attempted and can be replaced when the costume name changes.
     */
    DBProjectDisplayItemImp peerCostumeProject;
    DBProjectDisplayItemImp myCostumeProject;
    YUVVideoDisplayItemImp peerVideo;
    YUVVideoDisplayItemImp myVideo;
    GLSolidRectFrame background;
    GLSurfaceView surfaceView;

    private int globalPaddingBottom;
    private int surfaceWidth;
    private int surfaceHeight;
    private int surfaceVideoHeight;
    /**
     * Tracks each costume load as NotStart, Loading, Finished or Fail; render callbacks and reload
     * logic check it before touching the project.
     */
    private DBProject.LoadStatus myCostumeLoadStatus = DBProject.LoadStatus.NotStart;
    private DBProject.LoadStatus peerCostumeLoadStatus = DBProject.LoadStatus.NotStart;
    //区域间间隔
    private int padding;
    GLBaseRenderer renderer;
    // 化身初始化完成后执行的回调
    private Runnable afterMyCostumeInit;
    private Runnable afterPeerCostumeInit;

    @Override
    public void showPreview(ViewGroup displayContainer, GLBaseRenderer renderer, GLSurfaceView surfaceView) {
        // Reset every field because the same bean can be shown again; stale items from a previous
        // surface must not be reused.
        peerVideo = null;
        myVideo = null;
        peerCostumeProject = null;
        myCostumeProject = null;
        background = null;
        afterMyCostumeInit = null;
        afterPeerCostumeInit = null;
       peerCostumeLoadStatus = myCostumeLoadStatus = DBProject.LoadStatus.NotStart;
        this.surfaceView = surfaceView;
        this.renderer = renderer;
        this.padding = app.getResources().getDimensionPixelOffset(R.dimen.group_video_member_border);
        CallService.getInstance().resumePreview();
        renderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                // Layout depends on the real surface size, so views are built only here and
                // rebuilt on each size change.
                initViews(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl10) {
            }

            @Override
            public void onDestroyed() {
            }
        });
        displayContainer.addView(surfaceView);

        voipAndroidManager.scaleAfterFaceBeauty(false);
    }

    @Override
    public void end() {
        // A project that already exists has its load cancelled. Otherwise a callback is left that
        // removes its views later. The lambda reads the field when it runs, and init runs it only
        // after assigning a non-null project.
        if (myCostumeProject != null) {
            myCostumeProject.cancelLoad();
        } else {
            afterMyCostumeInit = () -> renderer.removeViews(myCostumeProject.getViews());
        }
        if (peerCostumeProject != null) {
            peerCostumeProject.cancelLoad();
        } else {
            afterPeerCostumeInit = () -> renderer.removeViews(peerCostumeProject.getViews());
        }
    }

    /**
     * Order matters: background and video views are added before the costume loads are queued, and
     * the size fields are already set so the loads pass their zero-width guard.
     */
    public void initViews(int width, int height) {
        Utils.debugFormat("ChatPreview initViews width:%d,height:%d", width, height);
        loadBackground(width, height);
        loadVideo(width, height);
        loadPeerCostumeProject();
        loadMyCostumeProject();
        setVideoRender();
        setTouchEvent();
        checkPeerCostume(true);
    }

    public void setVideoRender() {
        CallService.getInstance().setMyRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage frame, float reveal, boolean forceFrontVideo) {
                if (myVideo != null) {
                    // My frames pass true and the peer's pass false as the second render argument;
                    // the last argument is 0 for a front camera and 1 otherwise.
                    myVideo.render(frame, true, frame.rotation, frame.isFrontCamera ? 0 : 1);
                }
                // My costume's embedded video frame is fed even while the load is still running,
                // as soon as a frame object exists.
                if (myCostumeProject != null && myCostumeProject.getVideoFrame() != null) {
                    if (myCostumeProject != null && myCostumeProject.getVideoFrame() != null) {
                        myFaceShowVideo(myCostumeProject.getVideoFrame(), frame);
                    }
                }
            }

            @Override
            public void startFlipAnimation(GLFlipAnimation.CallBack cb) {
                super.startFlipAnimation(cb);
                // Reports angle 0 with 600 at once, so the caller continues without a visible flip
                // on my side.
                cb.angleChanged(0, 600, 600);
            }
        });
        CallService.getInstance().setPeerRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage frame, float reveal, boolean forceFrontVideo) {
                if (peerVideo != null) {
                    peerVideo.render(frame, false, frame.rotation, frame.isFrontCamera ? 0 : 1);
                }
                if (peerCostumeProject != null && peerCostumeProject.getVideoFrame() != null) {
                    // The peer costume gets frames only after its load has Finished, unlike my
                    // side.
                    if (peerCostumeLoadStatus == DBProject.LoadStatus.Finished) {
                        if (peerCostumeProject != null && peerCostumeProject.getVideoFrame() != null)
                            peerFaceShowVideo(peerCostumeProject.getVideoFrame(), frame);
                    }
                }
            }

            @Override
            public void startFlipAnimation(GLFlipAnimation.CallBack cb) {
                CallState callState = CallState.getInstance();
                // With the peer costume shown there is no video to flip, so the callback is told
                // immediately. Otherwise each peer video view runs a flip that restores itself at
                // the end. If peerVideo is null, cb is never called.
                if (callState.isPeerCostumeEnable()) {
                    cb.angleChanged(0, 600, 600);
                } else if (peerVideo != null) {
                    for (GLBaseView view : peerVideo.getView()) {
                        GLFlipAnimation animation = new GLFlipAnimation(1, 600, cb);
                        animation.setIsRecoveryAtEnd(true);
                        view.startGLAnimation(animation);
                    }
                }
            }

            @Override
            public void setBlurRect(int blurTop, int blurLeft, int blurRight, int blurBottom) {
                peerVideo.setBlurRect(blurTop, blurLeft, blurRight, blurBottom);
            }
        });

        // When the peer's camera is already off during a live call, the last peer frame is drawn
        // once fully blurred (0,0,1,1). The blur is then reset so later live frames are sharp.
        if ((CallState.getInstance().isStatus(CallState.Status.Living) ||
            CallState.getInstance().isStatus(CallState.Status.ChatLiving))
            && !CallState.getInstance().isPeerCameraOpen()
        ) {
            systemStatus.getLastPeerFrame(lastFrame -> {
                VoipImage frame = (VoipImage) lastFrame;
                peerVideo.setBlurRect(0.0F, 0.0F, 1.0F, 1.0F);
                peerVideo.render(frame, false, frame.rotation, frame.isFrontCamera ? 0 : 1);
                peerVideo.setBlurRect(0.0F, 0.0F, 0.0F, 0.0F);
            });
        }
    }

    private void setTouchEvent() {
        surfaceView.setOnTouchListener((v, event) -> {
            // The double-click guard is checked before the action filter, so it sees every motion
            // event, not only ACTION_DOWN.
            if (Utils.isFastDoubleClick("live.screen.click")) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (CallState.getInstance().isNotStatus(CallState.Status.ChatLiving)) {
                return false;
            }
            // Only the left panel (my side) reacts. The hit test uses the same rectangle as the
            // video layout, so it matches what is drawn.
            Rect rect = calculateVideoRect(true);
            if (rect != null && rect.contains((int) event.getX(), (int) event.getY())) {
                costumeOnOff();
                setDisplaysActive();
                return true;
            }
            return false;
        });
    }

    private void costumeOnOff() {
        // Only toggles while my camera is open. The broadcast and the analytics event read
        // isMyCostumeEnable after setShowMeInBig, so both report the state CallState holds after
        // the change.
        if (CallState.getInstance().isMyCameraOpen()) {
            CallState.getInstance().setShowMeInBig(!CallState.getInstance().isMyCostumeEnable());
            CostumeStatus_ status = new CostumeStatus_().setOpen(CallState.getInstance().isMyCostumeEnable());
            sendLocalBroadCast(status.getIntent_());
            String eventName = CallState.getInstance().isMyCostumeEnable() ? "call_in_chat_switch_jump" : "call_in_chat_switch_fullscreen";
            analyticsUtils.addSingleEvent(eventName);
        }
    }

    public void loadBackground(int width, int height) {
        // The background is created once per preview and then only resized and re-added on later
        // surface changes.
        if (background == null) {
            int backgroundColor = app.getResources().getColor(R.color.group_video_background);
            background = new GLSolidRectFrame(renderer, width, height, new Rect(0, 0, width, height), backgroundColor);
        }
        background.setActive(true);
        background.setBorderRect(0, 0, width, height);
        renderer.addViews(background.getView());
    }

    public void loadVideo(int width, int height) {
        CallState callState = CallState.getInstance();
        // Old video views are removed before new ones are created at the new size; otherwise both
        // copies would stay in the renderer.
        if (myVideo != null) {
            renderer.removeViews(myVideo.getView());
        }
        if (peerVideo != null) {
            renderer.removeViews(peerVideo.getView());
        }
        myVideo = new YUVVideoDisplayItemImp(renderer, width, height, calculateVideoRect(true), 0);
        peerVideo = new YUVVideoDisplayItemImp(renderer, width, height, calculateVideoRect(false), 0);
        myVideo.setBorderRect(calculateVideoRect(true));
        peerVideo.setBorderRect(calculateVideoRect(false));
        // A panel's video is active only when its costume is off, the reverse of the costume
        // items.
        myVideo.setNewActive(!callState.isMyCostumeEnable());
        peerVideo.setNewActive(!callState.isPeerCostumeEnable());
        renderer.addViews(myVideo.getView());
        renderer.addViews(peerVideo.getView());
    }

    /**
     * The serial background task only hands the work to the GL thread, where all renderer and
     * project calls for the load happen.
     */
    @Background(serial = "loadMyCostumeProject")
    void loadMyCostumeProject() {
        surfaceView.queueEvent(this::doLoadMyCostumeProject);
    }

    void doLoadMyCostumeProject() {
        // surface 尚未就绪时不加载
        if (surfaceWidth == 0) {
            return;
        }
        Costume costume = costumHandler.getCostum(CallState.getInstance().getMyCostume());
        if (costume == null) {
            // An unknown costume name falls back to a fixed default so a panel always has a
            // costume to load.
            costume = costumHandler.getCostum("zhi");
        }
        // 如果化身没有加载
        if (myCostumeProject == null) {
            initMyCostumeProject(costume);
        } else {
            // 如果不是当前要显示的化身
            if (!myCostumeProject.getCostume().getName().equals(costume.getName())) {
                renderer.removeViews(myCostumeProject.getViews());
                initMyCostumeProject(costume);
            }
            // 如果Costume已经加载了
            else if (myCostumeLoadStatus == DBProject.LoadStatus.Finished) {
                myCostumeProject.setBorderRect(calculateCostumeRect(true, costume));
                renderer.addViews(myCostumeProject.getViews());
            }
            // 如果加载过程出错了，重新加载
            else if (myCostumeLoadStatus == DBProject.LoadStatus.Fail) {
                initMyCostumeProject(costume);
            }
        }
    }

    @Background(serial = "loadPeerCostumeProject")
    void loadPeerCostumeProject() {
        surfaceView.queueEvent(this::doLoadPeerCostumeProject);
    }

    public void initMyCostumeProject(Costume costume) {
        // Status is set to Loading before the factory call, so render callbacks and reloads see
        // the load as in progress.
        myCostumeLoadStatus = DBProject.LoadStatus.Loading;
        CallState callState = CallState.getInstance();
        myCostumeProject = dbProjectFactory.createProjectDisplayItem(
            costume,
            calculateCostumeRect(true, costume),
            false,
            renderer);
        // A null result from the factory is recorded as Fail; the next doLoad call retries it.
        if (myCostumeProject != null) {
            if(afterMyCostumeInit != null){
                afterMyCostumeInit.run();
            }
            myCostumeProject.setNewActive(callState.isMyCostumeEnable());
            myCostumeProject.setShowVideo(callState.isMyCameraOpen());
            if(!callState.isVideoCall()){
                // Animation 4 is the same one switch2Voice plays, used here when the call is not a
                // video call.
                myCostumeProject.playAnimation(4);
            }
            myCostumeProject.setProjectType(1);
            myCostumeLoadStatus = DBProject.LoadStatus.Finished;
        } else {
            myCostumeLoadStatus = DBProject.LoadStatus.Fail;
        }
    }

    final void doLoadPeerCostumeProject() {
        if (surfaceWidth == 0) {
            return;
        }
        Utils.debugFormat("ChatPreview doLoadPeerCostumeProject");
        CallState callState = CallState.getInstance();
        Costume costume = costumHandler.getCostum(callState.getPeerCostume());
        if (costume == null) {
            costume = costumHandler.getCostum("zhi");
        }
        if (peerCostumeProject == null) {
            Utils.debugFormat("ChatPreview doLoadPeerCostumeProject 1");
            initPeerCostumeProject(costume);
        } else if (!peerCostumeProject.getCostume().getName().equals(costume.getName())) {
            renderer.removeViews(peerCostumeProject.getViews());
            Utils.debugFormat("ChatPreview doLoadPeerCostumeProject 2");
            initPeerCostumeProject(costume);
        } else {
            if (peerCostumeLoadStatus == DBProject.LoadStatus.Finished) {
                peerCostumeProject.setBorderRect(calculateCostumeRect(false, costume));
                renderer.addViews(peerCostumeProject.getViews());
            }
            // Finished and Fail cannot both hold, so at most one of these two branches runs;
            // Loading does nothing.
            if (peerCostumeLoadStatus == DBProject.LoadStatus.Fail) {
                Utils.debugFormat("ChatPreview doLoadPeerCostumeProject 3");
                initPeerCostumeProject(costume);
            }
        }
    }

    public void initPeerCostumeProject(Costume costume) {
        Utils.debugFormat("ChatPreview initPeerCostumeProject");
        peerCostumeLoadStatus = DBProject.LoadStatus.Loading;
        CallState callState = CallState.getInstance();
        // Unlike my side, the peer item receives isSameCostume() as the third factory argument.
        peerCostumeProject = dbProjectFactory.createProjectDisplayItem(
            costume,
            calculateCostumeRect(false, costume),
            isSameCostume(),
            renderer);

        if (peerCostumeProject != null) {
            Utils.debugFormat("ChatPreview initPeerCostumeProject Success");
            if (this.afterPeerCostumeInit != null) {
                this.afterPeerCostumeInit.run();
                // Cleared after running so the removal happens only once for the peer.
                this.afterPeerCostumeInit = null;
            }
            // Finished is set before the remaining setup here, so the peer render callback may
            // start feeding frames right away.
            peerCostumeLoadStatus = DBProject.LoadStatus.Finished;
            peerCostumeProject.setNewActive(callState.isPeerCostumeEnable());
            Utils.debugFormat("CallService is peer CameraOpen :%s", callState.isPeerCameraOpen());
            // The peer costume shows video only when the camera is open and at least one video
            // frame has arrived.
            peerCostumeProject.setShowVideo(callState.isPeerCameraOpen() && callState.isFirstVideoReceived());
            if(!callState.isVideoCall()){
                peerCostumeProject.playAnimation(4);
            }
            peerCostumeProject.setProjectType(2);
        } else {
            Utils.debugFormat("ChatPreview initPeerCostumeProject Fail");
            peerCostumeLoadStatus = DBProject.LoadStatus.Fail;
        }
    }

    /**
     * Returns false when either name is null, so two unset costumes do not count as the same.
     */
    public boolean isSameCostume() {
        String myCostume = CallState.getInstance().getMyCostume();
        String peerCostume = CallState.getInstance().getPeerCostume();
        if (myCostume != null && peerCostume != null) {
            return myCostume.equals(peerCostume);
        }
        return false;
    }

    /**
     * Splits the surface into two equal panels with padding on all sides and between them. E.g.
     * width 1080, height 600, padding 10: panel width (1080-30)/2=525, height 580; left is
     * (10,10,535,590) and right is (545,10,1070,590).
     */
    public Rect calculateVideoRect(boolean isLeft) {
        int width = (surfaceWidth - padding * 3) / 2;
        int height = (surfaceHeight - 2 * padding);
        Rect peerVisibleRect = null;
        if (isLeft) {
            peerVisibleRect = new Rect(padding, padding, padding + width, padding + height);
        } else {
            peerVisibleRect = new Rect(padding * 2 + width, padding, surfaceWidth - padding, padding + height);
        }
        return peerVisibleRect;
    }

    public Rect calculateCostumeRect(boolean isLeft, Costume costume) {
        return scaleRect(calculateVideoRect(isLeft), costume);
    }

    /**
     * Narrows the panel around its centre to (0.3 + scaleWidth) of its width at full panel height,
     * then shifts it by fractions of the panel size. E.g. a 525-wide left panel with scaleWidth
     * 0.5 gives half-width 0.8*525/2=210 around centre 272, so (62,10,482,590) before the offset.
     */
    public Rect scaleRect(Rect visibleRect, Costume costume) {
        Rect rect = new Rect();
        float scaleFactor = 0.3f + costume.getCostumeInfo().getScaleWidth();
        int halfHeight = (int) (scaleFactor * visibleRect.width() / 2);
        rect.set(visibleRect.centerX() - halfHeight, visibleRect.top, visibleRect.centerX() + halfHeight, visibleRect.bottom);
        rect.offset((int) (visibleRect.width() * costume.getCostumeInfo().getOffsetX()), (int) (visibleRect.height() * costume.getCostumeInfo().getOffsetY()));
        return rect;
    }

    public void setDisplaysActive() {
        // Runs on the GL thread so visibility changes land between frames, never during a draw.
        surfaceView.queueEvent(() -> {
            CallState callState = CallState.getInstance();
            if (myVideo != null) {
                myVideo.setNewActive(!callState.isMyCostumeEnable());
            }
            if (peerVideo != null) {
                peerVideo.setNewActive(!callState.isPeerCostumeEnable());
            }
            if (myCostumeProject != null) {
                myCostumeProject.setNewActive(callState.isMyCostumeEnable());
            }
            if (peerCostumeProject != null) {
                peerCostumeProject.setNewActive(callState.isPeerCostumeEnable());
            }
        });
    }

    public void sendLocalBroadCast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    @Override
    public void repaint() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void handleMyCameraChanged(VoipImage frame) {
        // Only the costume's embedded video follows my camera; my panel video is left as is.
        if (myCostumeProject != null) {
            myCostumeProject.setShowVideo(CallState.getInstance().isMyCameraOpen());
        }
    }

    @Override
    public void handlePeerCameraStateChanged(VoipImage frame) {
        CallState callState = CallState.getInstance();
        Utils.debug("CallService handlePeerCameraStateChanged chatPreview " + callState.isPeerCameraOpen());
        if (callState.isPeerCameraOpen()) {
            // Camera on: plays animation 2 when the peer costume is loaded, video has arrived and
            // the costume is not yet showing video. Camera off: plays animation 3 only if it was
            // showing video.
            if (peerCostumeLoadStatus == DBProject.LoadStatus.Finished) {
                Utils.debug("CallService playAnimator video_open");
                if (CallState.getInstance().isFirstVideoReceived()) {
                    if (!peerCostumeProject.isShowVideo()) {
                        peerCostumeProject.playAnimation(2);
                    }
                }
            }
        } else {
            if (peerCostumeLoadStatus == DBProject.LoadStatus.Finished) {
                if (peerCostumeProject.isShowVideo()) {
                    Utils.debug("CallService playAnimator video_close");
                    peerCostumeProject.playAnimation(3);
                }
            }
        }

        if (peerVideo != null) {
            // A closed peer camera blurs the whole frame (0,0,1,1); an open one clears the blur
            // before the frame is drawn.
            if (callState.isPeerCameraOpen()) {
                this.peerVideo.setBlurRect(0.0F, 0.0F, 0.0F, 0.0F);
            } else {
                this.peerVideo.setBlurRect(0.0F, 0.0F, 1.0F, 1.0F);
            }
            this.peerVideo.render(frame, false, frame.rotation, frame.isFrontCamera ? 0 : 1);
        }
    }

    @Override
    public void switch2Voice() {
        // Both costumes play the same animation 4 used for non-video calls, then visibility is
        // refreshed.
        surfaceView.queueEvent(() -> {
            if (peerCostumeProject != null) {
                peerCostumeProject.playAnimation(4);
            }
            if (myCostumeProject != null) {
                myCostumeProject.playAnimation(4);
            }
        });
        setDisplaysActive();
    }

    /**
     * True only after both costume loads reached Finished; a Fail on either side keeps it false.
     */
    public boolean isInited() {
        return peerCostumeLoadStatus == DBProject.LoadStatus.Finished && myCostumeLoadStatus == DBProject.LoadStatus.Finished;
    }

    @Override
    public void playByeAnimator(Runnable whenFinish) {
        // No goodbye animation here: the callback runs at once on the caller's thread.
        whenFinish.run();
    }

    @Override
    public void handlePeerCostumeChange() {
        setDisplaysActive();
    }


    private void checkPeerCostume(boolean checkUpdate) {
        String costume = CallState.getInstance().getPeerCostume();
        // A null peer costume name skips the update check.
        if (costume != null && checkUpdate) {
            costumeAction.checkCostumeUpdate(costume);
        }
    }

    @Override
    public void onStateChange() {
        setDisplaysActive();
    }


    public void costumeUpdateSuccess(String costumeName, boolean loadFromNet) {
        Utils.debug("ChatPreview costumeUpdateSuccess this:" + this.toString());
        // Only applies during a chat. Passing false skips a second update check, and the reload
        // rebuilds the peer costume only if its name differs from the one loaded.
        if (CallState.getInstance().isStatus(CallState.Status.ChatLiving)) {
            CallState.getInstance().setPeerCostume(costumeName);
            checkPeerCostume(false);
            loadPeerCostumeProject();
        }
    }

}
