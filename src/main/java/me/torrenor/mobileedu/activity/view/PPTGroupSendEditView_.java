/*
 * Prepares PPTGroupSendEditView for use. The first time onFinishInflate runs, it inflates
 * view_ppt_send_editor into the view itself, so onViewChanged can look up the controls that layout
 * holds. Constructors fill the preference, service and helper fields through init_.
 * onFinishInflate then triggers onViewChanged, which binds fields and click handlers before
 * calling afterViews. Several inherited methods are rerouted onto the main thread, some after a
 * fixed delay, and testBatchSendMessage is moved onto a background executor.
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
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.MonitoringEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class PPTGroupSendEditView_
    extends PPTGroupSendEditView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the layout inflate and the notification fire only once, even if onFinishInflate is
     * called again; a second inflate would add a duplicate set of children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler for the wrappers below; posted work runs on the UI thread whichever
     * thread made the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public PPTGroupSendEditView_(Context context) {
        super(context);
        init_();
    }

    public PPTGroupSendEditView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PPTGroupSendEditView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Creates the view in code and runs onFinishInflate at once, so the returned view already
     * holds the inflated layout and its handlers.
     */
    public static PPTGroupSendEditView build(Context context) {
        PPTGroupSendEditView_ instance = new PPTGroupSendEditView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating must come before the notification, because onViewChanged finds its
            // controls among these children. Passing this as the root adds them directly to this
            // view.
            inflate(getContext(), R.layout.view_ppt_send_editor, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this view's notifier current while the fields are set, so
     * registerOnViewChangedListener(this) attaches to it. The previous notifier is restored
     * afterwards so later views do not register here. This runs from every constructor, before
     * onFinishInflate, so afterViews can use these fields.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        systemSP = new SystemSP_(getContext());
        keyboardSp = new KeyboardSP_(getContext());
        userInfoSp = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Same key as Context.INPUT_METHOD_SERVICE.
        imm = ((InputMethodManager) getContext().getSystemService("input_method"));
        app = MainApp_.getInstance();
        sequenceGenerator = SequenceGenerator_.getInstance_(getContext(),this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(),this);
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        mInitializeAction = InitializeAction_.getInstance_(getContext(), this);
        // Forwards ILiveActivity calls by reflection to matching methods of the context.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PPTGroupSendEditView build(Context context, AttributeSet attrs) {
        PPTGroupSendEditView_ instance = new PPTGroupSendEditView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PPTGroupSendEditView build(Context context, AttributeSet attrs, int defStyle) {
        PPTGroupSendEditView_ instance = new PPTGroupSendEditView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Binds the three fields and attaches a click handler to each control that is present; a
     * missing id is skipped. afterViews is called last so it sees the bound fields and handlers.
     */
    public void onViewChanged(HasViews hasViews) {
        btnChatSend = ((IconFontTextView) hasViews.findViewById(R.id.btn_chat_send));
        btnChatImage = ((TextView) hasViews.findViewById(R.id.btn_chat_image));
        editText = ((MonitoringEditText) hasViews.findViewById(R.id.edit_chat));
        if (btnChatSend != null) {
            btnChatSend.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTGroupSendEditView_.this.btnSendMsgClick();
                }
            });
        }

        View view = hasViews.findViewById(R.id.more_item_input);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTGroupSendEditView_.this.btnMoreItemInputClick();
                }
            });
        }

        // Tapping this area closes the keyboard.
        view = hasViews.findViewById(R.id.rl_place_click);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTGroupSendEditView_.this.closeKeyboard();
                }
            });
        }

        view = hasViews.findViewById(R.id.btn_chat_audio);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTGroupSendEditView_.this.btnRecorderClick();
                }
            });
        }

        if (btnChatImage != null) {
            btnChatImage.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTGroupSendEditView_.this.btnImageClick();
                }
            });
        }

        view = hasViews.findViewById(R.id.more_item_start_ppt);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTGroupSendEditView_.this.btnStartPpt();
                }
            });
        }

        view = hasViews.findViewById(R.id.btn_chat_emoji);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTGroupSendEditView_.this.btnEmojiClick();
                }
            });
        }

        this.afterViews();
    }

    /**
     * Posted without delay, so a call from any thread hands msg to the inherited method on the UI
     * thread after earlier queued work.
     */
    public void setMessageExtraResp(final DuduMessage msg) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PPTGroupSendEditView_.super.setMessageExtraResp(msg);
            }
        }
        );
    }

    /**
     * Runs the inherited body 100 ms later. The EditText passed in is captured, not re-read from
     * the field.
     */
    public void delayToRequestEditFocusAndSetSelectionCursor(final EditText editText) {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                PPTGroupSendEditView_.super.delayToRequestEditFocusAndSetSelectionCursor(editText);
            }
        }
                , 100);
    }

    /**
     * Also 100 ms, so this and delayToRequestEditFocusAndSetSelectionCursor run in the order they
     * were called when posted together.
     */
    public void delayToRequestFocus(final EditText editText) {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                PPTGroupSendEditView_.super.delayToRequestFocus(editText);
            }
        }
                , 100);
    }

    /**
     * 200 ms delay. Because this overrides the inherited method, calls from base-class code are
     * delayed too.
     */
    public void delayToShowEmojiView() {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                PPTGroupSendEditView_.super.delayToShowEmojiView();
            }
        }
                , 200);
    }

    /**
     * 500 ms delay; for example, a call at time t runs the inherited body near t+500 ms.
     */
    public void delayToOpenImageChoose() {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                PPTGroupSendEditView_.super.delayToOpenImageChoose();
            }
        }
                , 500);
    }

    /**
     * No delay; lets callers on other threads hand the text to the inherited method on the UI
     * thread.
     */
    public void showUnsendMsg(final String text) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PPTGroupSendEditView_.super.showUnsendMsg(text);
            }
        }
        );
    }

    /**
     * 800 ms delay before the inherited restore runs on the given view.
     */
    public void delayRestoreVideoButtonState(final View view) {
        handler_.postDelayed(new Runnable() {

            @Override
            public void run() {
                PPTGroupSendEditView_.super.delayRestoreVideoButtonState(view);
            }
        }
                , 800);
    }

    /**
     * Returns at once and runs the inherited body on a BackgroundExecutor thread with zero delay.
     * Any Throwable is passed to the default uncaught-exception handler.
     */
    public void testBatchSendMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    PPTGroupSendEditView_.super.testBatchSendMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
