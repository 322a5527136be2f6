/*
 * Wraps SingleChatView so that its dependencies, layout, view fields and click handlers are wired
 * up automatically, and so that many of its methods run on the right thread. Construction calls
 * init_, which fills the helper and handler fields while this view's notifier is installed as the
 * current one. This registers the view as a listener on its own notifier. onFinishInflate later
 * inflates the layout once and fires that notifier, which leads to onViewChanged binding views and
 * listeners and then calling afterViews. Most overridden methods then either post the superclass
 * call to the main looper, at once or after a fixed delay, or run it as a BackgroundExecutor task.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.ContactsActions_;
import me.torrenor.mobileedu.actions.ConversationActions_;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.SceneActions_;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.database.entity.DuduContact;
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
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils_;
import me.torrenor.mobileedu.util.ContactCacheManager_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.GroupCacheManager_;
import me.torrenor.mobileedu.util.MessageSnapUtils_;
import me.torrenor.mobileedu.util.NotifyUtils_;
import me.torrenor.mobileedu.util.UnsentMessageCacheManager_;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils_;
import me.torrenor.mobileedu.views.refresh.PullToRefreshRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class SingleChatView_ extends me.torrenor.mobileedu.activity.view.SingleChatView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so that the layout is inflated and views are bound only once, even
     * when both a build method and the framework call it.
     */
    private boolean alreadyInflated_;
    /**
     * Notifier owned by this view; init_ makes it current so that this view and the objects
     * created there attach to it, and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread,
     * whichever thread called the wrapper method.
     */
    private Handler handler_;

    /**
     * The three constructors differ only in the superclass constructor they call; each resets the
     * inflate flag, creates the main-thread handler and then injects dependencies.
     */
    public SingleChatView_(Context context)
    {
        super(context);
        alreadyInflated_ = false;
        // Created before init_ so that the handler exists before any injected object can call back
        // into a posting method.
        handler_ = new Handler(Looper.getMainLooper());
        init_();
    }

    public SingleChatView_(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        alreadyInflated_ = false;
        handler_ = new Handler(Looper.getMainLooper());
        init_();
    }

    public SingleChatView_(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        alreadyInflated_ = false;
        handler_ = new Handler(Looper.getMainLooper());
        init_();
    }

    /**
     * Code-built views get no framework inflate callback, so each build method calls
     * onFinishInflate itself to inflate the layout and bind the view fields before returning the
     * instance.
     */
    public static SingleChatView build(Context context)
    {
        SingleChatView_ instance = new SingleChatView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * If the framework calls this after a build method already has, the flag skips a second
     * inflate and rebind, but the superclass hook still runs each time.
     */
    public void onFinishInflate()
    {
        if(!alreadyInflated_)
        {
            alreadyInflated_ = true;
            // Inflates the layout into this view as the parent, so the children become descendants
            // of this view and findViewById on it can find them.
            inflate(getContext(), me.torrenor.mobileedu.R.layout.view_single_chat, this);
            // Fires onViewChanged on the registered listeners, this view among them, which binds
            // fields and calls afterViews before the superclass hook runs below.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Runs once per instance, from each constructor, to fill the superclass fields with shared
     * instances, preferences and interface proxies.
     */
    private void init_()
    {
        // Saves the notifier that was current before and swaps in this view's notifier, so that
        // registrations made during injection attach here and not to another view's notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        systemSP = new SystemSP_(getContext());
        // Subscribes this view to its own notifier; onViewChanged will therefore run when
        // onFinishInflate fires it.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        configHandler = ConfigHandler_.getInstance_(getContext(), this);
        conversationActions = ConversationActions_.getInstance_(getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        sceneActions = SceneActions_.getInstance_(getContext(), this);
        audioHandler = AudioHandler_.getInstance_(getContext(), this);
        userHandler = UserHandler_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        videoMessagePlayUtils = VideoMessagePlayUtils_.getInstance_(getContext(), this);
        imService = IMService_.getInstance_(getContext(), this);
        groupCacheManager = GroupCacheManager_.getInstance_(getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(getContext(), this);
        audioMessagePlayUtils = AudioMessagePlayUtils_.getInstance_(getContext(), this);
        notifyUtils = NotifyUtils_.getInstance_(getContext(), this);
        slideSceneHandler = SlideSceneHandler_.getInstance_(getContext(), this);
        unsentMessageCacheManager = UnsentMessageCacheManager_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        contactsAction = ContactsActions_.getInstance_(getContext(), this);
        contactCacheManager = ContactCacheManager_.getInstance_(getContext(), this);
        // The two interface fields are ReflectInterfaceProxy instances built over the Context, so
        // calls on chatEvent and liveActivity go by reflection to the host Context object.
        chatEvent = (IChatEvent)ReflectInterfaceProxy.newInstance(IChatEvent.class, getContext());
        liveActivity = (ILiveActivity)ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        // Restores the earlier notifier, so that code running after this constructor keeps
        // registering with the notifier that was current before.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as the single-argument build, but passes layout attributes, and a default style for the
     * overload below, to the matching constructor.
     */
    public static SingleChatView build(Context context, AttributeSet attrs)
    {
        SingleChatView_ instance = new SingleChatView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleChatView build(Context context, AttributeSet attrs, int defStyleAttr)
    {
        SingleChatView_ instance = new SingleChatView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Looks up each view field by id in the inflated layout. A missing id leaves that field null
     * and its listener unset, and the null checks keep that from throwing. afterViews is called
     * only after every field and listener is in place.
     */
    public void onViewChanged(HasViews hasviews)
    {
        listDatas = (PullToRefreshRecyclerView)hasviews.findViewById(me.torrenor.mobileedu.R.id.list_datas);
        newTipLayout = (LinearLayout)hasviews.findViewById(me.torrenor.mobileedu.R.id.linear_new_tip);
        ivChatLoading = (ImageView)hasviews.findViewById(me.torrenor.mobileedu.R.id.iv_chat_loading);
        tvNewMessage = (TextView)hasviews.findViewById(me.torrenor.mobileedu.R.id.tv_new_message);
        txtIconBack = (TextView)hasviews.findViewById(me.torrenor.mobileedu.R.id.txt_icon_back);
        imgEmpty = (ImageView)hasviews.findViewById(me.torrenor.mobileedu.R.id.img_empty);
        rlTitleAvatar = (RelativeLayout)hasviews.findViewById(me.torrenor.mobileedu.R.id.relative_title_avatar);
        rlStrangerContactsTips = (RelativeLayout)hasviews.findViewById(me.torrenor.mobileedu.R.id.rl_stranger_contacts_tips);
        txtPlaceHolder = (TextView)hasviews.findViewById(me.torrenor.mobileedu.R.id.txt_place_holder);
        txtTitle = (TextView)hasviews.findViewById(me.torrenor.mobileedu.R.id.txt_title_single);
        // Two different click targets exist: the tvNewMessage text calls newMessageTipsClicked,
        // while the whole newTipLayout below calls newMessageTipClick.
        if(tvNewMessage != null)
            tvNewMessage.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    newMessageTipsClicked();
                }
            });
        if(txtIconBack != null)
            txtIconBack.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    titleBackClick();
                }
            });
        if(newTipLayout != null)
            newTipLayout.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    newMessageTipClick();
                }
            });
        // Views used only for clicks are not kept in fields; the local view variable is reused for
        // each one.
        View view = hasviews.findViewById(me.torrenor.mobileedu.R.id.btn_block_stranger);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    btnBlockStranger();
                }
            });
        view = hasviews.findViewById(me.torrenor.mobileedu.R.id.txt_icon_video_call);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    iconVideoCallClick();
                }
            });
        // The title text and the single-chat icon both call titleAvatarClick, so tapping either
        // one has the same effect.
        if(txtTitle != null)
            txtTitle.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    titleAvatarClick();
                }
            });
        view = hasviews.findViewById(me.torrenor.mobileedu.R.id.txt_single_chat_icon);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    titleAvatarClick();
                }
            });
        // Called last, so superclass setup code can rely on every bound field and listener already
        // being set.
        afterViews();
    }

    /**
     * Posts the superclass animation 50 ms later on the main thread and returns at once; the
     * effect is not visible when this call returns.
     */
    public void playSendEditorAnimation()
    {
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                SingleChatView_.super.playSendEditorAnimation();
            }
        }, 50L);
    }

    /**
     * Copies the arguments into final locals so the delayed Runnable can capture them, then runs
     * the superclass exit 300 ms later on the main thread.
     */
    public void delayToExitChat(boolean doubleClick, boolean force)
    {
        final boolean doubleClick_ = doubleClick;
        final boolean force_ = force;
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                SingleChatView_.super.delayToExitChat(doubleClick_, force_);
            }
        }, 300L);
    }

    /**
     * Delays the superclass refresh by 10 ms. A call made from the UI thread therefore returns
     * before the refresh and lets already queued main-thread work run first.
     */
    public void refreshDataSet()
    {
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                SingleChatView_.super.refreshDataSet();
            }
        }, 10L);
    }

    /**
     * Runs the superclass empty-tips check 200 ms later on the main thread.
     */
    public void delayToCheckEmptyTips()
    {
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                SingleChatView_.super.delayToCheckEmptyTips();
            }
        }, 200L);
    }

    /**
     * Posted with no delay, so a result delivered on a worker thread, for example from
     * createSceneOnBackground, reaches the superclass handler on the UI thread.
     */
    public void processCreateSceneResult(VideoSceneInfo videoSceneInfo)
    {
        final VideoSceneInfo videoSceneInfo_ = videoSceneInfo;
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.processCreateSceneResult(videoSceneInfo_);
            }
        });
    }

    public void refresh()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.refresh();
            }
        });
    }

    /**
     * All four arguments, the callback included, are handed unchanged to the superclass on the
     * main thread; when callback runs is up to the superclass.
     */
    public void batchSendMessageResponse(DuduMessage message, String type, String className, Runnable callback)
    {
        final DuduMessage message_ = message;
        final String type_ = type;
        final String className_ = className;
        final Runnable callback_ = callback;
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.batchSendMessageResponse(message_, type_, className_, callback_);
            }
        });
    }

    public void updateSceneView()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.updateSceneView();
            }
        });
    }

    /**
     * Marshals loaded messages, such as those from loadData on a background task, back to the UI
     * thread; the array itself is passed on as is.
     */
    public void showChatDatas(boolean more, DuduMessage messages[])
    {
        final boolean more_ = more;
        final DuduMessage messages_[] = messages;
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.showChatDatas(more_, messages_);
            }
        });
    }

    /**
     * Shows the recorder view for recordTab on the main thread 100 ms after the call.
     */
    public void showRecorderView(int recordTab)
    {
        final int recordTab_ = recordTab;
        handler_.postDelayed(new Runnable() {

            public void run()
            {
                SingleChatView_.super.showRecorderView(recordTab_);
            }
        }, 100L);
    }

    /**
     * Marshals the block-contact result and its four arguments onto the main thread before the
     * superclass updates the view.
     */
    public void setContactBlackResultResp(DuduContact contact, boolean isSucc, boolean isBlack, int fromType)
    {
        final DuduContact contact_ = contact;
        final boolean isSucc_ = isSucc;
        final boolean isBlack_ = isBlack;
        final int fromType_ = fromType;
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.setContactBlackResultResp(contact_, isSucc_, isBlack_, fromType_);
            }
        });
    }

    public void processStopSceneResult(boolean ret)
    {
        final boolean ret_ = ret;
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.processStopSceneResult(ret_);
            }
        });
    }

    public void processAddContactResp(int status)
    {
        final int status_ = status;
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.processAddContactResp(status_);
            }
        });
    }

    public void getUserInfoResultResp(String uid, DuduContact contact)
    {
        final String uid_ = uid;
        final DuduContact contact_ = contact;
        handler_.post(new Runnable() {

            public void run()
            {
                SingleChatView_.super.getUserInfoResultResp(uid_, contact_);
            }
        });
    }

    /**
     * Runs the superclass stop in a background task with serial "short_video". Tasks with the same
     * serial run one after another, so it is ordered with restartAllVideoPlaying.
     */
    public void stopAllPlayingVideo(boolean removeAll)
    {
        final boolean removeAll_ = removeAll;
        // Task arguments are id, delay in milliseconds (0 here, so no delay) and serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "short_video") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.stopAllPlayingVideo(removeAll_);
                }
                catch(Throwable throwable)
                {
                    // Any Throwable from the superclass call is handed to the thread's default
                    // uncaught exception handler, not swallowed, so failures in background work
                    // still reach process-wide crash handling.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Saves unsent text off the UI thread with serial "unsent_msg", the same serial as
     * showUnsentMsg, so a save and a later read of unsent text run in call order.
     */
    public void asyncSaveUnsentMessage(String cid, String message)
    {
        final String cid_ = cid;
        final String message_ = message;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "unsent_msg") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.asyncSaveUnsentMessage(cid_, message_);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Runs the superclass unread clearing and conversation refresh for cid in a background task.
     */
    public void cleanUnreadAndRefreshConversation(String cid)
    {
        final String cid_ = cid;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.cleanUnreadAndRefreshConversation(cid_);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Runs the superclass cleanup in a background task and returns at once.
     */
    public void cleanDestroyMsg()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.cleanDestroyMsg();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Shares the "unsent_msg" serial with asyncSaveUnsentMessage, so it reads only after any save
     * queued before it has finished.
     */
    public void showUnsentMsg()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "unsent_msg") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.showUnsentMsg();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Shares the "short_video" serial with stopAllPlayingVideo, so a stop followed by a restart
     * cannot run in the other order.
     */
    public void restartAllVideoPlaying()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "short_video") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.restartAllVideoPlaying();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Loads messages for cid off the UI thread; more, messageId and size are passed unchanged to
     * the superclass.
     */
    public void loadData(String cid, boolean more, long messageId, int size)
    {
        final String cid_ = cid;
        final boolean more_ = more;
        final long messageId_ = messageId;
        final int size_ = size;
        // Serial "load_chat_data" makes successive loads run one at a time in call order, for
        // example a first page and then an older page.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load_chat_data") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.loadData(cid_, more_, messageId_, size_);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Runs the superclass upload for the given paths in a background task; the array is handed
     * over as is.
     */
    public void uploadImage(String paths[])
    {
        final String paths_[] = paths;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.uploadImage(paths_);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Runs the superclass scene creation in a background task; results reach the UI thread through
     * the posting methods such as processCreateSceneResult.
     */
    public void createSceneOnBackground()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.createSceneOnBackground();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Runs the superclass scene stop in a background task, off the UI thread, with the same
     * exception forwarding as the other background wrappers.
     */
    public void stopSceneOnBackground()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute()
            {
                try
                {
                    SingleChatView_.super.stopSceneOnBackground();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
