/*
 * Subclass of AudioViewHolder that fills its annotated fields during construction. It builds the
 * preference objects from the view's context, looks up views by id and obtains each bean for that
 * context and holder. It wires the switch button's click to btnSwitchSpeaker. playAudio is routed
 * to the main thread and viewContact to a background executor.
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

public class AudioViewHolder_ extends AudioViewHolder {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public AudioViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * Runs right after the super constructor, so every field is set before bind can be called.
     */
    private void init_(View view) {

        userInfoSP = new UserInfoSP_(view.getContext());
        userInfoSp = new UserInfoSP_(view.getContext());
        userSettingSP = new UserSettingSP_(view.getContext());
        screenSp = new ScreenSP_(view.getContext());
        avatarView = (CGImageView) view.findViewById(R.id.iv_avatar);
        switchHeadPhone = (ImageView) view.findViewById(R.id.iv_headphone_switcher);
        tvTimeInterval = (TextView) view.findViewById(R.id.tv_time_interval);
        rlAudio = (RelativeLayout) view.findViewById(R.id.rl_audio);
        imgFail = (ImageView) view.findViewById(R.id.img_fail);
        txtTime = (TextView) view.findViewById(R.id.txt_time);
        ivAudioUnread = (ImageView) view.findViewById(R.id.iv_audio_unread);
        imgLoading = (ImageView) view.findViewById(R.id.img_loading);
        imgAudio = (ImageView) view.findViewById(R.id.img_audio);
        // The click handler is attached only when the layout contains the switch view.
        if (switchHeadPhone != null) {
            switchHeadPhone.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    AudioViewHolder_.this.btnSwitchSpeaker();
                }
            });
        }
        app = MainApp_.getInstance();

        app = MainApp_.getInstance();
        context = view.getContext();
        // Each bean is fetched with the view's context and this holder as arguments.
        contactInfoUtils = ContactInfoUtils_.getInstance_(view.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(view.getContext(), this);
        userHandler = UserHandler_.getInstance_(view.getContext(), this);
        audioHandler = AudioHandler_.getInstance_(view.getContext(), this);
        animUtils = AnimUtils_.getInstance_(view.getContext(), this);
        fileHandler = FileHandler_.getInstance_(view.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(view.getContext(), this);
        dbHandler = DBHandler_.getInstance_(view.getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(view.getContext(), this);
        fileUtils = FileUtils_.getInstance_(view.getContext(), this);
    }

    /**
     * Posts to the main thread, so the call returns before playback starts; the download success
     * callback reaches this override.
     */
    public void playAudio() {
        handler_.post(new Runnable() {

            public void run() {
                AudioViewHolder_.super.playAudio();
            }
        });
    }

    /**
     * Runs the superclass viewContact on a background task. Any Throwable goes to the thread's
     * default uncaught exception handler instead of being dropped.
     */
    public void viewContact(final String contactId, final String cid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            public void execute() {
                try {
                    AudioViewHolder_.super.viewContact(contactId, cid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
