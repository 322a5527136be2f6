/*
 * Builds a GroupChatVideoViewHolder ready for use. Its constructor finds each view by id, creates
 * the preference objects, fetches the helper singletons, attaches click listeners, and then calls
 * afterViews. Several methods are overridden so the parent's code runs on a chosen thread. Those
 * marked for the UI are posted to the main looper through handler_. updateDuduMessage, viewContact
 * and doVibrate run on BackgroundExecutor. Any Throwable from a background task is passed to the
 * default uncaught-exception handler.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.actions.GroupActions_;
import me.torrenor.mobileedu.actions.MessageSendActions_;
import me.torrenor.mobileedu.activity.view.ShortVideoView;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.model.VideoMessageExtra;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.UserSettingSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.LocalMessageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.SequenceGenerator_;
import me.torrenor.mobileedu.util.ToastUtils_;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.BackgroundExecutor;

public class GroupChatVideoViewHolder_
        extends GroupChatVideoViewHolder {

    /**
     * Bound to the main looper, so posted work always runs on the UI thread. A post from the UI
     * thread itself still runs later, not inline.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public GroupChatVideoViewHolder_(View viewItem) {
        super(viewItem);
        // init_ runs after the parent constructor returns, so the fields it assigns overwrite any
        // values the parent set.
        init_(viewItem);
    }

    /**
     * Views are looked up before listeners are attached, and afterViews is called last. It touches
     * btnLike and app, so both must already be assigned.
     */
    private void init_(View view) {
        // Each spelling of the user-info field gets its own preferences instance built on the
        // view's context.
        userInfoSP = new UserInfoSP_(view.getContext());
        userInfoSp = new UserInfoSP_(view.getContext());
        userSettingSP = new UserSettingSP_(view.getContext());
        glViewVideo = ((ShortVideoView) view.findViewById(R.id.glview_video));
        viewPlay = ((ImageView) view.findViewById(R.id.view_play));
        txtDuring = ((TextView) view.findViewById(R.id.txt_during));
        imgUnread = view.findViewById(R.id.img_unread);
        rlVoicePlay = ((RelativeLayout) view.findViewById(R.id.rl_voice_play));
        txtTime = ((TextView) view.findViewById(R.id.txt_time));
        avatarView = ((CGImageView) view.findViewById(R.id.iv_avatar));
        txtFlagForward = ((TextView) view.findViewById(R.id.txt_flag_forward));
        switchHeadPhone = ((ImageView) view.findViewById(R.id.iv_headphone_switcher));
        imgFail = ((ImageView) view.findViewById(R.id.img_fail));
        imgLoading = ((ImageView) view.findViewById(R.id.img_loading));
        relativeVideoItem = ((RelativeLayout) view.findViewById(R.id.relative_video_item));
        btnLike = ((IconFontTextView) view.findViewById(R.id.btn_like));
        praiseAnim = ((IconFontTextView) view.findViewById(R.id.praise_anim));
        // A click listener is attached only if the view was found in this layout. A missing id
        // skips the listener instead of failing.
        if (switchHeadPhone != null) {
            switchHeadPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatVideoViewHolder_.this.btnSwitchSpeaker();
                }
            });
        }
        if (btnLike != null) {
            // A tap on the like button calls clickLike. The touch listener set in afterViews
            // returns false, so this click listener still fires.
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatVideoViewHolder_.this.clickLike();
                }
            });
        }
        // The vibrator comes from the view's context. doVibrate uses it.
        vibrator = ((Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE));
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        context = view.getContext();
        // Each helper is fetched with the view's context and this holder as the second argument.
        analyticsUtils = AnalyticsUtils_.getInstance_(view.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(view.getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(view.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(view.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(view.getContext(), this);
        animUtils = AnimUtils_.getInstance_(view.getContext(), this);
        dbHandler = DBHandler_.getInstance_(view.getContext(), this);
        userHandler = UserHandler_.getInstance_(view.getContext(), this);
        fileHandler = FileHandler_.getInstance_(view.getContext(), this);
        videoMessagePlayUtils = VideoMessagePlayUtils_.getInstance_(view.getContext(), this);
        fileUtils = FileUtils_.getInstance_(view.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(view.getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(view.getContext(), this);
        audioHandler = AudioHandler_.getInstance_(view.getContext(), this);
        netUtils = NetworkUtils_.getInstance_(view.getContext(), this);
        localMesssageUtils = LocalMessageUtils_.getInstance_(view.getContext(), this);
        toastUtils = ToastUtils_.getInstance_(view.getContext(), this);
        groupActions = GroupActions_.getInstance_(view.getContext(), this);
        messageSendActions = MessageSendActions_.getInstance_(view.getContext(), this);
        duduMessageAction = DuduMessageActions_.getInstance_(view.getContext(), this);
        eventSender = EventSender_.getInstance_(view.getContext(), this);
        sequenceGenerator = SequenceGenerator_.getInstance_(view.getContext(), this);
        // afterViews runs only once, here in the constructor, not on each bind.
        afterViews();
    }

    /**
     * The parameters are final so the posted Runnable can capture them. The parent's method runs
     * on the UI thread even when this is called from a background task.
     */
    public void doPlayAudioInUI(final DuduMessage data, final BaseChatListAdapter chatListAdapter, final ChatListEventListener chatListEventListener, final VideoMessageData videoData, final VideoMessageExtra extra) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatVideoViewHolder_.super.doPlayAudioInUI(data, chatListAdapter, chatListEventListener, videoData, extra);
            }
        });
    }

    public void setPlayVoiceAnim(final boolean isMe, final boolean isVideo, final boolean isPlaying, final boolean ignoreChk) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatVideoViewHolder_.super.setPlayVoiceAnim(isMe, isVideo, isPlaying, ignoreChk);
            }
        });
    }

    public void showHideShareIcon(final boolean show) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatVideoViewHolder_.super.showHideShareIcon(show);
            }
        });
    }

    /**
     * A response may arrive on any thread. Posting it means eventSender.newMessages and
     * sendMessage in the parent run on the UI thread, in the order they were posted.
     */
    public void setMessageExtraResp(final DuduMessage message) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GroupChatVideoViewHolder_.super.setMessageExtraResp(message);
            }
        });
    }

    /**
     * Saves the message off the UI thread. The empty id and serial strings with a 0 delay give no
     * grouping and no wait, so tasks from several rows are not ordered against each other.
     */
    public void updateDuduMessage(final DuduMessage data) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    GroupChatVideoViewHolder_.super.updateDuduMessage(data);
                } catch (Throwable e) {
                    // A failure in the background task is passed on to the app's default handler
                    // instead of ending silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().
                            uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void viewContact(final String contactId, final String cid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    GroupChatVideoViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().
                            uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void doVibrate() {
        // The 500 ms delay matches the delay declared on the parent's doVibrate. The vibration
        // starts half a second after the tap, off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            public void execute() {
                try {
                    GroupChatVideoViewHolder_.super.doVibrate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().
                            uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
