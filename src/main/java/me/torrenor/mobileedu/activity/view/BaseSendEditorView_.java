/*
 * Extends BaseSendEditorView with a subclass that sets up its dependencies, binds its child views
 * and moves chosen methods onto the main thread or a background executor. Each constructor calls
 * init_, which creates the preference objects, gets the input method service and the helper
 * singletons, and registers this view to be told when its views are ready. The first
 * onFinishInflate then triggers onViewChanged, which looks up the child widgets and attaches click
 * listeners that forward to the parent's handlers. The delay and display overrides wrap the parent
 * method in a Runnable posted to a main-looper Handler, while testBatchSendMessage runs the parent
 * method off the UI thread.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class BaseSendEditorView_ extends BaseSendEditorView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so that view lookup and listener binding happen once, even when
     * build() calls it and the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * One notifier per instance; init_ registers this view with it, so notifyViewChanged reaches
     * only this instance's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls the
     * overridden methods.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Each constructor runs the matching parent constructor first and then init_, so the
     * dependency fields are set before any inflation callback binds views.
     */
    public BaseSendEditorView_(Context context) {
        super(context);
        init_();
    }

    public BaseSendEditorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BaseSendEditorView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Builds the view in code rather than from XML; calling onFinishInflate here does the view
     * binding that inflation would otherwise trigger.
     */
    public static BaseSendEditorView build(Context context) {
        BaseSendEditorView_ instance = new BaseSendEditorView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A second call skips notifyViewChanged but still reaches the parent's onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one for a moment, so the
        // registerOnViewChangedListener call below attaches to it; the previous notifier comes
        // back at the end, so an enclosing view that is still being built keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        systemSP = new SystemSP_(getContext());
        keyboardSp = new KeyboardSP_(getContext());
        userInfoSp = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        app = MainApp_.getInstance();
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        mInitializeAction = InitializeAction_.getInstance_(getContext(), this);
        sequenceGenerator = SequenceGenerator_.getInstance_(getContext(), this);
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        // The proxy forwards ILiveActivity calls by reflection to matching methods on the context,
        // so the hosting context does not have to implement the interface.
        liveActivity = (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        // This restore is required; leaving this notifier installed would make views built
        // afterwards register with the wrong instance.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BaseSendEditorView build(Context context, AttributeSet attrs) {
        BaseSendEditorView_ instance = new BaseSendEditorView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BaseSendEditorView build(Context context, AttributeSet attrs, int defStyle) {
        BaseSendEditorView_ instance = new BaseSendEditorView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // btnChatImage is kept as a field for the parent class, while the other views are looked
        // up only to attach listeners.
        btnChatImage = ((TextView) hasViews.findViewById(R.id.btn_chat_image));
        View view_more_item_input = hasViews.findViewById(R.id.more_item_input);
        // findViewById returns null when the layout lacks the id, so each listener is attached
        // only when its view exists; a missing button simply gets no handler.
        if (view_more_item_input!= null) {
            view_more_item_input.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseSendEditorView_.this.btnMoreItemInputClick();
                }

            }
            );
        }
        View view_btn_chat_send = hasViews.findViewById(R.id.btn_chat_send);
        if (view_btn_chat_send!= null) {
            view_btn_chat_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseSendEditorView_.this.btnSendMsgClick();
                }

            }
            );
        }
        View view_more_item_start_ppt = hasViews.findViewById(R.id.more_item_start_ppt);
        if (view_more_item_start_ppt!= null) {
            view_more_item_start_ppt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseSendEditorView_.this.btnStartPpt();
                }

            }
            );
        }
        if (btnChatImage!= null) {
            btnChatImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseSendEditorView_.this.btnImageClick();
                }

            }
            );
        }
        View view_btn_chat_emoji = hasViews.findViewById(R.id.btn_chat_emoji);
        if (view_btn_chat_emoji!= null) {
            view_btn_chat_emoji.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseSendEditorView_.this.btnEmojiClick();
                }

            }
            );
        }
        View view_btn_chat_audio = hasViews.findViewById(R.id.btn_chat_audio);
        if (view_btn_chat_audio!= null) {
            view_btn_chat_audio.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BaseSendEditorView_.this.btnRecorderClick();
                }

            }
            );
        }
    }

    /**
     * Runs the parent method on the main thread 500 ms later and returns at once, so a caller
     * cannot count on the image chooser being open when the call returns.
     */
    @Override
    public void delayToOpenImageChoose() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseSendEditorView_.super.delayToOpenImageChoose();
            }

        }
        , 500);
    }

    /**
     * Runs the parent method 100 ms later on the main thread; editText is final so the posted
     * Runnable can reach it.
     */
    @Override
    public void delayToRequestFocus(final EditText editText) {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseSendEditorView_.super.delayToRequestFocus(editText);
            }

        }
        , 100);
    }

    /**
     * Runs the parent method on the main thread after 200 ms.
     */
    @Override
    public void delayToShowEmojiView() {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseSendEditorView_.super.delayToShowEmojiView();
            }

        }
        , 200);
    }

    /**
     * Posts with no delay, so the parent's UI update runs on the main thread even when the
     * response arrives on a worker thread; a call made on the main thread still waits until the
     * current message is done.
     */
    @Override
    public void setMessageExtraResp(final DuduMessage duduMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseSendEditorView_.super.setMessageExtraResp(duduMessage);
            }

        }
        );
    }

    /**
     * The parent's button restore runs on the main thread 800 ms after the call.
     */
    @Override
    public void delayRestoreVideoButtonState(final View btnVideo) {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseSendEditorView_.super.delayRestoreVideoButtonState(btnVideo);
            }

        }
        , 800);
    }

    /**
     * Runs the parent method after the same 100 ms delay as delayToRequestFocus, on the main
     * thread.
     */
    @Override
    public void delayToRequestEditFocusAndSetSelectionCursor(final EditText editText) {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BaseSendEditorView_.super.delayToRequestEditFocusAndSetSelectionCursor(editText);
            }

        }
        , 100);
    }

    /**
     * Posted with no delay like setMessageExtraResp, so the unsent text is shown on the UI thread
     * whichever thread calls this.
     */
    @Override
    public void showUnsendMsg(final String unSendMsg) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BaseSendEditorView_.super.showUnsendMsg(unSendMsg);
            }

        }
        );
    }

    /**
     * Queues the parent method on BackgroundExecutor with zero delay so it does not block the UI
     * thread; any Throwable is caught and handed to the default uncaught-exception handler instead
     * of being lost inside the executor.
     */
    @Override
    public void testBatchSendMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseSendEditorView_.super.testBatchSendMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
