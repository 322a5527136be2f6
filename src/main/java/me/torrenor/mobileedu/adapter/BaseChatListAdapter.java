/*
 * Keeps one chat's messages in a list guarded by that list's own monitor and turns them into
 * RecyclerView rows. Changes other than clear run under the lock and recompute every message's
 * show-time flag. RecyclerView is notified only after the lock is released. getItemViewType
 * classifies a message by its msgType, by whether its sender is the stored uid, and by its raw
 * text. onCreateViewHolder maps that type to a layout and a holder class, and onBindViewHolder
 * passes the message to the holder according to its class. A sticker table is built lazily from
 * resources and used both to classify rows and to bind GIF rows.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.interfaces.ViewHolderAttachStateListener;
import me.torrenor.mobileedu.adapter.viewholder.AudioViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.AudioViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.CallViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.CallViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.GifViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.GifViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.ImageViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.ImageViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.PraiseVideoViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.TextViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.TextViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.UnknownViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.UnknownViewHolder_;
import me.torrenor.mobileedu.adapter.viewholder.VideoViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.VideoViewHolder_;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.MessageSnapUtils;
import me.torrenor.mobileedu.util.interfaces.IMessageSnapUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The messages of one chat, oldest first, as rows of a RecyclerView. Each message gets a view
 * type from its kind and from who sent it (received rows use the "_l" layouts, sent rows the "_r"
 * ones):
 * 0/1 text, 2/3 picture, 4/5 call, 6/7 voice, 8/12 unknown, 9/10 sticker (GIF) text, 11 secretary
 * text with a user tag, 13 secretary text with a setting, 14/15 video, 16 video praise, 17/18
 * video from the back camera, 19 system notice. Subclasses build their own holders for the types they show
 * differently and leave the rest to this class.
 */
@EBean
public class BaseChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The uid of the "secretary" system account.
     */
    public static final String SECRETARY_UID = "88888888888888888888888888888888";

    /**
     * A message shows its time when it is the first one or comes this long after the one before.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

    public static final int TYPE_TEXT_L = 0;
    public static final int TYPE_TEXT_R = 1;
    public static final int TYPE_IMAGE_L = 2;
    public static final int TYPE_IMAGE_R = 3;
    public static final int TYPE_CALL_L = 4;
    public static final int TYPE_CALL_R = 5;
    public static final int TYPE_AUDIO_L = 6;
    public static final int TYPE_AUDIO_R = 7;
    /**
     * TYPE_UNKNOWN_L is also returned by getItemViewType for a position that holds no message.
     */
    public static final int TYPE_UNKNOWN_L = 8;
    public static final int TYPE_GIF_L = 9;
    public static final int TYPE_GIF_R = 10;
    public static final int TYPE_SEC_PUSH = 11;
    public static final int TYPE_UNKNOWN_R = 12;
    public static final int TYPE_SEC_SETTING = 13;
    public static final int TYPE_VIDEO_L = 14;
    public static final int TYPE_VIDEO_R = 15;
    public static final int TYPE_VIDEO_PRAISE = 16;
    public static final int TYPE_BACK_VIDEO_L = 17;
    public static final int TYPE_BACK_VIDEO_R = 18;
    public static final int TYPE_SYSTEM = 19;

    /**
     * Used for the layout inflater and for the resources the sticker table is built from.
     */
    @RootContext
    Context context;

    @App
    MainApp app;

    /**
     * Holds the current user's uid, which isMine compares with a message's sender.
     */
    @Pref
    UserInfoSP_ userInfoSp;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(MessageSnapUtils.class)
    IMessageSnapUtils messageSnapUtils;

    /**
     * Created by whichever of init, onAttachedToRecyclerView or inflate runs first; later calls
     * keep the existing inflater.
     */
    protected LayoutInflater layoutInflater;

    /**
     * Handed to the video, voice and call holders at bind time; it stays null until init or
     * setChatListEventListener is called.
     */
    protected ChatListEventListener chatListEventListener;

    /**
     * Every read and write of this list, including indexOf and refreshShowTime, happens inside
     * synchronized (datas).
     */
    private final List<DuduMessage> datas = new ArrayList<>();

    /**
     * Sticker alias to the file base name of its GIF, built from the sticker arrays on first use.
     */
    private Hashtable<String, String> gifHashtable;

    /**
     * Prepares the inflater and keeps the listener that voice and video rows report to.
     */
    public void init(ChatListEventListener chatListEventListener) {
        this.chatListEventListener = chatListEventListener;
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
    }

    public void setChatListEventListener(ChatListEventListener chatListEventListener) {
        this.chatListEventListener = chatListEventListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // When the list is attached before init has run, the RecyclerView's context is used
        // instead of the root context.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(recyclerView.getContext());
        }
    }

    /****************************************** data ******************************************/

    @Override
    public int getItemCount() {
        synchronized (datas) {
            return datas.size();
        }
    }

    /**
     * Null for a position outside the list.
     */
    public DuduMessage getOneData(int position) {
        synchronized (datas) {
            // Returns null instead of throwing, and getItemViewType and onBindViewHolder rely on
            // that null for a position that became stale.
            return position >= 0 && position < datas.size() ? datas.get(position) : null;
        }
    }

    /**
     * A copy of the messages, oldest first.
     */
    public List<DuduMessage> getAllDatas() {
        synchronized (datas) {
            // The copy lets a caller iterate without holding the lock, and later changes to the
            // adapter do not affect it.
            return new ArrayList<>(datas);
        }
    }

    /**
     * The newest message, or null for an empty chat.
     */
    public DuduMessage getLastData() {
        synchronized (datas) {
            return datas.isEmpty() ? null : datas.get(datas.size() - 1);
        }
    }

    /**
     * Replaces all messages.
     */
    public void setDatas(List<DuduMessage> messages) {
        synchronized (datas) {
            datas.clear();
            // A null list just empties the chat.
            if (messages != null) {
                datas.addAll(messages);
            }
            // The flags are recomputed before notifyDataSetChanged, so rebinding sees the new
            // flags.
            refreshShowTime();
        }
        notifyDataSetChanged();
    }

    /**
     * Puts an older page (oldest first) in front of the messages already shown. Messages already
     * in the list (same uuid) are skipped.
     */
    public void addDatasAtFirst(DuduMessage[] messages) {
        if (messages == null || messages.length == 0) {
            return;
        }
        synchronized (datas) {
            // indexOf searches datas, so each page entry is checked against the messages already
            // shown. For example, with [C, D] shown and a page [A, B, C], the result is [A, B, C,
            // D].
            List<DuduMessage> older = new ArrayList<>();
            for (DuduMessage message : messages) {
                if (message != null && indexOf(message.getMsgUUID()) < 0) {
                    older.add(message);
                }
            }
            datas.addAll(0, older);
            refreshShowTime();
        }
        // The whole list is redrawn because prepending shifts every position and can change the
        // show-time flag of the first message that was shown before.
        notifyDataSetChanged();
    }

    /**
     * Adds a new message at the end, or replaces the one with the same uuid.
     */
    public void addOneData(DuduMessage message) {
        if (message == null) {
            return;
        }
        synchronized (datas) {
            // A replaced message keeps its position. A new message is appended at the end whatever
            // its send time, so callers are expected to pass newer messages here.
            int index = indexOf(message.getMsgUUID());
            if (index >= 0) {
                datas.set(index, message);
            } else {
                datas.add(message);
            }
            refreshShowTime();
        }
        // Even a single append or replace can flip the show-time flag of a neighbouring row, so
        // every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Replaces the message with the same uuid; returns its position, or -1 when it is not listed.
     */
    public int updateOneData(DuduMessage message) {
        if (message == null) {
            return -1;
        }
        int index;
        synchronized (datas) {
            // The index is taken under the lock and then used outside it to redraw just that row.
            index = indexOf(message.getMsgUUID());
            if (index >= 0) {
                datas.set(index, message);
                refreshShowTime();
            }
        }
        if (index >= 0) {
            notifyItemChanged(index);
        }
        return index;
    }

    /**
     * Removes the message with this uuid; returns whether one was listed.
     */
    public boolean removeOneData(String msgUUID) {
        boolean removed = false;
        synchronized (datas) {
            int index = indexOf(msgUUID);
            if (index >= 0) {
                datas.remove(index);
                refreshShowTime();
                removed = true;
            }
        }
        // Nothing is notified when the uuid was not found, so a call for an unknown message costs
        // no redraw.
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    public void clear() {
        // Show-time flags are not recomputed here, since there is no message left to flag.
        synchronized (datas) {
            datas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The position of the message with this uuid, or -1.
     */
    public int getPositionByUUID(String msgUUID) {
        synchronized (datas) {
            return indexOf(msgUUID);
        }
    }

    /**
     * Redraws one row on the main thread, whatever thread calls it.
     */
    @UiThread
    public void notifyItemChangedUi(int pos) {
        // The bounds are checked again when this runs on the main thread, because the list may
        // have shrunk between the call and its execution.
        if (pos >= 0 && pos < getItemCount()) {
            notifyItemChanged(pos);
        }
    }

    /**
     * Linear scan; the caller must hold the lock. A null uuid always gives -1, even if a listed
     * message has a null uuid.
     */
    private int indexOf(String msgUUID) {
        if (msgUUID == null) {
            return -1;
        }
        for (int i = 0; i < datas.size(); i++) {
            if (msgUUID.equals(datas.get(i).getMsgUUID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Caller must hold the lock. The first message always shows its time, and each later one shows
     * it only when its gap to the previous message is strictly greater than 300000. For example,
     * with send times 1000, 200000 and 600000, the flags are true, false (gap 199000), true (gap
     * 400000); a gap of exactly 300000 gives false.
     */
    private void refreshShowTime() {
        long last = 0;
        for (int i = 0; i < datas.size(); i++) {
            DuduMessage message = datas.get(i);
            message.setShowTime(i == 0 || message.getSendTime() - last > SHOW_TIME_INTERVAL);
            last = message.getSendTime();
        }
    }

    /****************************************** types ******************************************/

    protected boolean isMine(DuduMessage message) {
        // A message with no sender counts as received.
        return message.getSender() != null && message.getSender().equals(userInfoSp.uid().get());
    }

    @Override
    public int getItemViewType(int position) {
        DuduMessage message = getOneData(position);
        if (message == null) {
            return TYPE_UNKNOWN_L;
        }
        boolean mine = isMine(message);
        // Null type and raw become empty strings, because a switch on a null String throws; an
        // empty type falls to the unknown types.
        String type = message.getMsgType() == null ? "" : message.getMsgType();
        String raw = message.getMsgRaw() == null ? "" : message.getMsgRaw();
        switch (type) {
            case "text":
                // The sticker test comes first, so a sticker alias sent by the secretary still
                // shows as a GIF row.
                if (getGifHashtable().containsKey(raw)) {
                    return mine ? TYPE_GIF_R : TYPE_GIF_L;
                }
                // The secretary checks apply only to received messages. A user tag wins over a
                // '{', which is searched for anywhere in the text.
                if (!mine && SECRETARY_UID.equals(message.getSender())) {
                    if (hasUserTag(raw)) {
                        return TYPE_SEC_PUSH;
                    }
                    if (raw.indexOf('{') >= 0) {
                        return TYPE_SEC_SETTING;
                    }
                }
                return mine ? TYPE_TEXT_R : TYPE_TEXT_L;
            case "picurl":
                return mine ? TYPE_IMAGE_R : TYPE_IMAGE_L;
            case "video_call":
            case "video_call_out":
            case "audio_call":
            case "audio_call_out":
            case "game_video_call":
            case "game_audio_call":
                return mine ? TYPE_CALL_R : TYPE_CALL_L;
            case "audio_sm":
            case "voice_type":
                return mine ? TYPE_AUDIO_R : TYPE_AUDIO_L;
            case "video_sm":
            case "video_type":
                // The raw JSON is parsed every time the type is asked for. A null result, or one
                // with no extra, falls through to the front-camera video types.
                VideoMessageData video = JsonProxy.fromJson(raw, VideoMessageData.class);
                if (video != null && video.getExtra() != null && !video.getExtra().isFront()) {
                    return mine ? TYPE_BACK_VIDEO_R : TYPE_BACK_VIDEO_L;
                }
                return mine ? TYPE_VIDEO_R : TYPE_VIDEO_L;
            // Praise and system rows use a single type regardless of who sent them.
            case "group_video_praise":
                return TYPE_VIDEO_PRAISE;
            case "system_notify":
                return TYPE_SYSTEM;
            default:
                return mine ? TYPE_UNKNOWN_R : TYPE_UNKNOWN_L;
        }
    }

    /**
     * True for a text holding a user tag "<uid=...,name=...>" (StringHandler.encodeUserInfoForDesc).
     */
    private boolean hasUserTag(String raw) {
        // Only the first '<' and the first '>' are considered. A '>' before the first '<' fails
        // even if a later pair would match. Example: in "hi <uid=7,name=Ann>" start is 3 and end
        // is 18. The '=' signs are at 7 and 14 and the comma is at 9, so 3 < 7 < 9 < 14 < 18 and
        // the result is true. "<a,b>" has no '=' and gives false.
        int start = raw.indexOf('<');
        int end = raw.indexOf('>');
        if (start < 0 || end < start) {
            return false;
        }
        int firstEqual = raw.indexOf('=', start);
        int comma = raw.indexOf(',', start);
        int secondEqual = comma < 0 ? -1 : raw.indexOf('=', comma);
        return firstEqual > start && comma > firstEqual && secondEqual > comma && secondEqual < end;
    }

    /**
     * Sticker texts are the aliases of the GIF panel; each switch of the panel has an alias array
     * and a file-name array at the same index of gif_alias_list_name and gif_img_list_name.
     */
    protected Hashtable<String, String> getGifHashtable() {
        // Built once on first use and kept for the adapter's life. A switch whose array name
        // resolves to id 0 is skipped. Each switch contributes only as many pairs as its shorter
        // array holds; for example, 10 aliases with 8 file names add 8 entries. A repeated alias
        // keeps the file name put last.
        if (gifHashtable == null) {
            Hashtable<String, String> table = new Hashtable<>();
            Resources res = context.getResources();
            String[] aliasArrays = res.getStringArray(R.array.gif_alias_list_name);
            String[] imgArrays = res.getStringArray(R.array.gif_img_list_name);
            for (int i = 0; i < aliasArrays.length && i < imgArrays.length; i++) {
                int aliasId = res.getIdentifier(aliasArrays[i], "array", context.getPackageName());
                int imgId = res.getIdentifier(imgArrays[i], "array", context.getPackageName());
                if (aliasId == 0 || imgId == 0) {
                    continue;
                }
                String[] alias = res.getStringArray(aliasId);
                String[] imgs = res.getStringArray(imgId);
                for (int j = 0; j < alias.length && j < imgs.length; j++) {
                    table.put(alias[j], imgs[j]);
                }
            }
            gifHashtable = table;
        }
        return gifHashtable;
    }

    /****************************************** views ******************************************/

    protected View inflate(int layout) {
        // Inflating with a null parent drops the layout_ attributes on the row's root element; the
        // system row below avoids this by inflating with the list as its parent.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        return layoutInflater.inflate(layout, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Both secretary types reuse the received-text layout and TextViewHolder_.
        switch (type) {
            case TYPE_TEXT_L:
            case TYPE_SEC_PUSH:
            case TYPE_SEC_SETTING:
                return new TextViewHolder_(inflate(R.layout.item_chat_txt_l));
            case TYPE_TEXT_R:
                return new TextViewHolder_(inflate(R.layout.item_chat_txt_r));
            case TYPE_IMAGE_L:
                return new ImageViewHolder_(inflate(R.layout.item_chat_img_l));
            case TYPE_IMAGE_R:
                return new ImageViewHolder_(inflate(R.layout.item_chat_img_r));
            case TYPE_CALL_L:
                return new CallViewHolder_(inflate(R.layout.item_chat_call_l));
            case TYPE_CALL_R:
                return new CallViewHolder_(inflate(R.layout.item_chat_call_r));
            case TYPE_AUDIO_L:
                return new AudioViewHolder_(inflate(R.layout.item_chat_audio_l));
            case TYPE_AUDIO_R:
                return new AudioViewHolder_(inflate(R.layout.item_chat_audio_r));
            case TYPE_GIF_L:
                return new GifViewHolder_(inflate(R.layout.item_chat_gif_l));
            case TYPE_GIF_R:
                return new GifViewHolder_(inflate(R.layout.item_chat_gif_r));
            case TYPE_VIDEO_L:
                return new VideoViewHolder_(inflate(R.layout.item_chat_video_l));
            case TYPE_VIDEO_R:
                return new VideoViewHolder_(inflate(R.layout.item_chat_video_r));
            case TYPE_VIDEO_PRAISE:
                return new PraiseVideoViewHolder_(inflate(R.layout.item_video_praise_system));
            // Back-camera videos use the same holder class as other videos, only with their own
            // layouts.
            case TYPE_BACK_VIDEO_L:
                return new VideoViewHolder_(inflate(R.layout.item_chat_back_video_l));
            case TYPE_BACK_VIDEO_R:
                return new VideoViewHolder_(inflate(R.layout.item_chat_back_video_r));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is built for
            // this row.
            case TYPE_SYSTEM:
                // Inflated in the list, so that the notice's row takes the list's width and centres its text.
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_system, parent, false)) {
                };
            // Unknown kinds borrow the text layouts but bind through UnknownViewHolder.
            case TYPE_UNKNOWN_R:
                return new UnknownViewHolder_(inflate(R.layout.item_chat_txt_r));
            default:
                return new UnknownViewHolder_(inflate(R.layout.item_chat_txt_l));
        }
    }

    /**
     * Binds each holder kind with what it needs; the more specific kinds are tested first.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A stale position leaves the holder showing whatever it showed before.
        DuduMessage data = getOneData(position);
        if (data == null) {
            return;
        }
        // Video holders get the adapter itself, voice and call holders get the position and the
        // listener, and GIF holders get the sticker table. The system row's root is cast to
        // TextView, so item_chat_system must stay a single TextView.
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(data, this, chatListEventListener);
        } else if (holder instanceof AudioViewHolder) {
            ((AudioViewHolder) holder).bind(data, position, chatListEventListener);
        } else if (holder instanceof CallViewHolder) {
            ((CallViewHolder) holder).bind(data, position, chatListEventListener);
        } else if (holder instanceof GifViewHolder) {
            ((GifViewHolder) holder).bind(data, position, getGifHashtable());
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(data, position);
        } else if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bind(data, position);
        } else if (holder instanceof UnknownViewHolder) {
            ((UnknownViewHolder) holder).bind(data);
        } else if (holder.getItemViewType() == TYPE_SYSTEM) {
            ((TextView) holder.itemView).setText(data.getMsgRaw());
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only holders that implement ViewHolderAttachStateListener are told when their row enters
        // the window; super runs first.
        if (holder instanceof ViewHolderAttachStateListener) {
            ((ViewHolderAttachStateListener) holder).onAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // This mirrors the attach hook, so a holder that started work when attached can stop it
        // when its row leaves the window.
        if (holder instanceof ViewHolderAttachStateListener) {
            ((ViewHolderAttachStateListener) holder).onDetachedFromWindow();
        }
    }
}
