/*
 * Extends GroupChatPresentationView with layout inflation, helper wiring, click binding and thread
 * dispatch. Every constructor runs init_, which fills the base class's helper fields and registers
 * this view on its own notifier. The first onFinishInflate inflates view_chat_presentation into
 * the view and fires the notifier, whose call to onViewChanged looks up thirteen child views and
 * attaches seven click handlers. Each remaining override only relocates its base body: watcher
 * counts, image display and page info are posted to the main thread, while image loading, danmaku
 * messages, pager preloading and the delayed slide send run on BackgroundExecutor.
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
import me.torrenor.mobileedu.handler.DBHandler_;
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

public class GroupChatPresentationView_
    extends GroupChatPresentationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so that inflation and binding happen at most once per instance.
     */
    private boolean alreadyInflated_ = false;
    /**
     * This view's notifier: init_ registers the view on it, and it is fired once the layout has
     * been inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler bound to the main looper; Runnables posted here run on the UI thread whichever
     * thread posted them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * The helper fields are set right after the base constructor, before any layout exists.
     */
    public GroupChatPresentationView_(Context context) {
        super(context);
        init_();
    }

    public GroupChatPresentationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GroupChatPresentationView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Code-created views get no framework inflate callback, so build calls onFinishInflate itself;
     * without it the returned view would have no children and unbound fields.
     */
    public static GroupChatPresentationView build(Context context) {
        GroupChatPresentationView_ instance = new GroupChatPresentationView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            // Set before inflating, so a repeated call cannot add a second copy of the layout's
            // children.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_chat_presentation, this);
            // Triggers onViewChanged on this view, which binds fields to the children just added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The base callback runs on every call, including repeats that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is current only while the fields below are set, so the registration
        // lands on it rather than on one shared with other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Preferences wrapper created fresh per view, unlike the helpers below, which come from
        // getInstance_ with the context and this view.
        userInfoSp = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        sceneActions = SceneActions_.getInstance_(getContext(), this);
        slideSceneHandler = SlideSceneHandler_.getInstance_(getContext(), this);
        groupVideoPreview = PresentationVideoPreview_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        utils = UtilsImpl_.getInstance_(getContext(), this);
        unsentMessageCacheManager = UnsentMessageCacheManager_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        configHandler = ConfigHandler_.getInstance_(getContext(), this);
        groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        paintHandler = PaintHandler_.getInstance_(getContext(), this);
        groupVideoPreview = PresentationVideoPreview_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        // Proxy typed as ILiveActivity; calls on it are forwarded by reflection to the context the
        // view was created with.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class,getContext()));
        // Restores the notifier saved at the top, so views set up later are unaffected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GroupChatPresentationView build(Context context, AttributeSet attrs) {
        GroupChatPresentationView_ instance = new GroupChatPresentationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GroupChatPresentationView build(Context context, AttributeSet attrs, int defStyle) {
        GroupChatPresentationView_ instance = new GroupChatPresentationView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when its id is missing from the layout; the listener code below
        // checks for that, while fields without listeners are simply stored.
        btnPenRevoke = ((TextView) hasViews.findViewById(R.id.btn_pen_revoke));
        danmakuView = ((DanmakuSurfaceView) hasViews.findViewById(R.id.danmaku_view));
        linearCounts = ((LinearLayout) hasViews.findViewById(R.id.linear_counts));
        btnPaintClose = ((TextView) hasViews.findViewById(R.id.btn_paint_close));
        btnMoreItem = ((TextView) hasViews.findViewById(R.id.btn_more_items));
        videoContainer = ((ViewGroup) hasViews.findViewById(R.id.id_presentation_video_container));
        txtPageInfo = ((TextView) hasViews.findViewById(R.id.txt_page_info));
        txtWatcherCount = ((TextView) hasViews.findViewById(R.id.txt_watcher_count));
        btnAddMore = ((TextView) hasViews.findViewById(R.id.btn_add_more));
        btnShowKeyBoard = ((TextView) hasViews.findViewById(R.id.btn_show_keyboard));
        btnPenColor = ((TextView) hasViews.findViewById(R.id.btn_pen_color));
        btnPaintBack = ((TextView) hasViews.findViewById(R.id.btn_paint_back));
        viewPager = ((CustomViewPager) hasViews.findViewById(R.id.pager_img));
        // Every listener only forwards to a base method, so the click behaviour itself lives in
        // the base class.
        if (btnShowKeyBoard!= null) {
            btnShowKeyBoard.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    GroupChatPresentationView_.this.showKeyBoard();
                }

            });
        }
        // Pen colour, paint close, paint back and pen revoke each map to their own base handler,
        // registered only when the button exists.
        if (btnPenColor!= null) {
            btnPenColor.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    GroupChatPresentationView_.this.btnPenColorClick();
                }

            });
        }
        if (btnPaintClose!= null) {
            btnPaintClose.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    GroupChatPresentationView_.this.btnPaintCloseClick();
                }

            });
        }
        if (btnAddMore!= null) {
            btnAddMore.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    GroupChatPresentationView_.this.btnAddMoreClick();
                }

            });
        }
        if (btnPaintBack!= null) {
            btnPaintBack.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    GroupChatPresentationView_.this.btnPaintBackClick();
                }

            });
        }
        if (btnPenRevoke!= null) {
            btnPenRevoke.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    GroupChatPresentationView_.this.btnPenRevokeClick();
                }

            });
        }
        // The btn_more_items button is stored in btnMoreItem and drives btnMoreItemsClick.
        if (btnMoreItem!= null) {
            btnMoreItem.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    GroupChatPresentationView_.this.btnMoreItemsClick();
                }

            });
        }
    }

    public void updateGroupWatcherCounts() {
        // Queued on the main thread and returns at once; a call made on the UI thread still runs
        // in a later loop pass.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupChatPresentationView_.super.updateGroupWatcherCounts();
            }

        });
    }

    public void showImage(final SlideSceneResource slideSceneResource) {
        // The captured resource is passed by reference, so changes made to it between posting and
        // running are what the base showImage sees.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupChatPresentationView_.super.showImage(slideSceneResource);
            }

        });
    }

    public void setPageIndexInfo() {
        // Posts from this handler run in order, so a setPageIndexInfo posted after showImage runs
        // after it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupChatPresentationView_.super.setPageIndexInfo();
            }

        });
    }

    public void loadImage() {
        // Runs the base image load on a BackgroundExecutor thread instead of the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupChatPresentationView_.super.loadImage();
                } catch (Throwable _originalThrowable) {
                    // Failures are handed to the process's default uncaught-exception handler, as
                    // if they had escaped an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _originalThrowable);
                }
            }

        });
    }

    public void asyncAddOneDanmakuMsg(final DuduMessage message) {
        // The serial key "asyncAddOneDanmakuMsg" makes BackgroundExecutor add messages one at a
        // time in call order, never two at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "asyncAddOneDanmakuMsg") {


            @Override
            public void execute() {
                try {
                    GroupChatPresentationView_.super.asyncAddOneDanmakuMsg(message);
                } catch (Throwable _originalThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _originalThrowable);
                }
            }

        });
    }

    public void loadOtherPagerInBackground(final int position) {
        // The pager position is captured when the method is called; the preload then runs off the
        // UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupChatPresentationView_.super.loadOtherPagerInBackground(position);
                } catch (Throwable _originalThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _originalThrowable);
                }
            }

        });
    }

    public void sendSlideInfoPeriod() {
        // Delay 2000 ms: a call at time t runs no earlier than t + 2000 ms. The id
        // "send_slide_info_period" names the pending task, so it can be cancelled by that id
        // before it fires.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("send_slide_info_period", 2000, "") {


            @Override
            public void execute() {
                try {
                    GroupChatPresentationView_.super.sendSlideInfoPeriod();
                } catch (Throwable _originalThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _originalThrowable);
                }
            }

        });
    }

}
