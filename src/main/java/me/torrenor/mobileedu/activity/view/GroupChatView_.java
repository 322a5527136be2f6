/*
 * Adds view inflation, dependency wiring and thread dispatch to GroupChatView through
 * AndroidAnnotations. Each constructor runs init_, which fills the collaborator and preference
 * fields while this view's own notifier is installed as the current one. Each build factory then
 * calls onFinishInflate, which inflates the group chat layout once and fires the notifier, so
 * onViewChanged binds the view fields, attaches click listeners and finally calls afterViews. The
 * remaining overrides do not run their logic at once: they re-issue the superclass call either on
 * the main thread through a shared Handler, sometimes after a fixed delay, or on
 * BackgroundExecutor, sometimes with a serial queue.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ConversationActions_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.actions.GroupVideoActions_;
import me.torrenor.mobileedu.actions.SceneActions_;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.GroupVideoManager_;
import me.torrenor.mobileedu.handler.SlideSceneHandler_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils_;
import me.torrenor.mobileedu.util.ContactCacheManager_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.LocalMessageUtils_;
import me.torrenor.mobileedu.util.MessageSnapUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.UnsentMessageCacheManager_;
import me.torrenor.mobileedu.util.UtilsImpl_;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils_;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.refresh.PullToRefreshRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class GroupChatView_
    extends GroupChatView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so it happens at most once. This matters because build calls
     * onFinishInflate by hand, and the framework may also call it when the view comes from XML; a
     * second pass would add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Collects the listeners registered while init_ runs, with this view among them.
     * notifyViewChanged later passes the inflated hierarchy to each of them, which is how
     * onViewChanged gets called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whichever
     * thread made the call. Plain posts and delayed posts share this one queue: plain posts run in
     * the order they were submitted, and delayed ones run once their time has passed.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public GroupChatView_(Context context) {
        super(context);
        init_();
    }

    public GroupChatView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GroupChatView_(
        Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view built in code gets no inflation callback from the framework, so onFinishInflate is
     * called here to inflate the layout and bind the fields before the instance is returned.
     * Callers get a fully bound view typed as the superclass.
     */
    public static GroupChatView build(Context context) {
        GroupChatView_ instance = new GroupChatView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The layout is inflated and bound before super.onFinishInflate runs, so the superclass's
     * version already sees the bound fields and the effects of afterViews.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root attaches the layout's children directly under this
            // view, which is the root that onViewChanged then searches by id.
            inflate(getContext(), R.layout.view_group_chat, this);
            // Triggers onViewChanged on every listener registered in init_, this view included, so
            // the fields are bound only once the children actually exist.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();

    }

    /**
     * replaceNotifier makes this view's notifier the static current one and returns the old one,
     * so the registration below and any registration made during the getInstance_ calls go to this
     * view. The previous notifier is put back at the end, so later views are unaffected. If this
     * swap and restore were dropped, listeners would attach to whatever notifier was active at the
     * time.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier_ =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Each preference wrapper is created fresh with the view's context. The two CostumSP_
        // fields each receive their own instance.
        screenSp = new ScreenSP_(getContext());
        costumeSp = new CostumSP_(getContext());
        costumSp = new CostumSP_(getContext());
        // Registers this view so that, once inflation happens, onViewChanged runs for it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        // Each collaborator is obtained from its generated getInstance_ with the context and this
        // view. All of them are assigned before inflation, so afterViews and the click handlers
        // can use them.
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        groupCacheManager = GroupCacheManager_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        sceneActions = SceneActions_.getInstance_(getContext(), this);
        slideSceneHandler = SlideSceneHandler_.getInstance_(getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(getContext(), this);
        audioMessagePlayUtils = AudioMessagePlayUtils_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        notifyUtils = NotifyUtils_.getInstance_(getContext(), this);
        conversationActions = ConversationActions_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        userHandler = UserHandler_.getInstance_(getContext(), this);
        unsentMessageCacheManager = UnsentMessageCacheManager_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        configHandler = ConfigHandler_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        audioHandler = AudioHandler_.getInstance_(getContext(), this);
        imService = IMService_.getInstance_(getContext(), this);
        videoMessagePlayUtils = VideoMessagePlayUtils_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        jsonUtils = JsonUtils_.getInstance_(getContext(), this);
        groupVideoContactsHandler = GroupVideoContactsHandler_.getInstance_(getContext(), this);
        networkUtils = NetworkUtils_.getInstance_(getContext(), this);
        systemStatus = SystemStatus_.getInstance_(getContext(), this);
        groupActions = GroupActions_.getInstance_(getContext(), this);
        utils = UtilsImpl_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        groupVideoActions = GroupVideoActions_.getInstance_(getContext(), this);
        groupVideoManager = GroupVideoManager_.getInstance_(getContext(), this);
        localMessageUtils = LocalMessageUtils_.getInstance_(getContext(), this);
        contactCacheManager = ContactCacheManager_.getInstance_(getContext(), this);
        // ReflectInterfaceProxy wraps the context in an object implementing the interface,
        // forwarding calls by reflection to the context's methods with matching signatures. The
        // hosting context therefore serves as chat event sink and live activity without needing to
        // declare those interfaces.
        chatEvent = ((IChatEvent) ReflectInterfaceProxy.newInstance(IChatEvent.class, getContext()));
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    /**
     * Same as the one-argument factory, but passes the attribute set through the two-argument
     * constructor before inflating and binding.
     */
    public static GroupChatView build(Context context, AttributeSet attrs) {
        GroupChatView_ instance = new GroupChatView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as the other factories, but also passes the default style attribute through to the
     * superclass constructor.
     */
    public static GroupChatView build(
        Context context, AttributeSet attrs, int defStyleAttr) {
        GroupChatView_ instance = new GroupChatView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each field is looked up by id and cast to its declared widget type. An id that is absent
     * from the layout leaves the field null, and a widget of a different type would fail the cast.
     * layoutTitleVideo and layoutTitle are kept as plain View, so any widget type is accepted for
     * them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        newTipLayout = ((LinearLayout) hasViews.findViewById(R.id.linear_new_tip));
        tvNewMessage = ((TextView) hasViews.findViewById(R.id.tv_new_message));
        listDatas = ((PullToRefreshRecyclerView) hasViews.findViewById(R.id.list_datas));
        txtIconBack = ((TextView) hasViews.findViewById(R.id.txt_icon_back));
        ivChatLoading = ((ImageView) hasViews.findViewById(R.id.iv_chat_loading));
        rlGroupTitle = ((RelativeLayout) hasViews.findViewById(R.id.rl_title));
        layoutTitleVideo = hasViews.findViewById(R.id.layout_title_video);
        txtGroupIcon = ((IconFontTextView) hasViews.findViewById(R.id.txt_group_icon));
        txtPlaceHolder = ((TextView) hasViews.findViewById(R.id.txt_place_holder));
        txtGroupVideoIcon = ((IconFontTextView) hasViews.findViewById(R.id.txt_group_video_icon));
        txtTitleGroup = ((TextView) hasViews.findViewById(R.id.txt_title_group));
        imgEmpty = ((ImageView) hasViews.findViewById(R.id.img_empty));
        frameTitle = ((FrameLayout) hasViews.findViewById(R.id.frame_title));
        btnWatchGroupVideo = ((IconFontTextView) hasViews.findViewById(R.id.btn_watch_group_video));
        tvGroupVideoStart = ((TextView) hasViews.findViewById(R.id.icon_group_video));
        btnIconHangup = ((IconFontTextView) hasViews.findViewById(R.id.txt_icon_hangup));
        txtTitleGroupVideo = ((TextView) hasViews.findViewById(R.id.txt_title_group_video));
        btnIconSwitch = ((IconFontTextView) hasViews.findViewById(R.id.txt_icon_switch));
        tipsGroupVideoStart = ((TextView) hasViews.findViewById(R.id.tips_group_video_start));
        btnIgnore = ((IconFontTextView) hasViews.findViewById(R.id.btn_ignore));
        rlGroupVideoWaitTips = ((RelativeLayout) hasViews.findViewById(R.id.rl_group_video_wait));
        txtGroupVideoInfo = ((TextView) hasViews.findViewById(R.id.txt_group_video_info));
        rlGroupVideoTips = ((RelativeLayout) hasViews.findViewById(R.id.rl_group_video_tips));
        layoutTitle = hasViews.findViewById(R.id.layout_title);
        txtAnalytics = ((TextView) hasViews.findViewById(R.id.txt_analytics));
        // Each listener is attached only when its view was found, so a layout without that id
        // simply loses the click action and does not throw. Every handler forwards to a superclass
        // method on the main thread, where click callbacks are delivered.
        if (txtIconBack!= null) {
            txtIconBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.titleBackClick();
                }
            }
            );
        }
        if (tvNewMessage!= null) {
            tvNewMessage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.newMessageTipsClicked();
                }
            }
            );
        }
        if (btnIgnore!= null) {
            btnIgnore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.ignoreGroupVideo();
                }
            }
            );
        }
        if (newTipLayout!= null) {
            newTipLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.newMessageTipClick();
                }
            }
            );
        }
        // This view has no field of its own; it is looked up only to attach its click action, and
        // there is no other reference to it.
        View viewById0 = hasViews.findViewById(R.id.txt_icon_group_video);
        if (viewById0 != null) {
            viewById0 .setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.groupTitleRightClick();
                }
            }
            );
        }
        if (rlGroupVideoTips!= null) {
            rlGroupVideoTips.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.joinVideoGroup();
                }
            }
            );
        }
        if (btnIconSwitch!= null) {
            btnIconSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.groupVideoCameraSwitchClick();
                }
            }
            );
        }
        if (txtTitleGroup!= null) {
            txtTitleGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.enterGroupSetting();
                }
            }
            );
        }
        if (btnIconHangup!= null) {
            btnIconHangup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.groupVideoHangupClick();
                }
            }
            );
        }
        if (btnWatchGroupVideo!= null) {
            btnWatchGroupVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatView_.this.watchGroupVideo();
                }
            }
            );
        }
        // Runs last, after every field and listener is in place, so the superclass setup can rely
        // on them.
        afterViews();
    }

    /**
     * Returns at once; the animation starts about 50 ms later on the main thread. Callers must not
     * expect it to have begun when this returns.
     */
    @Override
    public void playSendEditorAnimation() {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.playSendEditorAnimation();
            }
        }
        , 50L);
    }

    /**
     * Always posted, even when the caller is already on the main thread, so it runs after the
     * current message finishes. The array is captured by reference, so changes made to it before
     * the runnable runs are visible to it.
     */
    @Override
    public void showChatDatas(final boolean isRefresh, final DuduMessage[] chatDatas) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.showChatDatas(isRefresh, chatDatas);
            }
        });
    }

    /**
     * Waits 300 ms on the main thread before the superclass exit logic runs with the same two
     * flags. Work posted earlier without delay therefore completes first.
     */
    @Override
    public void delayToExitChat(final boolean pressedBackButton, final boolean force) {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.delayToExitChat(pressedBackButton, force);
            }
        }
        , 300L);
    }

    /**
     * The recorder view is shown 100 ms after the call, on the main thread, for the given
     * position.
     */
    @Override
    public void showRecorderView(final int position) {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.showRecorderView(position);
            }
        }
        , 100L);
    }

    /**
     * Runs the empty-tips check 200 ms later on the main thread. Calls made before then that post
     * without delay, such as showChatDatas, run before this check.
     */
    @Override
    public void delayToCheckEmptyTips() {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.delayToCheckEmptyTips();
            }
        }
        , 200L);
    }

    /**
     * Lets a background step, such as the scene creation below, hand its result to the UI thread.
     * The scene info object is used as it is when the runnable runs.
     */
    @Override
    public void processCreateSceneResult(final VideoSceneInfo sceneInfo) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.processCreateSceneResult(sceneInfo);
            }
        });
    }

    @Override
    public void updateSceneView() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.updateSceneView();
            }
        });
    }

    /**
     * Moves the send response and its compare runnable onto the main thread. The compare runnable
     * itself is only passed along here and is not run.
     */
    @Override
    public void batchSendMessageResponse(final DuduMessage message, final String conv, final String send, final Runnable compareRunnable) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.batchSendMessageResponse(message, conv, send, compareRunnable);
            }
        });
    }

    /**
     * Posted rather than run inline, so several refresh calls in a row each run separately, in the
     * order they were made.
     */
    @Override
    public void refresh() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.refresh();
            }
        });
    }

    /**
     * The 10 ms delay puts the data-set refresh behind any plain posts already queued, such as
     * showChatDatas, so it sees their results.
     */
    @Override
    public void refreshDataSet() {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.refreshDataSet();
            }
        }
        , 10L);
    }

    @Override
    public void delayStopVideoAudio() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.delayStopVideoAudio();
            }
        });
    }

    /**
     * Waits 500 ms on the main thread before the placeholder changes.
     */
    @Override
    public void delayChangePlaceHolder() {
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.delayChangePlaceHolder();
            }
        }
        , 500L);
    }

    @Override
    public void showAnalyticsInfo() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.showAnalyticsInfo();
            }
        });
    }

    @Override
    public void notifyVideoChanged() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.notifyVideoChanged();
            }
        });
    }

    @Override
    public void showGroupVideoFinishTips() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.showGroupVideoFinishTips();
            }
        });
    }

    /**
     * Receives the outcome of stopSceneOnBackground on the UI thread, with the same
     * needStartVideoView flag it was given.
     */
    @Override
    public void processStopSceneResult(final boolean stopLocalScene, final boolean needStartVideoView) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.processStopSceneResult(stopLocalScene, needStartVideoView);
            }
        });
    }

    /**
     * Carries the group, the video result and the action code onto the main thread unchanged; the
     * action value is passed through as given.
     */
    @Override
    public void getGroupVideoInfoResp(final DuduGroup duduGroup, final GroupVideoResult videoResult, final int action) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.getGroupVideoInfoResp(duduGroup, videoResult, action);
            }
        });
    }

    @Override
    public void changeContactRoleResp(final GroupVideoResult result, final int code, final int role) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatView_.super.changeContactRoleResp(result, code, role);
            }
        });
    }

    /**
     * BackgroundExecutor.Task takes an id, a delay in ms and a serial name. Tasks that share a
     * serial run one at a time in submission order. Because restartAllVideoPlaying uses the same
     * "short_video" serial, a restart submitted after a stop never overlaps it and runs after it.
     */
    @Override
    public void stopAllPlayingVideo(final boolean needStopOtherSequence) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "short_video") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.stopAllPlayingVideo(needStopOtherSequence);
                } catch (Throwable e) {
                    // A failure in the background task is passed to the default uncaught exception
                    // handler instead of being dropped by the executor, so it is reported like a
                    // crash on that worker thread. The caller has already returned and never sees
                    // it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void restartAllVideoPlaying() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "short_video") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.restartAllVideoPlaying();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showUnsentMsg() {
        // Shares the "unsent_msg" serial with asyncSaveUnsentMessage. If a save is queued and then
        // this call is made, the save finishes before the unsent text is read back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "unsent_msg") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.showUnsentMsg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void cleanDestroyMsg() {
        // An empty serial means no queue, so this cleanup can run at the same time as other
        // background tasks, including ones submitted just before it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.cleanDestroyMsg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void uploadImage(final String[] imageFile) {
        // Image upload runs off the main thread with no serial, so two calls can upload at the
        // same time. Nothing is returned to the caller; any follow-up must come from the
        // superclass method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.uploadImage(imageFile);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void asyncSaveUnsentMessage(final String content, final String cid) {
        // The content and cid are captured as given when the call is made, so edits made to the
        // draft after the call are not part of this save.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "unsent_msg") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.asyncSaveUnsentMessage(content, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void cleanUnreadAndRefreshConversation(final String cid) {
        // Runs without a serial, so its order relative to loadData for the same cid is not fixed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.cleanUnreadAndRefreshConversation(cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadData(final String cid, final boolean istop, final long searchBackwardMessageId, final int pageSize) {
        // The "load_chat_data" serial runs page loads one at a time in request order. For example,
        // a load followed by a load with an earlier searchBackwardMessageId will not start the
        // second page until the first one finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load_chat_data") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.loadData(cid, istop, searchBackwardMessageId, pageSize);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void createSceneOnBackground(final DuduGroup group, final GroupVideoResult videoResult) {
        // The scene is created off the main thread with no serial. A stop for the same group
        // submitted right after it is not ordered against it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.createSceneOnBackground(group, videoResult);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void stopSceneOnBackground(final DuduGroup group, final GroupVideoResult videoResult, final boolean needStartVideoView) {
        // Runs off the main thread with no serial and passes needStartVideoView through to the
        // superclass unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.stopSceneOnBackground(group, videoResult, needStartVideoView);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void handlePraiseMessage(final DuduMessage message) {
        // Praise handling runs on a background thread without a serial, so two praise messages may
        // be processed at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.handlePraiseMessage(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendMyVideoInfoPeriod() {
        // The task starts 3000 ms after the call, and its id lets pending tasks be cancelled as a
        // group through BackgroundExecutor. With no serial, calls made close together can each run
        // once their own delay has passed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id_send_costume", 3000, "") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.sendMyVideoInfoPeriod();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showCallAnalyticsTimer() {
        // Each call waits 1000 ms, then joins the "bg_serial_analytics_call" queue. For example,
        // two calls made at once run one after the other, not together, each starting after its
        // own delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "bg_serial_analytics_call") {
            @Override
            public void execute() {
                try {
                    GroupChatView_.super.showCallAnalyticsTimer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
