/*
 * Creates and binds group chat message rows on top of BaseChatListAdapter. onCreateViewHolder maps
 * each message type number to a layout and its group chat view holder, leaves unknown types to the
 * base class, and turns on the avatar for every holder that supports it. onBindViewHolder gives
 * holders the current group and binds praise video rows before handing over to the base binding.
 */
package me.torrenor.mobileedu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.viewholder.AvatarViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.GroupChatAudioViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.GroupChatGifViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.GroupChatImageViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.GroupChatTextViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.GroupChatVideoViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.IGroupSetter;
import me.torrenor.mobileedu.adapter.viewholder.PraiseVideoViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.PraiseVideoViewHolder_;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;

import org.androidannotations.annotations.EBean;

@EBean
public class GroupChatListAdapter extends BaseChatListAdapter {

  /**
   * Null until setGroup is called. Holders receive whatever value is current at the moment they
   * are bound.
   */
  private DuduGroup group;

  public void setGroup(DuduGroup group) {
    this.group = group;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    RecyclerView.ViewHolder vh = null;
    View view;
    // message view types: "_l" layouts are received, "_r" layouts are sent
    switch (type) {
      // Types 0, 11 and 13 all share the received text layout and holder.
      case 0:
      case 11:
      case 13:
        view = layoutInflater.inflate(R.layout.item_chat_txt_l, null);
        vh = new GroupChatTextViewHolder_(view);
        break;
      case 1://发送出去的文本
        view = layoutInflater.inflate(R.layout.item_chat_txt_r, null);
        vh = new GroupChatTextViewHolder_(view);
        break;
      case 2:
        view = layoutInflater.inflate(R.layout.item_chat_img_l, null);
        vh = new GroupChatImageViewHolder_(view);
        break;
      case 3:
        view = layoutInflater.inflate(R.layout.item_chat_img_r, null);
        vh = new GroupChatImageViewHolder_(view);
        break;
      case 6:
        view = layoutInflater.inflate(R.layout.item_chat_audio_l, null);
        vh = new GroupChatAudioViewHolder_(view);
        break;
      case 7:
        view = layoutInflater.inflate(R.layout.item_chat_audio_r, null);
        vh = new GroupChatAudioViewHolder_(view);
        break;
      case 9:
        view = layoutInflater.inflate(R.layout.item_chat_gif_l, null);
        vh = new GroupChatGifViewHolder_(view);
        break;
      case 10:
        view = layoutInflater.inflate(R.layout.item_chat_gif_r, null);
        vh = new GroupChatGifViewHolder_(view);
        break;
      case 14:
        view = layoutInflater.inflate(R.layout.item_chat_video_l, null);
        vh = new GroupChatVideoViewHolder_(view);
        break;
      case 15:
        view = layoutInflater.inflate(R.layout.item_chat_video_r, null);
        vh = new GroupChatVideoViewHolder_(view);
        break;
      // Type 16 uses a single system layout with no received or sent variant. Its holder is bound
      // by this class in onBindViewHolder.
      case 16:
        view = layoutInflater.inflate(R.layout.item_video_praise_system, null);
        vh = new PraiseVideoViewHolder_(view);
        break;
      // Types 17 and 18 reuse the group video holder with the back-video layouts.
      case 17:
        view = layoutInflater.inflate(R.layout.item_chat_back_video_l, null);
        vh = new GroupChatVideoViewHolder_(view);
        break;
      case 18:
        view = layoutInflater.inflate(R.layout.item_chat_back_video_r, null);
        vh = new GroupChatVideoViewHolder_(view);
        break;
      default:
        // Any other type falls back to the base adapter's holders, which can still get the avatar
        // switched on below.
        vh = super.onCreateViewHolder(parent, type);
        break;
    }
    // Every holder that can display an avatar shows it here, including holders created by the base
    // class.
    if (vh != null && vh instanceof AvatarViewHolder) {
      ((AvatarViewHolder) vh).showAvatar(true);
    }
    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Fetched before the holder-specific steps, because the praise holder binds with this message
    // directly.
    DuduMessage data = getOneData(position);

    // Set on every bind, so a recycled holder always takes the current group instead of one from
    // an earlier use.
    if (holder instanceof IGroupSetter) {
      ((IGroupSetter) holder).setGroup(group);
    }

    if (holder instanceof PraiseVideoViewHolder) {
      PraiseVideoViewHolder h = (PraiseVideoViewHolder) holder;
      h.bind(data);
    }

    // The base binding runs for every holder, including a praise holder already bound above.
    super.onBindViewHolder(holder, position);
  }

}
