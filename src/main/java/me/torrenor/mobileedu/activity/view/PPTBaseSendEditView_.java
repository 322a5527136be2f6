/*
 * Prepares the send-editor view for use. The constructors fill its preference, system-service and
 * helper fields through init_. onFinishInflate then runs onViewChanged once, which looks up the
 * chat controls, attaches click handlers and calls afterViews. Several inherited methods are
 * rerouted so their bodies run later on the main thread, some after a fixed delay, or on a
 * background executor. No layout is inflated here, so the lookups only find children the view
 * already has. Code that creates the view directly uses the build factories, which construct it
 * and finish inflation in one step.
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
import me.torrenor.mobileedu.database.entity.BaseContact;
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

public class PPTBaseSendEditView_<CHAT_ENTITY extends BaseContact>
    extends PPTBaseSendEditView<CHAT_ENTITY>
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes the view-changed notification fire only on the first onFinishInflate call. Without it,
     * a repeated call would attach the click listeners again and run afterViews a second time.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Private notifier that collects this view's listeners during init_ and is fired from
     * onFinishInflate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every runnable posted below runs on the UI thread whichever
     * thread called the wrapper. A pending runnable keeps this view referenced until it runs.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public PPTBaseSendEditView_(Context context) {
        super(context);
        init_();
    }

    public PPTBaseSendEditView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PPTBaseSendEditView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creates the view in code and finishes inflation at once, returning it typed as the base
     * class.
     */
    public static <CHAT_ENTITY extends BaseContact> PPTBaseSendEditView<CHAT_ENTITY> build(Context context) {
        PPTBaseSendEditView_<CHAT_ENTITY> instance = new PPTBaseSendEditView_<>(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The guard only covers the notification; super.onFinishInflate still runs on every call.
     */
    public void onFinishInflate() {   //加载过程中的绑定
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this view's notifier the current one while the fields are filled, so the registration
     * below lands on it. The previous notifier is restored afterwards, so views built later do not
     * add to this one. This runs from every constructor, before onFinishInflate, because
     * onViewChanged and afterViews use these fields.
     */
    private void init_() {   //View 初始化（资源加载）
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userInfoSp = new UserInfoSP_(getContext());
        systemSP = new SystemSP_(getContext());
        keyboardSp = new KeyboardSP_(this.getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // "input_method" is the same key as Context.INPUT_METHOD_SERVICE.
        imm = ((InputMethodManager) getContext().getSystemService("input_method"));
        app = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        mInitializeAction = InitializeAction_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        sequenceGenerator = SequenceGenerator_.getInstance_(getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(getContext(), this);
        duduMessageAction = DuduMessageActions_.getInstance_(getContext(), this);
        // Proxy that implements ILiveActivity by forwarding each call by reflection to a matching
        // method on the context.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static <CHAT_ENTITY extends BaseContact> PPTBaseSendEditView<CHAT_ENTITY> build(Context context, AttributeSet attrs) {
        PPTBaseSendEditView_<CHAT_ENTITY> instance = new PPTBaseSendEditView_<CHAT_ENTITY>(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static <CHAT_ENTITY extends BaseContact> PPTBaseSendEditView<CHAT_ENTITY> build(Context context, AttributeSet attrs, int defStyleAttr) {
        PPTBaseSendEditView_<CHAT_ENTITY> instance = new PPTBaseSendEditView_<CHAT_ENTITY>(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs once, from onFinishInflate. Any id not found among the children is skipped, so that
     * control simply gets no handler. afterViews is called last so it can rely on the fields bound
     * here.
     */
    public void onViewChanged(HasViews hasViews) {

        //绑定资源
        btnChatImage = ((TextView) hasViews.findViewById(R.id.btn_chat_image));
        // This field and the two beside it are read by the base class later; each is null if its
        // id is not among the children.
        editText = ((MonitoringEditText) hasViews.findViewById(R.id.edit_chat));
        btnChatSend = ((IconFontTextView) hasViews.findViewById(R.id.btn_chat_send));

        if (btnChatImage != null) {
            btnChatImage.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTBaseSendEditView_.this.btnImageClick();
                }
            });
        }

        //事件绑定
        View view = hasViews.findViewById(R.id.more_item_input);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTBaseSendEditView_.this.btnMoreItemInputClick();
                }
            });
        }

        view = hasViews.findViewById(R.id.more_item_start_ppt);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTBaseSendEditView_.this.btnStartPpt();
                }
            });
        }

        view = hasViews.findViewById(R.id.btn_chat_audio);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTBaseSendEditView_.this.btnRecorderClick();
                }
            });
        }

        view = hasViews.findViewById(R.id.btn_chat_emoji);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTBaseSendEditView_.this.btnEmojiClick();
                }
            });
        }

        if (btnChatSend != null) {
            btnChatSend.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTBaseSendEditView_.this.btnSendMsgClick();
                }
            });
        }


        // A tap on this area closes the soft keyboard.
        view = hasViews.findViewById(R.id.rl_place_click);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    PPTBaseSendEditView_.this.closeKeyboard();
                }
            });
        }
        this.afterViews();
    }

    /**
     * Returns at once and runs the inherited body on the main thread about 200 ms later. For
     * example, a call at time t shows the emoji view near t+200 ms, after earlier queued work.
     * Since this overrides the inherited method, calls made from base-class code are delayed too.
     */
    public void delayToShowEmojiView() {
        handler_.postDelayed(new Runnable() {
                                 public void run() {
                                     PPTBaseSendEditView_.super.delayToShowEmojiView();
                                 }
                             }
                , 200);
    }

    /**
     * Same pattern with a 100 ms delay. The runnable captures the EditText given at call time, not
     * whatever the field holds later.
     */
    public void delayToRequestFocus(final EditText editText) {
        handler_.postDelayed(new Runnable() {
                                 public void run() {
                                     PPTBaseSendEditView_.super.delayToRequestFocus(editText);
                                 }
                             }
                , 100);
    }

    /**
     * Posted with no delay, so it may be called off the UI thread. The text reaches the inherited
     * method after earlier queued work, not during the call.
     */
    public void showUnsendMsg(final String text) {
        handler_.post(new Runnable() {
                          public void run() {
                              PPTBaseSendEditView_.super.showUnsendMsg(text);
                          }
                      }
        );
    }

    /**
     * Also posted with no delay; msg is handed on unchanged on the UI thread.
     */
    public void setMessageExtraResp(final DuduMessage msg) {
        handler_.post(new Runnable() {
                          public void run() {
                              PPTBaseSendEditView_.super.setMessageExtraResp(msg);
                          }
                      }
        );
    }

    /**
     * Uses the same 100 ms as delayToRequestFocus, so two such posts made one after the other run
     * in the order they were made.
     */
    public void delayToRequestEditFocusAndSetSelectionCursor(final EditText editText) {
        handler_.postDelayed(new Runnable() {
                                 public void run() {
                                     PPTBaseSendEditView_.super.delayToRequestEditFocusAndSetSelectionCursor(editText);
                                 }
                             }
                , 100);
    }

    /**
     * 800 ms delay before the inherited restore runs on the given view.
     */
    public void delayRestoreVideoButtonState(final View view) {
        handler_.postDelayed(new Runnable() {
                                 public void run() {
                                     PPTBaseSendEditView_.super.delayRestoreVideoButtonState(view);
                                 }
                             }
                , 800);
    }

    /**
     * 500 ms delay before the inherited image-choose step runs.
     */
    public void delayToOpenImageChoose() {
        handler_.postDelayed(new Runnable() {
                                 public void run() {
                                     PPTBaseSendEditView_.super.delayToOpenImageChoose();
                                 }
                             }
                , 500);
    }

    /**
     * Returns at once and runs the inherited body on a BackgroundExecutor thread with zero delay.
     * Any Throwable it throws is handed to the default uncaught-exception handler rather than lost
     * on the worker thread.
     */
    public void testBatchSendMessage() {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0, "") {
                    public void execute() {
                        try {
                            PPTBaseSendEditView_.super.testBatchSendMessage();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }
}
