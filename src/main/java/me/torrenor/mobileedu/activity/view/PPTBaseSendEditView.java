package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.MonitoringEditText;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The comment editor over a presentation: a text line and a send button. What is typed is sent
 * to the chat entity (a contact or a group) as a text message, which the presentation also shows
 * as a flying comment. Tapping outside the line closes the keyboard.
 */
@EViewGroup
public class PPTBaseSendEditView<CHAT_ENTITY extends BaseContact> extends BaseSendEditorView {

    @ViewById(R.id.edit_chat)
    MonitoringEditText editText;
    @ViewById(R.id.btn_chat_send)
    IconFontTextView btnChatSend;

    private CHAT_ENTITY chatEntity;

    public PPTBaseSendEditView(Context context) {
        super(context);
    }

    public PPTBaseSendEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPTBaseSendEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CHAT_ENTITY getChatEntity() {
        return chatEntity;
    }

    public void setChatEntity(CHAT_ENTITY chatEntity) {
        this.chatEntity = chatEntity;
    }

    /**
     * The base setup works on this layout's line and send button; the editor opens in multi-line
     * mode with the send button always shown.
     */
    @Override
    public void afterViews() {
        baseEditChat = editText;
        baseBtnSend = btnChatSend;
        super.afterViews();
        showTextSendButton(true);
    }

    @Override
    protected boolean needShowRecordButtonOnTextChange() {
        return false;
    }

    @Click(R.id.rl_place_click)
    void closeKeyboard() {
        if (getContext() instanceof Activity) {
            Utils.autoCloseKeyboard((Activity) getContext(), editText);
        }
    }

    /**
     * Opens the keyboard on the comment line.
     */
    public void showKeyboard() {
        openKeyboard(editText);
    }
}
