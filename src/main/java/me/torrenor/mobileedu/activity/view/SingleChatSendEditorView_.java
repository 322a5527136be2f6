/*
 * Extends SingleChatSendEditorView to create its helper objects, inflate the chat send editor
 * layout, bind its child views and click handlers, and move certain base-class calls onto other
 * threads or later times. Each constructor calls init_, which sets up dependencies and registers
 * this view with its own notifier. onFinishInflate then inflates the layout once and fires that
 * notifier, which calls onViewChanged to look up views, attach listeners and finally run
 * afterViews. The overridden methods wrap the base implementation in a Runnable. Most post it to
 * the main-thread handler, either at once or after a fixed delay; testBatchSendMessage instead
 * runs it on a background executor.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.InitializeAction_;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.sp.KeyboardSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.CallUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.util.ShareMoreUtils_;
import me.torrenor.mobileedu.views.MonitoringEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class SingleChatSendEditorView_
    extends SingleChatSendEditorView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guard so the layout is inflated and bound at most once per instance. build() calls
     * onFinishInflate explicitly, and the framework may also call it after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Notifier that onFinishInflate fires. This view is registered on it in init_, so firing it
     * leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so every Runnable posted below runs on the UI thread whatever
     * thread the caller was on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public SingleChatSendEditorView_(Context context) {
        super(context);
        // Dependencies are wired here, before any inflation, so they already exist when
        // onViewChanged and afterViews run.
        init_();
    }

    public SingleChatSendEditorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SingleChatSendEditorView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Code that creates the view directly gets no framework call to onFinishInflate, so it is
     * invoked here; the returned view already has its layout and bound children.
     */
    public static SingleChatSendEditorView build(Context context) {
        SingleChatSendEditorView_ instance = new SingleChatSendEditorView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The first call inflates view_chat_send_editor into this view as parent and notifies
     * listeners. Later calls skip both steps, but the base onFinishInflate still runs every time.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_chat_send_editor, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one, so the registerOnViewChangedListener
        // call below attaches this view to it. The previous notifier is restored at the end, so a
        // component being set up around this one keeps its own registration target.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        systemSP = new SystemSP_(getContext());
        userInfoSp = new UserInfoSP_(getContext());
        keyboardSp = new KeyboardSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The string is the input method system service name; the result is cast to
        // InputMethodManager.
        imm = ((InputMethodManager) getContext().getSystemService("input_method"));
        app = MainApp_.getInstance();
        // Each helper comes from its getInstance_ factory, which is given the context and this
        // view.
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        sequenceGenerator = SequenceGenerator_.getInstance_(getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        mInitializeAction = InitializeAction_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        network = NetworkUtils_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        callUtils = CallUtils_.getInstance_(getContext(), this);
        shareMoreUtils = ShareMoreUtils_.getInstance_(getContext(), this);
        dialogHandle = DialogHandle_.getInstance_(getContext(), this);
        // These proxies let the base class call ILiveActivity and IChatEvent methods on the
        // hosting context through reflection.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()));
        chatEvent = ((IChatEvent) ReflectInterfaceProxy.newInstance(IChatEvent.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SingleChatSendEditorView build(Context context, AttributeSet attrs) {
        SingleChatSendEditorView_ instance = new SingleChatSendEditorView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleChatSendEditorView build(Context context, AttributeSet attrs, int defStyle) {
        SingleChatSendEditorView_ instance = new SingleChatSendEditorView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each field is set from findViewById and stays null if the layout lacks that id. Listeners
     * are attached only to views that were found, so a missing id silently drops that handler.
     */
    public void onViewChanged(HasViews hasViews) {
        btnChatImage = ((TextView) hasViews.findViewById(R.id.btn_chat_image));
        rlMyShareVideoRecord = ((RelativeLayout) hasViews.findViewById(R.id.rl_my_share_video_record));
        functionRegion = ((View) hasViews.findViewById(R.id.id_editview_function_region));
        btnChatEmoji = ((ImageView) hasViews.findViewById(R.id.btn_chat_emoji));
        pptProgressbar = ((ProgressBar) hasViews.findViewById(R.id.id_ppt_button_progressbar));
        btnChatSend = ((TextView) hasViews.findViewById(R.id.btn_chat_send));
        btnAudio = ((TextView) hasViews.findViewById(R.id.btn_chat_audio));
        editChat = ((MonitoringEditText) hasViews.findViewById(R.id.edit_chat));
        editRegion = ((View) hasViews.findViewById(R.id.id_edit_region));
        {
            // This view has no field; it is looked up only so a click listener can be attached.
            View view = hasViews.findViewById(R.id.more_item_start_ppt);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    public void onClick(View view) {
                        btnStartPpt();
                    }

                }
                );
            }
        }
        if (btnChatEmoji!= null) {
            btnChatEmoji.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    btnEmojiClick();
                }

            }
            );
        }
        if (btnAudio!= null) {
            btnAudio.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    btnRecorderClick();
                }

            }
            );
        }
        if (btnChatSend!= null) {
            btnChatSend.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    btnSendMsgClick();
                }

            }
            );
        }
        {
            // Like the PPT item above, this is looked up locally just to route clicks to
            // btnMoreItemInputClick.
            View view = hasViews.findViewById(R.id.more_item_input);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    public void onClick(View view) {
                        btnMoreItemInputClick();
                    }

                }
                );
            }
        }
        if (btnChatImage!= null) {
            btnChatImage.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    btnImageClick();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.itv_my_share_video_record);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener(){


                    public void onClick(View view) {
                        onMyShareVideoRecordClick();
                    }

                }
                );
            }
        }
        // Runs last, so it sees every bound field and attached listener.
        afterViews();
    }

    /**
     * Returns at once; the base focus-and-cursor logic runs on the main thread 100 ms later.
     * Repeated calls each queue their own Runnable.
     */
    @Override
    public void delayToRequestEditFocusAndSetSelectionCursor(final EditText editText) {
        handler_.postDelayed(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.delayToRequestEditFocusAndSetSelectionCursor(editText);
            }

        }
        , 100);
    }

    /**
     * The base image chooser logic runs on the main thread 500 ms after this call returns.
     */
    @Override
    public void delayToOpenImageChoose() {
        handler_.postDelayed(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.delayToOpenImageChoose();
            }

        }
        , 500);
    }

    /**
     * A plain post with no delay. Even when called on the main thread, the base logic runs on a
     * later loop pass rather than inline. From a background thread, this is what lets it touch
     * views.
     */
    @Override
    public void setMessageExtraResp(final DuduMessage duduMessage) {
        handler_.post(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.setMessageExtraResp(duduMessage);
            }

        }
        );
    }

    /**
     * Same 100 ms main-thread deferral as delayToRequestEditFocusAndSetSelectionCursor, applied to
     * the given EditText.
     */
    @Override
    public void delayToRequestFocus(final EditText chatContent) {
        handler_.postDelayed(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.delayToRequestFocus(chatContent);
            }

        }
        , 100);
    }

    /**
     * The base restore logic for the given view runs 800 ms later on the main thread. This is the
     * longest delay in this class.
     */
    @Override
    public void delayRestoreVideoButtonState(final View view) {
        handler_.postDelayed(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.delayRestoreVideoButtonState(view);
            }

        }
        , 800);
    }

    /**
     * Hands the message to the base showUnsendMsg on the main thread at the next loop pass.
     */
    @Override
    public void showUnsendMsg(final String msg) {
        handler_.post(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.showUnsendMsg(msg);
            }

        }
        );
    }

    /**
     * The base emoji panel logic runs on the main thread 200 ms later.
     */
    @Override
    public void delayToShowEmojiView() {
        handler_.postDelayed(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.delayToShowEmojiView();
            }

        }
        , 200);
    }

    /**
     * All three arguments are final so the Runnable can capture them. The base handler then
     * receives them unchanged on the main thread.
     */
    @Override
    public void getVideoShareUrlResp(final String videoUrl, final DuduMessage message, final boolean isBackground) {
        handler_.post(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.getVideoShareUrlResp(videoUrl, message, isBackground);
            }

        }
        );
    }

    /**
     * Deferred by 300 ms on the main thread. Nothing is coalesced, so two calls 100 ms apart run
     * the base method twice, at 300 ms and 400 ms.
     */
    @Override
    public void refreshAndHideShareMoreView() {
        handler_.postDelayed(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.refreshAndHideShareMoreView();
            }

        }
        , 300);
    }

    /**
     * Delivers the send result to the base class on the main thread without delay.
     */
    @Override
    public void sendMessageResponse(final DuduMessage duduMessage) {
        handler_.post(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.sendMessageResponse(duduMessage);
            }

        }
        );
    }

    /**
     * Uses the same 300 ms deferral as refreshAndHideShareMoreView. Each call queues its own
     * refresh for the given message.
     */
    @Override
    public void refreshChatList(final DuduMessage msg) {
        handler_.postDelayed(new Runnable() {


            public void run() {
                SingleChatSendEditorView_.super.refreshChatList(msg);
            }

        }
        , 300);
    }

    /**
     * Runs the base method off the main thread through BackgroundExecutor rather than the handler.
     * The caller returns before the work finishes.
     */
    @Override
    public void testBatchSendMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SingleChatSendEditorView_.super.testBatchSendMessage();
                } catch (Throwable e) {
                    // A Throwable thrown in the background task is passed to the default uncaught
                    // exception handler, so it is reported the same way as an uncaught thread
                    // exception.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
