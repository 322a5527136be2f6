/*
 * Fills the fields SingleChatAudioViewHolder inherits: preference wrappers, the row's audio,
 * loading, failure, time and avatar views, the app and context, and the handler and utility beans
 * from the item view's context. It wires the headphone switcher to btnSwitchSpeaker and changes
 * where two inherited methods run. playAudio is posted to the main thread's queue, and viewContact
 * runs on a background executor. Both therefore return to their caller before the work is done.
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
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.GroupVideoHandler_;
import me.torrenor.mobileedu.handler.SpeakerHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.UserSettingSP_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.CommViewHolderUtils_;
import me.torrenor.mobileedu.util.ContactInfoUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.BackgroundExecutor;

public class SingleChatAudioViewHolder_
    extends SingleChatAudioViewHolder
{

    /**
     * Bound to the main Looper, so work posted here runs on the UI thread whichever thread calls
     * playAudio.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public SingleChatAudioViewHolder_(View itemView) {
        super(itemView);
        init_(itemView);
    }

    private void init_(View rootView) {
        userInfoSP = new UserInfoSP_(rootView.getContext());
        userSettingSP = new UserSettingSP_(rootView.getContext());
        userInfoSp = new UserInfoSP_(rootView.getContext());
        screenSp = new ScreenSP_(rootView.getContext());
        imgAudio = ((ImageView) rootView.findViewById(R.id.img_audio));
        ivAudioUnread = ((ImageView) rootView.findViewById(R.id.iv_audio_unread));
        imgLoading = ((ImageView) rootView.findViewById(R.id.img_loading));
        switchHeadPhone = ((ImageView) rootView.findViewById(R.id.iv_headphone_switcher));
        txtTime = ((TextView) rootView.findViewById(R.id.txt_time));
        tvTimeInterval = ((TextView) rootView.findViewById(R.id.tv_time_interval));
        rlAudio = ((RelativeLayout) rootView.findViewById(R.id.rl_audio));
        imgFail = ((ImageView) rootView.findViewById(R.id.img_fail));
        avatarView = ((CGImageView) rootView.findViewById(R.id.iv_avatar));
        // The headphone switcher may be absent from the layout; then no speaker toggle is wired.
        if (switchHeadPhone!= null) {
            switchHeadPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingleChatAudioViewHolder_.this.btnSwitchSpeaker();
                }
            });
        }
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        context = rootView.getContext();
        userHandler = UserHandler_.getInstance_(rootView.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(rootView.getContext(), this);
        fileHandler = FileHandler_.getInstance_(rootView.getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(rootView.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(rootView.getContext(), this);
        audioHandler = AudioHandler_.getInstance_(rootView.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(rootView.getContext(), this);
        animUtils = AnimUtils_.getInstance_(rootView.getContext(), this);
        fileUtils = FileUtils_.getInstance_(rootView.getContext(), this);
        dbHandler = DBHandler_.getInstance_(rootView.getContext(), this);
    }

    @Override
    public void playAudio() {
        // The post happens even on the main thread, which defers playback to a later turn of the
        // message loop, after the current event has finished.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SingleChatAudioViewHolder_.super.playAudio();
            }
        });
    }

    @Override
    public void viewContact(final String contactId, final String cid) {
        // The inherited viewContact runs on a background thread, so this method returns at once
        // and the caller must not expect the contact to be shown yet.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SingleChatAudioViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught exception handler, so a
                    // failure surfaces as an uncaught exception instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
