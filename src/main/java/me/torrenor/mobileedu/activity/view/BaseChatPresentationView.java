/*
 * Runs the slide presentation during a call, with separate paths for the presenter and for the
 * others. start attaches the pager adapter, registers with the event sender and the paint handler,
 * puts up the video preview and loads the pages; stop undoes the registrations, clears the
 * drawings and the comment editor, and tears down the video. The presenter uploads pages in
 * background tasks and reports the shown page through broadcastPage, either when a page is
 * selected or when its upload finishes. The others build pages from incoming SlideSceneInfo
 * events. Each pager page pairs an ImageView with a DrawingView that reads its lines from the
 * paint handler by page number. currentPage, presenter, running and paintMode are shared by the UI
 * thread, the background loaders and the event handlers; subclasses supply the comment editor, the
 * video preview and the page notices.
 */
package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.SceneActions;
import me.torrenor.mobileedu.actions.interfaces.ISceneActions;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.IOpenGLView;
import me.torrenor.mobileedu.activity.view.interfaces.IPresentationVideoPreview;
import me.torrenor.mobileedu.bean.Danmaku;
import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.events.NewMessageEvent;
import me.torrenor.mobileedu.events.PPTDanmakuMsgEvent;
import me.torrenor.mobileedu.events.SlideResourceUploadEvent;
import me.torrenor.mobileedu.events.SlideSceneInfo;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.PaintHandler;
import me.torrenor.mobileedu.handler.SlideSceneHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.interfaces.IPaintHandler;
import me.torrenor.mobileedu.handler.interfaces.ISlideSceneHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.MessageSnapUtils;
import me.torrenor.mobileedu.util.UnsentMessageCacheManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IMessageSnapUtils;
import me.torrenor.mobileedu.util.interfaces.IUnsentMessageCacheManager;
import me.torrenor.mobileedu.util.interfaces.IUtils;
import me.torrenor.mobileedu.views.CustomViewPager;
import me.torrenor.mobileedu.views.DanmakuSurfaceView;
import me.torrenor.mobileedu.views.painter.PaintLine;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;

/**
 * A presentation (slides) during a call. The one who started it (the presenter) shows the
 * pictures they picked, uploads them and tells the others the page on show; the others show the
 * page they are told. Over the slides: the callers' video, the page number, comments flying by
 * (the chat's text messages, typed in the comment editor) and lines drawn on the page, which are
 * sent to the others as they are drawn.
 */
@EViewGroup
public class BaseChatPresentationView<CHAT_ENTITY extends BaseContact> extends RelativeLayout
        implements PaintHandler.PaintListener, ViewPager.OnPageChangeListener {

    /**
     * The pen colour cycles through these in order; a line takes the colour chosen when the finger
     * goes down.
     */
    private static final int[] PEN_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE};
    /**
     * Stroke width for lines drawn here; lines from the other side carry their own width.
     */
    private static final float PEN_WIDTH = 6f;

    @Pref
    UserInfoSP_ userInfoSp;
    @App
    MainApp app;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(SlideSceneHandler.class)
    ISlideSceneHandler slideSceneHandler;
    @Bean(SceneActions.class)
    ISceneActions sceneActions;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @Bean(GroupVideoContactsHandler.class)
    IGroupVideoContactsHandler groupVideoContactsHandler;
    @Bean(ConfigHandler.class)
    IConfig configHandler;
    @Bean(PresentationVideoPreview.class)
    IPresentationVideoPreview groupVideoPreview;
    @Bean(MessageSnapUtils.class)
    IMessageSnapUtils messageSnapUtils;
    @Bean(PaintHandler.class)
    IPaintHandler paintHandler;
    @Bean(UnsentMessageCacheManager.class)
    IUnsentMessageCacheManager unsentMessageCacheManager;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(UtilsImpl.class)
    IUtils utils;
    @ContextEvent
    ILiveActivity liveActivity;

    @ViewById(R.id.pager_img)
    CustomViewPager viewPager;
    @ViewById(R.id.txt_page_info)
    TextView txtPageInfo;
    @ViewById(R.id.btn_pen_color)
    TextView btnPenColor;
    @ViewById(R.id.linear_counts)
    LinearLayout linearCounts;
    @ViewById(R.id.danmaku_view)
    DanmakuSurfaceView danmakuView;
    @ViewById(R.id.id_presentation_video_container)
    ViewGroup videoContainer;
    @ViewById(R.id.btn_more_items)
    TextView btnMoreItem;
    @ViewById(R.id.btn_show_keyboard)
    TextView btnShowKeyBoard;
    @ViewById(R.id.btn_paint_close)
    TextView btnPaintClose;
    @ViewById(R.id.btn_add_more)
    TextView btnAddMore;
    @ViewById(R.id.txt_watcher_count)
    TextView txtWatcherCount;
    @ViewById(R.id.btn_paint_back)
    TextView btnPaintBack;
    @ViewById(R.id.btn_pen_revoke)
    TextView btnPenRevoke;

    private CHAT_ENTITY chatEntity;
    private VideoSceneInfo videoSceneInfo;
    /**
     * Volatile because loadImage runs on a background thread and the event handlers read these
     * flags too.
     */
    private volatile boolean presenter = false;
    private volatile boolean running = false;
    /**
     * While true, DrawingView takes touches and the pager does not scroll.
     */
    private boolean paintMode = false;
    private int penColorIndex = 0;
    /**
     * Zero-based page on show, set by showImage and onPageSelected; the page label adds one.
     */
    private int currentPage = 0;
    /**
     * Created on the first keyboard click, and removed and nulled by stop.
     */
    private PPTBaseSendEditView<CHAT_ENTITY> commentEditor;
    /**
     * One adapter for the view's lifetime, attached to the pager on the first start.
     */
    private final SlidePagerAdapter pagerAdapter = new SlidePagerAdapter();

    /**
     * These three are set together in showVideoPreview and cleared together in hideVideoPreview; a
     * non-null glSurfaceView means the preview is up.
     */
    private IOpenGLView videoPreview;
    private GLSurfaceView glSurfaceView;
    private GLBaseRenderer glRenderer;

    public BaseChatPresentationView(Context context) {
        super(context);
    }

    public BaseChatPresentationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChatPresentationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /****************************************** start / stop ******************************************/

    /**
     * Shows the scene. presenter: this side created it and leads the pages.
     */
    public void start(CHAT_ENTITY entity, VideoSceneInfo info, boolean presenter) {
        this.chatEntity = entity;
        this.videoSceneInfo = info;
        this.presenter = presenter;
        this.running = true;
        // A clickable view consumes taps on its empty areas, so they don't reach views behind the
        // presentation.
        setClickable(true);
        // Attaching only when no adapter is set keeps a second start from adding the page listener
        // again.
        if (viewPager != null && viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
        }
        if (btnAddMore != null) {
            // Only the presenter may add pictures or swipe between pages; the others follow the
            // notices.
            btnAddMore.setVisibility(presenter ? VISIBLE : GONE);
        }
        if (viewPager != null) {
            viewPager.setScrollable(presenter);
        }
        // Every start begins outside paint mode, which also resets the tools bar and the pen
        // button colour.
        setPaintMode(false);
        // Registered before the pages load so that upload and page events raised by loading are
        // received.
        eventSender.register(this);
        paintHandler.setPaintListener(this);
        showVideoPreview();
        // getItemPosition returns POSITION_NONE, so this rebuilds every page from the handler's
        // current resources.
        pagerAdapter.notifyDataSetChanged();
        loadImage();
        if (presenter) {
            sendSlideInfoPeriod();
        }
        updateGroupWatcherCounts();
    }

    /**
     * Leaves the scene: events, comments, drawings, video and the periodic page notice end.
     */
    public void stop() {
        running = false;
        eventSender.unregister(this);
        paintHandler.setPaintListener(null);
        // Drops the lines of every page, so a later start shows no old drawings.
        paintHandler.clearAllPaintDatas();
        hideCommentEditor();
        hideVideoPreview();
        if (danmakuView != null) {
            danmakuView.clear();
        }
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isRunning() {
        return running;
    }

    public CHAT_ENTITY getChatEntity() {
        return chatEntity;
    }

    public VideoSceneInfo getVideoSceneInfo() {
        return videoSceneInfo;
    }

    /**
     * The group of the scene, or null for a 1:1 call.
     */
    protected String getGroupId() {
        // Uses the contact's base id only when it is a group, so updateGroupWatcherCounts hides
        // the count in 1:1 calls.
        return chatEntity != null && chatEntity.isGroup() ? chatEntity.getBaseId() : null;
    }

    /**
     * Where drawings and page notices of a 1:1 scene go: the peer.
     */
    protected String getChatId() {
        // Returns the base id for groups as well; sendPaintLine receives both ids and
        // getRevokeTarget prefers the group id.
        return chatEntity == null ? null : chatEntity.getBaseId();
    }

    /**
     * The video shown over the slides; the group's callers by default.
     */
    protected IOpenGLView createVideoPreview() {
        return groupVideoPreview;
    }

    /**
     * The comment editor of this kind of chat; none in the base.
     */
    protected PPTBaseSendEditView<CHAT_ENTITY> createCommentEditor() {
        return null;
    }

    /**
     * Tells the others which page is on show; nothing in the base.
     */
    protected void broadcastPage(SlideSceneResource resource) {
    }

    /**
     * The presenter repeats the page on show every two seconds while the scene runs, so a side
     * that missed a notice catches up; nothing in the base.
     */
    void sendSlideInfoPeriod() {
    }

    /**
     * The current page, or null before the slides are known.
     */
    protected SlideSceneResource getCurrentResource() {
        // Looks the page up by currentPage, so the result follows the pager or the latest notice.
        return slideSceneHandler.getOneResourceByPage(currentPage);
    }

    /**
     * The pictures picked to add to the scene (presenter only).
     */
    public void addMoreImages(String[] paths) {
        // The others never add pages, and an empty pick changes nothing.
        if (!presenter || paths == null || paths.length == 0) {
            return;
        }
        slideSceneHandler.addMoreSlideImages(paths);
        // The adapter count follows the handler's size, so it is refreshed before the label and
        // the loader read it.
        pagerAdapter.notifyDataSetChanged();
        setPageIndexInfo();
        loadImage();
    }

    /****************************************** video ******************************************/

    private void showVideoPreview() {
        // A surface already present means the preview is up, so a repeated start does not stack a
        // second one.
        if (videoContainer == null || glSurfaceView != null) {
            return;
        }
        videoPreview = createVideoPreview();
        // A subclass that returns null gets no video and no GL surface.
        if (videoPreview == null) {
            return;
        }
        glSurfaceView = new GLSurfaceView(getContext());
        // The state listener's callbacks are empty; the renderer is used only as something to hand
        // to the preview.
        glRenderer = new GLBaseRenderer(glSurfaceView, new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        }, true);
        // The preview decides where inside the container the surface goes, which is why
        // hideVideoPreview removes it from whatever parent it has.
        videoPreview.showPreview(videoContainer, glRenderer, glSurfaceView);
    }

    private void hideVideoPreview() {
        if (glSurfaceView == null) {
            return;
        }
        // The preview is ended before its renderer stops.
        if (videoPreview != null) {
            videoPreview.end();
        }
        glRenderer.stop();
        ViewParent parent = glSurfaceView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(glSurfaceView);
        }
        // Clearing the fields lets the next start build a fresh surface and renderer.
        glSurfaceView = null;
        glRenderer = null;
        videoPreview = null;
    }

    /****************************************** pages ******************************************/

    /**
     * The presenter makes sure every page has its url (uploading it), the others just show what
     * they have.
     */
    @Background
    void loadImage() {
        // Runs off the UI thread, so uploads may block here; showImage and setPageIndexInfo switch
        // back to the UI thread.
        int size = slideSceneHandler.getResourcesSize();
        if (presenter) {
            // The current page is uploaded and shown first. The rest are queued as separate
            // background tasks: with three pages and currentPage 1, pages 0 and 2 are queued.
            SlideSceneResource current = slideSceneHandler.getOneResourceByPage(currentPage);
            if (current != null && !current.isResourceReady()) {
                current.uploadFile(true);
            }
            if (current != null) {
                showImage(current);
            }
            for (int page = 0; page < size; page++) {
                if (page != currentPage) {
                    loadOtherPagerInBackground(page);
                }
            }
        } else {
            // The others show the handler's current slide, the one the latest notice stored.
            SlideSceneResource current = slideSceneHandler.getCurrentPageSlidImage();
            if (current != null) {
                showImage(current);
            }
        }
        setPageIndexInfo();
    }

    @Background
    void loadOtherPagerInBackground(int page) {
        SlideSceneResource resource = slideSceneHandler.getOneResourceByPage(page);
        // Only pages without a usable url are uploaded; pages already uploaded are skipped.
        if (resource != null && !resource.isResourceReady()) {
            resource.uploadFile(true);
        }
    }

    /**
     * Shows the page (and moves the pager to it).
     */
    @UiThread
    void showImage(SlideSceneResource slideSceneResource) {
        if (slideSceneResource == null || viewPager == null) {
            return;
        }
        // Refreshing the count first lets a page that has just arrived pass the bounds check
        // below.
        pagerAdapter.notifyDataSetChanged();
        // Rebinds the page view if the pager has already created it, so a new url or file shows up
        // without a swipe.
        pagerAdapter.bindPage(slideSceneResource.getPageNumber());
        // Moves only when the page differs and exists in the pager; moving calls onPageSelected,
        // which for the presenter also reports the page.
        if (viewPager.getCurrentItem() != slideSceneResource.getPageNumber()
                && slideSceneResource.getPageNumber() < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(slideSceneResource.getPageNumber(), false);
        }
        currentPage = slideSceneResource.getPageNumber();
        setPageIndexInfo();
    }

    @UiThread
    void setPageIndexInfo() {
        if (txtPageInfo != null) {
            int total = slideSceneHandler.getResourcesSize();
            // With currentPage 0 and three pages the label reads 1/3; it is empty when there are
            // no slides. Locale.US keeps the digits ASCII.
            txtPageInfo.setText(total == 0 ? "" : String.format(Locale.US, "%d/%d", currentPage + 1, total));
        }
    }

    @UiThread
    void updateGroupWatcherCounts() {
        if (txtWatcherCount == null) {
            return;
        }
        String groupId = getGroupId();
        if (groupId == null) {
            txtWatcherCount.setVisibility(GONE);
        } else {
            // A null list counts as zero watchers; the count is set at start only.
            List<?> watchers = groupVideoContactsHandler.getAllWatchers(groupId);
            txtWatcherCount.setVisibility(VISIBLE);
            txtWatcherCount.setText(String.valueOf(watchers == null ? 0 : watchers.size()));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The presenter moved to another page: the others are told at once.
     */
    @Override
    public void onPageSelected(int position) {
        // Runs on every page change, including changes made by showImage, so currentPage always
        // follows the pager.
        currentPage = position;
        setPageIndexInfo();
        if (presenter) {
            SlideSceneResource resource = slideSceneHandler.getOneResourceByPage(position);
            if (resource != null) {
                slideSceneHandler.addOneResource(resource);
                // A ready page is reported at once. Otherwise it is uploaded, and onSlideUploaded
                // reports it when the upload ends, provided it is still on show.
                if (resource.isResourceReady()) {
                    broadcastPage(resource);
                } else {
                    loadOtherPagerInBackground(position);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The page the others are told about was uploaded: tell them now.
     */
    @Subscribe
    public void onSlideUploaded(SlideResourceUploadEvent event) {
        SlideSceneResource resource = event.getData();
        // An upload that ends after the presenter has moved on is not reported; with currentPage
        // 2, page 1 finishing is ignored.
        if (presenter && running && resource != null && resource.getPageNumber() == currentPage && resource.isResourceReady()) {
            broadcastPage(resource);
            showImage(resource);
        }
    }

    /**
     * The presenter (the other side) shows a page.
     */
    @Subscribe
    public void onSlideSceneInfo(SlideSceneInfo info) {
        // The presenter ignores notices, including its own echoes, and a notice without a url
        // cannot be shown.
        if (presenter || !running || info == null || TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        // A notice with no scene id is accepted; one whose id differs from this scene's is
        // dropped.
        if (videoSceneInfo != null && !TextUtils.isEmpty(info.getSceneId())
                && !TextUtils.equals(info.getSceneId(), videoSceneInfo.getSceneId())) {
            return;
        }
        // Each notice becomes a resource stored in the handler, so later lookups by page and the
        // adapter count see it.
        SlideSceneResource resource = new SlideSceneResource(info.getUrl(), info.getSceneId(), info.getPage(), info.getTotalPage());
        slideSceneHandler.addOneResource(resource);
        showImage(resource);
    }

    /**
     * The pager's pages: the slide picture with the drawing layer over it.
     */
    private class SlidePagerAdapter extends PagerAdapter {

        /**
         * Live page views by position, so bindPage and invalidatePage can refresh a page without
         * rebuilding the pager.
         */
        private final SparseArray<SlidePageView> pages = new SparseArray<>();

        @Override
        public int getCount() {
            return slideSceneHandler.getResourcesSize();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SlidePageView page = new SlidePageView(getContext(), position);
            pages.put(position, page);
            container.addView(page);
            // Bound after being added to the container; while the page has no size yet, bind asks
            // for a bitmap of at least 720 by 720.
            page.bind();
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.remove(position);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so
            // added or updated slides always show.
            return POSITION_NONE;
        }

        void bindPage(int position) {
            SlidePageView page = pages.get(position);
            if (page != null) {
                page.bind();
            }
        }

        void invalidatePage(int position) {
            SlidePageView page = pages.get(position);
            if (page != null) {
                page.drawing.invalidate();
            }
        }
    }

    /**
     * One slide: the picture (from the local file, or from its url) and the lines drawn on it.
     */
    private class SlidePageView extends FrameLayout {

        final int page;
        final ImageView image;
        final DrawingView drawing;
        /**
         * The path or url now on show; it skips reloading the same source and drops a download
         * that a newer source has replaced.
         */
        private String shownSource;

        SlidePageView(Context context, int page) {
            super(context);
            this.page = page;
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            drawing = new DrawingView(context, page);
            addView(drawing, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        void bind() {
            SlideSceneResource resource = slideSceneHandler.getOneResourceByPage(page);
            if (resource == null) {
                return;
            }
            String path = resource.getPath();
            // A local file that exists is preferred, which is the presenter's case before and
            // after upload; otherwise the url is downloaded.
            if (!TextUtils.isEmpty(path) && new java.io.File(path).exists()) {
                if (!path.equals(shownSource)) {
                    shownSource = path;
                    Bitmap bitmap = decode(path);
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                    }
                }
            } else if (!TextUtils.isEmpty(resource.getUrl()) && !resource.getUrl().equals(shownSource)) {
                final String url = resource.getUrl();
                shownSource = url;
                me.torrenor.mobileedu.util.ImageUtils_.getInstance_(getContext()).getBitmapByUrl(url,
                        Math.max(getWidth(), 720), Math.max(getHeight(), 720), (p, bitmap) -> {
                            // A late download for a source that has since changed is dropped.
                            if (bitmap != null && url.equals(shownSource)) {
                                image.setImageBitmap(bitmap);
                            }
                        });
            }
            // The lines are redrawn even when the picture is unchanged.
            drawing.invalidate();
        }

        private Bitmap decode(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the size, so the sample can be chosen before any pixels
            // are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // The sample doubles until both sides fit 1280: for 3000 by 2000 it goes 1 then 2
            // (1500 is still too wide) then 4, giving about 750 by 500.
            while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
    }

    /**
     * The lines of a page, kept as fractions of the page's size. In paint mode a finger draws a
     * new line, sent to the others while it grows.
     */
    private class DrawingView extends View {

        final int page;
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private PaintLine drawingLine;

        DrawingView(Context context, int page) {
            super(context);
            this.page = page;
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Lines live in the paint handler, not in this view, so a recreated page still shows
            // its drawings.
            List<PaintLine> lines = paintHandler.getPaintLines(page);
            if (lines == null) {
                return;
            }
            for (PaintLine line : lines) {
                List<PointF> points = line.getPoints();
                if (points == null || points.isEmpty()) {
                    continue;
                }
                // One Path object is reused for all lines and reset for each line.
                path.reset();
                for (int i = 0; i < points.size(); i++) {
                    // Points are kept as fractions of the page; (0.5, 0.25) on an 800 by 600 view
                    // is drawn at (400, 150), whatever screen size drew it.
                    float x = points.get(i).x * getWidth();
                    float y = points.get(i).y * getHeight();
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                linePaint.setColor(line.getColor());
                linePaint.setStrokeWidth(line.getStrokeWidth());
                canvas.drawPath(path, linePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false outside paint mode lets the pager take swipes; a view with no size
            // could not turn touches into fractions.
            if (!paintMode || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            float x = event.getX() / getWidth();
            float y = event.getY() / getHeight();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The line is stored and sent as new on the first touch, so the others see it
                    // start right away.
                    drawingLine = new PaintLine(PEN_COLORS[penColorIndex], PEN_WIDTH);
                    drawingLine.addPoint(x, y);
                    paintHandler.addOneLine(page, drawingLine);
                    paintHandler.sendPaintLine(getGroupId(), getChatId(), page, PaintHandler.OP_NEW_LINE, 0, drawingLine);
                    invalidate();
                    return true;
                // Moves grow the line locally only; the others get the whole line again when the
                // finger lifts.
                case MotionEvent.ACTION_MOVE:
                    if (drawingLine != null) {
                        drawingLine.addPoint(x, y);
                        invalidate();
                    }
                    return true;
                // A cancelled gesture finishes the line as a lift does, so it is never left half
                // open.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (drawingLine != null) {
                        drawingLine.addPoint(x, y);
                        paintHandler.updateOneLine(page, drawingLine);
                        paintHandler.sendPaintLine(getGroupId(), getChatId(), page, PaintHandler.OP_UPDATE_LINE, 0, drawingLine);
                        drawingLine = null;
                        invalidate();
                    }
                    return true;
                default:
                    // Other actions, such as a second finger, are still consumed so the gesture
                    // stays with this view.
                    return true;
            }
        }
    }

    /**
     * A line from the other side (already kept by the paint handler).
     */
    @Override
    public void onPaintLine(int page, int opType, PaintLine line) {
        // post runs the redraw on the UI thread, whatever thread the paint handler calls from.
        post(() -> pagerAdapter.invalidatePage(page));
    }

    @Override
    public void onPaintRevoke(int page, int type) {
        post(() -> pagerAdapter.invalidatePage(page));
    }

    /****************************************** tools ******************************************/

    private void setPaintMode(boolean paint) {
        paintMode = paint;
        if (linearCounts != null) {
            // The tools bar shows only in paint mode, and the pager stops scrolling so finger
            // strokes draw instead of turning pages.
            linearCounts.setVisibility(paint ? VISIBLE : GONE);
        }
        if (viewPager != null) {
            viewPager.setScrollable(presenter && !paint);
        }
        if (btnPenColor != null) {
            btnPenColor.setTextColor(PEN_COLORS[penColorIndex]);
        }
    }

    @Click(R.id.btn_more_items)
    void btnMoreItemsClick() {
        setPaintMode(!paintMode);
    }

    @Click(R.id.btn_pen_color)
    void btnPenColorClick() {
        // Wraps around the palette: from index 4, the white pen, the next click gives 0, red.
        penColorIndex = (penColorIndex + 1) % PEN_COLORS.length;
        if (btnPenColor != null) {
            btnPenColor.setTextColor(PEN_COLORS[penColorIndex]);
        }
    }

    /**
     * Takes back this page's last line, here and on the other side.
     */
    @Click(R.id.btn_paint_back)
    void btnPaintBackClick() {
        // Every revoke carries a fresh id; the local page is redrawn at once rather than waiting
        // for the handler's callback.
        paintHandler.revokeOneLine(getRevokeTarget(), Utils.getUUID(), currentPage, PaintHandler.REVOKE_LINE);
        pagerAdapter.invalidatePage(currentPage);
    }

    /**
     * Brings back the last line taken back.
     */
    @Click(R.id.btn_pen_revoke)
    void btnPenRevokeClick() {
        paintHandler.revokeOneLine(getRevokeTarget(), Utils.getUUID(), currentPage, PaintHandler.REDO_LINE);
        pagerAdapter.invalidatePage(currentPage);
    }

    private String getRevokeTarget() {
        String groupId = getGroupId();
        return groupId != null ? groupId : getChatId();
    }

    @Click(R.id.btn_paint_close)
    void btnPaintCloseClick() {
        setPaintMode(false);
    }

    /**
     * The presenter adds pictures; they come back through the chat view's request 1006.
     */
    @Click(R.id.btn_add_more)
    void btnAddMoreClick() {
        // startActivityForResult needs an Activity context; the fast-click key keeps a double tap
        // from opening two pickers.
        if (!presenter || !(getContext() instanceof Activity) || Utils.isFastDoubleClick("ppt.add.more")) {
            return;
        }
        Intent intent = new Intent("me.torrenor.mobileedu_ACTION_PICK_MULTI");
        intent.putExtra("need_camera", false);
        try {
            ((Activity) getContext()).startActivityForResult(intent, BaseChatView.REQUEST_PPT_IMAGES);
        } catch (ActivityNotFoundException e) {
            Utils.debug("no picture picker for the presentation");
        }
    }

    /****************************************** comments ******************************************/

    @Click(R.id.btn_show_keyboard)
    void showKeyBoard() {
        if (commentEditor == null) {
            // A base class without an editor leaves the keyboard button doing nothing.
            commentEditor = createCommentEditor();
            if (commentEditor == null) {
                return;
            }
            commentEditor.setChatEntity(chatEntity);
            // Messages sent from the editor appear as comments through the same serial queue as
            // incoming ones.
            commentEditor.setMessageAddListener(this::asyncAddOneDanmakuMsg);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(commentEditor, lp);
        }
        commentEditor.setVisibility(VISIBLE);
        commentEditor.showKeyboard();
    }

    private void hideCommentEditor() {
        if (commentEditor != null) {
            // onExit runs before removal; nulling the field makes the next click build a new
            // editor for the current chat.
            commentEditor.onExit();
            removeView(commentEditor);
            commentEditor = null;
        }
    }

    @Subscribe
    public void onDanmakuMessage(PPTDanmakuMsgEvent event) {
        asyncAddOneDanmakuMsg(event.getData());
    }

    /**
     * The other side's text messages in this conversation fly by as comments too.
     */
    @Subscribe
    public void onNewMessages(NewMessageEvent event) {
        if (!running || event.getMessages() == null || chatEntity == null) {
            return;
        }
        for (DuduMessage message : event.getMessages()) {
            // Only text messages in this conversation are shown, whatever their sender.
            if (message != null && TextUtils.equals(message.getConversationId(), chatEntity.getBaseId())
                    && "text".equals(message.getMsgType())) {
                asyncAddOneDanmakuMsg(message);
            }
        }
    }

    /**
     * The serial key runs these one at a time in arrival order, so comments enter the danmaku view
     * in sequence.
     */
    @Background(serial = "asyncAddOneDanmakuMsg")
    void asyncAddOneDanmakuMsg(DuduMessage message) {
        if (message == null || danmakuView == null) {
            return;
        }
        // Messages with no summary text are skipped.
        String text = messageSnapUtils.getSnapDescription(message);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String name = message.getNickname();
        if (!TextUtils.isEmpty(name)) {
            // A message is shown as its nickname, a colon and its text; without a nickname only
            // the text is shown.
            text = name + ": " + text;
        }
        // This user's own comments are yellow and everyone else's are white, matched by the uid in
        // preferences.
        boolean mine = TextUtils.equals(message.getSender(), userInfoSp.uid().get());
        danmakuView.addDanmaku(new Danmaku(text, mine ? Color.YELLOW : Color.WHITE));
    }
}
