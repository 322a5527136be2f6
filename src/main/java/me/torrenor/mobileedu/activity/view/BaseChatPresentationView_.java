/*
 * Subclass of BaseChatPresentationView that fills in the parent's collaborators, binds its child
 * views, and moves selected parent methods onto the right thread. Each constructor calls init_,
 * which sets the injected fields. onFinishInflate is called by the framework after XML inflation
 * or by a build factory, and it triggers onViewChanged once. That call looks up the slide pager,
 * page info, pen and paint buttons, watcher counts, danmaku and video container, and wires their
 * clicks. showImage, setPageIndexInfo and updateGroupWatcherCounts are posted to the main thread;
 * loadOtherPagerInBackground, loadImage and asyncAddOneDanmakuMsg run on BackgroundExecutor
 * threads, so each of these overrides returns before the parent's work runs.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.SceneActions_;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.bean.SlideSceneResource;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler_;
import me.torrenor.mobileedu.handler.PaintHandler_;
import me.torrenor.mobileedu.handler.SlideSceneHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.MessageSnapUtils_;
import me.torrenor.mobileedu.util.UnsentMessageCacheManager_;
import me.torrenor.mobileedu.util.UtilsImpl_;
import me.torrenor.mobileedu.views.CustomViewPager;
import me.torrenor.mobileedu.views.DanmakuSurfaceView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class BaseChatPresentationView_<CHAT_ENTITY extends BaseContact>
    extends BaseChatPresentationView<CHAT_ENTITY>
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while init_ runs; calling notifyViewChanged on it is what
     * calls onViewChanged for this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread, in post
     * order, whatever thread called the override.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Each constructor runs the parent constructor and then init_, so injected fields are set
     * before the instance is returned; child views are not bound yet at this point.
     */
    public BaseChatPresentationView_(Context context) {
        super(context);
        init_();
    }

    public BaseChatPresentationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BaseChatPresentationView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creating a view with new does not trigger onFinishInflate, so the factory calls it itself to
     * bind views and click listeners before returning. The caller gets the instance typed as the
     * parent class.
     */
    public static <CHAT_ENTITY extends BaseContact> BaseChatPresentationView<CHAT_ENTITY> build(Context context) {
        BaseChatPresentationView_<CHAT_ENTITY> instance = new BaseChatPresentationView_<CHAT_ENTITY>(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Makes view lookup and listener wiring happen only once, even if onFinishInflate is called
     * both by a build factory and by the framework.
     */
    private boolean alreadyInflated_ = false;

    @Override
    public void onFinishInflate() {
        // Binding runs before super.onFinishInflate, so the parent's own onFinishInflate already
        // sees the looked-up view fields.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current before registering, so
        // registerOnViewChangedListener attaches this instance to its own notifier. The previous
        // notifier is restored at the end, which leaves any enclosing notifier active for the code
        // that constructed this view.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userInfoSp = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        eventSender = EventSender_.getInstance_(getContext(), this);
        slideSceneHandler = SlideSceneHandler_.getInstance_(getContext(), this);
        sceneActions = SceneActions_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(getContext(), this);
        configHandler = ConfigHandler_.getInstance_(getContext(), this);
        groupVideoPreview = PresentationVideoPreview_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        paintHandler = PaintHandler_.getInstance_(getContext(), this);
        unsentMessageCacheManager = UnsentMessageCacheManager_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        utils = UtilsImpl_.getInstance_(getContext(), this);
        // The context is wrapped in a proxy that presents it as ILiveActivity and forwards each
        // interface call to the context reflectively, so no direct cast of the context is made.
        liveActivity = (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static <CHAT_ENTITY extends BaseContact> BaseChatPresentationView<CHAT_ENTITY> build(Context context, AttributeSet attrs) {
        BaseChatPresentationView_<CHAT_ENTITY> instance = new BaseChatPresentationView_<CHAT_ENTITY>(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static <CHAT_ENTITY extends BaseContact> BaseChatPresentationView<CHAT_ENTITY> build(Context context, AttributeSet attrs, int defStyleAttr) {
        BaseChatPresentationView_<CHAT_ENTITY> instance = new BaseChatPresentationView_<CHAT_ENTITY>(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for any id not found among this view's children, so each field
        // here may be null; the listener blocks below check before wiring.
        viewPager = ((CustomViewPager) hasViews.findViewById(me.torrenor.mobileedu.R.id.pager_img));
        txtPageInfo = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.txt_page_info));
        btnPenColor = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.btn_pen_color));
        linearCounts = ((LinearLayout) hasViews.findViewById(me.torrenor.mobileedu.R.id.linear_counts));
        danmakuView = ((DanmakuSurfaceView) hasViews.findViewById(me.torrenor.mobileedu.R.id.danmaku_view));
        videoContainer = ((ViewGroup) hasViews.findViewById(me.torrenor.mobileedu.R.id.id_presentation_video_container));
        btnMoreItem = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.btn_more_items));
        btnShowKeyBoard = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.btn_show_keyboard));
        btnPaintClose = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.btn_paint_close));
        btnAddMore = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.btn_add_more));
        txtWatcherCount = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.txt_watcher_count));
        btnPaintBack = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.btn_paint_back));
        btnPenRevoke = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.btn_pen_revoke));
        // Each handler only delegates to the parent's click method. A button missing from the
        // layout simply gets no handler, and nothing fails.
        if (btnShowKeyBoard!= null) {
            btnShowKeyBoard.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatPresentationView_.this.showKeyBoard();
                }
            });
        }
        if (btnMoreItem!= null) {
            btnMoreItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatPresentationView_.this.btnMoreItemsClick();
                }
            });
        }
        if (btnPenColor!= null) {
            btnPenColor.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatPresentationView_.this.btnPenColorClick();
                }
            });
        }
        if (btnAddMore!= null) {
            btnAddMore.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatPresentationView_.this.btnAddMoreClick();
                }
            });
        }
        if (btnPaintBack!= null) {
            btnPaintBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatPresentationView_.this.btnPaintBackClick();
                }
            });
        }
        if (btnPaintClose!= null) {
            btnPaintClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatPresentationView_.this.btnPaintCloseClick();
                }
            });
        }
        if (btnPenRevoke!= null) {
            btnPenRevoke.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatPresentationView_.this.btnPenRevokeClick();
                }
            });
        }
    }

    @Override
    public void showImage(final SlideSceneResource slideSceneResource) {
        // Posting returns at once and the image is shown later on the UI thread. The captured
        // SlideSceneResource is the same object the caller passed, so any change made to it before
        // the runnable runs is visible there.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatPresentationView_.super.showImage(slideSceneResource);
            }
        }
        );
    }

    @Override
    public void setPageIndexInfo() {
        // The index text is written on the UI thread after this returns; reading it right after
        // the call may still show the old value.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatPresentationView_.super.setPageIndexInfo();
            }
        }
        );
    }

    @Override
    public void updateGroupWatcherCounts() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatPresentationView_.super.updateGroupWatcherCounts();
            }
        }
        );
    }

    @Override
    public void loadOtherPagerInBackground(final int page) {
        // Runs the parent's page loading on a BackgroundExecutor thread, so that work runs off the
        // UI thread. page is copied into the task when it is created. Any Throwable is passed to
        // the default uncaught-exception handler as if it were uncaught on the worker thread.
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseChatPresentationView_.super.loadOtherPagerInBackground(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void loadImage() {
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseChatPresentationView_.super.loadImage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void asyncAddOneDanmakuMsg(final DuduMessage message) {
        // Tasks that share this serial name run one at a time in the order they were submitted.
        // Two messages sent in quick succession are therefore added in that order and never at the
        // same time.
        BackgroundExecutor.execute(new Task("", 0, "asyncAddOneDanmakuMsg") {


            @Override
            public void execute() {
                try {
                    BaseChatPresentationView_.super.asyncAddOneDanmakuMsg(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
