/*
 * Binds a chat message that carries a short video to a list row and drives its ShortVideoView.
 * bind parses the message's raw JSON into video data and uses the local file if it exists;
 * otherwise it downloads the file through Tug. It also stores the row state (videoUrl,
 * videoFileName, data, isBurned, isFrontCamera, isMine) that the download callbacks, click
 * handlers and the play-end callback read later. A tap calls doPlayAudio, which downloads first
 * when no file exists and then hands the view to videoMessagePlayUtils; its start and stop
 * callbacks update the play icon, speaker switcher, read status and burned status.
 * onAttachedToWindow and onDetachedFromWindow re-add or remove whichever download listener is
 * still pending.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import java.io.File;

import me.torrenor.mobilecg.tug.DownloadListener;
import me.torrenor.mobilecg.tug.Tug;
import me.torrenor.mobilecg.tug.TugDownloadListenerAdapter;
import me.torrenor.mobilecg.tug.TugTask;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.ShortVideoView;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.adapter.OnVideoPlayCallbackAdapter;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.AudioHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.SpeakerHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobileedu.handler.interfaces.IVideoMessagePlayUtils;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.listener.ChatListEventListener;
import me.torrenor.mobileedu.listener.VideoPlayCallback;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.model.VideoMessageExtra;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.UserSettingSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.CommViewHolderUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.VideoMessagePlayUtils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewHolder
public class VideoViewHolder extends AvatarViewHolder {

    @App
    MainApp app;
    @RootContext
    Context context;

    @ViewById(R.id.relative_video_item)
    RelativeLayout relativeVideoItem;
    @ViewById(R.id.glview_video)
    ShortVideoView glViewVideo;
    @ViewById(R.id.txt_during)
    TextView txtDuring;
    @ViewById(R.id.txt_time)
    TextView txtTime;
    @ViewById(R.id.img_loading)
    ImageView imgLoading;
    @ViewById(R.id.img_unread)
    View imgUnread;
    @ViewById(R.id.rl_voice_play)
    RelativeLayout rlVoicePlay;
    @ViewById(R.id.view_play)
    ImageView viewPlay;
    @ViewById(R.id.img_fail)
    ImageView imgFail;
    @ViewById(R.id.txt_flag_forward)
    TextView txtFlagForward;
    @ViewById(R.id.iv_headphone_switcher)
    ImageView switchHeadPhone;

    @Bean(AnimUtils.class)
    IAnimUtils animUtils;
    @Bean(FileUtils.class)
    IFile fileUtils;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean
    CommViewHolderUtils chatListAdapterUtils;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(AudioHandler.class)
    IAudioHandler audioHandler;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(SpeakerHandler.class)
    ISpeakerHandler speakerHandler;
    @Bean(VideoMessagePlayUtils.class)
    IVideoMessagePlayUtils videoMessagePlayUtils;

    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;

    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    UserSettingSP_ userSettingSP;

    /**
     * Remote URL of the bound message. Tug listeners are added and removed under this key, and
     * download callbacks compare the task URL against it so that a result for a URL this row no
     * longer shows is ignored.
     */
    private String videoUrl;
    /**
     * Cached copy of the loud-speaker user setting; setSpeakerSwitcher re-reads the preference
     * each time before using it.
     */
    private boolean isLoudSpeaker = true;
    protected boolean isBurned = false;

    private boolean isFrontCamera = true;

    protected VideoMessageData videoData;
    protected boolean isMine = false;
    protected DuduMessage data;
    /**
     * File the row currently expects to show. It is written only by
     * stopOldvideoAndSetVideoFileName, and only when the file name or the message UUID differs
     * from what the view holds.
     */
    private String videoFileName = null;

    /**
     * Last drawable applied to switchHeadPhone, kept so that setSpeakerSwitcher does not set the
     * same image again.
     */
    private int resourceId = 0;
    /**
     * downloadListener comes from bind and playDownloadListener from doPlayAudio. Each one sets
     * its own field to null when it finishes, so a non-null field means that download is still
     * pending.
     */
    DownloadListener downloadListener;
    DownloadListener playDownloadListener;

    public VideoViewHolder(View view) {
        super(view);
        setIsRecyclable(true);
    }

    /**
     * Acts only when the new file name or the bound message UUID differs from what glViewVideo
     * holds. A view playing without audio is simply stopped. A view playing with audio has its
     * player callback hidden and is reset without stopping, so autoPlay can reattach that callback
     * if the same message is bound again.
     */
    private void stopOldvideoAndSetVideoFileName(String newVideoFileName) {
        if (!TextUtils.equals(newVideoFileName, glViewVideo.getFileName()) || !TextUtils.equals(data.getMsgUUID(), glViewVideo.getMsgUUID())) {
            videoFileName = newVideoFileName;
            if (!glViewVideo.isWithAudio()) {
                glViewVideo.stopPlaying();
            } else {
                ShortVideoView.VideoMsgCallback videoMsgCallback = glViewVideo.getVideoMsgPlayerCallback();
                if (videoMsgCallback != null) {
                    videoMsgCallback.setHide(true);
                }
                glViewVideo.resetShortVideoViewWithoutStopPlaying();
            }
            // The view's file name is cleared only when the file changed, but its UUID is always
            // cleared; each caller then sets both again. Rebinding the same message with the same
            // file skips the whole method and keeps videoFileName unchanged.
            if (!TextUtils.equals(newVideoFileName, glViewVideo.getFileName())) {
                glViewVideo.setFileName(null);
            }
            glViewVideo.setMsgUUID(null);
        }
    }

    /**
     * Checks the single player callback held by voipAndroidManager. If it is a ShortVideoView
     * callback for this file and message UUID, playback for this message is already running, so
     * the view adopts it, is marked as playing with audio, and the callback is unhidden. Otherwise
     * playback starts fresh, except that burned messages are never started here.
     */
    private void autoPlay(boolean isBurned, String newViedeoFileName) {
        boolean needStartPlay = true;
        //check if callback is match
        VoipAndroid.VideoMsgPlayerCallback callback = voipAndroidManager.getVideoMsgPlayerCallback();
        if (callback != null && callback instanceof ShortVideoView.VideoMsgCallback) {
            ShortVideoView.VideoMsgCallback videoMsgCallback = (ShortVideoView.VideoMsgCallback) callback;
            //callback is match the shortvideoview, need not start play
            if (TextUtils.equals(newViedeoFileName, videoMsgCallback.getVideoFilename()) && TextUtils.equals(data.getMsgUUID(), videoMsgCallback.getMsgUUID())) {
                glViewVideo.setVideoMsgPlayerCallback(videoMsgCallback);
                glViewVideo.setWithAudio(true);
                glViewVideo.setIsVideoPlaying(true);
                videoMsgCallback.setHide(false);
                needStartPlay = false;
            }
        }
        if (needStartPlay && !isBurned)
            glViewVideo.startPlayingVideoMessage(newViedeoFileName);
    }

    /**
     * The listeners registered for the previous message's URL are removed first, so a recycled row
     * does not receive that message's download results.
     */
    public void bind(final DuduMessage data, final BaseChatListAdapter chatListAdapter, final ChatListEventListener chatListEventListener) {
        if (!TextUtils.isEmpty(videoUrl)) {
            Tug.getInstance().removeListener(videoUrl, downloadListener);
            Tug.getInstance().removeListener(videoUrl, playDownloadListener);

            videoUrl = null;
            downloadListener = null;
            playDownloadListener = null;
        }
        super.bind(data);
        // This is re-enabled on each bind because the end callback switches it off for a finished
        // burned message.
        glViewVideo.setAcceptDecodeImage(true);

        //set time
        chatListAdapterUtils.setTimeText(txtTime, data);

        // If the JSON cannot be parsed, the row keeps only the base binding and the time text.
        videoData = JsonProxy.fromJson(data.getMsgRaw(), VideoMessageData.class);
        if (videoData == null)
            return;
        // The message's sender is compared with the stored user id; getSender must not return null
        // here.
        isMine = data.getSender().equals(userInfoSp.uid().get());
        this.data = data;

        String snapUrl = videoData.getSnapUrl();
        videoUrl = videoData.getVideoUrl();
        String localVideo = videoData.getLocalVideo();

        VideoMessageExtra extra = videoData.getExtra();
        // Without extra, none of the video-specific setup below happens.
        if (extra == null) {
            return;
        }
        //是否视频通话中转的视频
        boolean isJumpVideo = (extra.getType() == 1);
        glViewVideo.setIsJumpVideo(isJumpVideo);
        // The front-camera flag picks the layout. For front-camera videos the voice bubble
        // rlVoicePlay is the tap target and the duration text is filled in; otherwise the video
        // view itself takes the tap.
        isFrontCamera = extra.isFront();
        glViewVideo.setBack(!isFrontCamera);
        isBurned = extra.isBurned();
        setVoicePlayView();
        // The stored facelift value is inverted, e.g. a facelift of 0.2 gives setThin(0.8).
        glViewVideo.setThin(1.0f - extra.getFacelift());
        // The thumbnail is cleared before the URL is set, so a recycled row does not keep showing
        // the previous message's image.
        glViewVideo.setThumbImage(null);
        glViewVideo.setThumbImageUrl(snapUrl);

        glViewVideo.setTexture2(isBurned);

        Utils.debugFormat("VideoMessageBind id:%s %s videoUrl: %s localVideo: %s", data.getMsgUUID(), glViewVideo.toString(), videoUrl, localVideo);

        // An existing local file is preferred. Otherwise the video is downloaded to the path that
        // fileHandler derives from the URL, and the view is prepared for that path before the
        // download finishes.
        if (!TextUtils.isEmpty(localVideo) && new File(localVideo).exists()) {
            stopOldvideoAndSetVideoFileName(localVideo);
            glViewVideo.setFileName(localVideo);
            glViewVideo.setMsgUUID(data.getMsgUUID());
            autoPlay(isBurned, videoFileName);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            String localVideoFilePath = fileHandler.getLocalVideoFilePath(videoUrl);
            stopOldvideoAndSetVideoFileName(localVideoFilePath);

            Utils.debugFormat("ShortVideo: >> download video begin %s", videoUrl);
            // On success the view is pointed at the downloaded file and autoPlay runs, but only if
            // the row still binds the same URL. Each outcome clears downloadListener only while it
            // is still this instance, so a newer listener is not lost.
            downloadListener = new TugDownloadListenerAdapter() {
                @Override
                public void onDownloadSuccess(TugTask task) {
                    if (downloadListener == this) {
                        downloadListener = null;
                    }
                    if (TextUtils.equals(videoUrl, task.getUrl())) {
                        stopOldvideoAndSetVideoFileName(task.getLocalPath());
                        glViewVideo.setFileName(task.getLocalPath());
                        glViewVideo.setMsgUUID(VideoViewHolder.this.data.getMsgUUID());
                        autoPlay(VideoViewHolder.this.isBurned, VideoViewHolder.this.videoFileName);
                    }
                }

                @Override
                public void onDownloadFail(TugTask task) {
                    if (downloadListener == this) {
                        downloadListener = null;
                    }
                    Utils.debug("##### ShortVideo: >> download video failed ");
                }
            };
            Tug.getInstance().addTask(videoUrl, 2, localVideoFilePath, downloadListener);
        }

        long duration = extra.getDuration();
        String costume = extra.getCostume();
        int readStatus = extra.getReadStatus();
        if (isJumpVideo) {
            glViewVideo.setCostume(costume, true);
        }

        if (isFrontCamera) {
            // The duration is shown with a trailing double quote, e.g. 12 becomes 12".
            txtDuring.setText(duration + "\"");
        }

        // Sent messages show their send status; received messages show the unread dot only while
        // readStatus is 0.
        if (isMine) {
            changeSendStatus();
        } else {
            if (imgUnread != null)
                imgUnread.setVisibility(readStatus == 0 ? View.VISIBLE : View.GONE);
        }

        // These values are captured at bind time. The end callback compares tmpVideoFileName with
        // the live videoFileName to find out whether the row has since been rebound to another
        // file.
        final boolean isVideoBurned = isBurned;
        final String tmpVideoFileName = videoFileName;
        // When playback ends, the handset route is restored if audio was playing, and the play
        // state is reset for this view's file and message.
        glViewVideo.setCallback(new OnVideoPlayCallbackAdapter() {
            @Override
            public void end(final String fileName) {
                Utils.debugFormat("ShortVideo audioPlay over fileName %s, videoFileName %s", fileName, videoFileName);
                if (videoMessagePlayUtils.isAudioPlaying()) {
                    Utils.debugFormat("ShortVideo recover live speaker");
                    //还原听筒
                    CallService.getInstance().voiceMessagePlayOver();
                }
                videoMessagePlayUtils.audioPlayEnd();
                videoMessagePlayUtils.changePlayingStatus(glViewVideo.getFileName(), data.getMsgUUID());
                // For a burned message whose status is 1, 2, 3 or -2, image decoding is switched
                // off only when the file that ended is both the bind-time file and the current
                // one. The icon is reset only when the ended file is the current one.
                if (isVideoBurned && (data.getMsgStatus() == 1
                        || data.getMsgStatus() == 3
                        || data.getMsgStatus() == 2
                        || data.getMsgStatus() == -2)
                        && fileName.equals(tmpVideoFileName)
                        && TextUtils.equals(tmpVideoFileName, videoFileName)) {
                    glViewVideo.setAcceptDecodeImage(false);
                }
                if (fileName.equals(videoFileName)) {
                    setPlayVoiceAnim(isMine, false, isBurned, false);
                    showHideShareIcon(true);
                } else {
                    Utils.debug("ShortVideo audioPlay over file is not match");
                }
            }
        });

        //视频
        if (isFrontCamera) {
            // isFastDoubleClick with the shared key drops a second tap that comes too soon.
            rlVoicePlay.setOnClickListener(view -> {
                if (!Utils.isFastDoubleClick("video.play.click")) {
                    doPlayAudio(data, chatListAdapter, chatListEventListener, videoData, extra);
                }
            });
        } else {
            glViewVideo.setOnClickListener(view -> {
                if (!Utils.isFastDoubleClick("video.play.click")) {
                    doPlayAudio(data, chatListAdapter, chatListEventListener, videoData, extra);
                }
            });
        }

        // If this message is already playing when the row is rebound, the playing look is restored
        // without animation and without changing the speaker.
        if (videoMessagePlayUtils.isAudioPlaying(data.getMsgUUID())) {
            setPlayVoiceAnim(isMine, true, isBurned, false, false);
            showHideShareIcon(false);
        } else {
            setPlayVoiceAnim(isMine, false, isBurned, false, false);
            showHideShareIcon(true);
        }
    }

    /**
     * Runs doPlayAudio on the main thread. The download-success callback uses this, so view work
     * happens on the UI thread whichever thread Tug calls back on.
     */
    @UiThread
    void doPlayAudioInUI(final DuduMessage data,
                         final BaseChatListAdapter chatListAdapter,
                         final ChatListEventListener chatListEventListener,
                         final VideoMessageData videoData, final VideoMessageExtra extra) {
        doPlayAudio(data, chatListAdapter, chatListEventListener, videoData, extra);
    }

    /**
     * Does nothing without a chatListEventListener. If the view has no existing file, the method
     * starts a download (when a URL is known) and returns. On success the callback sets the file
     * and re-enters through doPlayAudioInUI, which now finds the file and plays it.
     */
    void doPlayAudio(final DuduMessage data,
                     final BaseChatListAdapter chatListAdapter,
                     final ChatListEventListener chatListEventListener,
                     final VideoMessageData videoData, final VideoMessageExtra extra) {
        Utils.debug("##### doPlayAudio");
        if (chatListEventListener != null) {
            if (glViewVideo.getFileName() == null || !fileUtils.isFileExists(glViewVideo.getFileName())) {
                if (!TextUtils.isEmpty(videoUrl)) {
                    playDownloadListener = new TugDownloadListenerAdapter() {
                        @Override
                        public void onDownloadSuccess(TugTask task) {
                            if (playDownloadListener == this) {
                                playDownloadListener = null;
                            }
                            // Results for a URL the row no longer binds are ignored, so a late
                            // download cannot start playback on a reused row.
                            if (TextUtils.equals(videoUrl, task.getUrl())) {
                                Utils.debugFormat("ShortVideo: >> download video success %s", task.getUrl());
                                stopOldvideoAndSetVideoFileName(task.getLocalPath());
                                glViewVideo.setFileName(task.getLocalPath());
                                glViewVideo.setMsgUUID(data.getMsgUUID());
                                doPlayAudioInUI(data, chatListAdapter, chatListEventListener, videoData, extra);
                            }
                        }

                        @Override
                        public void onDownloadFail(TugTask task) {
                            if (playDownloadListener == this) {
                                playDownloadListener = null;
                            }
                            Utils.debug("ShortVideo: >> download video failed ");

                        }
                    };
                    Tug.getInstance().addTask(videoUrl, 2, fileHandler.getLocalVideoFilePath(videoUrl), playDownloadListener);
                }
                return;
            }
            // Audio from a different message is stopped before this one starts; the same message
            // is handed straight to playAudioInVideo.
            if (videoMessagePlayUtils.isAudioPlaying() && !videoMessagePlayUtils.isSame(data.getMsgUUID())) {
                Utils.debug("##### ShortVideo audioPlaying stop");
                videoMessagePlayUtils.stopPlayCurrentVideoAudio();
            }

            Utils.debugFormat("##### ShortVideo startPlay %s", glViewVideo.getFileName());
            // onPlayStart tags the player callback with the UUID, burned flag and status that
            // autoPlay and the end callback match against. It then routes audio by the user
            // setting, shows the playing state and marks the message read.
            videoMessagePlayUtils.playAudioInVideo(glViewVideo, data.getMsgUUID(), new VideoPlayCallback() {
                @Override
                public void onPlayStart() {
                    //set callback's extra
                    ShortVideoView.VideoMsgCallback videoMsgCallback = glViewVideo.getVideoMsgPlayerCallback();
                    if (videoMsgCallback != null) {
                        videoMsgCallback.setMsgUUID(data.getMsgUUID());
                        videoMsgCallback.setIsBurned(isBurned);
                        videoMsgCallback.setMsgStatus(data.getMsgStatus());
                    }
                    // The setting is negated, the same convention setSpeakerSwitcher and
                    // btnSwitchSpeaker use for changeSpeaker.
                    speakerHandler.changeSpeaker(!userSettingSP.isLoudSpeaker().get());
                    Utils.debugFormat("##### ShortVideo start");
                    setPlayVoiceAnim(isMine, true, isBurned, true, true);
                    showHideShareIcon(false);

                    changeVideoMessageReadStatus(isMine, data, videoData, extra);
                    // Only messages for which isSend is true are marked destroyed on start.
                    if (data.isSend()) {
                        setMsgDestroy(isBurned, data, chatListAdapter);

                    }
                }

                @Override
                public void onPlayStop() {
                    Utils.debugFormat("##### ShortVideo stop");
                    setPlayVoiceAnim(isMine, false, isBurned, false, true);
                    showHideShareIcon(true);
                    //还原听筒
                    CallService.getInstance().voiceMessagePlayOver();
                }
            });
        }
    }

    /**
     * Maps status -1, 1 and 4 onto the fail and loading icons; only 4 also gets the tap-to-resend
     * handler. Any other status leaves the icons as they are.
     */
    private void changeSendStatus() {
        switch (data.getMsgStatus()) {
            case -1:
                chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, -1);
                break;
            case 1:
                chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 1);
                break;
            case 4:
                chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 4);
                chatListAdapterUtils.clickToReSend(imgFail, data);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only for received messages whose unread dot is still showing, so repeated plays do not
     * rewrite the row. It writes readStatus 1 into the extra, re-serialises the JSON into msgRaw
     * and saves it in the background.
     */
    private void changeVideoMessageReadStatus(final boolean isMine, final DuduMessage data, final VideoMessageData videoData, final VideoMessageExtra videoExtra) {
        if (!isMine && imgUnread != null
                && imgUnread.getVisibility() != View.GONE) {
            videoExtra.setReadStatus(1);
            videoData.setExtra(videoExtra);
            data.setMsgRaw(videoData.toJsonString());
            updateDuduMessage(data);
            imgUnread.setVisibility(View.GONE);
        }
    }

    /**
     * Burned messages get status -2, which is saved and the row refreshed. The end callback counts
     * -2 among the statuses that stop image decoding.
     */
    private void setMsgDestroy(boolean isBurned, DuduMessage data, BaseChatListAdapter adapter) {
        if (isBurned) {
            data.setMsgStatus(-2);
            updateDuduMessage(data);
            adapter.notifyItemChanged(getAdapterPosition());
        }
    }

    /**
     * Runs the database write off the main thread.
     */
    @Background
    void updateDuduMessage(DuduMessage data) {
        dbHandler.updateDuduMessage(data);
    }

    /**
     * Main-thread entry that always animates the switcher; the five-argument form runs on the
     * caller's thread and lets bind skip the animation.
     */
    @UiThread
    void setPlayVoiceAnim(final boolean isMine, final boolean start, final boolean isBurned, final boolean doChangeSpeaker) {
        setPlayVoiceAnim(isMine, start, isBurned, doChangeSpeaker, true);
    }

    /**
     * The speaker switcher is updated first. The play icon changes only in the front-camera
     * layout: on start it takes an animated drawable chosen by sender and burned flag, and on stop
     * it goes back to the static icon only if the current drawable is an animation.
     */
    private void setPlayVoiceAnim(final boolean isMine, final boolean start, final boolean isBurned, final boolean doChangeSpeaker, final boolean doAnimation) {
        displaySwitchSpeakerButton(start, doChangeSpeaker, doAnimation);

        if (isFrontCamera) {
            if (start) {
                int backId;
                if (isMine) {
                    if (isBurned) {
                        backId = R.drawable.anim_video_burn_r;
                    } else {
                        backId = R.drawable.anim_chat_voice_r;
                    }
                } else {
                    if (isBurned) {
                        backId = R.drawable.anim_video_burn;
                    } else {
                        backId = R.drawable.anim_chat_voice;
                    }
                }

                viewPlay.setImageResource(backId);
                // The cast relies on all four start resources above being animation drawables.
                AnimationDrawable animationDrawable = (AnimationDrawable) viewPlay.getDrawable();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                if (viewPlay.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) viewPlay.getDrawable();
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    int backId;
                    if (isMine) {
                        if (isBurned) {
                            backId = R.drawable.ic_action_video_white_r_full;
                        } else {
                            backId = R.drawable.ic_action_audio_r_full;
                        }
                    } else {
                        if (isBurned) {
                            backId = R.drawable.ic_action_video_full_white;
                        } else {
                            backId = R.drawable.ic_action_audio_full;
                        }
                    }
                    viewPlay.setImageResource(backId);
                }
            }
        }
    }

    /**
     * Styles the voice bubble for the front-camera layout. The background is chosen by the burned
     * flag first and then by sender, the duration text is white on burned bubbles, and the idle
     * play icon matches the stop icons in setPlayVoiceAnim.
     */
    private void setVoicePlayView() {
        if (isFrontCamera) {
            int backId;
            if (isBurned) {
                backId = R.drawable.selector_bg_video_voice_burn;
            } else {
                if (isMine) {
                    backId = R.drawable.selector_bg_video_voice;
                } else {
                    backId = R.drawable.selector_bg_chat_other;
                }
            }
            rlVoicePlay.setBackgroundResource(backId);

            txtDuring.setTextColor(context.getResources().getColor(isBurned ? R.color.bg_white : R.color.bg_black));

            // The default is the icon for a sent, non-burned message.
            int viewPlayBackId = R.drawable.ic_action_audio_r_full;
            if (isMine) {
                if (isBurned) {
                    viewPlayBackId = R.drawable.ic_action_video_white_r_full;
                }
            } else {
                if (isBurned) {
                    viewPlayBackId = R.drawable.ic_action_video_full_white;
                } else {
                    viewPlayBackId = R.drawable.ic_action_audio_full;
                }
            }
            viewPlay.setImageResource(viewPlayBackId);
        }
    }

    protected String getPopMenuTitle(DuduMessage msg) {
        return null;
    }

    /**
     * Syncs the cached flag with the stored setting and changes the route only when asked. It then
     * picks one of six icons by speaker mode, then burned flag, then sender.
     */
    private void setSpeakerSwitcher(boolean doChangeSpeaker) {
        boolean targetStatus = userSettingSP.isLoudSpeaker().get();
        if (targetStatus != isLoudSpeaker) {
            isLoudSpeaker = targetStatus;
        }

        if (doChangeSpeaker) {
            speakerHandler.changeSpeaker(!isLoudSpeaker);
        }

        int backResourceId;
        if (isLoudSpeaker) {
            if (isBurned) {
                backResourceId = R.drawable.loudspeaker_red;
            } else {
                if (isMine) {
                    backResourceId = R.drawable.loudspeaker_blue;
                } else {
                    backResourceId = R.drawable.loudspeaker;
                }
            }
        } else {
            if (isBurned) {
                backResourceId = R.drawable.headphone_red;
            } else {
                if (isMine) {
                    backResourceId = R.drawable.headphone_blue;
                } else {
                    backResourceId = R.drawable.headphone;
                }
            }
        }
        // Setting the image only on change avoids needless redraws on every play-state update.
        if (resourceId != backResourceId) {
            switchHeadPhone.setImageResource(backResourceId);
            resourceId = backResourceId;
        }
    }

    /**
     * When an earphone is on, the whole method is skipped and the switcher is neither shown nor
     * hidden. For sent messages the fail and loading icons are hidden while the switcher shows,
     * and the send status comes back when it hides.
     */
    private void displaySwitchSpeakerButton(boolean show, boolean doChangeSpeaker, boolean doAnimation) {
        if (!speakerHandler.isEarphoneOn()) {
            if (isMine) {
                if (show) {
                    imgFail.setVisibility(View.GONE);
                    imgLoading.setVisibility(View.GONE);
                } else {
                    changeSendStatus();
                }
            }
            setSpeakerSwitcher(doChangeSpeaker);
            animUtils.showEarImage(switchHeadPhone, show, doAnimation);
        }
    }

    /**
     * Flips the stored setting and applies it, e.g. stored true becomes false and
     * changeSpeaker(true) is called. displaySwitchSpeakerButton then calls changeSpeaker again
     * with the same value through setSpeakerSwitcher.
     */
    @Click(R.id.iv_headphone_switcher)
    void btnSwitchSpeaker() {
        if (!Utils.isFastDoubleClick()) {
            isLoudSpeaker = !userSettingSP.isLoudSpeaker().get();
            userSettingSP.isLoudSpeaker().put(isLoudSpeaker);

            speakerHandler.changeSpeaker(!isLoudSpeaker);
            displaySwitchSpeakerButton(true, true, true);
        }
    }

    /**
     * Empty here; it is called on bind and on play start and stop with the visibility of the share
     * icon.
     */
    @UiThread
    protected void showHideShareIcon(boolean show) {
    }

    public View getHeadPhoneSwitch() {
        return switchHeadPhone;
    }

    /**
     * False when this row has no bound message or msg is null; otherwise the message UUIDs are
     * compared.
     */
    public boolean matchData(DuduMessage msg) {
        if (data == null || msg == null) {
            return false;
        }
        return TextUtils.equals(data.getMsgUUID(), msg.getMsgUUID());
    }

    /**
     * The listeners are removed from Tug but the fields are kept, so onAttachedToWindow can
     * register the pending one again.
     */
    @Override
    public void onDetachedFromWindow() {
        if (!TextUtils.isEmpty(videoUrl)) {
            Tug.getInstance().removeListener(videoUrl, downloadListener);
            Tug.getInstance().removeListener(videoUrl, playDownloadListener);
        }
    }

    /**
     * Only one pending listener is added back. playDownloadListener wins because its success goes
     * on to play the audio, which covers what the bind download would do.
     */
    @Override
    public void onAttachedToWindow() {
        if (!TextUtils.isEmpty(videoUrl)) {
            String localVideoFilePath = fileHandler.getLocalVideoFilePath(videoUrl);
            if (playDownloadListener != null) {
                Tug.getInstance().addTask(videoUrl, 2, localVideoFilePath, playDownloadListener);
            } else if (downloadListener != null) {
                Tug.getInstance().addTask(videoUrl, 2, localVideoFilePath, downloadListener);
            }
        }
    }
}
