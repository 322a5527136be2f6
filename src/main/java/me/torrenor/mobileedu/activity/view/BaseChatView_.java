/*
 * Subclass of BaseChatView that fills in the chat view's collaborators, binds the message list and
 * its header controls, and moves many parent methods onto the right thread. init_ runs from each
 * constructor. onFinishInflate, called by the framework or a build factory, triggers onViewChanged
 * once; that call finds the loading icon, new-message tip, back button and pull-to-refresh list
 * and wires their clicks. UI-facing overrides post the parent's method to the main looper, some
 * after a fixed delay. Data and media overrides run it on BackgroundExecutor, and related tasks
 * share a serial name so they never overlap. Every override in this class returns before the
 * parent's work runs.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.ConversationActions_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.SceneActions_;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.SlideSceneHandler_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.MessageSnapUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.UnsentMessageCacheManager_;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils_;
import me.torrenor.mobileedu.views.refresh.PullToRefreshRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.BackgroundExecutor.Task;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class BaseChatView_<ADAPTER extends BaseChatListAdapter, CHAT_ENTITY extends BaseContact>
    extends BaseChatView<ADAPTER, CHAT_ENTITY>
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered while init_ runs; notifyViewChanged on it is what calls
     * onViewChanged for this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted and delayed runnables run on the UI thread whatever
     * thread called the override.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Parent constructor first, then init_, so collaborators are set before the instance is handed
     * out; view fields stay unset until onFinishInflate.
     */
    public BaseChatView_(Context context) {
        super(context);
        init_();
    }

    public BaseChatView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BaseChatView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view built with new gets no onFinishInflate from the framework, so the factory calls it to
     * bind views and listeners before returning the instance typed as the parent.
     */
    public static <ADAPTER extends BaseChatListAdapter, CHAT_ENTITY extends BaseContact> BaseChatView<ADAPTER, CHAT_ENTITY> build(Context context) {
        BaseChatView_<ADAPTER, CHAT_ENTITY> instance = new BaseChatView_<ADAPTER, CHAT_ENTITY>(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Keeps view lookup and click wiring to a single pass, even if onFinishInflate is called by
     * both a factory and the framework.
     */
    private boolean alreadyInflated_ = false;

    @Override
    public void onFinishInflate() {
        // Binding happens before super.onFinishInflate, so the parent's version already sees the
        // looked-up fields.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration happens while this view's notifier is current, so this instance listens on
        // its own notifier. Every collaborator below is also obtained during that window, and the
        // caller's notifier is restored at the end.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        speakerHandler = SpeakerHandler_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        groupCacheManager = GroupCacheManager_.getInstance_(getContext(), this);
        userHandler = UserHandler_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        audioHandler = AudioHandler_.getInstance_(getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        videoMessagePlayUtils = VideoMessagePlayUtils_.getInstance_(getContext(), this);
        imService = IMService_.getInstance_(getContext(), this);
        notifyUtils = NotifyUtils_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        slideSceneHandler = SlideSceneHandler_.getInstance_(getContext(), this);
        audioMessagePlayUtils = AudioMessagePlayUtils_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        configHandler = ConfigHandler_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        conversationActions = ConversationActions_.getInstance_(getContext(), this);
        unsentMessageCacheManager = UnsentMessageCacheManager_.getInstance_(getContext(), this);
        sceneActions = SceneActions_.getInstance_(getContext(), this);
        // Two reflective proxies over the same context present it as ILiveActivity and IChatEvent;
        // calls on either field are forwarded to the context's methods of the same signature.
        liveActivity = (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        chatEvent = (IChatEvent) ReflectInterfaceProxy.newInstance(IChatEvent.class, getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static <ADAPTER extends BaseChatListAdapter, CHAT_ENTITY extends BaseContact> BaseChatView<ADAPTER, CHAT_ENTITY> build(Context context, AttributeSet attrs) {
        BaseChatView_<ADAPTER, CHAT_ENTITY> instance = new BaseChatView_<ADAPTER, CHAT_ENTITY>(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static <ADAPTER extends BaseChatListAdapter, CHAT_ENTITY extends BaseContact> BaseChatView<ADAPTER, CHAT_ENTITY> build(Context context, AttributeSet attrs, int defStyleAttr) {
        BaseChatView_<ADAPTER, CHAT_ENTITY> instance = new BaseChatView_<ADAPTER, CHAT_ENTITY>(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from this view's children leaves its field null; only the click wiring
        // below checks for that.
        ivChatLoading = ((ImageView) hasViews.findViewById(me.torrenor.mobileedu.R.id.iv_chat_loading));
        newTipLayout = ((LinearLayout) hasViews.findViewById(me.torrenor.mobileedu.R.id.linear_new_tip));
        tvNewMessage = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.tv_new_message));
        txtIconBack = ((TextView) hasViews.findViewById(me.torrenor.mobileedu.R.id.txt_icon_back));
        listDatas = ((PullToRefreshRecyclerView) hasViews.findViewById(me.torrenor.mobileedu.R.id.list_datas));
        if (txtIconBack!= null) {
            txtIconBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatView_.this.titleBackClick();
                }
            });
        }
        // tvNewMessage and newTipLayout get separate handlers, newMessageTipsClicked and
        // newMessageTipClick. A tap reaches whichever of the two views receives the touch.
        if (tvNewMessage!= null) {
            tvNewMessage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatView_.this.newMessageTipsClicked();
                }
            });
        }
        if (newTipLayout!= null) {
            newTipLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseChatView_.this.newMessageTipClick();
                }
            });
        }
    }

    @Override
    public void showRecorderView(final int recordTab) {
        // Runs the parent's method on the UI thread no sooner than 100 ms after the call;
        // recordTab is copied into the runnable unchanged.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.showRecorderView(recordTab);
            }
        }
        , 100);
    }

    @Override
    public void playSendEditorAnimation() {
        // Delayed 50 ms on the main looper. Repeated calls inside that window each post their own
        // runnable, so the animation method runs once per call.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.playSendEditorAnimation();
            }
        }
        , 50);
    }

    @Override
    public void batchSendMessageResponse(final DuduMessage message, final String type, final String className, final Runnable callback) {
        // All four arguments reach the parent unchanged, on the UI thread, after this override has
        // returned. When callback runs is decided by the parent method.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.batchSendMessageResponse(message, type, className, callback);
            }
        }
        );
    }

    @Override
    public void delayToExitChat(final boolean doubleClick, final boolean force) {
        // Delayed 300 ms: a call at t=0 reaches the parent no earlier than t=300 ms. Nothing here
        // cancels an earlier post, so two calls within that window both reach the parent with
        // their own flag values.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.delayToExitChat(doubleClick, force);
            }
        }
        , 300);
    }

    @Override
    public void refresh() {
        // The posted refresh runs after anything already queued on the main looper, not at the
        // moment of the call.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.refresh();
            }
        }
        );
    }

    @Override
    public void processCreateSceneResult(final VideoSceneInfo videoSceneInfo) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.processCreateSceneResult(videoSceneInfo);
            }
        }
        );
    }

    @Override
    public void showChatDatas(final boolean more, final DuduMessage[] messages) {
        // The messages array is captured by reference, so changes the caller makes to it before
        // the runnable runs are what the parent sees.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.showChatDatas(more, messages);
            }
        }
        );
    }

    @Override
    public void refreshDataSet() {
        // A 10 ms delay. Each call posts its own runnable, so three rapid calls produce three
        // parent refreshDataSet runs.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.refreshDataSet();
            }
        }
        , 10);
    }

    @Override
    public void delayToCheckEmptyTips() {
        // Checked no sooner than 200 ms later on the UI thread, after anything already posted in
        // that time.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.delayToCheckEmptyTips();
            }
        }
        , 200);
    }

    @Override
    public void updateSceneView() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseChatView_.super.updateSceneView();
            }
        }
        );
    }

    @Override
    public void cleanDestroyMsg() {
        // Runs the parent's cleanup on a BackgroundExecutor thread. Any Throwable goes to the
        // default uncaught-exception handler as if uncaught on that thread.
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.cleanDestroyMsg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void uploadImage(final String[] paths) {
        // paths is captured by reference and handed to the parent on a worker thread; the array
        // should not be changed by the caller after this call.
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.uploadImage(paths);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void restartAllVideoPlaying() {
        // Shares the short_video serial with stopAllPlayingVideo. A stop submitted before a
        // restart finishes before the restart begins, and the two never run at the same time.
        BackgroundExecutor.execute(new Task("", 0, "short_video") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.restartAllVideoPlaying();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void cleanUnreadAndRefreshConversation(final String cid) {
        // cid is captured as passed and used on a worker thread; failures go to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.cleanUnreadAndRefreshConversation(cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void loadData(final String cid, final boolean more, final long messageId, final int size) {
        // The load_chat_data serial makes consecutive loads run one at a time in submission order.
        // For example, two page requests issued quickly never run at the same time.
        BackgroundExecutor.execute(new Task("", 0, "load_chat_data") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.loadData(cid, more, messageId, size);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void showUnsentMsg() {
        // Shares the unsent_msg serial with asyncSaveUnsentMessage, so a save submitted before
        // this task completes before it starts.
        BackgroundExecutor.execute(new Task("", 0, "unsent_msg") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.showUnsentMsg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void asyncSaveUnsentMessage(final String cid, final String message) {
        // Saving is queued behind any earlier unsent_msg task, so saves for the same cid are
        // applied in the order they were requested.
        BackgroundExecutor.execute(new Task("", 0, "unsent_msg") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.asyncSaveUnsentMessage(cid, message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void stopAllPlayingVideo(final boolean removeAll) {
        // removeAll is copied into the task. Because this task uses the short_video serial, it
        // waits for any queued restartAllVideoPlaying task to finish.
        BackgroundExecutor.execute(new Task("", 0, "short_video") {


            @Override
            public void execute() {
                try {
                    BaseChatView_.super.stopAllPlayingVideo(removeAll);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
