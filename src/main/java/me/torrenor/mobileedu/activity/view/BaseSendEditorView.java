/*
 * Runs a chat input bar: a text field plus an emoji panel and a video/audio recorder panel, both
 * built on first use, placed below the edit region and slid in by animating this view's bottom
 * margin or translation. Keyboard, emoji panel and recorder panel are kept mutually exclusive:
 * onGlobalLayout infers the keyboard from root-height shrinkage and closes the panels when it
 * appears, while the emoji and recorder buttons close the keyboard and show their panel after a
 * short delay. Text goes through the overridable sendTextMessage(String); the five-argument
 * overload builds a message and passes it to the message actions, and setMessageExtraResp later
 * adds it to the list and sends it if it is text. Cursor and delete handling keep whole at-tags,
 * image tags and two-char emoji together. afterViews must run once baseEditChat is set, and onExit
 * raises the exit flag that pending animations and delayed runnables check before touching views.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.InitializeAction;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IInitializeAction;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.KeyboardStateListener;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.RecorderMode;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.GroupVideoHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoHandler;
import me.torrenor.mobileedu.listener.OnAudioRecordedListener;
import me.torrenor.mobileedu.listener.OnVideoRecorderListener;
import me.torrenor.mobileedu.listener.SceneStatusListener;
import me.torrenor.mobileedu.richedit.TagAt;
import me.torrenor.mobileedu.richedit.spans.AtSpan;
import me.torrenor.mobileedu.sp.KeyboardSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.spans.SizableImageSpan;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.AudioRecordHelper_;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FuncList;
import me.torrenor.mobileedu.util.HexUtil;
import me.torrenor.mobileedu.util.SequenceGenerator;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IAudioRecordHelper;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.ISequenceGenerator;
import me.torrenor.mobileedu.views.MonitoringEditText;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Listens to its own audio, video and face recorder views, to emoji-panel selections, and to
 * pre-IME key and selection events from the edit text; several of those callbacks are empty hooks
 * for subclasses.
 */
@EViewGroup
public class BaseSendEditorView extends BaseRelativeLayout implements OnAudioRecordedListener, EmojiPanel.DynamicEmojiSelectListener, OnVideoRecorderListener, MonitoringEditText.OnKeyPreImeListener, MonitoringEditText.OnSelectionChangeListener {

    @SystemService
    InputMethodManager imm;
    @Pref
    SystemSP_ systemSP;
    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    KeyboardSP_ keyboardSp;
    @App
    MainApp app;
    /**
     * Static, so all instances share one reference; onVideoButtonClick reads it to log the call
     * button event.
     */
    @Bean(AnalyticsUtils.class)
    static IAnalyticsUtils analyticsUtils;
    /**
     * Supplied from the context; btnMoreItemInputClick asks it whether a call is in progress
     * before opening the keyboard.
     */
    @ContextEvent
    protected ILiveActivity liveActivity;
    @Bean(InitializeAction.class)
    IInitializeAction mInitializeAction;
    @Bean(SequenceGenerator.class)
    ISequenceGenerator sequenceGenerator;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageAction;
    @Bean(GroupVideoHandler.class)
    IGroupVideoHandler groupVideoHandler;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @ViewById(R.id.btn_chat_image)
    TextView btnChatImage;
    /**
     * Passed to the recorder view when it is created, and picks the preference (lastShareRecordTab
     * vs lastRecordTab) that remembers the last recorder tab; setRecorderMode only changes this
     * field, so an already built recorder view keeps its old mode.
     */
    protected RecorderMode recorderMode = RecorderMode.NORMAL;
    /**
     * Set true in onDetachedFromWindow; the batch send loop checks it after each message and
     * stops.
     */
    protected boolean cancelBatch = false;
    /**
     * Raised by onExit; animation-end callbacks and showRecorderViewRunable test it so nothing
     * touches views after teardown.
     */
    private boolean exit = false;

    /**
     * 视频聊天模式
     */
    private boolean videoChatMode = false;
    /**
     * Holds the requested emoji state, set before the panel is visible, so onKeyBoardHide can keep
     * the function bar hidden and multi-line on while the keyboard closes ahead of the delayed
     * emoji panel.
     */
    private boolean isAddEmoji = false;
    private boolean isAddRecorderView = false;
    protected Activity activity;
    /**
     * Pixel height read in afterViews; applied as the edit text's max height whenever multi-line
     * mode is turned on.
     */
    protected int editChatMaxHeight;
    protected EmojiPnanelListener emojiPnanelListener;
    protected KeyboardStateListener keyboardStateListener;
    protected SceneStatusListener sceneStatusListener;
    protected MessageAddListener messageAddListener;
    /**
     * When non-null, stopRecord and isAudioRecording use this helper in preference to the recorder
     * view's audio tab.
     */
    IAudioRecordHelper audioRecordHelper;
    protected VideoAudioRecorderView videoAudioRecorderView;
    /**
     * Written only by onKeyBoardShow and onKeyBoardHide, so it follows the layout-based guess in
     * onGlobalLayout.
     */
    protected boolean isKeyboardShow = false;
    protected MonitoringEditText baseEditChat;
    protected TextView baseBtnRecorder;
    protected EmojiPanel baseEmojiPanel;
    protected TextView baseBtnSend;
    protected ImageView baseBtnEmoji;
    protected View baseEditRegion;
    protected View baseFunctionRegion;
    protected ProgressBar basePptOngoingProgressbar;

    /**
     * Handed to configTabs when the recorder view is first built; configRecorderTabs replaces it
     * but a recorder view that already exists is not reconfigured.
     */
    private int[] recorderTabConfigArray = new int[]{0, 1};

    /**
     * Kept so that a recorder view created later still receives it, as setChatView only forwards
     * to an existing one.
     */
    private RelativeLayout chatView;
    /**
     * Largest root height seen so far, the baseline against which onGlobalLayout measures keyboard
     * height; 0 until the first layout.
     */
    protected int rootHeight = 0;

    public BaseSendEditorView(Context context) {
        super(context);
    }

    public BaseSendEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSendEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardStateListener(KeyboardStateListener keyboardStateListener) {
        this.keyboardStateListener = keyboardStateListener;
    }

    public void setEmojiPanelStateListener(EmojiPnanelListener emojiPnanelListener) {
        this.emojiPnanelListener = emojiPnanelListener;
    }

    public void setSceneStatusListener(SceneStatusListener sceneStatusListener) {
        this.sceneStatusListener = sceneStatusListener;
    }

    /**
     * Must run after baseEditChat is assigned, since initEditText and setSelectionChangeListener
     * dereference it; the multi-line max height is read first so later switches to multi-line have
     * it.
     */
    public void afterViews() {
        editChatMaxHeight = getResources().getDimensionPixelSize(R.dimen.chat_bottom_edit_h_max);
        initEditText(baseEditChat);
        enableEditTextMultiLine(false);
        setClickable(true);
        // The context is cast directly, so this view has to be inflated with an Activity context
        // or the cast throws.
        activity = ((Activity) getContext());
        // Sets the starting region layout: with no panels or keyboard up, false leaves the edit
        // region visible and the function region gone.
        setVideoChatMode(false);
        // Cleared here and only set true by onShowUnsendMsg when an empty draft is shown.
        isEditTextReady = false;
        baseEditChat.setSelectionChangeListener(this);
    }

    @Click(R.id.btn_chat_image)
    void btnImageClick() {
        // Debounced per key, so a rapid second tap is dropped instead of opening the picker twice.
        if (!Utils.isFastDoubleClick("ChatActivity_image_add_click")) {
           onChooseImageButtonClick();
        }
    }

    @Click(R.id.btn_start_ppt)
    void btnStartPpt() {
        if (sceneStatusListener != null) {
            // Forwards only the fixed value 1; nothing happens when no scene listener is set.
            sceneStatusListener.onPrepareScene(1);
        }
    }

    /**
     * Built at most once; it sits below the edit region at the chat_face_out_h height and starts
     * GONE, so showOrHideFacesView decides when it appears.
     */
    protected void createEmojiPanel() {
        if (baseEmojiPanel == null) {
            baseEmojiPanel = EmojiPanel_.build(getContext());
            baseEmojiPanel.setEditText(baseEditChat);
            baseEmojiPanel.setDynamicEmojiSelectListener(this);
            int height = getResources().getDimensionPixelSize(R.dimen.chat_face_out_h);
            final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.BELOW, R.id.id_edit_region);
            addView(baseEmojiPanel, lp);
            baseEmojiPanel.setVisibility(View.GONE);
        }
    }

    /**
     * DOWN calls the pressed hook; UP or CANCEL calls onVideoButtonClick when the last point is
     * inside the button, otherwise the normal-state hook. CANCEL is treated like UP, so a cancel
     * ending inside the bounds still counts as a click. Other actions such as MOVE return false
     * and are not consumed.
     */
    protected void initVideoButtonAction(View button) {
        button.setOnTouchListener(new OnTouchListener() {

            private float x;
            private float y;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                Utils.debug("onTouch " + event.getAction());
                x = event.getX();
                y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onVideoButtonPressed(button);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Event coordinates are view-local, so the hit box is simply 0..width by
                        // 0..height; with a 100x40 button a release at (50, 60) falls outside and
                        // only restores the normal state.
                        Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
                        if (rect.contains((int) x, (int) y)) {
                            onVideoButtonClick(button);
                        } else {
                            onVideoButtonBeNormal(button);
                        }
                        break;

                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
    }

    /**
     * Builds the recorder panel once: applies the current mode and tab config, lays it out below
     * the edit region hidden, and registers this view as listener on whichever audio, video and
     * face sub-views exist.
     */
    protected void initVideoAudioRecorderView() {
        if (videoAudioRecorderView == null) {
            videoAudioRecorderView = VideoAudioRecorderView_.build(getContext());
            videoAudioRecorderView.setRecorderMode(recorderMode);
            int h = getResources().getDimensionPixelSize(R.dimen.video_audio_recorder_view_h);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
            lp.addRule(RelativeLayout.BELOW, R.id.id_edit_region);
            addView(videoAudioRecorderView, lp);
            videoAudioRecorderView.setVisibility(View.GONE);
            videoAudioRecorderView.configTabs(recorderTabConfigArray);

            AudioRecordView audioRecordView = videoAudioRecorderView.getAudioRecordView();
            if (audioRecordView != null) {
                audioRecordView.setOnAudioRecordedListener(this);
            }
            VideoRecorderView videoRecorderView = videoAudioRecorderView.getVideoRecorderView();
            if (videoRecorderView != null) {
                videoRecorderView.setOnVideoRecordeListener(this);
            }
            FaceRecorderView faceRecorderView = videoAudioRecorderView.getFaceRecorderView();
            if (faceRecorderView != null) {
                faceRecorderView.setOnVideoRecordeListener(this);
            }
            if(null != chatView){
                videoAudioRecorderView.setChatView(chatView);
            }
            // Gives the recorder view a reference back to this editor.
            videoAudioRecorderView.setEditView(this);
        }
    }

    /**
     * Empty hooks for subclasses that change the video button's look while pressed and after
     * release.
     */
    protected void onVideoButtonPressed(View button) {
    }

    protected void onVideoButtonBeNormal(View button) {
    }

    public void doVideoCall() {
    }

    /**
     * The debounce stops repeat calls; the restore is scheduled before the call hook so the button
     * returns to normal 800 ms later whatever doVideoCall does.
     */
    private void onVideoButtonClick(View button) {
        if (!Utils.isFastDoubleClick("chat.call")) {
            delayRestoreVideoButtonState(button);
            doVideoCall();
            analyticsUtils.addSingleEvent("video_call_chat_button");
        }
    }

    @UiThread(delay = 800)
    void delayRestoreVideoButtonState(View button) {
        onVideoButtonBeNormal(button);
    }

    /**
     * Once this runs, audioRecordHelper is non-null and becomes the audio source that stopRecord
     * and isAudioRecording consult first.
     */
    protected void initAudioRecorderButton(View button) {
        audioRecordHelper = AudioRecordHelper_.getInstance_(getContext());
        audioRecordHelper.initAudioRecorderButton(button);
        audioRecordHelper.setOnAudioRecordedListener(this);
    }

    @Override
    public void onAudioRecorded(int duration, String audioPath) {
        Utils.debugFormat("onAudioRecorded duration: %d audio path: %s", duration, audioPath);
    }

    @Click(R.id.btn_more_item_input)
    void btnMoreItemInputClick() {
        if (!Utils.isFastDoubleClick("open_keyboard") && !liveActivity.isCalling()) {
            openKeyboard(baseEditChat);
        }
    }

    /**
     * The keyboard reopen is scheduled whatever the result, 600 ms in video chat mode and 500 ms
     * otherwise. On RESULT_OK the selected_contacts extra is cast to a contact list and each
     * contact is inserted at the cursor in list order; data must not be null in that case.
     */
    public void onAtContactsSelected(int resultCode, Intent data) {
        delayOpenKeyboard(isVideoChatMode() ? 600 : 500);
        if (resultCode == Activity.RESULT_OK) {
            List<DuduContact> contacts = (List<DuduContact>) data.getSerializableExtra("selected_contacts");
            if (contacts != null) {
                FuncList.from(contacts).iterate(o -> addAtContactInEditText((DuduContact) o));
            }
        }
    }

    protected void delayOpenKeyboard(long delayTime) {
        // Runs on this view's message queue, so it also waits for pending layout work.
        postDelayed(() -> openKeyboard(), delayTime);
    }

    /**
     * Uses toggle rather than show, so it flips the soft input state; the cursor is then restored
     * where it was, unlike openKeyboard(EditText), which moves it to the end.
     */
    protected void openKeyboard() {
        if (baseEditChat != null) {
            imm.toggleSoftInputFromWindow(baseEditChat.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
            delayToRequestEditFocusAndSetSelectionCursor(baseEditChat);
        }
    }

    @UiThread(delay = 100)
    void delayToRequestEditFocusAndSetSelectionCursor(EditText editText) {
        // The position is read before requestFocus and applied after it, so focusing does not lose
        // where the user was typing.
        int cursorPos = editText.getSelectionStart();
        editText.requestFocus();
        editText.setSelection(cursorPos);
    }

    /**
     * Inserts the contact's at-tag XML at the cursor; if the character just before the cursor is
     * '@', that '@' is replaced instead of kept. Example: text "hi @" with cursor 4 replaces chars
     * 3..4 with the tag.
     */
    protected void addAtContactInEditText(DuduContact contact) {
        int cursorPos = baseEditChat.getSelectionStart();
        String text = baseEditChat.getText().toString();
        Editable editable = baseEditChat.getEditableText();
        String atStr = new TagAt().setContact(contact).getXml();
        if (cursorPos > 0) {
            int indexOfAt = cursorPos - 1;
            if (text.charAt(indexOfAt) == '@') {
                editable.replace(indexOfAt, cursorPos, atStr);
            } else {
                editable.insert(cursorPos, atStr);
            }
        } else {
            editable.insert(cursorPos, atStr);
        }
    }

    /**
     * Toggles the soft input for the given field and, 100 ms later, focuses it with the cursor at
     * the end of its text.
     */
    protected void openKeyboard(EditText editText) {
        if (editText != null) {
            imm.toggleSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
            delayToRequestFocus(editText);
        }
    }

    @UiThread(delay = 100)
    void delayToRequestFocus(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.length());
    }

    @Override
    public void onDynamicEmojiSelected(String alias) {
        // A dynamic emoji is sent at once as a text message whose content is its alias; nothing is
        // inserted into the edit text.
        sendTextMessage(alias);
    }

    /**
     * Wires the field: limits it to 5000 chars through faceUtils, routes pre-IME keys to
     * onEditTextKeyPreIme, lets a hardware Enter send, re-decodes pasted text, and installs the
     * text watcher that drives the send/record button swap.
     */
    protected void initEditText(MonitoringEditText editText) {
        faceUtils.filterEditTextWithLength(editText, 5000);
        editText.setKeyPreImeListener(this);
        editText.setOnKeyListener((v, keyCode, event) -> {
            boolean isDeal = true;
            // Only Enter's ACTION_UP with a hardware keyboard is consumed and sends; its DOWN and
            // every other key return false so normal handling continues.
            if (isHardKeyboard && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    sendOneTextMessage(editText);
                } else {
                    isDeal = false;
                }
            } else {
                isDeal = false;
            }
            return isDeal;
        });
        editText.setCopyPasteListener(new MonitoringEditText.CopyPasteListener() {
            @Override
            public void onTextPaste() {
                // The whole content is re-decoded, not just the pasted part, and the cursor always
                // ends up at the end even if the paste was mid-text.
                editText.setText(faceUtils.decodeTextInEditText(editText.getText(), editText, true));
                editText.setSelection(editText.getText().length());
            }

            @Override
            public void onTextCut() {

            }

            @Override
            public void onTextCopy() {

            }
        });

        // Stored in a field so onExit can remove this exact watcher.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChange(editText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseSendEditorView.this.afterTextChange(editText);
            }
        };
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Set by setHardKeyboard; with true, Enter sends through the key listener, with false
     * onEditTextKeyPreIme turns Enter into a newline.
     */
    private boolean isHardKeyboard;
    private TextWatcher textWatcher;
    public void setHardKeyboard(boolean isHardKeyboard) {
        this.isHardKeyboard = isHardKeyboard;
    }

    protected void sendOneTextMessage(EditText editText) {
        if (editText != null) {
            String content = editText.getText().toString();
            // Empty input only shows a toast and keeps focus and text as they are.
            if (TextUtils.isEmpty(content)) {
                app.toast(R.string.need_content);
            } else {
                sendTextMessage(content);
                editText.getText().clear();
                // The IME is restarted after clearing so it drops any composing state tied to the
                // old text.
                imm.restartInput(editText);
            }
        }
    }

    @Click(R.id.btn_chat_recorder)
    void btnRecorderClick() {
        if (!Utils.isFastDoubleClick("group_send_recorder_click")) {
            onRecorderButtonClick();
        }
    }

    @Click(R.id.btn_chat_send_msg)
    void btnSendMsgClick() {
        if (!Utils.isFastDoubleClick("ChatActivity_audio_add_click")) {
            sendOneTextMessage(baseEditChat);
        }
    }

    @Click(R.id.btn_chat_emoji)
    void btnEmojiClick() {
        if (!Utils.isFastDoubleClick("ChatActivity_emoji_add_click")) {
            onEmojiButtonClick();
        }
    }

    /**
     * Sends up to 1000 numbered messages 50 ms apart on a background thread, stopping early once
     * cancelBatch is set.
     */
    @Background
    void testBatchSendMessage() {
        for (int i = 0; i < 1000; i++) {
            Utils.debug("debug:sendMessage testBatchSendMessage : " + i);
            sendTextMessage(String.valueOf(i) + "[smile][video]");
            Utils.sleep(50);
            if (cancelBatch) {
                Utils.debug("debug:sendMessage testBatchSendMessage cancel : " + i);
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the batch loop at its next check once the view leaves the window.
        cancelBatch = true;
    }

    /**
     * Hook for subclasses; the base version does nothing, so sends from the button, hard Enter and
     * dynamic emoji have no effect unless it is overridden.
     */
    protected void sendTextMessage(String content) {

    }

    public void showOrHideFacesView(boolean show) {
        showOrHideFacesView(show, true);
    }

    /**
     * Steps run in order: build the panel, check emoji data, record the request in isAddEmoji,
     * init the panel, then return early if visibility already matches. Only a real change updates
     * the icon and multi-line state, notifies the listener and shows or hides the panel, either at
     * once or by animation.
     */
    public void showOrHideFacesView(boolean show, boolean needAnim) {
        createEmojiPanel();
        mInitializeAction.checkEmoji();
        isAddEmoji = show;
        baseEmojiPanel.initEmojiPanel();
        boolean isFaceVisible = isFaceShow();
        if ((show && isFaceVisible) || (!show && !isFaceVisible)) {
            return;
        }
        doMoreWorkOnEmojiPanelShowOrHide(show);

        if (show && emojiPnanelListener != null) {
            emojiPnanelListener.onEmojiPannelShow();
        } else if (!show && emojiPnanelListener != null) {
            emojiPnanelListener.onEmojiPannelHide();
        }

        if (!needAnim) {
            setTranslationY(0);
            baseEmojiPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            // h is the panel height; show animates 0 to h and hide h to 0, and animatePanel's
            // default updater sets the bottom margin to -(h - y). With h = 600: y 0 gives -600
            // (panel pushed below), y 300 gives -300, y 600 gives 0.
            final int h = app.getPxFromDp(R.dimen.chat_face_out_h);
            int tStart = h;
            if (show) {
                tStart = 0;
            }
            animatePanel(tStart, show ? h : 0, h, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start of both directions, so during a hide animation
                    // isFaceShow stays true until the end callback.
                    baseEmojiPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After an animated hide the panel goes GONE, the margin and translation are
                    // reset and the keyboard is reopened; skipped once onExit has run.
                    if (!show && !exit) {
                        baseEmojiPanel.setVisibility(View.GONE);
                        setChatMenuBottomMargin(0);
                        BaseSendEditorView.this.setTranslationY(0);
                        openKeyboard(baseEditChat);
                    }
                }
            }, null);
        }
    }

    /**
     * Duration of both panel animations, also the delay before a recorder panel shown after the
     * keyboard closes.
     */
    private final static int DUR_ANIM_OPEN = 200;

    /**
     * Animates an int from start to end over 200 ms with deceleration. A caller-supplied updater
     * replaces the default one, which moves the bottom margin; the recorder panel passes its own
     * to move translation instead.
     */
    private void animatePanel(int start, int end, int height, Animator.AnimatorListener listener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        anim.setDuration(DUR_ANIM_OPEN);
        anim.setInterpolator(new DecelerateInterpolator());
        if (animatorUpdateListener != null) {
            anim.addUpdateListener(animatorUpdateListener);
        } else {
            anim.addUpdateListener(value -> {
                int y = (Integer) value.getAnimatedValue();
                int bottom = -(height - y);
                setChatMenuBottomMargin(bottom);
            });
        }
        anim.addListener(listener);
        anim.start();
    }

    /**
     * Casts to RelativeLayout params, so the parent must give this view that type or the cast
     * throws.
     */
    private void setChatMenuBottomMargin(int bottom) {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.bottomMargin = bottom;
        setLayoutParams(lp);
    }

    /**
     * Single-line mode is the default; multi-line is used while the keyboard or emoji panel is up.
     * The cursor is read first and reapplied last because switching line mode can move it. No-op
     * when baseEditChat is null.
     */
    protected void enableEditTextMultiLine(boolean enable) {
        EditText editText = baseEditChat;
        if (editText != null) {
            int cursorPos = editText.getSelectionStart();
            if (enable) {
                editText.setSingleLine(false);
                editText.setRawInputType(671744);
                editText.setMaxHeight(editChatMaxHeight);
            } else {
                editText.setSingleLine(true);
            }
            editText.setSelection(cursorPos);
        }
    }

    /**
     * Swaps the emoji button icon between its input and emoji forms. Showing also turns on
     * multi-line and brings back the edit region in place of the function bar; hiding changes
     * nothing else.
     */
    protected void doMoreWorkOnEmojiPanelShowOrHide(boolean show) {
        if (baseBtnEmoji != null) {
            int iconRes = show ? R.drawable.ic_bottom_switch_input : R.drawable.ic_bottom_emoji;
            baseBtnEmoji.setBackgroundResource(iconRes);
        }
        if (show) {
            enableEditTextMultiLine(true);
            showFunctionBar(false);
        }
    }

    /**
     * Written in afterViews, showUnsendMsg, onShowUnsendMsg and onExit; only an empty draft sets
     * it true.
     */
    protected boolean isEditTextReady = false;

    /**
     * Runs on the UI thread. Empty or null drafts clear the field and disable send; otherwise the
     * field is cleared and the draft appended, which fires the watcher and so onTextChange updates
     * the buttons.
     */
    @UiThread
    public void showUnsendMsg(String unSendMsg) {
        onShowUnsendMsg(unSendMsg);
        TextView btnSend = baseBtnSend;
        EditText editChat = baseEditChat;
        if (btnSend != null && editChat != null) {
            if (TextUtils.isEmpty(unSendMsg)) {
                btnSend.setEnabled(false);
                editChat.setText("");
            } else {
                editChat.getText().clear();
                isEditTextReady = false;
                editChat.getText().append(unSendMsg);
                btnSend.setEnabled(unSendMsg.length() > 0);
            }
        }
    }

    /**
     * Hook run before the draft is applied; the base version marks the field ready only for an
     * empty draft.
     */
    protected void onShowUnsendMsg(String unSendMsg) {
        if (TextUtils.isEmpty(unSendMsg)) {
            isEditTextReady = true;
        }
    }

    /**
     * Debounced; asks for multi-pick with request code 505, offering the camera only when no call
     * is active. The activity is used if given, else the fragment; with neither nothing starts,
     * and a missing handler is only logged.
     */
    protected void openImageChoose(Activity activity, Fragment fragment) {
        if (!Utils.isFastDoubleClick("openImageChoose")) {
            Intent intent = new Intent("me.torrenor.mobileedu_ACTION_PICK_MULTI");
            intent.putExtra("need_camera", needCameraInImageChoose());
            try {
                if (activity != null) {
                    activity.startActivityForResult(intent, 505);
                } else if (fragment != null) {
                    fragment.startActivityForResult(intent, 505);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean needCameraInImageChoose() {
        CallState callState = CallState.getInstance();
        return callState.isStatus(CallState.Status.Idle);
    }

    /**
     * RESULT_OK with at least one path hands all paths to sendImage; RESULT_OK with none, or any
     * code other than OK and CANCELED, shows a load-fail toast; CANCELED is silent. data must be
     * non-null on RESULT_OK.
     */
    public void onImageChooseResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                String[] paths = data.getStringArrayExtra("all_path");
                if (paths != null && paths.length >= 1) {
                    sendImage(paths);
                } else {
                    app.toast(R.string.tips_image_load_fail);
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                app.toast(R.string.tips_image_load_fail);
                break;
        }
    }

    /**
     * Hook for subclasses; the base version ignores the paths.
     */
    protected void sendImage(String[] paths) {
    }

    /**
     * Prefers the helper, which also closes its state window; otherwise falls back to the recorder
     * view's audio tab if one exists.
     */
    public void stopRecord(boolean cancel) {
        if (audioRecordHelper != null) {
            audioRecordHelper.stopRecord(cancel);
            audioRecordHelper.dismissAudioRecordStateWindow();
        } else if (videoAudioRecorderView != null) {
            AudioRecordView audioRecordView = videoAudioRecorderView.getAudioRecordView();
            if (audioRecordView != null) {
                audioRecordView.stopRecord(cancel);
            }
        }
    }

    public boolean isAddEmoji() {
        return isAddEmoji;
    }

    protected void setIsAddEmoji(boolean isAddEmoji) {
        this.isAddEmoji = isAddEmoji;
    }

    public EditText getEditText() {
        return baseEditChat;
    }

    /**
     * Same source order as stopRecord; false when neither source exists.
     */
    public boolean isAudioRecording() {
        if (audioRecordHelper != null) {
            return audioRecordHelper.isAudioRecording();
        } else if (videoAudioRecorderView != null) {
            AudioRecordView audioRecordView = videoAudioRecorderView.getAudioRecordView();
            if (audioRecordView != null) {
                return audioRecordView.isAudioRecording();
            }
        }
        return false;
    }

    public void setMessageAddListener(MessageAddListener messageAddListener) {
        this.messageAddListener = messageAddListener;
    }

    /**
     * Null-safe: false until the panel has been built and while it is GONE or INVISIBLE.
     */
    public boolean isFaceShow() {
        return baseEmojiPanel != null && baseEmojiPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * rootHeight keeps the tallest height seen, and a shrink of more than 300 px counts as
     * keyboard up. Example: max 2000 and current 1200 give delta 800, shown; current 1900 gives
     * 100, hidden. Only a change of state, when allowed by isProcessKeyboardShowOrHide, triggers
     * the show/hide handlers.
     */
    public void onGlobalLayout(View rootView) {
        if (rootView.getHeight() > rootHeight) {
            rootHeight = rootView.getHeight();
        }
        int deltaY = rootHeight - rootView.getHeight();
        boolean show = deltaY > 300;

        if (show != isKeyboardShow && isProcessKeyboardShowOrHide()) {
            if (show) {
                onKeyBoardShow();
                // The measured delta is stored as the keyboard height together with the current
                // time.
                keyboardSp.edit().height().put(deltaY).updateTime().put(System.currentTimeMillis()).apply();
            } else {
                onKeyBoardHide();
            }
        }
    }

    /**
     * Hook; returning false makes onGlobalLayout ignore keyboard changes entirely.
     */
    protected boolean isProcessKeyboardShowOrHide() {
        return true;
    }

    /**
     * Panels are closed without animation so they never share the screen with the keyboard; the
     * edit region is then shown and switched to multi-line.
     */
    public void onKeyBoardShow() {
        Utils.debug("Keyboard -----------> show");
        isKeyboardShow = true;
        if (isFaceShow()) {
            showOrHideFacesView(false, false);
        }
        if (isRecorderViewShow()) {
            showOrHideRecorderView(false, false);
        }
        if (keyboardStateListener != null) {
            keyboardStateListener.onKeyboardShow();
        }
        showFunctionBar(false);
        enableEditTextMultiLine(true);
    }

    /**
     * The function bar returns only in video chat mode when no emoji panel is pending; multi-line
     * stays on only if the emoji panel is about to show.
     */
    public void onKeyBoardHide() {
        Utils.debug("Keyboard -----------> hide");
        isKeyboardShow = false;
        if (keyboardStateListener != null) {
            keyboardStateListener.onKeyboardHide();
        }
        if (isAddEmoji()) {
            showFunctionBar(false);
        } else if (isVideoChatMode()) {
            showFunctionBar(true);
        } else {
            showFunctionBar(false);
        }
        enableEditTextMultiLine(isAddEmoji());
    }

    /**
     * The 200 ms delay lets the keyboard finish closing before the panel slides in.
     */
    @UiThread(delay = 200)
    void delayToShowEmojiView() {
        showOrHideFacesView(true);
    }

    /**
     * With the keyboard up, it closes it, marks the emoji request and shows the panel after a
     * delay; otherwise it toggles the panel with animation.
     */
    protected void onEmojiButtonClick() {
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
            setIsAddEmoji(true);
            delayToShowEmojiView();
        } else {
            showOrHideFacesView(!isFaceShow(), true);
        }
    }

    /**
     * With the keyboard up, the picker opens 500 ms after the keyboard is closed; otherwise it
     * opens at once.
     */
    protected void onChooseImageButtonClick() {
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
            delayToOpenImageChoose();
        } else {
            openImageChoose(activity, null);
        }
    }

    @UiThread(delay = 500)
    void delayToOpenImageChoose() {
        openImageChoose(activity, null);
    }

    public boolean isKeyboardShow() {
        return isKeyboardShow;
    }

    /**
     * Builds an outgoing text message with a new UUID, the current time, a sequence-generated
     * message id, status -1 and the sender's uid, nickname and avatar from preferences, then
     * passes it with setting to setMessageExtra. Nothing is sent here.
     */
    protected void sendTextMessage(String content, String cid, int setting, ConversationType conversationType, int extraType) {
        long timestamp = System.currentTimeMillis();
        long pid = sequenceGenerator.getSequence();
        DuduMessage message = new DuduMessage().setMsgUUID(Utils.getUUID()).setSendTime(timestamp).setMsgType("text").setSender(userInfoSp.uid().get()).setConversationId(cid).setMsgRaw(content).setMsgId(pid).setConversationType(conversationType).setMsgStatus(-1).setNickname(userInfoSp.nickname().get()).setAvatarUrl(userInfoSp.avatarUrl().get()).setExtraType(extraType);
        duduMessageAction.setMessageExtra(message, setting);
    }

    /**
     * Runs on the UI thread. The message is shown through the listener before it is sent, and only
     * messages typed "text" are sent from here.
     */
    @UiThread
    @ViewInterfaceMethod
    public void setMessageExtraResp(DuduMessage message) {
        if (messageAddListener != null) {
            messageAddListener.onAddOneMessage(message);
        }
        if (message.getMsgType().equals("text")) {
            duduMessageAction.sendMessage(message);
        }
    }

    /**
     * Closes at most one overlay per call, emoji panel first; an animated emoji hide also reopens
     * the keyboard at its end, and focus is requested on the edit text straight away. Returns true
     * if something was closed, false if neither was open.
     */
    public boolean isSpecialViewExist() {
        boolean isSpecialViewExist = true;
        if (isFaceShow()) {
            showOrHideFacesView(false);
            if (baseEditChat != null) {
                baseEditChat.requestFocus();
            }
        } else if (isRecorderViewShow()) {
            showOrHideRecorderView(false, true);
        } else {
            isSpecialViewExist = false;
        }
        return isSpecialViewExist;
    }

    /**
     * Empty hook for subclasses.
     */
    public void sendMessageResponse(DuduMessage message) {
    }

    public void dismissAudioRecordStateWindow() {
        if (audioRecordHelper != null) {
            audioRecordHelper.dismissAudioRecordStateWindow();
        }
    }

    /**
     * exit is raised first so animation callbacks and the delayed recorder runnable become no-ops.
     * The edit text loses all listeners, including the stored watcher, and is removed from its
     * parent; both panels are removed and nulled.
     */
    public void onExit() {
        exit = true;
        isEditTextReady = false;
        removeCallbacks(showRecorderViewRunable);
        if (baseEditChat != null) {
            baseEditChat.setCopyPasteListener(null);
            baseEditChat.setOnKeyListener(null);
            baseEditChat.setOnClickListener(null);
            baseEditChat.setKeyPreImeListener(null);
            baseEditChat.setSelectionChangeListener(null);
            if (textWatcher != null) {
                baseEditChat.removeTextChangedListener(textWatcher);
                textWatcher = null;
            }
            ViewGroup parent = (ViewGroup) baseEditChat.getParent();
            if (parent != null) {
                parent.removeView(baseEditChat);
            }
        }
        if (baseEmojiPanel != null) {
            removeView(baseEmojiPanel);
            baseEmojiPanel = null;
        }
        if (videoAudioRecorderView != null) {
            // The recorder view is destroyed only if it has not been already, avoiding a second
            // destroy.
            if (!videoAudioRecorderView.isDestroy()) {
                videoAudioRecorderView.destroy(false);
            }
            removeView(videoAudioRecorderView);
            videoAudioRecorderView = null;
        }
    }

    /**
     * Keyboard up: close it and show the recorder after DUR_ANIM_OPEN. Emoji panel up: swap panels
     * with no animation. Otherwise toggle the recorder with animation.
     */
    protected void onRecorderButtonClick() {
        if (isKeyboardShow) {
            Utils.autoCloseKeyboard(activity, baseEditChat);
            setIsAddRecorderView(true);
            delayToShowRecorderView();
        } else if (isFaceShow()) {
            showOrHideFacesView(false, false);
            setIsAddRecorderView(true);
            showOrHideRecorderView(true, false);
        } else {
            showOrHideRecorderView(!isRecorderViewShow(), true);
        }
    }

    /**
     * A field rather than a lambda so removeCallbacks can cancel it from onExit or from any
     * explicit show/hide.
     */
    Runnable showRecorderViewRunable = new Runnable() {
        @Override
        public void run() {
            if (!exit) {
                showOrHideRecorderView(true, false);
            }
        }
    };

    void delayToShowRecorderView() {
        postDelayed(showRecorderViewRunable, DUR_ANIM_OPEN);
    }

    public void setIsAddRecorderView(boolean isAddRecorderView) {
        this.isAddRecorderView = isAddRecorderView;
    }

    /**
     * -1 as the tab means the last remembered tab decides which preview opens.
     */
    public void showOrHideRecorderView(boolean show, boolean needAnimation) {
        showOrHideRecorderView(show, needAnimation, -1);
    }

    /**
     * Pending delayed shows are cancelled first so they cannot reopen the panel after this call.
     * Lazy creation, recording the request and the early return for an unchanged state mirror
     * showOrHideFacesView. A hide always cancels the recorder before the view is hidden.
     */
    public void showOrHideRecorderView(boolean show, boolean needAnimation, int targetRecorderTab) {
        removeCallbacks(showRecorderViewRunable);
        initVideoAudioRecorderView();
        isAddRecorderView = show;
        boolean isRecorderViewVisible = isRecorderViewShow();
        if ((show && isRecorderViewVisible) || (!show && !isRecorderViewVisible)) {
            return;
        }
        doMoreWorkOnRecorderViewShowOrHide(show, needAnimation, targetRecorderTab);
        final VideoAudioRecorderView videoAudioRecorderView = this.videoAudioRecorderView;
        if (!show && videoAudioRecorderView != null) {
            videoAudioRecorderView.cancel();
        }
        if (!needAnimation) {
            setTranslationY(0);
            if (videoAudioRecorderView != null) {
                videoAudioRecorderView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            // In video chat mode the function region is then hidden while the recorder shows;
            // otherwise the edit region is, so exactly one of them gives way to the recorder.
            showFunctionBar(isVideoChatMode());
            if (isVideoChatMode()) {
                if (baseFunctionRegion != null) {
                    baseFunctionRegion.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            } else {
                if (baseEditRegion != null) {
                    baseEditRegion.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            }

            // Tab choice: an explicit 0 or 2 wins; with -1 the remembered tab is used. 0 opens the
            // video preview, 2 the face preview, any other value opens none. The preview is posted
            // so it runs after the visibility change.
            int lastTab = recorderMode != RecorderMode.NORMAL ? systemSP.lastShareRecordTab().get() : systemSP.lastRecordTab().get();

            if (show && videoAudioRecorderView != null) {
                if (targetRecorderTab == 0 || (targetRecorderTab == -1 && lastTab == 0)) {
                    post(() -> {
                        VideoRecorderView videoRecorderView = videoAudioRecorderView.getVideoRecorderView();
                        if (videoRecorderView != null) {
                            videoRecorderView.showPreviewView(true, true);
                        }
                    });
                } else if (targetRecorderTab == 2 || (targetRecorderTab == -1 && lastTab == 2)) {
                    post(() -> {
                        FaceRecorderView faceRecorderView = videoAudioRecorderView.getFaceRecorderView();
                        if (faceRecorderView != null) {
                            faceRecorderView.showPreviewView(true, true);
                        }
                    });
                }
            }
        } else {
            // Showing uses the fixed dimen height; hiding uses the view's current measured height
            // so the slide-out matches what is on screen.
            int th = getResources().getDimensionPixelSize(R.dimen.video_audio_recorder_view_h);
            if (!show && videoAudioRecorderView != null) {
                th = videoAudioRecorderView.getHeight();
            }
            final int h = th;

            int tStart = h;
            if (show) {
                tStart = 0;
            }
            // The custom updater sets translationY to h - y. With h = 400, showing goes y 0 to
            // 400, so translation 400 to 0 and the bar slides up; at y 100 translation is 300.
            // Hiding runs the reverse.
            animatePanel(tStart, show ? h : 0, h, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (videoAudioRecorderView != null) {
                        videoAudioRecorderView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the slide-in finishes, the same tab rule as the immediate path picks
                    // which preview to open.
                    if (show && !exit) {
                        int lastTab = recorderMode != RecorderMode.NORMAL ? systemSP.lastShareRecordTab().get() : systemSP.lastRecordTab().get();
                        if (videoAudioRecorderView != null) {
                            if (targetRecorderTab == 0 || (targetRecorderTab == -1 && lastTab == 0)) {
                                VideoRecorderView videoRecorderView = videoAudioRecorderView.getVideoRecorderView();
                                if (videoRecorderView != null) {
                                    videoRecorderView.showPreviewView(true, true);
                                }
                            } else if (targetRecorderTab == 2 || (targetRecorderTab == -1 && lastTab == 2)) {
                                FaceRecorderView faceRecorderView = videoAudioRecorderView.getFaceRecorderView();
                                if (faceRecorderView != null) {
                                    faceRecorderView.showPreviewView(true, true);
                                }
                            }
                        }
                    } else if (!exit) {
                        // After the slide-out the recorder is destroyed and hidden, the regions
                        // are restored for the current mode, and translation and margin are reset.
                        if (videoAudioRecorderView != null) {
                            videoAudioRecorderView.destroy(true);
                            videoAudioRecorderView.setVisibility(View.GONE);
                        }
                        showFunctionBar(isVideoChatMode());
                        setTranslationY(0);
                        setChatMenuBottomMargin(0);
                    }
                }
            }, value -> {
                int y = (Integer) value.getAnimatedValue();
                setTranslationY(h - y);
            });
        }
    }

    /**
     * Only acts when the recorder view exists. Showing hides both regions and initializes the view
     * with the preferred tab; an animated hide only hides the preview, the full destroy happening
     * at animation end; an immediate hide destroys it now. Multi-line is switched off in every
     * case.
     */
    protected void doMoreWorkOnRecorderViewShowOrHide(boolean show, boolean needAnimation, int preferRecordTab) {
        if (videoAudioRecorderView != null) {
            if (show) {
                if (baseEditRegion != null) {
                    baseEditRegion.setVisibility(View.GONE);
                }
                if (baseFunctionRegion != null) {
                    baseFunctionRegion.setVisibility(View.GONE);
                }
            }
            if (show) {
                videoAudioRecorderView.initialize(preferRecordTab);
            } else if (needAnimation) {
                videoAudioRecorderView.hidePreviewView();
            } else {
                videoAudioRecorderView.destroy(false);
            }
            enableEditTextMultiLine(false);
        }
    }

    public boolean isRecorderViewShow() {
        return videoAudioRecorderView != null && videoAudioRecorderView.getVisibility() == View.VISIBLE;
    }

    /**
     * Both queries return false until the recorder view has been built.
     */
    public boolean isRecording() {
        if (videoAudioRecorderView != null) {
            return videoAudioRecorderView.isRecording();
        }
        return false;
    }

    public boolean isShowingVideoPreview() {
        if (videoAudioRecorderView != null) {
            return videoAudioRecorderView.isShowingPreview();
        }
        return false;
    }

    /**
     * Stores the view for later creation and forwards it to a recorder view that already exists.
     */
    public void setChatView(RelativeLayout chatView) {
        this.chatView = chatView;
        if(null != videoAudioRecorderView)
            videoAudioRecorderView.setChatView(chatView);
    }

    /**
     * Empty hooks for recorder results; subclasses decide what to do with the files.
     */
    @Override
    public void onVideoRecorded(String videoFile, String thumbFile, int duration, boolean isBurned, int videoType, boolean frontCamera) {
    }

    @Override
    public void onVideoPreviewThumbObtained(String thumbPath) {
    }

    /**
     * Lifecycle calls reach the recorder only while it is visible; a hidden or unbuilt recorder is
     * skipped.
     */
    @Override
    public void onResume() {
        if (isRecorderViewShow()) {
            videoAudioRecorderView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (isRecorderViewShow()) {
            videoAudioRecorderView.onPause();
        }
    }

    /**
     * The varargs array is kept as passed and used the next time the recorder view is built.
     */
    public void configRecorderTabs(int... tabs) {
        recorderTabConfigArray = tabs;
    }

    public void setRecorderMode(RecorderMode recorderMode) {
        this.recorderMode = recorderMode;
    }

    public void onFaceTemplatePickResult(int resultCode, Intent data) {
        // On success the existing recorder view refreshes its face template outputs; with no
        // recorder view the result is dropped.
        if (resultCode == Activity.RESULT_OK) {
            if (videoAudioRecorderView != null) {
                videoAudioRecorderView.updateFaceTemplateOutputs(true);
            }
        }
    }

    /**
     * Text over 5000 chars is cut to the first 5000 with setText, which fires the watcher again
     * and reaches the else branch on that pass. Non-empty text shows and enables send; empty text
     * disables send and shows the record button unless needShowRecordButtonOnTextChange says
     * otherwise.
     */
    void onTextChange(EditText editText) {
        String str = editText.getText().toString();
        if (str.length() > 5000) {
            editText.setText(str.substring(0, 5000));
        } else {
            boolean enable = str.length() > 0;
            if (enable) {
                showTextSendButton(true);
            } else if (needShowRecordButtonOnTextChange()) {
                showTextSendButton(false);
            }
            if (baseBtnSend != null) {
                baseBtnSend.setEnabled(enable);
            }
        }
    }

    /**
     * A null contact inserts nothing, yet in video chat mode the keyboard is still opened.
     */
    public void atOneContact(DuduContact contact) {
        if (contact != null) {
            addAtContactInEditText(contact);
        }
        if (isVideoChatMode()) {
            // 群视频@开启键盘
            openKeyboard();
        }
    }

    /**
     * Hook; false keeps the send button visible when the field empties.
     */
    protected boolean needShowRecordButtonOnTextChange() {
        return true;
    }

    /**
     * Non-empty text forces show to true, so a request to hide send only takes effect when the
     * field is empty. The two buttons swap with INVISIBLE so each keeps its layout slot.
     */
    public void showTextSendButton(boolean show) {
        EditText editChat = baseEditChat;
        if (editChat != null) {
            String msg = editChat.getText().toString();
            int length = msg.length();
            show = length > 0 || show;
            if (baseBtnSend != null) {
                baseBtnSend.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
            if (baseBtnRecorder != null) {
                baseBtnRecorder.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    void afterTextChange(EditText editText) {

    }

    /**
     * True when the char before the cursor is '@' and it is either at the start or follows a char
     * other than a letter, digit, '_', '.' or '-'. Examples: "@" with cursor 1 gives true, "hi @"
     * with cursor 4 gives true, "a@" with cursor 2 gives false; cursor 0 always gives false.
     */
    protected boolean needShowAtSelectPage(String text, int cursorPos) {
        if (cursorPos != 0) {
            int indexOfAt = cursorPos - 1;
            if (text.charAt(indexOfAt) == '@') {
                if (indexOfAt == 0) {
                    return true;
                } else {
                    char c = text.charAt(indexOfAt - 1);
                    if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c == '_')
                            || (c == '.') || (c == '-')) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // A collapsed cursor strictly inside the text moves one step right when it sits inside an
        // at-tag end, before an image tag's ']', or between the two chars of an emoji.
        String text = baseEditChat.getText().toString();

        if (selStart == selEnd && selStart > 0 && selStart < text.length()) {
            char c1 = text.charAt(selStart - 1);
            char c2 = text.charAt(selStart);
            ReplacementSpan[] spans = baseEditChat.getText().getSpans(selStart, selEnd, ReplacementSpan.class);
            if (needStepCursor(c1, c2, spans)) {
                baseEditChat.setSelection(selStart + 1);
            }
        } else if (selStart < selEnd) {// 选中时
            // A range is first widened at either edge by checkAndStepCursor; if that moved it, the
            // end-of-text checks below are skipped.
            if (checkAndStepCursor(baseEditChat, selStart, selEnd)) {
                return;
            }
            // For a range reaching the end, leftText runs up to and including the start char; if
            // that closes a tag covered by a replacement span, the start moves one right past it.
            // Starts at 2 or below are not checked.
            if (selEnd == text.length()) {
                if (selStart > 2) {

                    String leftText = text.substring(0, selStart + 1);
                    ReplacementSpan[] spans = baseEditChat.getEditableText().getSpans(selStart, selStart, ReplacementSpan.class);

                    if (((leftText.endsWith("/>")) || (leftText.endsWith("]") && !leftText.endsWith("/>]") && !leftText.endsWith("]]")))
                            && (spans != null && spans.length > 0)) {
                        baseEditChat.setSelection(selStart + 1, selEnd);
                    }
                }
            } else if ((selEnd - selStart) == 1) {
                char c = text.charAt(selEnd);
                String rightText = text.substring(selStart);
                ReplacementSpan[] spans = baseEditChat.getEditableText().getSpans(selStart, selStart, ReplacementSpan.class);
                if (((rightText.startsWith("<")) || (rightText.startsWith("[") && !rightText.startsWith("[<") && !rightText.startsWith("[["))) && (spans != null && spans.length > 0)) {
                    baseEditChat.setSelection(selStart);
                }
            }
        }
    }

    /**
     * Three stop points: between '/' and '>' when the first span is an AtSpan, before ']' when it
     * is a SizableImageSpan, or on a pair whose hex encoding faceUtils knows as an emoji.
     */
    private boolean needStepCursor(char c1, char c2, ReplacementSpan[] spans) {
        return (c1 == '/' && c2 == '>' && hasSpecifiedSpan(AtSpan.class, spans)) || (c2 == ']' && hasSpecifiedSpan(SizableImageSpan.class, spans))
                || (faceUtils.containEmoji(HexUtil.charArrayToHexString(new char[]{c1, c2})));
    }

    /**
     * Looks only at the first span and needs its exact class, so subclasses of the given span type
     * do not match.
     */
    private boolean hasSpecifiedSpan(Class spanClass, ReplacementSpan[] spans) {
        return spans != null && spans.length != 0 && spans[0].getClass() == spanClass;
    }

    /**
     * 选中区域的边界落在at标签、图片标签或emoji内部时，将边界向后移一位
     */
    private boolean checkAndStepCursor(EditText editText, int min, int max) {
        String text = editText.getText().toString();
        // Only runs when max is inside the text, so the char at max exists; a selection reaching
        // the end is left alone. Example: range [3,7) with '/' at 6, '>' at 7 and an AtSpan at 7
        // becomes [3,8).
        if (max < text.length()) {
            char minStart = text.charAt(min);
            char maxStart = text.charAt(max);
            ReplacementSpan[] spansMax = editText.getText().getSpans(max, max, ReplacementSpan.class);
            char maxEnd = text.charAt(max - 1);
            boolean needStepEnd = needStepCursor(maxEnd, maxStart, spansMax);

            // At position 0 there is no char before min, so only the end can step.
            if (min == 0) {
                if (needStepEnd) {
                    editText.setSelection(min, max + 1);
                    return true;
                }
            } else {
                char minEnd = text.charAt(min - 1);

                ReplacementSpan[] spansMin = editText.getText().getSpans(min, min, ReplacementSpan.class);

                boolean needStemStart = needStepCursor(minEnd, minStart, spansMin);

                // Either edge or both move one char right, and the selection is applied at once,
                // which tells the caller to skip its other checks.
                if (needStemStart || needStepEnd) {
                    min = needStemStart ? min + 1 : min;
                    max = needStepEnd ? max + 1 : max;
                    editText.setSelection(min, max);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * DEL, and ENTER without a hardware keyboard, are taken before the IME sees them. DEL removes
     * whole tags and emoji, and
     * ENTER replaces the selection with "\n". Their ACTION_UP is consumed as well, so no half of
     * the pair leaks through.
     */
    @Override
    public boolean onEditTextKeyPreIme(int keyCode, KeyEvent event) {
        // Each key is acted on at ACTION_DOWN; the ENTER case falls into default and simply
        // breaks.
        boolean isHandled = false;
        EditText editText = baseEditChat;
        if (editText != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        deleteEmojiOrCharInEditText(editText);
                        isHandled = true;
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        if (!isHardKeyboard) {
                            addEnterInText(editText);
                            isHandled = true;
                        }
                    default:
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                    case KeyEvent.KEYCODE_ENTER:
                        // DEL's UP is always consumed; Enter's UP is consumed only without a
                        // hardware keyboard, so with one the key listener from initEditText still
                        // receives it and sends.
                        isHandled = keyCode != KeyEvent.KEYCODE_ENTER || !isHardKeyboard;
                    default:
                        break;
                }
            }
        }
        return isHandled;
    }

    private void addEnterInText(EditText editText) {
        Editable editable = editText.getText();
        // min/max order the bounds because a selection dragged backwards has start after end; with
        // a collapsed cursor the newline is just inserted.
        int selectionStart = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int selectionEnd = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        editable.replace(selectionStart, selectionEnd, "\n");
    }

    /**
     * While the recorder is showing the regions are left as the recorder arranged them; otherwise
     * the function bar appears only in video chat mode with no keyboard, emoji panel or pending
     * emoji request.
     */
    public void setVideoChatMode(boolean videoChatMode) {
        this.videoChatMode = videoChatMode;
        if (!isRecorderViewShow()) {
            if (isAddEmoji() || isFaceShow()) {
                showFunctionBar(false);
            } else {
                if (isKeyboardShow()) {
                    showFunctionBar(false);
                } else {
                    showFunctionBar(videoChatMode);
                }
            }
        }
    }

    public boolean isVideoChatMode() {
        return videoChatMode;
    }

    /**
     * The edit region and function region are exclusive: showing one always hides the other, each
     * step skipped when its view is null.
     */
    protected void showFunctionBar(boolean show) {
        if (baseEditRegion != null) {
            baseEditRegion.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (baseFunctionRegion != null) {
            baseFunctionRegion.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showPptOngoingProgress(boolean show) {
        if (basePptOngoingProgressbar != null) {
            basePptOngoingProgressbar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static, so it gets FaceUtils through the app singleton instead of an instance field. A range
     * is deleted as is. Otherwise, when the text before the cursor ends in "/>" or "]" (not "/>]"
     * or "]]") and a replacement span covers its last char, the whole span is removed; if a span
     * covers 3..10 and the cursor is 10, chars 3..10 go. Failing that, a two-char emoji is removed
     * whole, else one char. With cursor 0 or empty text nothing happens.
     */
    public static void deleteEmojiOrCharInEditText(EditText editText) {
        int selectionStart = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int selectionEnd = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        String msg = editText.getText().toString();
        if ((selectionEnd - selectionStart) > 0) {
            // delete select chars.
            editText.getText().delete(selectionStart, selectionEnd);
        } else {
            if (selectionStart > 0 && !TextUtils.isEmpty(msg)) {
                String temp = msg.substring(0, selectionStart);

                int delStart = temp.length() - 1;
                int delEnd = selectionStart;
                // delete one char
                Editable editable = editText.getText();
                ReplacementSpan[] spans = editable.getSpans(delStart, delStart, ReplacementSpan.class);
                if ((temp.endsWith("/>") || (temp.endsWith("]") && !temp.endsWith("/>]") && !temp.endsWith("]]"))) && spans != null && spans.length > 0) {
                    delStart = editable.getSpanStart(spans[0]);
                    delEnd = editable.getSpanEnd(spans[0]);
                } else {
                    if (temp.length() >= 2) {
                        char c1 = temp.charAt(temp.length() - 2);
                        char c2 = temp.charAt(temp.length() - 1);
                        if (FaceUtils_.getInstance_(MainApp_.getInstance()).containEmoji(HexUtil.charArrayToHexString(new char[]{c1, c2}))) {
                            delStart = temp.length() - 2;
                        }
                    }
                }
                editable.delete(delStart, delEnd);
            }
        }
    }

    /**
     * Told when the emoji panel really changes state; requests that find the panel already in the
     * wanted state do not notify.
     */
    public interface EmojiPnanelListener {
        void onEmojiPannelHide();
        void onEmojiPannelShow();
    }

    /**
     * Told once for each message that setMessageExtraResp receives, before any send.
     */
    public interface MessageAddListener {
        void onAddOneMessage(DuduMessage message);
    }
}
