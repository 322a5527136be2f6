/*
 * Extends GroupChatSendEditorView to wire up the chat input editor. Each constructor fills the
 * parent's preference stores, input method manager, app instance and helper singletons, plus a
 * proxy for ILiveActivity. Inflating view_chat_send_editor then triggers onViewChanged, which
 * binds the child views, attaches click listeners and finally calls afterViews. Several parent
 * methods are overridden only to change the thread or timing of the call: UI work is posted to a
 * main-thread handler, some of it after fixed delays, and testBatchSendMessage runs on
 * BackgroundExecutor. The build factories construct an instance and force onFinishInflate, so
 * views created in code get inflated too.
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
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.InitializeAction_;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.sp.KeyboardSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.views.MonitoringEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class GroupChatSendEditorView_
    extends GroupChatSendEditorView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guard so inflation and the view-changed notification happen once, even if onFinishInflate is
     * reached both from build and from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Collects the listeners registered during init_, and notifyViewChanged in onFinishInflate
     * hands this view to them so they can look up children.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so runnables posted from any calling thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public GroupChatSendEditorView_(Context context) {
        super(context);
        // Must run before inflation, because onViewChanged and afterViews read the fields that
        // init_ assigns.
        init_();
    }

    public GroupChatSendEditorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GroupChatSendEditorView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * For views made in code, which no layout inflater finishes, so onFinishInflate is called here
     * before returning; the result already has its children bound.
     */
    public static GroupChatSendEditorView build(Context context) {
        GroupChatSendEditorView_ instance_ = new GroupChatSendEditorView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        // For example, build calls this with the flag false, so the layout is inflated and the
        // flag set; any later call skips straight to the super call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_chat_send_editor, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, not only the first.
        super.onFinishInflate();
    }

    private void init_() {
        // Any listener registered while this notifier is current, including this view at 84,
        // attaches to this view's notifier. The previous notifier is put back at 95 so other
        // construction in progress keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        systemSP = new SystemSP_(getContext());
        keyboardSp = new KeyboardSP_(getContext());
        userInfoSp = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        app = MainApp_.getInstance();
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        mInitializeAction = InitializeAction_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        sequenceGenerator = SequenceGenerator_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        // Calls made through liveActivity are forwarded by reflection to the hosting context
        // object, which is matched by method rather than by declared interface.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GroupChatSendEditorView build(Context context, AttributeSet attrs) {
        GroupChatSendEditorView_ instance_ = new GroupChatSendEditorView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static GroupChatSendEditorView build(Context context, AttributeSet attrs, int defStyleAttr) {
        GroupChatSendEditorView_ instance_ = new GroupChatSendEditorView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups by id return null when the layout lacks that id, which leaves the field null for
        // later code to cope with.
        btnChatImage = ((TextView) hasViews.findViewById(R.id.btn_chat_image));
        btnChatEmoji = ((ImageView) hasViews.findViewById(R.id.btn_chat_emoji));
        btnChatSend = ((TextView) hasViews.findViewById(R.id.btn_chat_send));
        btnAudio = ((TextView) hasViews.findViewById(R.id.btn_chat_audio));
        editRegion = hasViews.findViewById(R.id.id_edit_region);
        pptProgressbar = ((ProgressBar) hasViews.findViewById(R.id.id_ppt_button_progressbar));
        editChat = ((MonitoringEditText) hasViews.findViewById(R.id.edit_chat));
        functionRegion = hasViews.findViewById(R.id.id_editview_function_region);
        {
            // A view missing from the layout just gets no click handler, because of the null
            // check; the same pattern repeats for each button below.
            View view = hasViews.findViewById(R.id.btn_chat_audio);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupChatSendEditorView_.this.btnRecorderClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_chat_emoji);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupChatSendEditorView_.this.btnEmojiClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_chat_send);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupChatSendEditorView_.this.btnSendMsgClick();
                    }

                }
                );
            }
        }
        {
            // The start-ppt and more-input items are only given listeners and are not stored in
            // fields.
            View view = hasViews.findViewById(R.id.more_item_start_ppt);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupChatSendEditorView_.this.btnStartPpt();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.more_item_input);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupChatSendEditorView_.this.btnMoreItemInputClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_chat_image);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GroupChatSendEditorView_.this.btnImageClick();
                    }

                }
                );
            }
        }
        // Called last, so afterViews sees every field bound and every listener attached.
        afterViews();
    }

    /**
     * Callers on any thread may use this; the parent's body runs later on the main thread, not
     * before this method returns.
     */
    @Override
    public void showUnsendMsg(final String unSendMsg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.showUnsendMsg(unSendMsg);
            }

        }
        );
    }

    @Override
    public void delayToOpenImageChoose() {
        // The parent's body runs at least 500 ms later on the main thread. Each call queues its
        // own runnable, so two quick calls open the chooser path twice.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.delayToOpenImageChoose();
            }

        }
        , 500);
    }

    @Override
    public void delayToRequestEditFocusAndSetSelectionCursor(final EditText editText) {
        // The EditText is captured at call time, and focus and cursor handling runs at least 100
        // ms later on the main thread.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.delayToRequestEditFocusAndSetSelectionCursor(editText);
            }

        }
        , 100);
    }

    @Override
    public void delayToRequestFocus(final EditText editText) {
        // Same 100 ms main-thread deferral as above, but only the parent's focus request runs.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.delayToRequestFocus(editText);
            }

        }
        , 100);
    }

    @Override
    public void delayToShowEmojiView() {
        // The emoji view is shown at least 200 ms after the call, on the main thread.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.delayToShowEmojiView();
            }

        }
        , 200);
    }

    @Override
    public void delayRestoreVideoButtonState(final View button) {
        // The same button reference passed in is restored at least 800 ms later. State changed on
        // it in between may be overwritten by the parent's restore.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.delayRestoreVideoButtonState(button);
            }

        }
        , 800);
    }

    /**
     * Message callbacks may arrive off the UI thread, so the parent's update is posted to the main
     * thread without delay.
     */
    @Override
    public void setMessageExtraResp(final DuduMessage message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.setMessageExtraResp(message);
            }

        }
        );
    }

    /**
     * Same immediate main-thread post as setMessageExtraResp, applied to the send result.
     */
    @Override
    public void sendMessageResponse(final DuduMessage message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                GroupChatSendEditorView_.super.sendMessageResponse(message);
            }

        }
        );
    }

    @Override
    public void testBatchSendMessage() {
        // The parent's body runs on a BackgroundExecutor thread, so it must not touch views
        // directly and should route UI work through the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupChatSendEditorView_.super.testBatchSendMessage();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler rather
                    // than being swallowed inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
