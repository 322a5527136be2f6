/*
 * Adds the wiring that PPTSingleSendEditView needs. init_ fills its preference objects,
 * InputMethodManager, app singleton, helper beans and an ILiveActivity proxy. onFinishInflate
 * inflates view_ppt_send_editor once and notifies onViewChanged, which binds the image, send and
 * edit views, attaches click handlers and finally calls afterViews. Several base methods are
 * overridden so their real bodies run later on the main thread through a shared Handler with fixed
 * delays, or on a BackgroundExecutor thread. The caller returns at once in both cases.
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

public class PPTSingleSendEditView_
    extends PPTSingleSendEditView
    implements HasViews, OnViewChangedListener
{

    /**
     * True after the first inflation; build and the framework may both call onFinishInflate, and
     * only one of them may inflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so each posted runnable touches views on the UI thread, whatever
     * thread called the overriding method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public PPTSingleSendEditView_(Context context) {
        super(context);
        init_();
    }

    public PPTSingleSendEditView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PPTSingleSendEditView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Each build overload creates the view and calls onFinishInflate directly, since no inflater
     * will do it for views created in code.
     */
    public static PPTSingleSendEditView build(Context context) {
        PPTSingleSendEditView_ instance = new PPTSingleSendEditView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflating twice would add a second copy of the editor layout to this group.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_ppt_send_editor, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier while injecting, so this view and the beans created with
        // it register with it. The previous notifier is restored at the end of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        systemSP = new SystemSP_(getContext());
        userInfoSp = new UserInfoSP_(getContext());
        keyboardSp = new KeyboardSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        app = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        mInitializeAction = InitializeAction_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        sequenceGenerator = SequenceGenerator_.getInstance_(getContext(), this);
        // Rather than a cast of the context, this is a reflective proxy: calls on ILiveActivity
        // are forwarded to methods of the same signature on the context object.
        liveActivity = (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PPTSingleSendEditView build(Context context, AttributeSet attrs) {
        PPTSingleSendEditView_ instance = new PPTSingleSendEditView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PPTSingleSendEditView build(Context context, AttributeSet attrs, int defStyle) {
        PPTSingleSendEditView_ instance = new PPTSingleSendEditView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These three fields are bound first; the click wiring below reuses btnChatImage and
        // btnChatSend instead of looking them up again.
        btnChatImage = ((TextView) hasViews.findViewById(R.id.btn_chat_image));
        btnChatSend = ((IconFontTextView) hasViews.findViewById(R.id.btn_chat_send));
        editText = ((MonitoringEditText) hasViews.findViewById(R.id.edit_chat));
        View view_more_item_input = hasViews.findViewById(R.id.more_item_input);
        // Each listener is attached only when its view exists in the inflated layout; a missing id
        // leaves that action unwired and does not fail.
        if (view_more_item_input!= null) {
            view_more_item_input.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View onClick) {
                    PPTSingleSendEditView_.this.btnMoreItemInputClick();
                }

            });
        }
        if (btnChatImage!= null) {
            btnChatImage.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View onClick) {
                    PPTSingleSendEditView_.this.btnImageClick();
                }

            });
        }
        View view_btn_chat_emoji = hasViews.findViewById(R.id.btn_chat_emoji);
        if (view_btn_chat_emoji!= null) {
            view_btn_chat_emoji.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View onClick) {
                    PPTSingleSendEditView_.this.btnEmojiClick();
                }

            });
        }
        View view_btn_chat_audio = hasViews.findViewById(R.id.btn_chat_audio);
        if (view_btn_chat_audio!= null) {
            view_btn_chat_audio.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View onClick) {
                    PPTSingleSendEditView_.this.btnRecorderClick();
                }

            });
        }
        if (btnChatSend!= null) {
            btnChatSend.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View onClick) {
                    PPTSingleSendEditView_.this.btnSendMsgClick();
                }

            });
        }
        // A tap on the rl_place_click area closes the keyboard.
        View view_rl_place_click = hasViews.findViewById(R.id.rl_place_click);
        if (view_rl_place_click!= null) {
            view_rl_place_click.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View onClick) {
                    PPTSingleSendEditView_.this.closeKeyboard();
                }

            });
        }
        View view_more_item_start_ppt = hasViews.findViewById(R.id.more_item_start_ppt);
        if (view_more_item_start_ppt!= null) {
            view_more_item_start_ppt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View onClick) {
                    PPTSingleSendEditView_.this.btnStartPpt();
                }

            });
        }
        // Last step, so afterViews sees every bound view and listener.
        afterViews();
    }

    @Override
    public void delayToOpenImageChoose() {
        // Returns at once; the base implementation runs on the main thread about 500 ms later.
        // Calls made in a row are not merged, so each one queues its own run.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                // The explicit super call reaches the base body; calling the overridden method
                // here would post again without end.
                PPTSingleSendEditView_.super.delayToOpenImageChoose();
            }

        }, 500);
    }

    @Override
    public void delayRestoreVideoButtonState(final View view) {
        // Same pattern with an 800 ms delay. The view is captured as a final parameter, so the run
        // uses the instance passed in even if the caller's reference changes.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                PPTSingleSendEditView_.super.delayRestoreVideoButtonState(view);
            }

        }, 800);
    }

    @Override
    public void delayToShowEmojiView() {
        // 200 ms for the emoji view and 100 ms for the two focus requests below; only the delay
        // differs between these posts.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                PPTSingleSendEditView_.super.delayToShowEmojiView();
            }

        }, 200);
    }

    @Override
    public void delayToRequestFocus(final EditText editText) {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                PPTSingleSendEditView_.super.delayToRequestFocus(editText);
            }

        }, 100);
    }

    @Override
    public void delayToRequestEditFocusAndSetSelectionCursor(final EditText editText) {
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                PPTSingleSendEditView_.super.delayToRequestEditFocusAndSetSelectionCursor(editText);
            }

        }, 100);
    }

    @Override
    public void showUnsendMsg(final String unSendMsg) {
        // Posted with no delay, only to move the call onto the main thread; from the UI thread it
        // still runs after the current message, not inline.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PPTSingleSendEditView_.super.showUnsendMsg(unSendMsg);
            }

        });
    }

    @Override
    public void setMessageExtraResp(final DuduMessage duduMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PPTSingleSendEditView_.super.setMessageExtraResp(duduMessage);
            }

        });
    }

    @Override
    public void testBatchSendMessage() {
        // Runs the base body on a BackgroundExecutor worker, so it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    PPTSingleSendEditView_.super.testBatchSendMessage();
                } catch (Throwable e) {
                    // A Throwable on the worker would otherwise be lost in the executor; it is
                    // handed to the default uncaught-exception handler as if the thread had died.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
