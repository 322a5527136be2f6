/*
 * Single-chat version of the PPT send editor: typed text is sent to the current DuduContact as a
 * USER conversation.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_ppt_send_editor)
public class PPTSingleSendEditView extends PPTBaseSendEditView<DuduContact> {
	public PPTSingleSendEditView(final Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PPTSingleSendEditView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PPTSingleSendEditView(final Context context) {
		super(context);
	}

	@Override
	protected void sendTextMessage(String msg) {
		// With no chat entity set, the message is silently dropped; otherwise the contact's uid
		// and setting go to the base class's five-argument sendTextMessage.
		if (getChatEntity() != null) {
			sendTextMessage(msg, getChatEntity().getDuduUid(), getChatEntity().getSetting(), ConversationType.USER, 0);
		}
	}
}
