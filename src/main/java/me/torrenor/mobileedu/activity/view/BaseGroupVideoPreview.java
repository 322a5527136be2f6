/*
 * Shows a group video call as a grid of member tiles on a GL surface, where each tile stacks a
 * solid background, a YUV video frame and a costume project. Member changes from the contacts
 * handler edit the shared members list under its own lock and set invalidate. The next onDrawFrame
 * on the GL thread takes a snapshot of that list and rebuilds the tiles. A tile is reused, with an
 * animated move, when its member id and loaded costume still match. Camera callbacks feed frames
 * to render, which keeps each remote user's latest frame in a static cache and draws it on the
 * matching tile. showPreview must run before anything else because it sets the renderer and
 * registers the listeners, and end detaches them.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.CostumeActions;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.activity.view.interfaces.IGroupVideoPreview;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory;
import me.torrenor.mobileedu.gameengine.opengl.GLAnimator;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseView;
import me.torrenor.mobileedu.gameengine.opengl.GLSolidRectFrame;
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
import me.torrenor.mobileedu.listener.GroupVideoContactsListener;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IUtils;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import rx.functions.Action1;

@EBean
public class BaseGroupVideoPreview implements IGroupVideoPreview, ICameraVoipDataCallback, GroupVideoContactsListener {

    @Bean(CostumHandler.class)
    ICostum costumHandler;
    @RootContext
    Context context;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    GLSurfaceView glsPreview;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Bean(GroupVideoContactsHandler.class)
    IGroupVideoContactsHandler groupVideoContactsHandler;
    /**
     * Holds the current tiles, at most six, and is replaced as a whole in initVideoObjets. Readers
     * copy the reference to a local first, so a rebuild during their loop does not change the
     * array they walk.
     */
    protected GroupVideoPreviewObject[] videoObjects = new GroupVideoPreviewObject[0]; //小视窗
    /**
     * Guarded by synchronizing on the list itself. Every structural change sets invalidate so the
     * GL thread rebuilds the tiles.
     */
    protected List<MemberInfo> members = new ArrayList<MemberInfo>();
    /**
     * Pixel gaps between grid cells used by the private getVideoRects grid builder; setPadding
     * changes them.
     */
    int paddingHorizontal = 2;
    int paddingVertical = 2;
    GLBaseRenderer videoRenderer;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(EventSender.class)
    public IEventSender eventSender;
    @Bean(DBProjectFactory.class)
    DBProjectFactory dbProjectFactory;
    private GroupVideoPreviewClickListener groupVideoPreviewClickListener;
    /**
     * Index of the tile hit by the last ACTION_DOWN, or -1 for none. The click listener reads it
     * and then resets it to -1.
     */
    int clickRectPosition = -1;
    /**
     * Set from any thread that changes membership or the surface, and consumed once per change in
     * onDrawFrame.
     */
    protected boolean invalidate = false;
    /**
     * Full-surface backdrop, recreated in initViews only when it is missing or the surface size
     * changed.
     */
    GLSolidRectFrame background;
    int surfaceWidth;
    int surfaceHeight;
    @Bean(UtilsImpl.class)
    IUtils utils;

    @Override
    public void setGroupVideoPreviewClickListener(GroupVideoPreviewClickListener groupVideoPreviewClickListener) {
        this.groupVideoPreviewClickListener = groupVideoPreviewClickListener;
    }

    @Override
    public void end() {
        // Removes the listeners that showPreview added. It also empties the static frame cache,
        // which every instance shares.
        cameraHandler.removeListener(this);
        groupVideoContactsHandler.removeListener(this);
        eventSender.unregister(this);
        lastVoipImages.clear();
    }

    @Override
    public void repaint() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage out) {
        // Local preview frames are stamped with the own member id so render finds the self tile.
        // The id stays -1 until refreshAllMembers finds a member marked as self.
        out.userId = myInnnerId;
        render(out, true);
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage out) {
        render(out, false);
    }

    @Override
    public void remoteVideoChanged(boolean hasvideo) {

    }
    int padding = 0;
    /**
     * Surface height minus the bottom bar height from getGlobalPaddingBottom, recomputed on each
     * surface size change.
     */
    int surfaceVideoHeight;
    int globalPaddingBottom;
    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer view, GLSurfaceView glSurfaceView) {
        glsPreview = glSurfaceView;
        videoRenderer = view;
        padding = context.getResources().getDimensionPixelOffset(R.dimen.group_video_member_border);
        globalPaddingBottom = getGlobalPaddingBottom();

        Utils.debug("BaseGroupVideoPreview addView");
        view.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                surfaceVideoHeight = surfaceHeight -globalPaddingBottom;
                // surfaceChanged makes the next initViews recreate the background and makes
                // getReuseObjectById refuse reuse, so every tile is rebuilt at the new size.
                surfaceChanged = true;
                invalidate = true;
                Utils.debugFormat("BaseGroupVideoPreview onSurfaceChanged width %d, height %d"+this, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (invalidate) {
                    invalidate = false;
                    // The list is copied under the lock and the GL work runs on the copy, so
                    // member updates from other threads never wait on drawing.
                    MemberInfo[] snapshot;
                    synchronized (members) {
                        snapshot = members.toArray(new MemberInfo[0]);
                    }
                    initViews(snapshot);
                }
            }

            @Override
            public void onDestroyed() {

            }
        });
        container.addView(glSurfaceView);
        // Always returns false so the click listener still fires; this listener only records which
        // tile the touch began in. For example, a down event inside tile 2's origin rect sets
        // clickRectPosition to 2, and the click then reports tile 2's member.
        glsPreview.setOnTouchListener((v, event) -> {
            GroupVideoPreviewObject[] previewObjects = videoObjects;
            if (event.getAction() == MotionEvent.ACTION_DOWN && previewObjects != null) {
                for (int i = 0; i < previewObjects.length; i++) {
                    GroupVideoPreviewObject previewObject = previewObjects[i];
                    if (previewObject != null) {
                        Rect rect = previewObject.getOriginRect();
                        if (rect != null && rect.contains((int) event.getX(), (int) event.getY())) {
                            clickRectPosition = i;
                            return false;
                        }
                    }
                }
            }
            return false;
        });
        glsPreview.setOnClickListener((v) -> {
            GroupVideoPreviewObject[] previewObjects = videoObjects;
            // The bounds check is needed because videoObjects may be rebuilt smaller between the
            // down event and the click.
            if (clickRectPosition >= 0 && groupVideoPreviewClickListener != null && previewObjects != null && clickRectPosition < previewObjects.length) {
                GroupVideoPreviewObject videoObject = previewObjects[clickRectPosition];
                if (videoObject != null) {
                    MemberInfo memberInfo = videoObject.getMemberInfo();
                    if (memberInfo != null) {
                        groupVideoPreviewClickListener.onPreviewClick(clickRectPosition, memberInfo);
                    }
                }
            }
            clickRectPosition = -1;
        });
        cameraHandler.addListener(this);
        groupVideoContactsHandler.addListener(this);
        // Loads the actors already in the chatting group so the first frame shows them without
        // waiting for a contacts callback.
        List<MemberInfo> allActors = groupVideoContactsHandler.getAllActors(systemStatus.getChattingGroup());
        if (allActors != null) {
            refreshAllMembers(allActors);
        }
        eventSender.register(this);
    }
    protected int getColor(){
        return context.getResources().getColor(R.color.group_video_background);
    }
    private void initViews(MemberInfo[] members){
        Utils.debugFormat("BaseGroupVideoPreview initViews members:%d",members.length);
        // Clears the renderer and then re-adds the background first, then the tiles, then cached
        // frames. surfaceChanged is reset only at the end because getReuseObjectById reads it
        // during initVideoObjets.
        videoRenderer.clear(false);
        if (background==null||surfaceChanged) {
            background = new GLSolidRectFrame(videoRenderer, surfaceWidth, surfaceHeight, new Rect(0, 0, surfaceWidth, surfaceHeight),getColor());
        }
        background.addToRenderer(videoRenderer);

        initVideoObjets(members);
        showLastVideo(members);
        surfaceChanged = false;
    }

    @Background
    void showLastVideo(MemberInfo[] memberInfos){
        synchronized (lastVoipImages) {
            FuncList.from(memberInfos).iterate(new Action1<MemberInfo>() {
                @Override
                public void call(MemberInfo o) {


                    VoipImage image = lastVoipImages.get(o.getId());
                    if (image != null) {
                        Utils.debugFormat("BaseGroupVideoPreview showLastVideo %d", o.getId());
                        render(image, false);
                    }
                }
            });
        }
    }
    /**
     * Builds the new tile array, capped at six, from the rects returned by getVideoRects. That
     * result must hold no more entries than members and the new array. Each slot reuses an old
     * tile when possible and otherwise creates a new one.
     */
    private void initVideoObjets(MemberInfo[] members) {
        List<GroupVideoPreviewObject> oldVideoObjects = new ArrayList<GroupVideoPreviewObject>();
        // Old tiles go into a mutable list so getReuseObjectById can remove each one as it is
        // claimed.
        oldVideoObjects.addAll(Arrays.asList(videoObjects));

        videoObjects = new GroupVideoPreviewObject[members.length<=6?members.length:6];

        Rect[] originRects = getVideoRects(members);

        for (int i = 0; i < originRects.length; i++) {

            MemberInfo mi = members[i];
            Utils.debugFormat("BaseGroupVideoPreview initView %d", mi.getId());


            // The scaled rect depends on the member's costume and on how many tiles are shown.
            Rect scaledRect = scaleRect(originRects[i], getCostume(mi.getCostumeName()),originRects.length);


            GroupVideoPreviewObject videoObject = tryFindReuseVideoObject(mi, originRects[i], scaledRect, oldVideoObjects);

            if (videoObject != null) {

                videoObjects[i] = videoObject;
            } else {

                videoObjects[i] = newVideoObject(mi, originRects[i], scaledRect);
            }

        }
    }
    public GroupVideoPreviewObject tryFindReuseVideoObject(MemberInfo mi, Rect originRect, Rect scaledRect, List<GroupVideoPreviewObject> oldVideoObjects) {
        // A tile is reused only if its id matches and its loaded project carries the member's
        // current costume name. A running move animation is ended first, which snaps the tile to
        // its previous target, and then a new animation starts from there.
        GroupVideoPreviewObject videoObject = getReuseObjectById(oldVideoObjects, mi.getId());
        if (videoObject != null && videoObject.getDbproject() != null && videoObject.getDbproject().getName().equals(mi.getCostumeName())) {
            Utils.debugFormat("BaseGroupVideoPreview reuse view %d", videoObject.getMemberInfo().getId());
            GLAnimator runningAnimator = videoObject.getAnimator();
            if (runningAnimator!=null) {
                runningAnimator.onEnd();
                videoRenderer.removeAnimator(runningAnimator);
            }
            playVideoObjectRectChangeAnimator(videoObject,originRect, scaledRect);
            videoObject.addToRenderer(videoRenderer);
            // Refreshes the flag and member info on the reused tile, since the tile holds its own
            // MemberInfo object.
            videoObject.setCostumeEnabled(mi.isCostumeEnabled());
            videoObject.setMemberInfo(mi);
        } else {
            videoObject = null;
        }
        return videoObject;
    }

    /**
     * Brings the views up in list order, so the last view in the list ends on top.
     */
    private void bringViewsToTop(List<GLBaseView> viewsForBringTop) {
        for (int i = 0; i < viewsForBringTop.size(); i++) {
            videoRenderer.bringViewToTop(viewsForBringTop.get(i));
        }
    }

    @Bean(CostumeActions.class)
    ICostumeAction costumeAction;
    /**
     * Costume names whose update has already been requested. A Vector is used because lookups can
     * come from the GL thread and from costumeUpdateSuccess. Each missing costume triggers at most
     * one checkCostumeUpdate until costumeUpdateSuccess removes its name.
     */
    private List<String> listUpdatingCostumes = new Vector<String>();
    /**
     * Returns the named costume. On a miss it requests an update once and falls back to the
     * costume named "zhi". The result can still be null if that costume is also missing.
     */
    private Costume getCostume(String costumeName) {
        Costume ret = costumHandler.getCostum(costumeName);
        if (ret==null) {
            if (!listUpdatingCostumes.contains(costumeName)) {
                listUpdatingCostumes.add(costumeName);
                costumeAction.checkCostumeUpdate(costumeName);
            }
            ret = costumHandler.getCostum("zhi");
        }
        return ret;
    }


    /**
     * Widens the rect about its center by the costume scale plus a count-based factor, keeps top
     * and bottom, then shifts it by the costume's fractional offsets. For example, a rect 200 wide
     * centered at x=300 with scale width 1.0 and two tiles gives 1.3, so the half-width is 130 and
     * the result spans left 170 to right 430. The shift then moves it by offsetX times 200
     * horizontally and offsetY times the height vertically.
     */
    public Rect scaleRect(Rect originRect, Costume costume,int videoNumber) {
        float scaleWidth =  costume.getCostumeInfo().getScaleWidth()+getScaleFactor(videoNumber);
        int width = (int) (originRect.width() * scaleWidth / 2);
        Rect rect = new Rect(originRect.centerX()- width,
                originRect.top,
                originRect.centerX()+ width,
                originRect.bottom
                );
        rect.offset(
                (int)(originRect.width() * costume.getCostumeInfo().getOffsetX()),
                (int)(originRect.height() * costume.getCostumeInfo().getOffsetY()));
        return rect;
    }

    /**
     * Extra scale added to the costume's own scale width, chosen by tile count: 1 gives -0.06, 2
     * gives 0.3, 3 gives 0.4, and any other count gives 0.
     */
    private float getScaleFactor(int length){
        float offset;
        switch (length) {
            case 1:
                offset=-0.06F;
                break;
            case 2:
                offset=0.3F;
                break;
            case 3:
                offset=0.4F;
                break;
            default:
                offset=0F;
                break;
        }
        return offset;
    }

    public void playVideoObjectRectChangeAnimator(GroupVideoPreviewObject videoPreviewObject,final Rect originRect,final Rect scaledRect){
        // The update listener receives the animated value as duration, in the same 0 to 100 range
        // that getAnimatorRect expects. onEnd forces 100 so the tile lands exactly on its targets,
        // then clears the animator so a later reuse sees nothing running.
        GLAnimator animator = GLAnimator.ofFloats(200, 1, 0F, 100F);
        videoPreviewObject.setAnimator(animator);
        animator.setUpdateListener(new GLAnimator.AnimatorUpdateListener() {
            @Override
            public void onDuration(int interpretation, float duration) {
                setVideoAnimatorRect(videoPreviewObject, originRect, scaledRect, duration);
            }

            @Override
            public void onEnd() {
                setVideoAnimatorRect(videoPreviewObject, originRect, scaledRect, 100);
                videoPreviewObject.setAnimator(null);
            }
        });
        videoRenderer.addAnimator(animator);
    }

    /**
     * Interpolates from the tile's current rects rather than the rects at animation start, and
     * stores the result back, so each step covers a share of the remaining distance. For example,
     * with left going from 0 to 100, a step at 50 gives 50, and a step at 75 then gives 50 + 50 ×
     * 0.75 = 87.
     */
    private void setVideoAnimatorRect(GroupVideoPreviewObject videoPreviewObject,Rect originRectEnd,Rect scaledRectEnd, float duration) {
        Utils.debugFormat("setVideoAnimatorRect ");
        Rect originRectStart = videoPreviewObject.getOriginRect();
        Rect scaledRectStart = videoPreviewObject.getScaledRect();
        Rect originRect = getAnimatorRect(originRectStart,originRectEnd,duration);
        Rect scaledRect = getAnimatorRect(scaledRectStart,scaledRectEnd,duration);
        videoPreviewObject.setViewsBorderRect(originRect,scaledRect);
        videoPreviewObject.setOriginRect(originRect);
        videoPreviewObject.setScaledRect(scaledRect);
    }

    /**
     * Linear blend of each edge with duration as a percentage, truncated to int. For example, a
     * start left of 10, an end left of 110 and a duration of 25 give 10 + 100 × 25 / 100 = 35.
     */
    private Rect getAnimatorRect(Rect start,Rect end,float duration){
        int left = (int) (start.left * 1f + (end.left - start.left) * duration / 100);
        int top = (int) (start.top * 1f + (end.top - start.top) * duration / 100);
        int right = (int) (start.right * 1f + (end.right - start.right) * duration / 100);
        int bottom = (int) (start.bottom * 1f + (end.bottom - start.bottom) * duration / 100);
        Rect rect = new Rect(left,top,right,bottom);
        return rect;
    }

    public GroupVideoPreviewObject getReuseObjectById(List<GroupVideoPreviewObject> oldVideoObjects, int id) {
        // After a surface size change nothing is reused. The first match is removed from the list,
        // so a given old tile is handed out at most once.
        if (!surfaceChanged) {
            for (Iterator<GroupVideoPreviewObject> iterator = oldVideoObjects.iterator(); iterator.hasNext(); ) {
                GroupVideoPreviewObject object = iterator.next();
                if (object.getMemberInfo().getId() == id) {
                    iterator.remove();
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Stores a new MemberInfo built from the member's fields, so memberUpdate's in-place edits to
     * the live member do not reach the tile. The background, video frame and costume project are
     * then added to the renderer in that order.
     */
    public GroupVideoPreviewObject newVideoObject(MemberInfo mi, Rect originRect, Rect scaledRect) {
        GroupVideoPreviewObject videoObject = new GroupVideoPreviewObject();
        videoObject.setOriginRect(originRect);
        videoObject.setScaledRect(scaledRect);
        videoObject.setMemberInfo(new MemberInfo(mi.getId(), mi.isSelf(), mi.getCostumeName(), mi.isCostumeEnabled()));
        Utils.debugFormat("BaseGroupVideoPreview newVideoObject %s", mi.toString());
        loadBackground(videoObject);
        loadBigVideo(videoObject, originRect);
        loadProject(videoObject);
        return videoObject;
    }
    protected void loadBackground(GroupVideoPreviewObject videoPreviewObject){
        // The tile background gets colour 0 and the tile's origin rect.
        videoPreviewObject.setBackground(new GLSolidRectFrame(videoRenderer,surfaceWidth,surfaceHeight,
                videoPreviewObject.getOriginRect(),0));
        videoPreviewObject.getBackground().addToRenderer(videoRenderer);
    }

    protected void loadBigVideo(GroupVideoPreviewObject videoObject, Rect rect) {
        videoObject.setVideoFrame(new YUVVideoDisplayItemImp(videoRenderer, surfaceWidth, surfaceHeight, rect,0));
        // The plain video frame is active only while the member's costume is disabled.
        videoObject.getVideoFrame().setActive(!videoObject.getMemberInfo().isCostumeEnabled());
        videoObject.getVideoFrame().addToRenderer(videoRenderer);
    }

    /**
     * Clears the pending mark so a later miss can request the costume again. On the GL thread, it
     * then reloads the project of every tile whose member wears that costume.
     */
    void costumeUpdateSuccess(String costumeName,boolean loadFromNet) {
        listUpdatingCostumes.remove(costumeName);
        glsPreview.queueEvent(() -> {
            for (GroupVideoPreviewObject videoObject : videoObjects) {
                if (videoObject!=null&&videoObject.getMemberInfo()!=null) {
                    if (TextUtils.equals(videoObject.getMemberInfo().getCostumeName(), costumeName)) {
                        loadProject(videoObject);
                    }
                }
            }
        });
    }

    /**
     * Builds a costume project in the tile's scaled rect. If the member's costume name changed
     * during creation, the new project's views are removed and loading recurses with the current
     * name. The finishing steps below then run again on whichever project is stored. A null
     * project leaves the tile without a costume.
     */
    private void loadProject(GroupVideoPreviewObject videoObject) {
        MemberInfo mi = videoObject.getMemberInfo();
        Utils.debugFormat("BaseGroupVideoPreview loadProject %d,costume:%s", mi.getId(),mi.getCostumeName());
        String requestedCostumeName = mi.getCostumeName();
        Costume costume = getCostume(requestedCostumeName);
        if (costume!=null) {
            Utils.debugFormat("BaseGroupVideoPreview loadProject costume %s", costume.getName());
        }

        DBProjectDisplayItemImp dbProject = dbProjectFactory.createProjectDisplayItem(costume,videoObject.getScaledRect(), false, videoRenderer);
        if (dbProject != null) {
            videoObject.setDbproject(dbProject);
            Utils.debugFormat("BaseGroupVideoPreview loadProject Success %d", mi.getId());

            // the member's costume changed while this one was loading: drop it and load the current one
            if (!TextUtils.equals(requestedCostumeName, videoObject.getMemberInfo().getCostumeName())){
                Utils.debugFormat("BaseGroupVideoPreview loadProject changed,reload %d", mi.getId());
                videoRenderer.removeViews(videoObject.getDbproject().getViews());
                loadProject(videoObject);
            }

            videoObject.getDbproject().setBorderRect(videoObject.getScaledRect());
            videoObject.setProjectFinished(true);
            videoObject.getDbproject().setShowVideo(true);
            // Runs last so the enabled flag comes from the live member list, not from the tile's
            // copy.
            videoObjectProjectFinished(videoObject);
        } else {
            Utils.debugFormat("GroupVideoPreview loadProject Fail %d", mi.getId());
        }


    }

    private void videoObjectProjectFinished(GroupVideoPreviewObject videoObject) {
        // Looks up the live member, since the tile's MemberInfo copy may be stale. If the member
        // has already left, the flag is left unchanged.
        MemberInfo memberInfo = getMemberInfo(videoObject.getMemberInfo().getId());
        if (memberInfo != null) {
            videoObject.setCostumeEnabled(memberInfo.isCostumeEnabled());
        }

    }

    /**
     * Lays out hSpace columns by vSpace rows, centered on the surface, filling row by row. For
     * example, a 1000x800 surface with 400x300 tiles in a 2x2 grid and padding 2 gives top = (800
     * − 6 − 600) / 2 = 97 and left = 97. Tile 0 is then (99, 99, 499, 399), tile 1 starts at left
     * 501, and tile 2 starts at top 401.
     */
    private Rect[] getVideoRects(int videoWidth, int videoHeight, int hSpace, int vSpace, int length) {
        Rect[] rects = new Rect[length];
        int top = (surfaceHeight - (vSpace + 1) * paddingVertical - videoHeight * vSpace) / 2;
        int left = (surfaceWidth - (hSpace + 1) * paddingHorizontal - hSpace * videoWidth) / 2;
        for (int i = 0; i < length; i++) {
            int posX = i % hSpace;
            int posY = i / hSpace;
            Rect rect = new Rect(
                    left + (posX + 1) * paddingHorizontal + posX * videoWidth,
                    top + (posY + 1) * paddingVertical + posY * videoHeight,
                    left + (posX + 1) * paddingHorizontal + posX * videoWidth+ videoWidth,
                    top + (posY + 1) * paddingVertical + posY * videoHeight+ videoHeight
            );
            rects[i] = rect;
        }

        return rects;
    }

    /**
     * Layout hook read by initVideoObjets: one rect per shown tile, in member order, with its
     * length deciding how many tiles are built.
     */
    public Rect[] getVideoRects(MemberInfo[] members) {

        return null;
    }

    @Override
    public void groupCallFinish() {
        // Clears the member list only. invalidate is not set here, so the tiles change at the next
        // invalidation.
        synchronized (members) {
            members.clear();
        }
    }
    /**
     * Static, so it is shared by all instances and keyed by user id. Each entry is created once
     * from systemStatus.newNullFrame and filled by copyFrame on each later frame from that user.
     */
    private static Map<Integer,VoipImage> lastVoipImages = new HashMap<Integer,VoipImage>();
    /**
     * Throttles the render log to about once per second.
     */
    private long lastLogRender = System.currentTimeMillis();
    @Override
    public void render(VoipImage image, boolean isLocal) {
        if (image != null) {
            if (utils.getCurrentTime()-lastLogRender>1000) {
                Utils.debugFormat("GroupVideoRender %d,%s", image.userId, isLocal);
                lastLogRender = utils.getCurrentTime();
            }
            if (!isLocal) {
                // Remote-path frames carrying the own id are dropped, so the self tile shows only
                // the local preview.
                if (myInnnerId==image.userId) {
                    return;
                }
                synchronized (lastVoipImages) {
                    VoipImage newImage = lastVoipImages.get(image.userId);
                    if (newImage == null) {
                        newImage = systemStatus.newNullFrame();
                        lastVoipImages.put(image.userId, newImage);
                    }
                    systemStatus.copyFrame(image, newImage);
                }
            }

            GroupVideoPreviewObject[] videoObjects = this.videoObjects;
            if (videoObjects != null) {

                GroupVideoPreviewObject videoPreviewObject = null;
                for (GroupVideoPreviewObject obj : videoObjects) {
                    if (obj != null) {
                        if (obj.getMemberInfo() != null) {
                            if (obj.getMemberInfo().getId() == image.userId) {
                                videoPreviewObject = obj;
                                break;
                            }
                        }
                    }
                }
                if (videoPreviewObject != null) {
                    // When a member switches from the front camera to another, their costume is
                    // turned off through memberUpdate, which triggers a rebuild if that is a
                    // change.
                    if (!image.isFrontCamera && videoPreviewObject.isLastFrameIsFront()) {
                        memberUpdate(videoPreviewObject.getMemberInfo().getId(), false, videoPreviewObject.getMemberInfo().getCostumeName(), false);
                    }
                    videoPreviewObject.getVideoFrame().render(image, isLocal, image.rotation, image.isFrontCamera ? 0 : 1);
                    if (videoPreviewObject.isProjectFinished() && videoPreviewObject.getDbproject() != null) {
                        if (videoPreviewObject.getDbproject().getVideoFrame() != null && videoPreviewObject.getDbproject().isActive()) {
                            videoPreviewObject.getDbproject().getVideoFrame().render(image, isLocal, image.rotation, !image.isFrontCamera ? 1 : 0);
                        }
                    }
                    // Remembers the camera side so the next frame can detect a switch away from
                    // the front camera.
                    videoPreviewObject.setLastFrameIsFront(image.isFrontCamera);

                }
            }
        }

    }


    @Override
    public MemberInfo getMemberInfo(int innerId) {
        MemberInfo mi;
        synchronized (members) {
            for (int i = 0; i < members.size(); i++) {
                mi = members.get(i);
                if (mi.getId() == innerId) {
                    return mi;
                }
            }
        }
        return null;
    }

    private GroupVideoPreviewObject getVideoObject(int innerId) {
        GroupVideoPreviewObject[] videoObjects = this.videoObjects;
        if (videoObjects != null) {

            for (GroupVideoPreviewObject videoObject : videoObjects) {
                if (videoObject != null) {
                    if (videoObject.getMemberInfo() != null) {
                        if (videoObject.getMemberInfo().getId() == innerId) {
                            return videoObject;
                        }
                    }
                }
            }
        }
        return null;
    }
    @Override
    public void memberCameraStateChanged(int innerId, boolean cameraOpen) {
        GroupVideoPreviewObject videoObject = getVideoObject(innerId);
        if (videoObject != null) {
            if (videoObject.getDbproject() != null) {
                videoObject.getDbproject().setShowVideo(cameraOpen);
            }
            if (videoObject.getVideoFrame() != null) {
                if (cameraOpen) {
                    videoObject.getVideoFrame().setBlurRect(0, 0 ,0, 0);
                } else {
                    videoObject.getVideoFrame().setBlurRect(0, 0, 1f, 1f);
                    synchronized (lastVoipImages) {
                        VoipImage data = lastVoipImages.get(innerId);
                        if (data != null) {
                            videoObject.getVideoFrame().render(data, false, data.rotation, data.isFrontCamera ? 0 : 1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean memberJoin(int innerId, boolean isSelf, String costume, boolean costumeEnabled) {
        return false;
    }

    @Override
    public void refreshAllMembers(List<MemberInfo> memberInfos) {
        synchronized (members) {
            if (memberInfos!=null&&!memberInfos.isEmpty()) {
                for (Iterator<MemberInfo> iterOld = members.iterator(); iterOld.hasNext(); ) {
                    MemberInfo memberOld = iterOld.next();
                    boolean memberFound = false;
                    for (Iterator<MemberInfo> iterNew = memberInfos.iterator(); iterNew.hasNext(); ) {
                        MemberInfo memberNew = iterNew.next();
                        if (memberOld.getId() == memberNew.getId()) {
                            iterNew.remove();
                            memberFound = true;
                            break;
                        }
                    }
                    if (!memberFound) {
                        iterOld.remove();
                    }

                }
                members.addAll(memberInfos);
                findMyInnnerId(members);
                membersOrder(members);
                invalidate = true;
            } else {
                members.clear();
                invalidate = true;
            }

        }
    }

    /**
     * Stays -1 until a member marked as self is found.
     */
    protected int myInnnerId = -1;

    /**
     * When several members are marked as self, the last one wins.
     */
    private void findMyInnnerId(List<MemberInfo> members) {
        for (Iterator<MemberInfo> iterator = members.iterator(); iterator.hasNext(); ) {
            MemberInfo memberInfo = iterator.next();
            if (memberInfo.isSelf()) {
                myInnnerId = memberInfo.getId();
            }
        }

    }

    /**
     * Moves the self member to the front. Collections.sort is stable, so the others keep their
     * relative order.
     */
    public void membersOrder(List<MemberInfo> memberInfo) {
        Collections.sort(memberInfo, (lhs, rhs) -> {
            if (lhs.isSelf()) {
                return -1;
            }
            if (rhs.isSelf()) {
                return 1;
            }
            return 0;
        });
    }

    @Override
    public void memberUpdate(int uid, boolean self, String costumeName,boolean costumeEnable) {
        MemberInfo mi = getMemberInfo(uid);
        if (mi==null) {
            memberJoin(uid, self, costumeName,costumeEnable);
        } else if (mi.isCostumeChanged(costumeName,costumeEnable)){
            Utils.debugFormat("BaseGroupVideoPreview memberUpdate id:%d,costume:%s,costumeEnable:%s",uid,costumeName,costumeEnable);
            mi.setCostumeName(costumeName);
            mi.setCostumeEnabled(costumeEnable);
            invalidate = true;
        }

    }

    @Override
    public boolean memberLeave(int usid) {
        Utils.debugFormat("BaseGroupVideoPreview member leave %d", usid);
        MemberInfo mi;
        synchronized (members) {
            for (int i = 0; i < members.size(); i++) {
                mi = members.get(i);
                if (mi.getId() == usid) {
                    members.remove(i);
                    invalidate = true;

                    Utils.debugFormat("BaseGroupVideoPreview member leave size %d", members.size());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean allMembersLeave() {
        Utils.debugFormat("BaseGroupVideoPreview all members leave ");
        synchronized (members) {
            if (members.size()>0) {
                members.clear();
                invalidate = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCurrentActorCount() {
        // Reads the size without taking the members lock.
        return members != null ? members.size() : 0;
    }

    @Override
    public void setPadding(int paddingHorizontal, int paddingVertical) {
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
    }

    @Override
    public void removeOneActor(MemberInfo oneActor) {
        // Removal goes through memberLeave, so it triggers a rebuild.
        memberLeave(oneActor.getId());
    }

    @Override
    public void addOneActor(MemberInfo memberInfo) {
        memberJoin(memberInfo.getId(),memberInfo.isSelf(),memberInfo.getCostumeName(),memberInfo.isCostumeEnabled());
    }

    @Override
    public void addOneWatcher(DuduGroupContact contact) {

    }

    @Override
    public void removeOneWatcher(DuduGroupContact contact) {

    }

    /**
     * True from a surface size change until the end of the next initViews.
     */
    boolean surfaceChanged = false;
    /**
     * Height of the bottom button bar, subtracted from the surface height to give
     * surfaceVideoHeight.
     */
    protected int getGlobalPaddingBottom(){
        return context.getResources().getDimensionPixelOffset(R.dimen.group_video_btn_h);
    }
}
