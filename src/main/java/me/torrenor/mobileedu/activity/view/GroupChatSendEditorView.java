/*
 * Hands the group editor's own views to the base editor and sends each kind of message (text,
 * images, audio, video) to the group set by setGroup; with no group set, nothing is sent. Text is
 * flagged as mentioning a member when it holds an at tag. Typing "@" starts the member picker,
 * except on the first text change, which only marks the editor ready. Send answers reach the
 * message list only when they belong to this group.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.regex.Pattern;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.GroupContactsAtSelectionActivity_;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.views.MonitoringEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * The send editor of a group chat: text (with @ mentions of members), pictures, voice and video
 * messages, all sent to the group. Typing "@" opens the member picker (request code 1002).
 */
@EViewGroup(R.layout.view_chat_send_editor)
public class GroupChatSendEditorView extends BaseSendEditorView {

    /**
     * A self-closing at tag, as TagAt writes it.
     */
    private static final Pattern AT_TAG = Pattern.compile("<at\\s[^<>]*/>");

    @ViewById(R.id.edit_chat)
    MonitoringEditText editChat;
    @ViewById(R.id.id_edit_region)
    View editRegion;
    @ViewById(R.id.id_editview_function_region)
    View functionRegion;
    @ViewById(R.id.btn_chat_audio)
    TextView btnAudio;
    @ViewById(R.id.btn_chat_send)
    TextView btnChatSend;
    @ViewById(R.id.btn_chat_emoji)
    ImageView btnChatEmoji;
    @ViewById(R.id.id_ppt_button_progressbar)
    ProgressBar pptProgressbar;

    private DuduGroup group;

    public GroupChatSendEditorView(Context context) {
        super(context);
    }

    public GroupChatSendEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatSendEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGroup(DuduGroup group) {
        this.group = group;
    }

    public DuduGroup getGroup() {
        return group;
    }

    @Override
    @AfterViews
    public void afterViews() {
        // The layout's views go into the base class's fields before super.afterViews runs, so its
        // setup finds them set.
        baseEditChat = editChat;
        baseBtnEmoji = btnChatEmoji;
        baseBtnRecorder = btnAudio;
        baseBtnSend = btnChatSend;
        baseEditRegion = editRegion;
        baseFunctionRegion = functionRegion;
        basePptOngoingProgressbar = pptProgressbar;
        super.afterViews();
        // Returning true consumes every touch on the edit region, so it does not pass through to
        // views behind it.
        editRegion.setOnTouchListener((view, event) -> true);
    }

    /**
     * The extra type is 1 when the text mentions a member, 0 otherwise.
     */
    @Override
    protected void sendTextMessage(String content) {
        if (group != null) {
            // E.g. "hi <at uid=7/>" matches AT_TAG and gives 1; "hi" or an empty text gives 0.
            int extraType = !TextUtils.isEmpty(content) && AT_TAG.matcher(content).find() ? 1 : 0;
            sendTextMessage(content, group.getGroupId(), group.getSetting(), ConversationType.GROUP, extraType);
        }
    }

    /**
     * A typed "@" (not part of a word) opens the member picker; the text that is put in first
     * when a draft is shown does not.
     */
    @Override
    void afterTextChange(EditText editText) {
        if (isEditTextReady) {
            String text = editText.getText().toString();
            int cursor = editText.getSelectionStart();
            // The text and cursor go to needShowAtSelectPage; the picker's answer comes back under
            // request code 1002.
            if (group != null && needShowAtSelectPage(text, cursor)) {
                GroupContactsAtSelectionActivity_.intent(getContext()).duduGroup(group).startForResult(1002);
            }
        } else {
            // The first change seen while not ready is not checked; it only marks the editor
            // ready, so later changes are.
            isEditTextReady = true;
        }
    }

    @Override
    protected void sendImage(String[] paths) {
        if (group != null) {
            duduMessageAction.compressImageAndSendGroup(paths, group);
        }
    }

    @Override
    public void onAudioRecorded(int duration, String audioPath) {
        super.onAudioRecorded(duration, audioPath);
        if (group != null) {
            duduMessageAction.sendAudioMessage(audioPath, group.getGroupId(), true, group.getSetting(), duration);
        }
    }

    @Override
    public void onVideoRecorded(String videoFile, String thumbFile, int duration, boolean isBurned, int videoType, boolean frontCamera) {
        super.onVideoRecorded(videoFile, thumbFile, duration, isBurned, videoType, frontCamera);
        if (group != null) {
            duduMessageAction.sendJumpVideoMessage(videoFile, thumbFile, duration, group.getGroupId(), true,
                    group.getSetting(), isBurned, videoType, frontCamera);
        }
    }

    /**
     * Only answers for this group are added to the list.
     */
    @UiThread
    @ViewInterfaceMethod
    @Override
    public void sendMessageResponse(DuduMessage message) {
        // Answers for another conversation are dropped, so a message sent from a different chat is
        // not added to this group's list.
        if (group != null && message != null && TextUtils.equals(message.getConversationId(), group.getGroupId())) {
            if (messageAddListener != null) {
                messageAddListener.onAddOneMessage(message);
            }
        }
    }

    @Override
    public EditText getEditText() {
        return editChat;
    }

    @Override
    public void onKeyBoardShow() {
        super.onKeyBoardShow();
        // The live activity hears of the keyboard only after the base editor has handled it.
        liveActivity.onKeyBoardShow();
    }

    @Override
    public void onKeyBoardHide() {
        super.onKeyBoardHide();
        liveActivity.onKeyBoardHide();
    }
}
