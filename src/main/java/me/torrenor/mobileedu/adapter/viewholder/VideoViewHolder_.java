/*
 * A VideoViewHolder subclass that fills its injected fields by hand and reroutes five inherited
 * methods onto the proper thread. doPlayAudioInUI, setPlayVoiceAnim and showHideShareIcon are
 * posted to a Handler on the main looper, so callers on any thread may use them. viewContact and
 * updateDuduMessage are pushed to BackgroundExecutor. Both routes return before the inherited code
 * runs, so callers must not rely on its effects right after the call. The headphone switcher gets
 * its click listener during construction.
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

import org.androidannotations.api.BackgroundExecutor;

public class VideoViewHolder_
    extends VideoViewHolder
{

    /**
     * Bound to the main looper when the field is initialised, so posts from any thread run on the
     * UI thread in the order they were posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public VideoViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        userSettingSP = new UserSettingSP_(viewItem.getContext());
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        avatarView = ((CGImageView) viewItem.findViewById(R.id.iv_avatar));
        txtDuring = ((TextView) viewItem.findViewById(R.id.txt_during));
        imgUnread = viewItem.findViewById(R.id.img_unread);
        txtFlagForward = ((TextView) viewItem.findViewById(R.id.txt_flag_forward));
        imgFail = ((ImageView) viewItem.findViewById(R.id.img_fail));
        switchHeadPhone = ((ImageView) viewItem.findViewById(R.id.iv_headphone_switcher));
        glViewVideo = ((ShortVideoView) viewItem.findViewById(R.id.glview_video));
        rlVoicePlay = ((RelativeLayout) viewItem.findViewById(R.id.rl_voice_play));
        viewPlay = ((ImageView) viewItem.findViewById(R.id.view_play));
        imgLoading = ((ImageView) viewItem.findViewById(R.id.img_loading));
        relativeVideoItem = ((RelativeLayout) viewItem.findViewById(R.id.relative_video_item));
        txtTime = ((TextView) viewItem.findViewById(R.id.txt_time));
        // findViewById returns null when the layout lacks this view, so the listener is attached
        // only when the view exists.
        if (switchHeadPhone!= null) {
            switchHeadPhone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Runs the inherited btnSwitchSpeaker on the main thread, as a click callback.
                    VideoViewHolder_.this.btnSwitchSpeaker();
                }
            });
        }
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        animUtils = AnimUtils_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(viewItem.getContext(), this);
        fileHandler = FileHandler_.getInstance_(viewItem.getContext(), this);
        videoMessagePlayUtils = VideoMessagePlayUtils_.getInstance_(viewItem.getContext(), this);
        imageUtils = ImageUtils_.getInstance_(viewItem.getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(viewItem.getContext(), this);
        fileUtils = FileUtils_.getInstance_(viewItem.getContext(), this);
        dbHandler = DBHandler_.getInstance_(viewItem.getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(viewItem.getContext(), this);
        audioHandler = AudioHandler_.getInstance_(viewItem.getContext(), this);
    }

    @Override
    public void doPlayAudioInUI(DuduMessage data, BaseChatListAdapter chatListAdapter, ChatListEventListener chatListEventListener, VideoMessageData audioData, VideoMessageExtra extra) {
        // The arguments are copied into final locals so the anonymous Runnable can capture them.
        // Only the references are captured, so changes made to data before the post runs will be
        // seen by it.
        final DuduMessage data_ = data;
        final BaseChatListAdapter chatListAdapter_ = chatListAdapter;
        final ChatListEventListener chatListEventListener_ = chatListEventListener;
        final VideoMessageData audioData_ = audioData;
        final VideoMessageExtra extra_ = extra;
        // Posting defers the work to a later pass of the main loop even when the caller is already
        // on the main thread, so the super call never happens inside this method.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VideoViewHolder_.super.doPlayAudioInUI(data_, chatListAdapter_, chatListEventListener_, audioData_, extra_);
            }
        }
        );
    }

    @Override
    public void setPlayVoiceAnim(boolean isMine, boolean fromUser, boolean isMask, boolean changeSpeaker) {
        final boolean isMine_ = isMine;
        final boolean fromUser_ = fromUser;
        final boolean isMask_ = isMask;
        final boolean changeSpeaker_ = changeSpeaker;
        // Same deferral as above. The four flags are captured and applied later on the main
        // thread, and two quick calls still run in call order.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VideoViewHolder_.super.setPlayVoiceAnim(isMine_, fromUser_, isMask_, changeSpeaker_);
            }
        }
        );
    }

    @Override
    public void showHideShareIcon(boolean isShow) {
        final boolean isShow_ = isShow;
        // The visibility change is queued on the main thread as well, so a show followed by a hide
        // settles on hide.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                VideoViewHolder_.super.showHideShareIcon(isShow_);
            }
        }
        );
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // Runs the inherited viewContact off the calling thread with zero delay. Errors go to the
        // default uncaught-exception handler rather than back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateDuduMessage(final DuduMessage data) {
        // updateDuduMessage also moves to a background thread. The method returns before the
        // update starts, so callers cannot assume the message has been updated when it returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoViewHolder_.super.updateDuduMessage(data);
                } catch (Throwable e) {
                    // Any Throwable, including errors, is forwarded rather than swallowed, so a
                    // failed update still reaches the process's handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
