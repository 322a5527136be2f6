/*
 * Draws a two-tile video call preview into a GLSurfaceView supplied by the caller. showPreview
 * resets the state, hooks the renderer's surface callbacks and starts listening to camera frames.
 * Each surface-size change rebuilds the background and both tiles and then replays the last known
 * frames. Camera callbacks and state-change calls feed frames into one tile, or switch a tile off.
 * Tile creation, frame drawing and teardown all take videoLock, because they run on different
 * threads: the GL thread, camera callbacks and background tasks. inited lets frames through only
 * between a finished initViews and end.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.CostumeActions;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.activity.view.interfaces.ILivePreview;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The OpenGL preview of a 1:1 call inside the chat screen: two tiles side by side on a solid
 * background, the peer on the left and me on the right. My tile shows camera preview frames and
 * the peer's tile decoded frames; a closed camera leaves the tile on the background colour. The
 * last frame of each side is drawn again whenever the tiles are rebuilt.
 */
@EBean
public class LiveChatPreview implements ILivePreview, ICameraVoipDataCallback {

    /**
     * Member ids of the two tiles.
     */
    static final int MY_ID = 0;
    static final int PEER_ID = 1;

    @RootContext
    Context context;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Bean(CostumeActions.class)
    ICostumeAction costumeAction;
    @Bean(UtilsImpl.class)
    IUtils utils;
    @Bean(GroupVideoContactsHandler.class)
    IGroupVideoContactsHandler groupVideoContactsHandler;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean
    DBProjectFactory dbProjectFactory;
    @Bean(CostumHandler.class)
    ICostum costumHandler;

    /**
     * Set once per showPreview; repaint and renderVideo skip the render request while this is
     * still null.
     */
    private GLSurfaceView surfaceView;
    private GLBaseRenderer renderer;
    private GLSolidRectFrame background;
    private GLYUVVideoFrame myVideo;
    private GLYUVVideoFrame peerVideo;
    /**
     * Last size reported by onSurfaceChanged, used to lay out the tiles.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Volatile because camera callbacks read it on other threads. It turns true only after the
     * tiles exist, so early frames are dropped rather than drawn into null tiles.
     */
    private volatile boolean inited = false;
    /**
     * Guards the three frame fields and the renderer's frame list, which the GL thread, camera
     * threads and background tasks all touch.
     */
    private final Object videoLock = new Object();

    /**
     * Must be called before any frame can show: the tiles are only built once the surface reports
     * its size through the listener set here.
     */
    @Override
    public void showPreview(ViewGroup root, GLBaseRenderer glBaseRenderer, GLSurfaceView glSurfaceView) {
        surfaceView = glSurfaceView;
        renderer = glBaseRenderer;
        // Drops state from any earlier preview so that stale tiles are not drawn into a new
        // renderer.
        inited = false;
        synchronized (videoLock) {
            background = null;
            myVideo = null;
            peerVideo = null;
        }
        // Only the size change matters here. Each one, including the first after the surface is
        // created, rebuilds the layout.
        renderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                // Rebuilding on every size change keeps the two halves matched to the new width
                // after a resize or rotation.
                initViews();
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }

            @Override
            public void onDestroyed() {
            }
        });
        // Attached before the camera listener so that the surface exists once frames start
        // arriving.
        root.addView(glSurfaceView);
        // From here on, preview and decoded frames reach onVoipPreviewDataCallback and
        // onVoipDecodedDataCallback.
        cameraHandler.addListener(this);
    }

    /**
     * Runs on the GL thread: the renderer is cleared and the background and both tiles are built
     * for the new surface size.
     */
    private void initViews() {
        synchronized (videoLock) {
            // Removes the old frames so that a rebuild does not stack a second set of tiles on top
            // of the first.
            renderer.clear(false);
            // With integer division, a width of 1081 gives half = 540. The peer tile covers x 0 to
            // 540 and my tile x 540 to 1081, so mine takes the odd pixel.
            int half = surfaceWidth / 2;
            // Added first so that it sits beneath both tiles; a tile that is not active leaves
            // this colour showing.
            background = new GLSolidRectFrame(renderer, surfaceWidth, surfaceHeight,
                    new Rect(0, 0, surfaceWidth, surfaceHeight), getBackgroundColor());
            background.addToRenderer(renderer);
            peerVideo = new GLYUVVideoFrame(renderer, surfaceWidth, surfaceHeight, new Rect(0, 0, half, surfaceHeight), 0);
            peerVideo.addToRenderer(renderer);
            myVideo = new GLYUVVideoFrame(renderer, surfaceWidth, surfaceHeight, new Rect(half, 0, surfaceWidth, surfaceHeight), 0);
            myVideo.addToRenderer(renderer);
            // Set inside the lock after both tiles exist, so a callback that sees true always
            // finds non-null tiles.
            inited = true;
        }
        // Replays the last frames so that a rebuilt surface does not stay blank until the next
        // camera frame. The peer is listed before me.
        showLastVideo(new MemberInfo[]{
                new MemberInfo(PEER_ID, false, CallState.getInstance().getPeerCostume(), CallState.getInstance().isPeerCostumeEnable()),
                new MemberInfo(MY_ID, true, CallState.getInstance().getMyCostume(), CallState.getInstance().isMyCostumeEnable())});
    }

    /**
     * Any exception from the resource lookup falls back to black.
     */
    private int getBackgroundColor() {
        try {
            return context.getResources().getColor(R.color.calling_bg);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Draws the last frame kept by SystemStatus for each given member whose camera is open.
     */
    @Background
    void showLastVideo(MemberInfo[] units) {
        for (MemberInfo unit : units) {
            if (unit.isSelf()) {
                if (CallState.getInstance().isMyCameraOpen()) {
                    // The lambda reads myVideo when the frame arrives, so it draws into whatever
                    // tile exists at that moment.
                    systemStatus.getLastFrame(image -> renderVideo(myVideo, image, true));
                }
            } else if (CallState.getInstance().isPeerCameraOpen()) {
                systemStatus.getLastPeerFrame(image -> renderVideo(peerVideo, image, false));
            }
        }
    }

    /**
     * Shared by every drawing path. The tile is switched back on before drawing, which undoes
     * clearVideo as soon as the next frame comes.
     */
    private void renderVideo(GLYUVVideoFrame video, VoipImage image, boolean isMine) {
        // Null or empty frames are ignored, so a member with no saved frame keeps the background.
        if (image == null || image.data == null || image.data.length == 0) {
            return;
        }
        synchronized (videoLock) {
            if (video != null) {
                if (!video.isActive()) {
                    video.setActive(true);
                }
                // The last argument is 0 for a front-camera frame and 1 for any other.
                video.render(image, isMine, image.rotation, image.isFrontCamera ? 0 : 1);
            }
        }
        // Drawing happens inside the lock, but the render request is made outside it so that the
        // GL thread is not made to wait on videoLock.
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage voipImage) {
        // Frames still arriving after my camera has closed are dropped, so the cleared tile stays
        // cleared.
        if (inited && CallState.getInstance().isMyCameraOpen()) {
            renderVideo(myVideo, voipImage, true);
        }
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage voipImage) {
        if (inited && CallState.getInstance().isPeerCameraOpen()) {
            renderVideo(peerVideo, voipImage, false);
        }
    }

    @Override
    public void remoteVideoChanged(boolean isChanged) {
        // Updates the shared call state first, so that later decoded frames are filtered by the
        // new value.
        CallState.getInstance().setPeerCameraOpen(isChanged);
        if (!isChanged) {
            clearVideo(peerVideo);
        }
    }

    /**
     * A closed camera shows the background instead of a frozen frame; the tile is drawn again with
     * the next frame.
     */
    private void clearVideo(GLYUVVideoFrame video) {
        synchronized (videoLock) {
            if (video != null) {
                video.setActive(false);
            }
        }
        repaint();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void repaint() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    @Override
    public void end() {
        // Stops new frames before the tiles are released; after this, callbacks also fail the
        // inited check.
        cameraHandler.removeListener(this);
        inited = false;
        synchronized (videoLock) {
            if (renderer != null) {
                // renderer can still be null if end comes before any showPreview.
                renderer.clear(false);
            }
            background = null;
            myVideo = null;
            peerVideo = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Toggles my costume, like the costume button of the full-screen call.
     */
    @Override
    public void costumeOnOff() {
        eventSender.sendCostumeOnOffEvent();
    }

    @Override
    public void autoOpenCostumeWhenCameraClose() {
        // The event toggles the costume, so it is sent only when the costume is off. That way a
        // closed camera turns the costume on and never off.
        if (!CallState.getInstance().isMyCameraOpen() && !CallState.getInstance().isMyCostumeEnable()) {
            eventSender.sendCostumeOnOffEvent();
        }
    }

    @Override
    public void setPeerFacePosition(int position) {
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public void switchToLive() {
        repaint();
    }

    @Override
    public void handleStartLiving() {
        showLastVideo(new MemberInfo[]{
                new MemberInfo(PEER_ID, false, CallState.getInstance().getPeerCostume(), CallState.getInstance().isPeerCostumeEnable()),
                new MemberInfo(MY_ID, true, CallState.getInstance().getMyCostume(), CallState.getInstance().isMyCostumeEnable())});
    }

    @Override
    public void handleMyCameraChanged(VoipImage previewFrame) {
        if (CallState.getInstance().isMyCameraOpen()) {
            renderVideo(myVideo, previewFrame, true);
        } else {
            clearVideo(myVideo);
        }
    }

    @Override
    public void handlePeerCameraStateChanged(VoipImage image) {
        if (CallState.getInstance().isPeerCameraOpen()) {
            renderVideo(peerVideo, image, false);
        } else {
            clearVideo(peerVideo);
        }
    }

    @Override
    public void onStateChange() {
        repaint();
    }

    /**
     * There is no goodbye animation in the small preview; the action runs at once.
     */
    @Override
    public void playByeAnimator(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void switch2Voice() {
        clearVideo(myVideo);
        clearVideo(peerVideo);
    }

    @Override
    public void handlePeerCostumeChange() {
        repaint();
    }
}
