/*
 * Shows a two-tile call preview in a GLSurfaceView: a surface-wide background, then a tile for the
 * local user and one for the peer, side by side in the middle of the surface. Each tile has a
 * backing frame, a YUV video frame inset by one dp and a costume project. showPreview sets a
 * renderer listener. A surface size change sets invalidate, and the next onDrawFrame rebuilds
 * every view on the GL thread through initViews, which also registers the frame renderers with
 * CallService. Those render callbacks and the camera-state handlers read myPreviewObject and
 * peerPreviewObject, which each rebuild replaces, so they null-check both tiles first.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.IChatPresentationPreview;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.call.VideoRenderAdapter;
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
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ChatPresentationPreview implements IChatPresentationPreview {

    @RootContext
    Context context;
    @Bean(DBProjectFactory.class)
    DBProjectFactory dbProjectFactory;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(CostumHandler.class)
    ICostum costumHandler;
    @Bean(value = SystemStatus.class)
    ISystemStatus systemStatus;
    private GLSolidRectFrame background;
    int surfaceWidth;
    int surfaceHeight;
    /**
     * Gap in pixels around and between the six columns that calculateMyRect and calculatePeerRect
     * lay out.
     */
    private int padding;
    /**
     * Once a size change sets this, nothing shown clears it, so every later rebuild makes a new
     * background frame.
     */
    boolean surfaceChanged = false;
    GroupVideoPreviewObject myPreviewObject;
    GroupVideoPreviewObject peerPreviewObject;
    GLSurfaceView surfaceView;
    GLBaseRenderer renderer;
    /**
     * Rebuild request. onSurfaceChanged and repaint set it, and onDrawFrame consumes it, so
     * several requests between two frames cause one rebuild.
     */
    private boolean invalidate;

    @Override
    public void showPreview(ViewGroup view, final GLBaseRenderer glBaseRenderer, GLSurfaceView glSurfaceView) {
        surfaceView = glSurfaceView;
        renderer = glBaseRenderer;
        padding = context.getResources().getDimensionPixelOffset(R.dimen.group_video_member_border);
        CallService.getInstance().resumePreview();
        glBaseRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                surfaceChanged = true;
                invalidate = true;
                Utils.debugFormat("ChatPresentationPreview onSurfaceChanged width : %d,height : %d", width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // The rebuild runs inside onDrawFrame, so all renderer edits happen on the GL
                // thread.
                if (invalidate) {
                    invalidate = false;
                    initViews(surfaceWidth, surfaceHeight);
                }
            }

            @Override
            public void onDestroyed() {

            }
        });
        view.addView(glSurfaceView);
        voipAndroidManager.scaleAfterFaceBeauty(false);
    }

    /**
     * Preconditions: padding, renderer and the surface size are set. The views of the last build
     * are taken off the renderer first. The background is loaded before the tiles, and the
     * renderers are registered only after both tiles exist.
     */
    private void initViews(int width, int height) {
        renderer.clear(false);
        loadBackground(width, height);
        Rect myRect = calculateMyRect();
        Rect peerRect = calculatePeerRect();
        final CallState state = CallState.getInstance();
        // The scaled rect uses the call state's costume. The project in the tile is looked up by
        // the member info's own costume name through getCostume.
        myPreviewObject = newVideoObject(getMemberInfo(true), myRect, scaleRect(myRect, getCostume(state.getMyCostume())));
        peerPreviewObject = newVideoObject(getMemberInfo(false), peerRect, scaleRect(peerRect, getCostume(state.getPeerCostume())));
        setVideoRender();
    }

    private MemberInfo getMemberInfo(boolean isMy) {
        // Both members get id 0, an empty costume name and costume disabled; only the self flag
        // differs.
        return new MemberInfo(0, isMy, "", false);
    }

    public GroupVideoPreviewObject newVideoObject(MemberInfo mi, Rect originRect, Rect scaledRect) {
        GroupVideoPreviewObject videoObject = new GroupVideoPreviewObject();

        videoObject.setOriginRect(originRect);
        videoObject.setScaledRect(scaledRect);
        // The tile keeps its own MemberInfo built from mi's values, not the caller's object.
        videoObject.setMemberInfo(new MemberInfo(mi.getId(), mi.isSelf(), mi.getCostumeName(), mi.isCostumeEnabled()));

        Utils.debugFormat("BaseGroupVideoPreview newVideoObject %s", mi.toString());

        // Backing frame, video frame and project are added to the renderer in that order. The
        // video is inset by one dp on each side: with border 3, origin (10,20,110,220) becomes
        // (13,23,107,217).
        loadObjectBackground(videoObject);
        int border = (int) context.getResources().getDimension(R.dimen.one_dp);
        loadBigVideo(videoObject, new Rect(originRect.left + border, originRect.top + border,
                originRect.right - border, originRect.bottom - border));
        loadProject(videoObject);
        return videoObject;
    }

    /**
     * Only the width is scaled, about the centre; top and bottom stay, then the whole rect is
     * shifted by fractions of the original size. Example: rect (100,10,300,410), scaleWidth 0.8
     * gives halfWidth 80 and (120,10,280,410). Offsets 0.1 and -0.05 add 20 and -20, giving
     * (140,-10,300,390). The int casts truncate toward zero.
     */
    public Rect scaleRect(Rect rect, Costume costume) {
        float scaleWidth = costume.getCostumeInfo().getScaleWidth();
        int halfWidth = (int) (rect.width() * scaleWidth / 2.0f);
        Rect r = new Rect(rect.centerX() - halfWidth,
                rect.top,
                rect.centerX() + halfWidth,
                rect.bottom);
        r.offset((int) (rect.width() * costume.getCostumeInfo().getOffsetX()),
                (int) (rect.height() * costume.getCostumeInfo().getOffsetY()));
        return r;
    }

    protected void loadObjectBackground(GroupVideoPreviewObject videoPreviewObject) {
        videoPreviewObject.setBackground(new GLSolidRectFrame(renderer, surfaceWidth, surfaceHeight, videoPreviewObject.getOriginRect(), context.getResources().getColor(R.color.color_2)));
        videoPreviewObject.getBackground().addToRenderer(renderer);
    }

    protected void loadBigVideo(GroupVideoPreviewObject videoObject, Rect rect) {
        videoObject.setVideoFrame(new YUVVideoDisplayItemImp(renderer, surfaceWidth, surfaceHeight, rect, 0));
        // The live video frame is active only while the member's costume is disabled. With the
        // member info from getMemberInfo it starts active.
        videoObject.getVideoFrame().setActive(!videoObject.getMemberInfo().isCostumeEnabled());
        videoObject.getVideoFrame().addToRenderer(renderer);
    }

    private void loadProject(final GroupVideoPreviewObject videoObject) {
        MemberInfo mi = videoObject.getMemberInfo();
        Utils.debugFormat("BaseGroupVideoPreview loadProject %d,costume:%s", mi.getId(), mi.getCostumeName());
        // The costume can still be null if both lookups in getCostume fail. It is passed to the
        // factory anyway, and a null result from the factory only logs a failure and leaves the
        // tile without a project.
        Costume costume = getCostume(mi.getCostumeName());
        if (costume != null) {
            Utils.debugFormat("BaseGroupVideoPreview loadProject costume %s", costume.getName());
        }
        Rect r = videoObject.getScaledRect();
        DBProjectDisplayItemImp dbProject = dbProjectFactory.createProjectDisplayItem(costume, r, false, renderer);
        if (dbProject != null) {
            videoObject.setDbproject(dbProject);
            Utils.debugFormat("BaseGroupVideoPreview loadProject Success %d", mi.getId());
            // loaded project doesn't match the member's costume: drop its views and load again
            Costume current = getCostume(videoObject.getMemberInfo().getCostumeName());
            if (current != null && !videoObject.getDbproject().getName().equals(current.getName())) {
                Utils.debugFormat("BaseGroupVideoPreview loadProject changed,reload %d", mi.getId());
                renderer.removeViews(videoObject.getDbproject().getViews());
                // After the nested load returns, this call goes on and applies border, flags and
                // state again to whichever project the tile now holds.
                loadProject(videoObject);
            }
            videoObject.getDbproject().setBorderRect(videoObject.getScaledRect());

            videoObject.setProjectFinished(true);
            videoObject.getDbproject().setShowVideo(false);
            // Only reached when a project loaded, so a tile whose load failed keeps the costume
            // and background state newVideoObject left it with.
            videoObjectProjectFinished(videoObject);
        } else {

            Utils.debugFormat("GroupVideoPreview loadProject Fail %d", mi.getId());
        }
    }

    private Costume getCostume(String costumeName) {
        Costume ret = costumHandler.getCostum(costumeName);
        if (ret == null) {
            // Falls back to a fixed costume key; if that lookup also returns null, null is
            // returned.
            ret = costumHandler.getCostum("zhi");
        }
        return ret;
    }

    private void videoObjectProjectFinished(final GroupVideoPreviewObject videoObject) {
        // A video call shows the video with its backing frame. Otherwise the costume is enabled
        // and the backing frame hidden.
        videoObject.setCostumeEnabled(!CallState.getInstance().isVideoCall());
        videoObject.getBackground().setActive(CallState.getInstance().isVideoCall());
    }

    /**
     * The parameters shadow the size fields; initViews passes the fields, so both are the same.
     * The frame is re-added on every call because renderer.clear in initViews took it off.
     */
    private void loadBackground(int surfaceWidth, int surfaceHeight) {
        if (background == null || surfaceChanged) {
            background = new GLSolidRectFrame(
                    renderer,
                    surfaceWidth,
                    surfaceHeight,
                    new Rect(0, 0, this.surfaceWidth, this.surfaceHeight),
                    context.getResources().getColor(R.color.group_video_background));
        }
        background.addToRenderer(renderer);
    }

    public void setVideoRender() {
        // The local renderer draws each frame into the local tile with the mine flag true. The
        // last argument is 0 for the front camera and 1 for others.
        CallService.getInstance().setMyRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage data, float fitRate, boolean isMine) {
                if (myPreviewObject != null && myPreviewObject.getVideoFrame() != null) {
                    myPreviewObject.getVideoFrame().render(data, true, data.rotation, data.isFrontCamera ? 0 : 1);
                }
            }

            @Override
            public void startFlipAnimation(final GLFlipAnimation.CallBack callBack) {
                super.startFlipAnimation(callBack);
                // The local tile starts no flip; after the adapter's own handling, angle 0 is
                // reported straight back.
                callBack.angleChanged(0.0f, 600L, 600L);
            }
        });
        CallService.getInstance().setPeerRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage data, float fitRate, boolean isMine) {
                if (peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null) {
                    peerPreviewObject.getVideoFrame().render(data, false, data.rotation, data.isFrontCamera ? 0 : 1);
                }
            }

            @Override
            public void startFlipAnimation(final GLFlipAnimation.CallBack callBack) {
                final CallState state = CallState.getInstance();

                // With the peer costume on, no animation runs and angle 0 is reported at once.
                // Otherwise each GL view of the peer video gets its own 600 ms flip, reset at its
                // end, all sharing callBack.
                if (state.isPeerCostumeEnable()) {
                    callBack.angleChanged(0.0f, 600L, 600L);
                } else if (peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null) {

                    for (GLBaseView glBaseView : peerPreviewObject.getVideoFrame().getView()) {

                        GLFlipAnimation flipAnimation = new GLFlipAnimation(1, 600L,
                                callBack);
                        flipAnimation.setIsRecoveryAtEnd(true);

                        glBaseView.startGLAnimation(flipAnimation);
                    }
                }
            }

            @Override
            public void setBlurRect(int x, int y, int width, int height) {
                if (peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null) {
                    peerPreviewObject.getVideoFrame().setBlurRect(x, y, width, height);
                }
            }
        });
        // Only during a live call are the last cached frames fetched to fill the tiles at once. A
        // frame is drawn only for a side whose camera is closed: the blur rect is set to span 0 to
        // 1 on both axes for that one render, then set back to zero.
        if (CallState.getInstance().isStatus(CallState.Status.Living) || CallState.getInstance().isStatus(CallState.Status.ChatLiving)) {
            systemStatus.getLastPeerFrame((frame) -> {
                VoipImage data = (VoipImage) frame;
                if (!CallState.getInstance().isPeerCameraOpen() && peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null) {
                    peerPreviewObject.getVideoFrame().setBlurRect(0.0f, 0.0f, 1.0f, 1.0f);
                    peerPreviewObject.getVideoFrame().render(data, false, data.rotation, data.isFrontCamera ? 0 : 1);
                    peerPreviewObject.getVideoFrame().setBlurRect(0.0f, 0.0f, 0.0f, 0.0f);
                }
            });
            systemStatus.getLastFrame((frame) -> {
                VoipImage data = (VoipImage) frame;
                if (!CallState.getInstance().isMyCameraOpen() && myPreviewObject != null && myPreviewObject.getVideoFrame() != null) {
                    myPreviewObject.getVideoFrame().setBlurRect(0.0f, 0.0f, 1.0f, 1.0f);
                    myPreviewObject.getVideoFrame().render(data, false, data.rotation, data.isFrontCamera ? 0 : 1);
                    myPreviewObject.getVideoFrame().setBlurRect(0.0f, 0.0f, 0.0f, 0.0f);
                }
            });
        }
    }

    /**
     * The width is split into six equal columns with seven gaps; the local tile is the third
     * column. Example: width 1080 and padding 12 give column width (1080-84)/6 = 166, right =
     * 178*3 = 534 and left 368. Height is surfaceHeight minus 24, from top 12.
     */
    private Rect calculateMyRect() {
        int width = (surfaceWidth - padding * 7) / 6;
        int height = surfaceHeight - padding * 2;
        int right = (padding + width) * 3;
        int top = padding;
        return new Rect(right - width, top, right, top + height);
    }

    /**
     * Same grid, fourth column. With the numbers above, right = 712 and left 546, leaving a gap of
     * exactly padding to the local tile.
     */
    private Rect calculatePeerRect() {
        int width = (surfaceWidth - padding * 7) / 6;
        int height = surfaceHeight - padding * 2;
        int right = (padding + width) * 4;
        int top = padding;
        return new Rect(right - width, top, right, top + height);
    }

    @Override
    public void end() {
    }

    @Override
    public void repaint() {
        // Only flags the rebuild; it happens on the next drawn frame, not here.
        invalidate = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void handlePeerCostumeChange() {
    }

    @Override
    public void handlePeerCameraStateChanged(VoipImage voipImage) {
        CallState state = CallState.getInstance();
        Utils.debug("CallService ChatPresentationPreview handlePeerCameraStateChanged chatPreview " + state.isPeerCameraOpen());
        if (peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null) {
            if (state.isPeerCameraOpen()) {
                peerPreviewObject.getVideoFrame().setBlurRect(0.0f, 0.0f, 0.0f, 0.0f);
            } else {
                peerPreviewObject.getVideoFrame().setBlurRect(0.0f, 0.0f, 1.0f, 1.0f);
            }
            peerPreviewObject.getVideoFrame().render(voipImage, false, voipImage.rotation, voipImage.isFrontCamera ? 0 : 1);
        }
    }

    @Override
    public void handleMyCameraChanged(VoipImage data) {
    }

    @Override
    public void switch2Voice() {
        if (myPreviewObject != null) {
            myPreviewObject.setCostumeEnabled(true);
            myPreviewObject.getBackground().setActive(false);
        }
        if (peerPreviewObject != null) {
            peerPreviewObject.setCostumeEnabled(true);
            peerPreviewObject.getBackground().setActive(false);
        }
    }

    @Override
    public void playByeAnimator(Runnable callBack) {
        // No animation is played; the callback runs at once on the calling thread.
        callBack.run();
    }

    @Override
    public void onStateChange() {

    }
}
