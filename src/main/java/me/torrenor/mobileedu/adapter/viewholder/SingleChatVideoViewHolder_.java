/*
 * Subclass that prepares a video chat row and fixes the threads its methods run on. The
 * constructor finds the video, playback, status, avatar and share views by id, hooks the headphone
 * switch to btnSwitchSpeaker when that view exists, creates preference holders and gets helper
 * instances tied to the row's context. setPlayVoiceAnim, doPlayAudioInUI and showHideShareIcon are
 * posted to the main looper, while updateDuduMessage and viewContact run on a background executor.
 * Each of these overrides returns before the parent's work runs, and the parent's body runs on
 * that fixed thread whatever thread called it.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.ShortVideoView;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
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
import me.torrenor.mobileedu.util.VideoMessagePlayUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.BackgroundExecutor;

public class SingleChatVideoViewHolder_
        extends SingleChatVideoViewHolder {

    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread, one
     * after another in posting order.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public SingleChatVideoViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        userSettingSP = new UserSettingSP_(viewItem.getContext());
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        rlVoicePlay = (RelativeLayout) viewItem.findViewById(R.id.rl_voice_play);
        relativeVideoItem = (RelativeLayout) viewItem.findViewById(R.id.relative_video_item);
        glViewVideo = (ShortVideoView) viewItem.findViewById(R.id.glview_video);
        txtDuring = (TextView) viewItem.findViewById(R.id.txt_during);
        imgFail = (ImageView) viewItem.findViewById(R.id.img_fail);
        txtFlagForward = (TextView) viewItem.findViewById(R.id.txt_flag_forward);
        imgLoading = (ImageView) viewItem.findViewById(R.id.img_loading);
        imgUnread = viewItem.findViewById(R.id.img_unread);
        switchHeadPhone = (ImageView) viewItem.findViewById(R.id.iv_headphone_switcher);
        avatarView = (CGImageView) viewItem.findViewById(R.id.iv_avatar);
        viewPlay = (ImageView) viewItem.findViewById(R.id.view_play);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        // fontShare is assigned here as well as being marked @ViewById in the parent, so it is
        // null only when the layout has no R.id.font_share; bind and showHideShareIcon both check
        // for that case.
        fontShare = (IconFontTextView) viewItem.findViewById(R.id.font_share);
        // The headphone switch is optional in the layout; without it, no click listener is set and
        // this row never reaches btnSwitchSpeaker.
        if (switchHeadPhone != null) {
            switchHeadPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Runs on the main thread as a view click. The call goes through this
                    // instance, so any override of btnSwitchSpeaker applies.
                    SingleChatVideoViewHolder_.this.btnSwitchSpeaker();
                }
            });
        }
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        audioHandler = AudioHandler_.getInstance_(viewItem.getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(viewItem.getContext(), this);
        dbHandler = DBHandler_.getInstance_(viewItem.getContext(), this);
        videoMessagePlayUtils = VideoMessagePlayUtils_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        fileUtils = FileUtils_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(viewItem.getContext(), this);
        fileHandler = FileHandler_.getInstance_(viewItem.getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(viewItem.getContext(), this);
        animUtils = AnimUtils_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
    }

    @Override
    public void setPlayVoiceAnim(final boolean isMine, final boolean start, final boolean isBurned, final boolean doChangeSpeaker) {
        // Posting happens even when the caller is already on the main thread, so the animation
        // change waits until the current message is done, and code after this call still sees the
        // old state.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SingleChatVideoViewHolder_.super.setPlayVoiceAnim(isMine, start, isBurned, doChangeSpeaker);
            }
        });
    }

    @Override
    public void doPlayAudioInUI(final DuduMessage data, final BaseChatListAdapter chatListAdapter, final ChatListEventListener chatListEventListener, final VideoMessageData videoData,
                                final VideoMessageExtra extra) {
        // The final arguments are captured and passed on unchanged; the parent's doPlayAudioInUI
        // runs on the main thread after this call has returned.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SingleChatVideoViewHolder_.super.doPlayAudioInUI(data, chatListAdapter, chatListEventListener, videoData, extra);
            }
        });
    }

    @Override
    public void showHideShareIcon(final boolean show) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // The inner post queues the parent call again from inside the first Runnable, so
                // it runs only after anything else queued on the main looper between the two
                // posts.
                handler_.post(new Runnable() {
                    @Override
                    public void run() {
                        SingleChatVideoViewHolder_.super.showHideShareIcon(show);
                    }
                });
            }
        });
    }

    @Override
    public void updateDuduMessage(final DuduMessage data) {
        // The parent's updateDuduMessage runs off the main thread, so the caller continues before
        // that parent method has run.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SingleChatVideoViewHolder_.super.updateDuduMessage(data);
                } catch (Throwable e) {
                    // A failure on the worker thread is reported through the default
                    // uncaught-exception handler. It is not thrown to the caller, which has
                    // already returned.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // Same background routing as updateDuduMessage: viewContact returns at once, and the
        // parent's work runs on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    SingleChatVideoViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
