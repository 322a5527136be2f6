/*
 * Chooses the row view for each message kind in a one-to-one chat and hands every holder the
 * chat's contact before binding. onCreateViewHolder picks a left or right layout per view type,
 * leaves other types to the base adapter, and hides avatars on any holder that has them.
 * onBindViewHolder sets the contact, routes secretary push and setting texts and praise videos to
 * their own binders, and leaves all other rows to the base adapter. Holders receive whatever
 * contact is stored when they bind, which is null until setContact runs.
 */
package me.torrenor.mobileedu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.viewholder.AvatarViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.IContactSetter;
import me.torrenor.mobileedu.adapter.viewholder.PraiseVideoViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.SingleChatAudioViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.SingleChatCallViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.SingleChatGifViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.SingleChatImageViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.SingleChatTextViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.SingleChatTextViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.SingleChatVideoViewHolder_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.androidannotations.annotations.EBean;

/**
 * The rows of a one-to-one chat: the holders are told the contact, and the secretary's texts with
 * a user tag or a setting get their clickable forms. Avatars are hidden, the title shows the
 * contact.
 */
@EBean
public class SingleChatListAdapter extends BaseChatListAdapter {

    /**
     * Read on every bind, so changing it affects only rows bound afterwards.
     */
    private DuduContact contact;

    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder vh;
        switch (type) {
            case TYPE_TEXT_L:
            // Secretary push and setting messages share the left text layout; only
            // onBindViewHolder tells them apart.
            case TYPE_SEC_PUSH:
            case TYPE_SEC_SETTING:
                vh = new SingleChatTextViewHolder_(inflate(R.layout.item_chat_txt_l));
                break;
            case TYPE_TEXT_R:
                vh = new SingleChatTextViewHolder_(inflate(R.layout.item_chat_txt_r));
                break;
            case TYPE_IMAGE_L:
                vh = new SingleChatImageViewHolder_(inflate(R.layout.item_chat_img_l));
                break;
            case TYPE_IMAGE_R:
                vh = new SingleChatImageViewHolder_(inflate(R.layout.item_chat_img_r));
                break;
            case TYPE_CALL_L:
                vh = new SingleChatCallViewHolder_(inflate(R.layout.item_chat_call_l));
                break;
            case TYPE_CALL_R:
                vh = new SingleChatCallViewHolder_(inflate(R.layout.item_chat_call_r));
                break;
            case TYPE_AUDIO_L:
                vh = new SingleChatAudioViewHolder_(inflate(R.layout.item_chat_audio_l));
                break;
            case TYPE_AUDIO_R:
                vh = new SingleChatAudioViewHolder_(inflate(R.layout.item_chat_audio_r));
                break;
            case TYPE_GIF_L:
                vh = new SingleChatGifViewHolder_(inflate(R.layout.item_chat_gif_l));
                break;
            case TYPE_GIF_R:
                vh = new SingleChatGifViewHolder_(inflate(R.layout.item_chat_gif_r));
                break;
            case TYPE_VIDEO_L:
                vh = new SingleChatVideoViewHolder_(inflate(R.layout.item_chat_video_l));
                break;
            case TYPE_VIDEO_R:
                vh = new SingleChatVideoViewHolder_(inflate(R.layout.item_chat_video_r));
                break;
            // Back video rows use the same holder class as plain videos, only with their own
            // layouts.
            case TYPE_BACK_VIDEO_L:
                vh = new SingleChatVideoViewHolder_(inflate(R.layout.item_chat_back_video_l));
                break;
            case TYPE_BACK_VIDEO_R:
                vh = new SingleChatVideoViewHolder_(inflate(R.layout.item_chat_back_video_r));
                break;
            default:
                // Types not listed here are left to BaseChatListAdapter.
                vh = super.onCreateViewHolder(parent, type);
                break;
        }
        // Applies to holders from the base adapter too, so no row in this chat shows an avatar.
        if (vh instanceof AvatarViewHolder) {
            ((AvatarViewHolder) vh).showAvatar(false);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DuduMessage data = getOneData(position);
        // A position with no message is not bound at all.
        if (data == null) {
            return;
        }
        // Set before any binder runs, so the binders below can use the contact.
        if (holder instanceof IContactSetter) {
            ((IContactSetter) holder).setContact(contact);
        }
        if (holder instanceof SingleChatTextViewHolder) {
            // The view type, not the holder class, separates secretary texts from ordinary ones,
            // since all three are built as SingleChatTextViewHolder_.
            int type = getItemViewType(position);
            if (type == TYPE_SEC_PUSH) {
                ((SingleChatTextViewHolder) holder).bindSecPushMessage(data, position, contact);
                return;
            }
            if (type == TYPE_SEC_SETTING) {
                ((SingleChatTextViewHolder) holder).bindSecSettingMessage(data, position, contact);
                return;
            }
        }
        // Praise video holders bind from the message alone and skip the base binding.
        if (holder instanceof PraiseVideoViewHolder) {
            ((PraiseVideoViewHolder) holder).bind(data);
            return;
        }
        // Everything else, ordinary texts included, is bound by the base adapter.
        super.onBindViewHolder(holder, position);
    }
}
