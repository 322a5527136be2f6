/*
 * Subclass of GroupChatAudioViewHolder that assigns the annotated views, preferences and helper
 * beans and wires the headphone switcher click. It changes the threading of two inherited calls:
 * playAudio always runs on the main thread through handler_, and viewContact runs on a
 * BackgroundExecutor task. Fields are set in init_ after the super constructor returns, so they
 * are null during the superclass constructors.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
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

public class GroupChatAudioViewHolder_
    extends GroupChatAudioViewHolder
{

    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public GroupChatAudioViewHolder_(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View viewItem) {
        // Three preference objects are built from the item view's context. userInfoSp and
        // userInfoSP are two distinct fields, each given its own UserInfoSP_.
        userInfoSp = new UserInfoSP_(viewItem.getContext());
        userSettingSP = new UserSettingSP_(viewItem.getContext());
        screenSp = new ScreenSP_(viewItem.getContext());
        userInfoSP = new UserInfoSP_(viewItem.getContext());
        rlAudio = ((RelativeLayout) viewItem.findViewById(me.torrenor.mobileedu.R.id.rl_audio));
        tvTimeInterval = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.tv_time_interval));
        imgFail = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_fail));
        ivAudioUnread = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.iv_audio_unread));
        switchHeadPhone = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.iv_headphone_switcher));
        imgLoading = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_loading));
        avatarView = ((CGImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.iv_avatar));
        imgAudio = ((ImageView) viewItem.findViewById(me.torrenor.mobileedu.R.id.img_audio));
        txtTime = ((TextView) viewItem.findViewById(me.torrenor.mobileedu.R.id.txt_time));
        // The switcher id may be absent from the inflated layout, in which case findViewById gives
        // null and no click handler is installed. When it is present, a tap calls the inherited
        // btnSwitchSpeaker.
        if (switchHeadPhone!= null) {
            switchHeadPhone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GroupChatAudioViewHolder_.this.btnSwitchSpeaker();
                }

            });
        }
        app = MainApp_.getInstance();
        app = MainApp_.getInstance();
        context = viewItem.getContext();
        // Helper beans are fetched with getInstance_ using the item view's context and this
        // holder.
        fileUtils = FileUtils_.getInstance_(viewItem.getContext(), this);
        dbHandler = DBHandler_.getInstance_(viewItem.getContext(), this);
        fileHandler = FileHandler_.getInstance_(viewItem.getContext(), this);
        userHandler = UserHandler_.getInstance_(viewItem.getContext(), this);
        chatListAdapterUtils = CommViewHolderUtils_.getInstance_(viewItem.getContext(), this);
        audioHandler = AudioHandler_.getInstance_(viewItem.getContext(), this);
        animUtils = AnimUtils_.getInstance_(viewItem.getContext(), this);
        groupVideoHandler = GroupVideoHandler_.getInstance_(viewItem.getContext(), this);
        speakerHandler = SpeakerHandler_.getInstance_(viewItem.getContext(), this);
        contactInfoUtils = ContactInfoUtils_.getInstance_(viewItem.getContext(), this);
    }

    /**
     * Posting instead of calling directly means the inherited playAudio runs later on the main
     * thread, even when called from it. Code after a playAudio call cannot assume playback has
     * started.
     */
    @Override
    public void playAudio() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                GroupChatAudioViewHolder_.super.playAudio();
            }

        });
    }

    /**
     * Hands the inherited viewContact to a background task, so the call returns before it runs. A
     * Throwable it raises goes to the default uncaught-exception handler.
     */
    @Override
    public void viewContact(final String id, final String uid) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    GroupChatAudioViewHolder_.super.viewContact(id, uid);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        });
    }

}
