/*
 * Binds a chat message's sender avatar into a list row. It shows or hides the image, loads the
 * thumbnail, and sets a tap that opens the sender's contact page and a long press that broadcasts
 * the sender as a mention target. bind reads the flag set by showAvatar once, so showAvatar must
 * run first. The contact lookup in viewContact is marked @Background, so it runs off the UI thread
 * when called through the underscored subclass, which also fills the AndroidAnnotations fields.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.interfaces.ViewHolderAttachStateListener;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.GroupVideoHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.ContactInfoUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactInfoUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewHolder
public class AvatarViewHolder extends RecyclerView.ViewHolder implements ViewHolderAttachStateListener {

    @ViewById(R.id.iv_avatar)
    CGImageView avatarView;
    @Bean(ContactInfoUtils.class)
    IContactInfoUtils contactInfoUtils;
    @Pref
    UserInfoSP_ userInfoSP;
    @Bean(GroupVideoHandler.class)
    IGroupVideoHandler groupVideoHandler;
    @Bean(UserHandler.class)
    IUserHandler userHandler;
    @App
    MainApp app;
    
    /**
     * Defaults to true, so a row shows its avatar unless showAvatar(false) ran before bind; a
     * recycled holder keeps whatever value it was last given.
     */
    private boolean isShowAvatar = true;

    public AvatarViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    public void bind(DuduMessage message) {
        // Layouts without an iv_avatar view leave this field null, so bind returns before touching
        // visibility or listeners.
        if (avatarView == null) {
            return;
        }
        if (isShowAvatar) {
            avatarView.setVisibility(View.VISIBLE);
        } else {
            // When the avatar is hidden, the tap listener is cleared so a recycled row does not
            // keep the previous message's handler.
            avatarView.setVisibility(View.GONE);
            avatarView.setOnClickListener(null);
            return;
        }
        avatarView.loadThumb(message.getAvatarUrl());
        avatarView.setOnClickListener(view -> {
            // A tap does nothing when it comes too soon after the last tap under the same key,
            // while in a group video, or while the call state is ChatLiving.
            if (Utils.isFastDoubleClick("view_group_user_click")
                    || groupVideoHandler.isInGroupVideo()
                    || CallState.getInstance().isStatus(CallState.Status.ChatLiving)) {
                // do nothing
            } else {
                // Closing the keyboard needs an Activity, so other context types skip that step
                // and still open the contact.
                if (avatarView.getContext() instanceof Activity) {
                    Utils.autoCloseKeyboard((Activity) avatarView.getContext(), avatarView);
                }
                // Called from the click on the UI thread; the underscored subclass hands the
                // lookup to a background executor.
                viewContact(message.getSender(), message.getConversationId());
            }
        });
        avatarView.setOnLongClickListener(view -> {
            // Returning false leaves the long press unconsumed, so other handlers can still react
            // when the message is not eligible.
            boolean canClick = false;
            if (isLongClickable(message)) {
                canClick = true;
                DuduContact contact = new DuduContact();
                contact.setAvatarUrl(message.getAvatarUrl());
                contact.setDuduUid(message.getSender());
                contact.setDuduNickname(message.getNickname());
                // The DuduContact carries only avatar URL, uid and nickname from the message;
                // LocalBroadcastManager delivers it only to receivers in this app process.
                Intent intent = new Intent("at_contact");
                intent.putExtra("dudu_contact", contact);
                LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
            }
            return canClick;
        });
    }

    /**
     * True only for group messages sent by someone other than the stored uid; for example, your
     * own message in a group gives false.
     */
    private boolean isLongClickable(DuduMessage message) {
        return message.getConversationType() == ConversationType.GROUP &&
                !TextUtils.equals(message.getSender(), userInfoSP.uid().get());
    }

    /**
     * Runs off the UI thread; if getUserInfo returns null, no contact page is shown.
     */
    @Background
    void viewContact(String contactId, String cid) {
        DuduContact contact = userHandler.getUserInfo(contactId);
        if (contact != null) {
            contactInfoUtils.showContactPage(contact, cid);
        }
    }

    public void showAvatar(boolean isShow) {
        this.isShowAvatar = isShow;
    }

}
