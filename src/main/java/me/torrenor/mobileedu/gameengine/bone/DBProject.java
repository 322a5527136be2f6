/*
 * Wraps one skeletal animation project built from parsed bone JSON data. It builds an armature
 * from the first armature entry, gives the armature's views to the GL renderer, and plays named
 * animations on that armature. Requests arrive as integer action codes or as names and all go
 * through playAnimation(String, listener). That method looks the animation up in the armature, or
 * parses it on first use and attaches listeners that fade the video frame and move on to breath or
 * phone when it ends. The showVideo flag is shared state: the video frame's active state follows
 * it and the mask frame takes the opposite.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLBitmapFrame;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.Utils;

import rx.functions.Action1;

public class DBProject implements IDBProject{
    /**
     * Restricts project type values to the three constants below; flag=true lets lint also accept
     * them combined bitwise.
     */
    @IntDef(flag=true,value = {IN_CALL_MINE,IN_CALL_PEER,MAIN})
    public @interface ProjectType{}
    /**
     * Reference width for getScale: a width of 375 gives a scale of 0.5.
     */
    public static final int STANDARD_WIDTH = 750;
    private static final String TAG = DBProject.class.getSimpleName();
    public static final String BONE_ROOT = "root";
    public static final String ANIM_BYE = "bye";
    public static final String ANIM_TOUCH1 = "touch1";
    public static final String ANIM_TOUCH2 = "touch2";
    public static final String ANIM_TOUCH3 = "touch3";
    public static final String ANIM_VIDEO_OPEN = "video_open";
    public static final String ANIM_VIDEO_CLOSE = "video_close";
    public static final String ANIM_BREATH = "breath";
    public static final String ANIM_PHONE = "phone";
    public static final String ANIM_PHONE_UP = "phone_up";
    public static final String ANIM_PHONE_DOWN = "phone_down";
    /**
     * Project roles used by setBreathShowVideo and back2BreathListener: own side of a call, peer
     * side of a call, or main screen.
     */
    public static final int IN_CALL_MINE = 1;
    public static final int IN_CALL_PEER = 2;
    public static final int MAIN = 3;
    private String name;
    private String version;
    private int isGlobal;
    private int frameRate;
    private DBArmature armature;
    private GLBaseRenderer renderer;
    private Costume costume;
    private Point basePoint = new Point();
    /**
     * Only recorded by setActive and read by isActive; the views' own visibility is what setActive
     * changes.
     */
    private boolean active;
    /**
     * Starts true. playAnimation and resetRect reapply it after resetting display indices, so it
     * outlives those resets.
     */
    private boolean showVideo = true;
    private Rect borderRect = new Rect();
    private boolean useTexture2 = false;
    /**
     * Set by the bye request and never cleared in this class, so every later playAnimation returns
     * null.
     */
    private boolean locked = false;
    /**
     * With the default MAIN, back2BreathListener always falls back to breath, never to phone.
     */
    @ProjectType private int projectType = MAIN;

    /**
     * Parsing runs last so that the armature built inside it is handed a project whose rect, base
     * point, costume and renderer are already set; any parse exception propagates to the caller.
     */
    public DBProject(Costume costume, Rect borderRect, Point basePoint, JsonDragonBonesData jsonDragonBonesData, boolean useTexture2, GLBaseRenderer renderer) throws Exception {
        this.borderRect = borderRect;
        this.basePoint = basePoint;
        this.costume = costume;
        this.useTexture2 = useTexture2;
        this.renderer = renderer;
        parseDragonBonesData(jsonDragonBonesData);
    }

    /**
     * The base point defaults to the rect centre: a rect (0,0,750,1334) gives (375,667).
     */
    public DBProject(Costume costume, Rect borderRect, JsonDragonBonesData jsonDragonBonesData, boolean useTexture2, GLBaseRenderer renderer) throws Exception {
        this(costume, borderRect, new Point(borderRect.centerX(), borderRect.centerY()), jsonDragonBonesData,useTexture2, renderer);
    }

    /**
     * 解析json文件
     * @param jsonDragonBonesData
     */
    public void parseDragonBonesData(JsonDragonBonesData jsonDragonBonesData) throws Exception {
        name = jsonDragonBonesData.getName();
        version = jsonDragonBonesData.getVersion();
        isGlobal = jsonDragonBonesData.getIsGlobal();
        frameRate = jsonDragonBonesData.getFrameRate();
        // Only the first armature is used; with an empty array the armature field keeps whatever
        // value it already had.
        if(jsonDragonBonesData.getArmature().length > 0)
            armature = new DBArmature(this, jsonDragonBonesData.getArmature()[0]);
    }
    @Override
    public List<GLBaseView> getViews() {
        return armature.getViews();
    }

    public void cancelLoad() {
        armature.cancelLoad();
    }

    /**
     * No case matches MAIN, so showVideo is left unchanged there. The peer's video only shows once
     * the peer camera is open, a first frame has arrived and the connection is not reported bad.
     */
    public void setBreathShowVideo(@ProjectType int type){
        switch (type){
            case IN_CALL_MINE:
                setShowVideo(CallState.getInstance().isMyCameraOpen());
                break;
            case IN_CALL_PEER:
                setShowVideo(CallState.getInstance().isPeerCameraOpen()
                        && CallState.getInstance().isFirstVideoReceived()
                        && !CallState.getInstance().isConnBad());
                break;
        }
    }

    @Override
    public void addViewToRender(){
        // Hands every armature view to the renderer given at construction; setRenderer does the
        // same for a new renderer.
        renderer.addViews(getViews());
    }

    public enum LoadStatus{
        NotStart,
        Loading,
        Fail,
        Finished
    }

    /**
     * Returns null when locked, or when the name is neither cached nor parseable. Each accepted
     * request first resets display indices, reapplies showVideo and restores alpha 1, so a fade
     * left by a previous animation does not carry over. A cached animation only gets the caller's
     * listener added, and nothing here removes listeners. A newly parsed one also gets its state
     * listener and back2BreathListener once, so every later play of it still moves on afterwards.
     */
    @Nullable
    public DBAnimation playAnimation(String animName,DBAnimationListener listener){
        DBAnimation animation = null;
        if(!locked){
            Utils.debugFormat("DBProject playAnimation name:%s,Object:%s",animName,this.toString());
            // Passing the ANIM_BYE constant itself, as playByeAnimation does, locks the project:
            // this request still plays, later ones are refused.
            if(animName == ANIM_BYE)
                locked = true;
            armature.resetDisplayIndex();
            setShowVideo(showVideo);
            setAlpha(1f);
            if(armature.getAnimations().containsKey(animName)){
                if(listener != null)
                    armature.getAnimations().get(animName).addDbAnimationListener(listener);
                animation = armature.playAnimation(animName);
            }else{
                DBAnimation dbAnimation = armature.parseAnimation(animName);
                if(dbAnimation != null) {
                    addDBAnimationListener(dbAnimation);
                    dbAnimation.addDbAnimationListener(back2BreathListener);
                    if(listener != null)
                        dbAnimation.addDbAnimationListener(listener);
                    // Plays only if parsing also put the animation into the armature's map;
                    // otherwise null is returned even though dbAnimation exists.
                    if(armature.getAnimations().containsKey(animName))
                        animation = armature.playAnimation(animName);
                }
            }
        }
        return animation;
    }

    /**
     * Attached to every newly parsed animation, breath included, so breath keeps restarting
     * itself. An in-call project during a voice-only call goes to phone instead: an IN_CALL_PEER
     * project with isVideoCall false plays phone.
     */
    private  DBAnimationListener back2BreathListener = new DBAnimationListenerAdapter(){
        @Override
        public void onEnd() {
            CallState callState = CallState.getInstance();
            Utils.debugFormat("DBProject back2BreathListener onEnd,isVideoCall:%d",callState.isVideoCall() ? 1 : 0);
            if(projectType != MAIN && !callState.isVideoCall())
                playPhoneAnimation(null);
            else
                playBreathAnimation(null);
        }
    };


    /**
     * Chooses the fade or visibility listener by the animation data's name; any other name gets
     * none.
     */
    private void addDBAnimationListener(DBAnimation dbAnimation){
        switch (dbAnimation.getData().getName()){
            case ANIM_VIDEO_OPEN:
                dbAnimation.addDbAnimationListener(videoOpenListener);
                break;
            case ANIM_VIDEO_CLOSE:
                dbAnimation.addDbAnimationListener(videoCloseListener);
                break;
            case ANIM_BREATH:
                dbAnimation.addDbAnimationListener(breathListener);
                break;
        }
    }

    /**
     * Fades the video frame in: alpha 0 at start, then alpha equals progress, so percent 0.4 gives
     * alpha 0.4. The frame is fetched lazily because it may be null, cached between callbacks, and
     * cleared on end so the next run fetches it again.
     */
    private DBAnimationListener videoOpenListener = new DBAnimationListenerAdapter() {
        private GLYUVVideoFrame glyuvVideoFrame;
        @Override
        public void onStart() {
            if(glyuvVideoFrame == null)
                glyuvVideoFrame = getVideoFrame();
            if(glyuvVideoFrame == null)
                return ;
            glyuvVideoFrame.setAlpha(0f);
            setShowVideo(true);
        }

        @Override
        public void onUpdate(float percent) {
            if(glyuvVideoFrame == null)
                glyuvVideoFrame = getVideoFrame();
            if(glyuvVideoFrame == null)
                return ;
            glyuvVideoFrame.setAlpha(percent);
        }
        @Override
        public void onEnd() {
            glyuvVideoFrame = null;
            setShowVideo(true);
        }
    };

    /**
     * Mirror of the open fade: alpha is 1 - percent, so 0.25 gives 0.75. At the end video is
     * hidden, which makes the mask frame active.
     */
    private DBAnimationListener videoCloseListener = new DBAnimationListenerAdapter() {
        private GLYUVVideoFrame glyuvVideoFrame;
        @Override
        public void onUpdate(float percent) {
            if(glyuvVideoFrame == null)
                glyuvVideoFrame = getVideoFrame();
            if(glyuvVideoFrame == null)
                return ;
            glyuvVideoFrame.setAlpha(1f - percent);
        }
        @Override
        public void onEnd() {
            glyuvVideoFrame = null;
            setShowVideo(false);
        }
    };

    /**
     * At every breath start, video visibility is re-derived from call state for this project's
     * type and alpha is reset to 1, undoing what a finished open or close fade left. Nothing
     * happens when there is no video frame.
     */
    private DBAnimationListener breathListener = new DBAnimationListenerAdapter() {

        @Override
        public void onStart() {
            GLYUVVideoFrame videoFrame = getVideoFrame();
            if(videoFrame == null)
                return;
            setBreathShowVideo(getProjectType());
            videoFrame.setAlpha(1f);
        }
    };


    public DBAnimation playAnimation(@CostumHandler.AnimationAction int type){
        return playAnimation(type,null);
    }

    /**
     * Maps action codes 0 to 7 to breath, random touch, video open, video close, phone up, phone
     * down, phone and bye; any other code plays nothing and returns null.
     */
    @Override
    public DBAnimation playAnimation(@CostumHandler.AnimationAction int type,DBAnimationListener animationListener) {
        Utils.debugFormat("DBProject playAnimation:action:%d,listener:%s,this:%s",type,animationListener,this.toString());

        DBAnimation animation = null;
        switch (type){
            case 0:
                animation = playBreathAnimation(animationListener);
                break;
            case 1:
                // The costume supplies a random click index, which playTouchAnimation turns into
                // an animation name through the same costume.
                animation = playTouchAnimation(costume.getRandomClickInt(), animationListener);
                break;
            case 2:
                animation = playVideoOpenAnimation(animationListener);
                break;
            case 3:
                animation = playVideoCloseAnimation(animationListener);
                break;
            case 4:
                animation = playPhoneUpAnimation(animationListener);
                break;
            case 5:
                animation = playPhoneDownAnimation(animationListener);
                break;
            case 6:
                animation = playPhoneAnimation(animationListener);
                break;
            case 7:
                animation = playByeAnimation(animationListener);
                break;
        }
        return animation;
    }

    public DBAnimation playBreathAnimation(DBAnimationListener animationListener){
        return playAnimation(ANIM_BREATH,animationListener);
    }

    @Override
    public DBAnimation playTouchAnimation(int type,DBAnimationListener listener){
        return playAnimation(costume.getAnimationName(type),listener);
    }

    public DBAnimation playTouchAnimation(int type) {
        return playTouchAnimation(type,null);
    }

    public DBAnimation playPhoneUpAnimation(DBAnimationListener animationListener){
        // Video is hidden before playing, and playAnimation then reapplies that false value; phone
        // down leaves showVideo as it was.
        setShowVideo(false);
        return playAnimation(ANIM_PHONE_UP, animationListener);
    }
    public DBAnimation playPhoneDownAnimation(DBAnimationListener animationListener){
        return playAnimation(ANIM_PHONE_DOWN,animationListener);
    }


    public DBAnimation playVideoOpenAnimation(DBAnimationListener animationListener){

        // The video frame alpha is zeroed before playing so the open fade can raise it from 0.
        // showVideo is set true afterwards even when no animation played.
        if(getVideoFrame() != null)
            getVideoFrame().setAlpha(0f);
        DBAnimation dbAnimation = playAnimation(ANIM_VIDEO_OPEN,animationListener);
        if(dbAnimation == null)
            Utils.debug(TAG + " playVideoOpenAnimation animation is null");
        setShowVideo(true);
        return dbAnimation;
    }


    public DBAnimation playVideoCloseAnimation(DBAnimationListener animationListener){
        DBAnimation dbAnimation = playAnimation(ANIM_VIDEO_CLOSE,animationListener);
        if(dbAnimation == null)
            Utils.debug(TAG + " playVideoCloseAnimation animation is null");
        return dbAnimation;
    }

    /**
     * 播放打电话动画,此时视屏应该关闭
     * @param animationListener 动画的监听器
     * @return 播放的动画
     */
    public DBAnimation playPhoneAnimation(DBAnimationListener animationListener){
        // Setting false first means playAnimation reapplies false, so the mask frame is active for
        // the whole phone animation.
        setShowVideo(false);
        return playAnimation(ANIM_PHONE, animationListener);
    }

    private DBAnimation playByeAnimation(DBAnimationListener animationListener) {
        return playAnimation(ANIM_BYE,animationListener);
    }

    public void pauseAnimation() {
        renderer.pauseDBAnimation(this);
    }

    public void resumeAnimation() {
        renderer.resumeDBAnimation(this);
    }

    public void setUserName(final String userName){
        // GLSurfaceView.queueEvent runs the runnable on the GL rendering thread, so the armature
        // changes between frames rather than on the caller's thread.
        getSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                armature.setUserName(costume, userName);
            }
        });
    }

    public DBArmature getArmature() {
        return armature;
    }

    public void setArmature(DBArmature armature) {
        this.armature = armature;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(int isGlobal) {
        this.isGlobal = isGlobal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isUseTexture2() {
        return useTexture2;
    }

    public void setUseTexture2(boolean useTexture2) {
        this.useTexture2 = useTexture2;
    }

    public Point getBasePoint() {
        return basePoint;
    }

    public GLBaseRenderer getRenderer() {
        return renderer;
    }

    /**
     * Views are registered with the new renderer at once; a null renderer is stored without
     * registration.
     */
    public void setRenderer(GLBaseRenderer renderer) {
        this.renderer = renderer;
        if(renderer != null)
            renderer.addViews(getViews());
    }

    /**
     * Replaces the stored Point. The int overload below instead mutates the existing Point, which
     * may be the one a caller passed in to the constructor.
     */
    public void setBasePoint(Point basePoint) {
        this.basePoint = basePoint;
        update();
    }

    public void setBasePoint(int x,int y){
        this.basePoint.set(x, y);
        update();
    }

    public void update() {
        armature.update();
    }

    /**
     * 获取视屏框,可能会为空,请进行判空
     */
    @Override
    public @Nullable GLYUVVideoFrame getVideoFrame(){
        return armature.getGLYUVVideoFrame();
    }

    @Override
    public GLBitmapFrame getMaskFrame() {
        return armature.getMaskFrame();
    }


    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        if(getVideoFrame() != null)
            getVideoFrame().setActive(showVideo);

        if(getMaskFrame() != null)
            getMaskFrame().setActive(!showVideo);
    }

    public Rect getBorderRect() {
        return borderRect;
    }
    /**
     * Recentres the base point on the new rect before storing it: (100,200,300,600) gives
     * (200,400). resetRect then runs before update, so bones are moved from their original
     * transforms.
     */
    @Override
    public void setBorderRect(Rect borderRect) {
        basePoint.set(borderRect.centerX(),borderRect.centerY());
        this.borderRect = borderRect;
        resetRect();
        update();
    }

    /**
     * Restores every bone to its original transform, recomputes the skin's display origins and
     * their rect, and resets display indices. It then reapplies showVideo so the video and mask
     * frames get their active states back.
     */
    public void resetRect() {
        for (Map.Entry<String,Bone> entry:armature.getBones().entrySet()) {
            entry.getValue().loadOriginTransform();
        }
        DBSkin skin = armature.getSkin();
        skin.updateDisplayOrigin();
        skin.calculateDisplayOriginRect();
        armature.resetDisplayIndex();
        setShowVideo(showVideo);
    }


    @Override
    public void reparseAnimation() {
        for (Map.Entry<String,DBAnimation> entry : armature.getAnimations().entrySet()) {
            entry.getValue().reparseAnimation();
        }
    }

    public Costume getCostume() {
        return costume;
    }

    /**
     * Null entries in the view list are skipped.
     */
    public void setActive(final boolean active){
        this.active = active;
        FuncList.from(getViews()).iterate(new Action1<GLBaseView>() {
            @Override
            public void call(GLBaseView glBaseView) {
                if(glBaseView != null)
                    glBaseView.setVisible(active);
            }
        });
    }
    public boolean isActive(){
        return active;
    }

    /**
     * playAnimation calls this with 1 before every accepted animation, overriding any alpha set
     * earlier.
     */
    @Override
    public void setAlpha(final float alpha){
        FuncList.from(getViews()).iterate(new Action1<GLBaseView>() {
            @Override
            public void call(GLBaseView glBaseView) {
                if(glBaseView != null)
                    glBaseView.getGlFrame().setAlpha(alpha);
            }
        });
    }

    public void setFrameAlpha(final float alpha){
        FuncList.from(getViews()).iterate(new Action1<GLBaseView>() {
            @Override
            public void call(GLBaseView glBaseView) {
                if(glBaseView != null)
                    glBaseView.getGlFrame().setFrameAlpha(alpha);
            }
        });
    }

    /**
     * Ratio of a width to STANDARD_WIDTH: 1080 gives 1.44.
     */
    public static float getScale(float widthFlag){
        return 1f * widthFlag / STANDARD_WIDTH;
    }

    @ProjectType public int getProjectType() {
        return projectType;
    }
    @Override
    public void setProjectType(@ProjectType int projectType) {
        this.projectType = projectType;
    }


    /**
     * setUserName uses this view's queueEvent to reach the GL thread.
     */
    public GLSurfaceView getSurfaceView(){
        return renderer.getGlSurfaceView();
    }
}
