/*
 * Binds a chat voice message to its row. It shows the clip's duration, sizes the bubble from that
 * duration, marks unread incoming clips, shows send state for own messages, and toggles a play
 * animation together with an earpiece/loudspeaker switch. If the local audio file is missing, bind
 * starts a Tug download keyed by the message URL without its query string; a tap either plays at
 * once or downloads first and then plays. The holder keeps audioUrl, downloadListener and data
 * between calls. bind first detaches the previous listener, and the window attach/detach hooks
 * remove and re-add it.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.tug.DownloadListener;
import me.torrenor.mobilecg.tug.Tug;
import me.torrenor.mobilecg.tug.TugDownloadListenerAdapter;
import me.torrenor.mobilecg.tug.TugTask;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.AudioHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.SpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.model.DuduMessageExtra;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.UserSettingSP_;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.CommViewHolderUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 音频ViewHolder （即语音消息ViewHolder）
 */
@EViewHolder
public class AudioViewHolder extends AvatarViewHolder {

    private final static int MAX_AUDIO_TIME = 60; // 语音消息的最大时长
    private final static double MAX_AUDIO_TIMELINE_RATE = 0.65; // 语音长度条宽度占屏幕宽度的比例

    @Pref
    ScreenSP_ screenSp;

    @Pref
    UserInfoSP_ userInfoSp;

    @Pref
    UserSettingSP_ userSettingSP;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;

    @Bean(AudioHandler.class)
    IAudioHandler audioHandler;

    @Bean(SpeakerHandler.class)
    ISpeakerHandler speakerHandler;

    @Bean(FileUtils.class)
    IFile fileUtils;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @ViewById(R.id.iv_headphone_switcher) // 音频切换图标 （听筒 / 扬声器）
            ImageView switchHeadPhone;

    @ViewById(R.id.tv_time_interval) // 语音时长（秒）
            TextView tvTimeInterval;

    @ViewById(R.id.rl_audio) // 语音消息的气泡（音量条）
            RelativeLayout rlAudio;

    @ViewById(R.id.img_fail)
    ImageView imgFail;

    @ViewById(R.id.txt_time)
    TextView txtTime;

    @ViewById(R.id.iv_audio_unread)
    ImageView ivAudioUnread;

    @ViewById(R.id.img_loading) // 发送的图标
            ImageView imgLoading;

    @ViewById(R.id.img_audio) // 音量条上的图标 （音量图标等）
            ImageView imgAudio;


    @App
    MainApp app;

    @RootContext
    Context context;

    @Bean
    CommViewHolderUtils chatListAdapterUtils;

    /**
     * URL of the bound message with any query string cut off. It is the key used to add, remove
     * and match Tug downloads; empty means nothing is tracked.
     */
    private String audioUrl;

    private ChatListEventListener chatListEventListener;

    /**
     * Image resource last set on switchHeadPhone, 0 before the first one, so
     * changeSwitchHeadPhoneImg can skip setting the same image again.
     */
    private int resourceId = 0;

    private boolean isLoudSpeaker; // 是否是扬声器

    private boolean isMine = false; // 是不是自己的音频

    private boolean isPlaying = false; // 是否在播放
    /**
     * Listener of this holder's pending download, or null once that download has succeeded or
     * failed. onAttachedToWindow re-adds the task only while this is non-null.
     */
    private DownloadListener downloadListener;
    /**
     * Message bound last; the tap handler, isAudioFileReady and playAudio read it.
     */
    private DuduMessage data;

    public AudioViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressLint("RtlHardcoded")
    public void bind(final DuduMessage data, int position, final ChatListEventListener chatListEventListener) {

        Utils.debugFormat("CGTEST: AudioViewHolder - bind: data raw: %s viewholder: %s", data.getMsgRaw(), this);

        // A recycled holder may still listen for the previous message's download; unregister it so
        // that download cannot update this row.
        if (!TextUtils.isEmpty(audioUrl)) {
            Utils.debugFormat("CGTEST: AudioViewHolder - bind audiourl: %s remove listener: %s", audioUrl, downloadListener);
            Tug.getInstance().removeListener(audioUrl, downloadListener);
            audioUrl = null;
            downloadListener = null;
        }

        super.bind(data);
        this.chatListEventListener = chatListEventListener;
        this.data = data;

        audioUrl = data.getMsgRaw();

        // Cut the query part so URLs that differ only in their query map to one key, e.g.
        // "a.amr?x=1" becomes "a.amr". A '?' at index 0 is not cut, because that would leave an
        // empty key.
        if (data.getMsgRaw().indexOf('?') > 0) {
            audioUrl = data.getMsgRaw().substring(0, data.getMsgRaw().indexOf('?'));
        }


        chatListAdapterUtils.setTimeText(txtTime, data);

        // A message counts as own when its sender equals the uid stored in preferences.
        isMine = data.getSender().equals(userInfoSp.uid().get());

        // Tapping plays directly when the file is on disk; otherwise it downloads with needPlay
        // set, and the success callback then plays.
        rlAudio.setOnClickListener(v -> {
            if (chatListEventListener != null) {
                if (isAudioFileReady()) { // 如果音频文件已经就绪，直接播放
                    Utils.debug("AudioViewHolder audio file is ready and will play");
                    chatListEventListener.onVoiceClick(data, isMine);
                    setAudioView(imgAudio, isMine, true, true, true);
                } else {
                    Utils.debug("AudioViewHolder audio file is not ready and will download");
                    downloadAudioFile(data, true);
                }
            }
        });

        DuduMessageExtra extra = data.getExtra();

        // Starts a download on bind without playing, so the file is usually ready by the first
        // tap.
        if (extra.getSrcFile() == null || !fileUtils.isFileExists(extra.getSrcFile())) { // 如果localpath不存在，就重新下载
            downloadAudioFile(data, false);
        }

        int time_interval = 0;

        if (isMine) { // 自己消息的 音频
            if (extra != null) {
                time_interval = extra.getTimeInternal();
            }

            if (time_interval == 0) {
                time_interval = 1; // 设置成最小显示1秒，避免空消息
            }

        } else { // 别人的音频

            // 时长取自消息内容中 "={" 之后的部分
            String[] splits = data.getMsgRaw().split("=\\{");

            String times = null;

            // Example: a raw value ending in "={12}" gives a second part "12}", so times is "12".
            // Without "={", times stays null and the duration shows as 1.
            if (splits.length > 1) {
                times = splits[1].replace("}", "");
            }

            if (TextUtils.equals(times, "0") || Utils.isNull(times)) {
                time_interval = 1; // 设置成最小显示1秒，避免空消息
            } else {
                // Preset to 1 so a value that fails to parse still shows one second.
                time_interval = 1;

                try {
                    time_interval = Integer.parseInt(times);
                } catch (Exception e) {
                }
            }

            // 是否是未读的音频消息
            if (Utils.isNull(extra) || Utils.isNull(extra.getUnreadStaus())
                    || !extra.getUnreadStaus().equals("read")) {
                ivAudioUnread.setVisibility(View.VISIBLE);
            } else {
                ivAudioUnread.setVisibility(View.INVISIBLE);
            }
        }

        tvTimeInterval.setText(time_interval + "\"");

        if (extra != null) {
            // The animation value is a bit set: 1 means playing and 2 means animate the switch
            // button. For example, 3 sets both flags, and 2 sets only the animation flag.
            boolean isStart = (extra.getAnimation() & 1) > 0;
            boolean needAnim = (extra.getAnimation() & 2) > 0;
            setAudioView(imgAudio, isMine, isStart, false, needAnim);
        }

        // Pixel width is written into the bubble's existing layout params object.
        int audioWidth = getAudioLineLengthByDuration(time_interval);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlAudio.getLayoutParams();
        params.width = audioWidth;


        // Only own messages show sending, failed or retry state.
        if (isMine) {
            changeSendStatus();
        }

        // Own and incoming bubbles get different long-press handlers, each given the title from
        // getPopMenuTitle.
        if (isMine) {
            chatListAdapterUtils.mediaLongClick(rlAudio, data, getPopMenuTitle(data));

        } else {
            chatListAdapterUtils.viewLongClick(rlAudio, data, getPopMenuTitle(data));
        }
    }

    /**
     * True when the extra's source file exists on disk. An incoming message with status 4, which a
     * failed download sets, is never ready, so a tap retries the download.
     */
    private boolean isAudioFileReady() {
        boolean ready = false;

        if (!isMine && data.getMsgStatus() == 4) {
            return false;
        }

        DuduMessageExtra extra = data.getExtra();
        if (extra.getSrcFile() != null && fileUtils.isFileExists(extra.getSrcFile())) {
            ready = true;
        }

        return ready;
    }

    /**
     * Title for the long-press menu. It is null here; because the method is protected, a subclass
     * can supply one.
     */
    protected String getPopMenuTitle(DuduMessage message) {
        return null;
    }

    /**
     * 根据语音时长，计算语音长度条的长度
     *
     * @param duration 语音时长（单位：秒）
     * @return 长度条长度  (pixel)
     */
    private int getAudioLineLengthByDuration(int duration) {

        // Durations above 60 s are clamped, so the bar never exceeds maxAudioTimeLineWidth.
        if (duration > MAX_AUDIO_TIME) {
            duration = MAX_AUDIO_TIME;
        }

        int minAudioTimeLineWidth = app.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.chat_audio_w);
        int maxAudioTimeLineWidth = (int) (screenSp.width().get() * MAX_AUDIO_TIMELINE_RATE);
        // The width grows in two linear pieces: 1 s gives the minimum, 30 s reaches 80% of the
        // maximum, and 60 s the full maximum. Example with a 100 px minimum and a 1000 px screen:
        // the maximum is 650 and the step is 420/29≈14.48 per second up to 30 s, then 130/30≈4.33.
        // So 10 s gives 9×14.48+100≈230, 30 s gives 520 and 60 s gives 650.
        double durLessThan30sLineWidth = (maxAudioTimeLineWidth * 0.8 - minAudioTimeLineWidth) / 29.0;
        double durMoreThan30sLineWidth = maxAudioTimeLineWidth * 0.2 / 30.0;

        int lineLength = 0;

        // Zero or negative durations also get the minimum width.
        if (duration <= 1) { // 小于或等于1秒
            lineLength = minAudioTimeLineWidth;
        } else if (duration <= 30) { // 小于等于30秒
            lineLength = (int) ((duration - 1) * durLessThan30sLineWidth + minAudioTimeLineWidth);
        } else { // 大于30秒
            lineLength = (int) ((duration - 30) * durMoreThan30sLineWidth + 29.0 * durLessThan30sLineWidth + minAudioTimeLineWidth);
        }

        return lineLength;
    }

    /**
     * Switches the bubble icon between the voice animation and the static icon, shows or hides the
     * speaker switch to match, and records the state in isPlaying, which changeSendStatus reads.
     */
    private void setAudioView(ImageView imgAudio, boolean isMine, boolean isStart, boolean doChangeSpeaker, boolean needAnim) {
        displaySwitchSpeakerButton(isStart, doChangeSpeaker, needAnim);
        isPlaying = isStart;

        if (isStart) { // 播放
            // Stop any running animation before it is replaced.
            Drawable maxDrawable = imgAudio.getDrawable();

            if (maxDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) maxDrawable).stop();
            }

            // Clearing first makes the next call load the drawable afresh from the resource; the
            // cast below relies on the anim_ resources being AnimationDrawables.
            imgAudio.setImageDrawable(null);
            int resouceId = isMine ? R.drawable.anim_chat_voice_r : R.drawable.anim_chat_voice;
            imgAudio.setImageResource(resouceId);
            AnimationDrawable maxAnimationDrawable = (AnimationDrawable) imgAudio.getDrawable();

            if (!(maxAnimationDrawable.isRunning())) {
                maxAnimationDrawable.start();
            }

        } else { // 停止
            // Only an animated icon is swapped back to the static one; a static icon is left as it
            // is.
            if (imgAudio.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable maxAnimationDrawable = (AnimationDrawable) imgAudio.getDrawable();
                maxAnimationDrawable.stop();
                imgAudio.setImageDrawable(null);
                int resId = isMine ? R.drawable.ic_action_audio_r_full : R.drawable.ic_action_audio_full;
                imgAudio.setImageResource(resId);
            }

        }
    }

    /**
     * Picks the loudspeaker or earpiece icon from the saved preference, using the blue variant for
     * own messages.
     */
    private void changeSwitchHeadPhoneImg(boolean doChangeSpeaker) {

        isLoudSpeaker = userSettingSP.isLoudSpeaker().get(); // 偏好读取

        int targetResId = 0;

        if (isLoudSpeaker) { // 显示扬声器
            targetResId = isMine ? R.drawable.loudspeaker_blue : R.drawable.loudspeaker;
        } else { // 显示听筒
            targetResId = isMine ? R.drawable.headphone_blue : R.drawable.headphone;
        }

        if (resourceId != targetResId) {
            Utils.debug("AudioViewHolder changeSwitchHeadPhoneImg resourceId " + resourceId + " targetResource " + targetResId);
            switchHeadPhone.setImageResource(targetResId);
            resourceId = targetResId;
        }

    }

    /**
     * Shows an own message's send state. It is skipped while playing, so the play mode keeps the
     * fail and loading icons hidden; statuses other than -1, 1 and 4 leave the views unchanged.
     */
    private void changeSendStatus() {

        if (isPlaying) {
            return;
        }

        switch (data.getMsgStatus()) {

            case -1: {
                chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, -1);
                break;
            }
            case 1: {
                chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 1);
                break;
            }
            case 4: {
                chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 4);
                // Status 4 also makes the fail icon resend this message when tapped.
                chatListAdapterUtils.clickToReSend(imgFail, data);
                break;
            }
        }

    }

    /**
     * With earphones plugged in the switch is hidden. Otherwise its icon is refreshed from the
     * preference and animUtils shows or hides it. In both cases an own message hides the fail and
     * loading icons while show is true.
     */
    private void displaySwitchSpeakerButton(boolean show, boolean doChangeSpeaker, boolean needAnim) {

        if (speakerHandler.isEarphoneOn()) { // 插入耳机时不显示耳机/喇叭的切换按钮
            if (show && isMine) {
                imgFail.setVisibility(View.GONE);
                imgLoading.setVisibility(View.GONE);
            }
            switchHeadPhone.setVisibility(View.GONE);
        } else { // 未插入耳机时显示切换按钮
            if (isMine) {
                if (show) {
                    imgFail.setVisibility(View.GONE);
                    imgLoading.setVisibility(View.GONE);
                } else {
                    changeSendStatus(); // 停止播放后要刷新状态
                }
            }
            isLoudSpeaker = userSettingSP.isLoudSpeaker().get();
            changeSwitchHeadPhoneImg(doChangeSpeaker);
            animUtils.showEarImage(switchHeadPhone, show, needAnim);
        }
    }

    /**
     * Flips the saved loudspeaker preference, applies it to audio output and updates the icon. A
     * tap that isFastDoubleClick reports as too quick is ignored.
     */
    @Click(R.id.iv_headphone_switcher)
    void btnSwitchSpeaker() {

        if (Utils.isFastDoubleClick()) {
            return;
        }

        isLoudSpeaker = !userSettingSP.isLoudSpeaker().get();
        userSettingSP.isLoudSpeaker().put(isLoudSpeaker);
        speakerHandler.changeSpeaker(!isLoudSpeaker); // 扬声器标志需要传反
        changeSwitchHeadPhoneImg(true);
        animUtils.showEarImage(switchHeadPhone, true, true);
    }

    public View getHeadPhoneSwitch() {
        return switchHeadPhone;
    }

    /**
     * Stores the expected local path in the extra if there is none yet, sets status 5 and
     * registers one new Tug listener for the stripped URL. Callbacks act only while the task URL
     * still equals audioUrl, so a holder rebound to another message ignores them. Success stores
     * the real path, sets status 1, saves and plays if needPlay; failure sets status 4 and saves;
     * progress sets status -1 without saving.
     */
    private void downloadAudioFile(final DuduMessage message, final boolean needPlay) {

        DuduMessageExtra extra = message.getExtra();

        if (extra.getSrcFile() == null || !fileUtils.isFileExists(extra.getSrcFile())) {
            String filePath = fileHandler.getLocalAudioFilePath(message.getMsgRaw());
            Utils.debugFormat("CGTEST: [before download] msgUUID: %s ,filePath: %s", message.getMsgUUID(), filePath);
            extra.setSrcFile(filePath);
            message.setExtra(extra);
        }

        message.setMsgStatus(5);
        String filePath = fileHandler.getLocalAudioFilePath(message.getMsgRaw());

        audioUrl = message.getMsgRaw();
        if (message.getMsgRaw().indexOf('?') > 0) {
            audioUrl = message.getMsgRaw().substring(0, message.getMsgRaw().indexOf('?'));
        }

        // Drop the previous listener before replacing it, so one holder keeps at most one listener
        // for the URL.
        Tug.getInstance().removeListener(audioUrl, downloadListener);
        downloadListener = new TugDownloadListenerAdapter() {
            @Override
            public void onDownloadSuccess(TugTask task) {
                // Clear the field only if no newer listener has replaced this one.
                if (downloadListener == this) {
                    downloadListener = null;
                }

                if (TextUtils.equals(audioUrl, task.getUrl())) {

                    DuduMessageExtra extra = message.getExtra();
                    if (extra == null) {
                        extra = new DuduMessageExtra();
                    }
                    Utils.debugFormat("CGTEST: [download success] url is equal: %s , audioUrl: %s , taskUrl: %s", audioUrl.equals(task.getUrl()), audioUrl, task.getUrl());
                    Utils.debugFormat("CGTEST: [download success] msgUUID: %s ,filePath: %s message raw: %s downloadListener: %s viewholder: %s", message.getMsgUUID(), task.getLocalPath(), message.getMsgRaw(), this,AudioViewHolder.this);

                    extra.setSrcFile(task.getLocalPath());
                    message.setExtra(extra);
                    message.setMsgStatus(1);
                    dbHandler.updateDuduMessage(message);
                    if (needPlay) {
                        playAudio();
                    }
                }

            }

            @Override
            public void onDownloadFail(TugTask task) {
                if (downloadListener == this) {
                    downloadListener = null;
                }

                if (TextUtils.equals(audioUrl, task.getUrl())) {
                    message.setMsgStatus(4);
                    dbHandler.updateDuduMessage(message);
                }
            }

            @Override
            public void onDownloadProgress(TugTask task) {
                if (TextUtils.equals(audioUrl, task.getUrl())) {
                    message.setMsgStatus(-1);
                }
            }
        };
        Utils.debugFormat("CGTEST: download audio: audio url: %s filePath: %s message raw: %s downloadListener: %s viewholder: %s", audioUrl, filePath, message.getMsgRaw(), downloadListener,this);
        // The file path comes from the full raw URL, while the task key omits the query string.
        Tug.getInstance().addTask(audioUrl, 3, filePath, downloadListener);


    }

    /**
     * Plays the bound message and starts the animation on the UI thread, because the download
     * success callback calls it.
     */
    @UiThread
    void playAudio() {
        if (chatListEventListener != null) {
            chatListEventListener.onVoiceClick(data, isMine);
            setAudioView(imgAudio, isMine, true, true, true);
        }
    }

    /**
     * Unregister while off screen so callbacks do not touch a detached row; audioUrl and
     * downloadListener are kept for reattachment.
     */
    @Override
    public void onDetachedFromWindow() {

        if (!TextUtils.isEmpty(audioUrl)) {
            Utils.debugFormat("CGTEST: onDetachedFromWindow - audioUrl: %s downloadListener: %s viewholder: %s", audioUrl, downloadListener, this);
            Tug.getInstance().removeListener(audioUrl, downloadListener);
        }

    }

    /**
     * Re-adds the task with the kept listener when a download was still pending at detach.
     */
    @Override
    public void onAttachedToWindow() {

        if (!TextUtils.isEmpty(audioUrl) && data != null && downloadListener != null) {
            String filePath = fileHandler.getLocalAudioFilePath(data.getMsgRaw());
            Utils.debugFormat("CGTEST: onAttachedToWindow audioUrl: %s filePath: %s data raw: %s downloadListener: %s viewholder: %s", audioUrl, filePath, data.getMsgRaw(), downloadListener,this);
            Tug.getInstance().addTask(audioUrl, 3, filePath, downloadListener);
        }
    }
}
