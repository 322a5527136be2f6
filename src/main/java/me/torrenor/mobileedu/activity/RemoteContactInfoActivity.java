/*
 * Shows a remote contact's profile, which is held in mDuduContact by the base class. It fills the
 * views, shows the send-message button only when the contact is not the current user, and rechecks
 * the contact with the server. A new intent carrying "dudu_contact" repeats those steps. Sending a
 * message fires a background friend request and conversation entry, and opens the chat right away.
 */
package me.torrenor.mobileedu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_remote_contact)
public class RemoteContactInfoActivity extends BaseContactInfoActivity  {

	@ViewById(R.id.txt_title_right)
	TextView mBtnRight;
	@ViewById
	TextView btn_send_message;
	@Bean(ConfigHandler.class)
	IConfig configHandler;

	@AfterViews
	void afterViews() {
		// Without a contact, every later step would dereference null, so the screen closes.
		if (mDuduContact == null) {
			finish();
			return;
		}
		mBtnRight.setVisibility(View.GONE);
		setTitleText(R.string.friend_page_title);

		fillInContactInfoViews();
		initSendMessageButton();
		checkContactInfoFromServer();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		DuduContact contact = (DuduContact) intent.getSerializableExtra("dudu_contact");
		String frm = intent.getStringExtra("from");
		// "from" is replaced even when the new intent has no contact, in which case the old
		// contact stays on screen.
		from = frm;
		if (contact != null) {
			mDuduContact = contact;
			fillInContactInfoViews();
			initSendMessageButton();
			checkContactInfoFromServer();
		}
	}

	@Click
	void btn_send_messageClick() {
		// Rapid repeated taps are ignored so that duplicate requests and chat screens are not
		// started.
		if (Utils.isFastDoubleClick())
			return;

		sendFriendRequest();
		// Runs without waiting for the background work, so the chat can open before the
		// conversation entry has been added.
		openChat(mDuduContact);
	}

	@Background
	void sendFriendRequest() {
		if (!dbhandler.isMyFriend(mDuduContact.getDuduUid())) {
			contactsAction.addContact(mDuduContact, getRequestString(), false);
		}

		// The empty conversation entry is added whether or not a request was just sent.
		dbhandler.addEmpty2Conversation(mDuduContact);
	}

	private String getRequestString() {
		return String.format(
				getString(R.string.contact_reqeust),
				configHandler.getNickname());
	}

	private void openChat(DuduContact duduContact) {
		Intent intent = new Intent(this, MainActivity_.class);
		// NEW_TASK is set so MainActivity_ is started as a task rather than stacked on this
		// profile screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", duduContact.getDuduUid());
		intent.putExtra("chat_type", "single_chat");
		intent.putExtra("from_entity", duduContact);
		startActivity(intent);
	}

	private void initSendMessageButton(){
		// Hides the button when the profile is the user's own, since they cannot message or
		// befriend themselves.
		if (!configHandler.getUid().equals(mDuduContact.getDuduUid())) {
			btn_send_message.setVisibility(View.VISIBLE);
		} else {
			btn_send_message.setVisibility(View.GONE);
		}
	}

}
