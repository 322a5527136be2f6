/*
 * Group version of the send editor. Text sent to a group is tagged with extra type 1 when it
 * contains an at-member tag. When the typed text and cursor call for it, an optional listener is
 * told and the member-selection screen is started for this group with request code 1002.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.GroupContactsAtSelectionActivity_;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduGroup;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_ppt_send_editor)
public class PPTGroupSendEditView extends PPTBaseSendEditView<DuduGroup> {

    private OnAtInputListener atInputListener;

    public PPTGroupSendEditView(Context context) {
        super(context);
    }

    public PPTGroupSendEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPTGroupSendEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void sendTextMessage(String message) {
        if (getChatEntity() != null) {
            int messageExtraType = 0;
            if (!TextUtils.isEmpty(message)) {
                Pattern pattern = Pattern.compile("<at\\s[^<>]*/>");
                Matcher matcher = pattern.matcher(message);
                // 有@成员
                if (matcher.find())
                    messageExtraType = 1;
            }
            sendTextMessage(message, getChatEntity().getGroupId(), getChatEntity().getSetting(), ConversationType.GROUP, messageExtraType);
        }
    }

    /**
     * While isEditTextReady is false, a call only sets it, so that change is not checked for an
     * at-member prompt.
     */
    @Override
    void afterTextChange(EditText editText) {
        if (isEditTextReady) {
            String allEditText = editText.getText().toString();
            int editTextCurPosition = editText.getSelectionStart();
            if (needShowAtSelectPage(allEditText, editTextCurPosition)) {
                // The optional listener is told before the selection screen starts.
                if (atInputListener != null)
                    atInputListener.onSelectAtContacts();
                GroupContactsAtSelectionActivity_.intent(getContext()).duduGroup(getChatEntity()).startForResult(1002);
            }
        } else
            isEditTextReady = true;
    }

    public void setAtInputListener(OnAtInputListener atInputListener) {
        this.atInputListener = atInputListener;
    }

    public interface OnAtInputListener {

        void onSelectAtContacts();

    }

}
