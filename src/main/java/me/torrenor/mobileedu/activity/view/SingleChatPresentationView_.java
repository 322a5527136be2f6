/*
 * Subclass of SingleChatPresentationView that supplies its helper objects, inflates the
 * presentation layout, binds its widgets and click handlers, and moves several parent methods onto
 * the main thread or a background executor. Each constructor runs init_, which assigns the helper
 * fields while this view's own notifier is installed. onFinishInflate then inflates
 * view_chat_presentation once and fires that notifier, which calls onViewChanged to fill the
 * widget fields. The static build methods pair construction with onFinishInflate for callers that
 * create the view in code instead of XML. Overrides that touch widgets post to a main-looper
 * Handler, while loading and sending overrides run through BackgroundExecutor.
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
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.SceneActions_;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.bean.SlideSceneResource;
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
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class SingleChatPresentationView_
    extends SingleChatPresentationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen at most once per instance; any later onFinishInflate call only
     * reaches super, so the layout's children are never added twice.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Owned by this instance: it holds the listeners registered during init_ and notifies them
     * once the layout is inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread the caller is
     * on; posting always defers, even when the caller is already on the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public SingleChatPresentationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SingleChatPresentationView_(Context context) {
        super(context);
        init_();
    }

    public SingleChatPresentationView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The framework calls onFinishInflate only after XML inflation, so it is called here by hand;
     * without it every widget field would stay null.
     */
    public static SingleChatPresentationView build(Context context, AttributeSet attrs) {
        SingleChatPresentationView_ instance = new SingleChatPresentationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleChatPresentationView build(Context context) {
        SingleChatPresentationView_ instance = new SingleChatPresentationView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleChatPresentationView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SingleChatPresentationView_ instance = new SingleChatPresentationView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this view as root attaches the layout's children directly to this view.
            inflate(getContext(), R.layout.view_chat_presentation, this);
            // Widget fields are null until this call runs onViewChanged.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier for the duration of init_ and keeps the previous one, so
        // the registration below attaches to this instance's notifier; the previous notifier is
        // restored at the end of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userInfoSp = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        unsentMessageCacheManager = UnsentMessageCacheManager_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        sceneActions = SceneActions_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(getContext(), this);
        configHandler = ConfigHandler_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        utils = UtilsImpl_.getInstance_(getContext(), this);
        slideSceneHandler = SlideSceneHandler_.getInstance_(getContext(), this);
        paintHandler = PaintHandler_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        groupVideoPreview = PresentationVideoPreview_.getInstance_(getContext(), this);
        chatPresentationPreview = ChatPresentationPreview_.getInstance_(getContext(), this);
        // A reflective proxy that forwards ILiveActivity calls to the hosting Context.
        liveActivity = ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        // Restoring the previous notifier leaves any view whose setup is still in progress with
        // the notifier it installed.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks an id; each listener below is attached
        // only after a null check, so a missing button just gets no handler.
        btnMoreItem = ((TextView) hasViews.findViewById(R.id.btn_more_items));
        btnPenColor = ((TextView) hasViews.findViewById(R.id.btn_pen_color));
        txtWatcherCount = ((TextView) hasViews.findViewById(R.id.txt_watcher_count));
        txtPageInfo = ((TextView) hasViews.findViewById(R.id.txt_page_info));
        danmakuView = ((DanmakuSurfaceView) hasViews.findViewById(R.id.danmaku_view));
        btnShowKeyBoard = ((TextView) hasViews.findViewById(R.id.btn_show_keyboard));
        btnAddMore = ((TextView) hasViews.findViewById(R.id.btn_add_more));
        btnPaintBack = ((TextView) hasViews.findViewById(R.id.btn_paint_back));
        viewPager = ((CustomViewPager) hasViews.findViewById(R.id.pager_img));
        linearCounts = ((LinearLayout) hasViews.findViewById(R.id.linear_counts));
        btnPaintClose = ((TextView) hasViews.findViewById(R.id.btn_paint_close));
        btnPenRevoke = ((TextView) hasViews.findViewById(R.id.btn_pen_revoke));
        videoContainer = ((ViewGroup) hasViews.findViewById(R.id.id_presentation_video_container));
        // Each click handler only forwards to the parent's method for that button, so click
        // behaviour lives in the parent.
        if (btnPaintClose!= null) {
            btnPaintClose.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SingleChatPresentationView_.this.btnPaintCloseClick();
                }

            }
            );
        }
        if (btnMoreItem!= null) {
            btnMoreItem.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SingleChatPresentationView_.this.btnMoreItemsClick();
                }

            }
            );
        }
        if (btnPenRevoke!= null) {
            btnPenRevoke.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SingleChatPresentationView_.this.btnPenRevokeClick();
                }

            }
            );
        }
        if (btnAddMore!= null) {
            btnAddMore.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SingleChatPresentationView_.this.btnAddMoreClick();
                }

            }
            );
        }
        if (btnPaintBack!= null) {
            btnPaintBack.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SingleChatPresentationView_.this.btnPaintBackClick();
                }

            }
            );
        }
        if (btnPenColor!= null) {
            btnPenColor.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SingleChatPresentationView_.this.btnPenColorClick();
                }

            }
            );
        }
        if (btnShowKeyBoard!= null) {
            btnShowKeyBoard.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    SingleChatPresentationView_.this.showKeyBoard();
                }

            }
            );
        }
    }

    /**
     * Returns before the parent's work has run, so the caller cannot assume txtPageInfo is updated
     * when this method returns.
     */
    @Override
    public void setPageIndexInfo() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SingleChatPresentationView_.super.setPageIndexInfo();
            }

        }
        );
    }

    @Override
    public void updateGroupWatcherCounts() {
        // Deferred to the main thread like setPageIndexInfo; the counts shown change only after
        // the posted task runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SingleChatPresentationView_.super.updateGroupWatcherCounts();
            }

        }
        );
    }

    @Override
    public void showImage(final SlideSceneResource slideSceneResource) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SingleChatPresentationView_.super.showImage(slideSceneResource);
            }

        }
        );
    }

    @Override
    public void loadImage() {
        // Empty id and serial with zero delay: the parent's loadImage starts on a pool thread as
        // soon as one is free, and this method returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SingleChatPresentationView_.super.loadImage();
                } catch (Throwable e) {
                    // Any throwable, including an Error, is handed to the process's default
                    // uncaught-exception handler instead of being swallowed on the pool thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void asyncAddOneDanmakuMsg(final DuduMessage message) {
        // The named serial makes BackgroundExecutor run these tasks one at a time in submission
        // order, so danmaku messages are added in the order they arrive.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "asyncAddOneDanmakuMsg") {


            @Override
            public void execute() {
                try {
                    SingleChatPresentationView_.super.asyncAddOneDanmakuMsg(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadOtherPagerInBackground(final int page) {
        // No serial, so loads for different pages may run at the same time; page is captured at
        // call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SingleChatPresentationView_.super.loadOtherPagerInBackground(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void sendSlideInfoPeriod() {
        // Each call schedules the parent's sendSlideInfoPeriod to run after 2000 ms; the task id
        // lets pending runs be cancelled by that id through BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("send_slide_info_period", 2000, "") {


            @Override
            public void execute() {
                try {
                    // The parent runs on the executor's thread, so any widget work inside it has
                    // to be posted to the main thread by the parent.
                    SingleChatPresentationView_.super.sendSlideInfoPeriod();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
