package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import me.torrenor.mobileedu.actions.CostumeActions;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.activity.view.interfaces.IShortVideoView;
import me.torrenor.mobileedu.adapter.OnVideoPlayCallbackAdapter;
import me.torrenor.mobileedu.handler.CostumHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.IconFontHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICostum;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.IIconFont;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipAndroid;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;

/**
 * The video of a video message in a chat row. It shows the message's snapshot until frames
 * arrive, plays the video silently in a loop (startPlayingVideoMessage) and, on a tap, with its
 * sound (startPlayingAudioInVideo); the end of a voiced play is reported to the callback. The
 * player's callback (a VideoMsgCallback) outlives the row: when the row is reused for another
 * message the callback is only hidden, so a sound that is still playing can be found and taken
 * back by the row that shows its message again.
 */
@EView
public class ShortVideoView extends CostumeVideoView implements IShortVideoView {

    /**
     * Player status of a file played to its end.
     */
    private static final int STATUS_END = 0;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(IconFontHandler.class)
    IIconFont iconFontHandler;
    @Bean(CostumHandler.class)
    ICostum costumHandler;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(CostumeActions.class)
    ICostumeAction costumeAction;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String fileName;
    private String msgUUID;
    private float thin = 1f;
    private boolean withAudio = false;
    private boolean isVideoPlaying = false;
    private boolean acceptDecodeImage = true;
    private boolean isJumpVideo = false;
    private boolean back = false;
    private Bitmap thumbImage;
    private String thumbImageUrl;
    private OnVideoPlayCallbackAdapter callback;
    private CallBack stateCallBack;
    private VideoMsgCallback videoMsgPlayerCallback;

    public ShortVideoView(Context context) {
        super(context);
    }

    public ShortVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterInject
    void init() {
        setWillNotDraw(false);
    }

    @Override
    protected Costume findCostume(String costumeId) {
        return costumHandler == null ? null : costumHandler.getCostum(costumeId);
    }

    /******************************** state ********************************/

    @Override
    public IShortVideoView setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    @Override
    public IShortVideoView setThin(float thin) {
        this.thin = thin;
        update();
        return this;
    }

    @Override
    public float getThin() {
        return thin;
    }

    @Override
    public IShortVideoView setWithAudio(boolean withAudio) {
        this.withAudio = withAudio;
        return this;
    }

    @Override
    public boolean isWithAudio() {
        return withAudio;
    }

    public void setIsVideoPlaying(boolean isVideoPlaying) {
        this.isVideoPlaying = isVideoPlaying;
    }

    public boolean isVideoPlaying() {
        return isVideoPlaying;
    }

    /**
     * A burned message that has been seen stops taking frames and keeps its snapshot.
     */
    public void setAcceptDecodeImage(boolean acceptDecodeImage) {
        this.acceptDecodeImage = acceptDecodeImage;
    }

    public void setIsJumpVideo(boolean isJumpVideo) {
        this.isJumpVideo = isJumpVideo;
    }

    public void setBack(boolean back) {
        this.back = back;
    }

    public boolean isBack() {
        return back;
    }

    @Override
    public IShortVideoView setCallBack(CallBack callback) {
        this.stateCallBack = callback;
        return this;
    }

    public void setCallback(OnVideoPlayCallbackAdapter callback) {
        this.callback = callback;
    }

    public VideoMsgCallback getVideoMsgPlayerCallback() {
        return videoMsgPlayerCallback;
    }

    /**
     * Takes over a player callback, for instance one still playing the sound of this row's
     * message, so its end reaches this view.
     */
    public void setVideoMsgPlayerCallback(VideoMsgCallback callback) {
        videoMsgPlayerCallback = callback;
        if (callback != null) {
            callback.view = this;
        }
    }

    /******************************** snapshot ********************************/

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
        if (thumbImage != null) {
            showImage(thumbImage);
        }
    }

    /**
     * Loads the snapshot (a url or a local path) and shows it, unless another snapshot has been
     * asked for in the meantime.
     */
    public void setThumbImageUrl(final String url) {
        thumbImageUrl = url;
        if (TextUtils.isEmpty(url) || imageUtils == null) {
            return;
        }
        int size = Math.max(getWidth(), 320);
        imageUtils.getBitmapByUrl(url, size, size, (path, bitmap) -> {
            if (bitmap != null && TextUtils.equals(url, thumbImageUrl) && !isVideoPlaying) {
                thumbImage = bitmap;
                showImage(bitmap);
            }
        });
    }

    /**
     * Frames from the player; ignored once decoded images are no longer accepted.
     */
    public void showVideoFrame(Bitmap frame) {
        if (acceptDecodeImage) {
            showImage(frame);
        }
    }

    /******************************** playing ********************************/

    private VideoMsgCallback newPlayerCallback(String file) {
        VideoMsgCallback cb = new VideoMsgCallback(file, msgUUID);
        setVideoMsgPlayerCallback(cb);
        return cb;
    }

    /**
     * Plays the file without its sound, looping.
     */
    @Override
    public IShortVideoView startPlayingVideoMessage(String file) {
        if (Utils.isNull(file) || voipAndroidManager == null) {
            return this;
        }
        isVideoPlaying = true;
        notifyState(1);
        voipAndroidManager.startPlayingVideoMessage(file, false, newPlayerCallback(file));
        return this;
    }

    /**
     * Plays the file again from the start with its sound.
     */
    @Override
    public IShortVideoView startPlayingAudioInVideo(String file) {
        if (Utils.isNull(file) || voipAndroidManager == null) {
            return this;
        }
        withAudio = true;
        isVideoPlaying = true;
        VideoMsgCallback cb = newPlayerCallback(file);
        cb.withAudio = true;
        voipAndroidManager.stopPlayingVideoMessage(file, true, false, cb);
        voipAndroidManager.startPlayingVideoMessage(file, true, cb);
        notifyState(2);
        if (callback != null) {
            callback.start(file);
        }
        return this;
    }

    /**
     * Stops the sound and goes back to the silent loop.
     */
    @Override
    public void stopPlayingAudioInVideo(String file) {
        if (Utils.isNull(file) || voipAndroidManager == null) {
            return;
        }
        withAudio = false;
        VideoMsgCallback cb = videoMsgPlayerCallback;
        if (cb != null) {
            cb.withAudio = false;
        }
        voipAndroidManager.stopPlayingVideoMessage(file, true, true, cb);
        startPlayingVideoMessage(file);
    }

    /**
     * remainVideo keeps the last frame on screen; stopAudio also ends the sound.
     */
    @Override
    public IShortVideoView stopPlayingVideoMessage(String file, boolean remainVideo, boolean stopAudio) {
        if (voipAndroidManager != null && !Utils.isNull(file)) {
            voipAndroidManager.stopPlayingVideoMessage(file, remainVideo, stopAudio, videoMsgPlayerCallback);
        }
        if (stopAudio) {
            withAudio = false;
        }
        isVideoPlaying = false;
        if (!remainVideo && thumbImage != null) {
            showImage(thumbImage);
        }
        notifyState(0);
        return this;
    }

    @Override
    public void stopPlaying() {
        if (!Utils.isNull(fileName)) {
            stopPlayingVideoMessage(fileName, false, withAudio);
        }
        if (videoMsgPlayerCallback != null) {
            videoMsgPlayerCallback.view = null;
        }
        videoMsgPlayerCallback = null;
        withAudio = false;
        isVideoPlaying = false;
    }

    /**
     * Lets go of the player without stopping it: the row is going to show another message.
     */
    public void resetShortVideoViewWithoutStopPlaying() {
        if (videoMsgPlayerCallback != null) {
            videoMsgPlayerCallback.view = null;
        }
        videoMsgPlayerCallback = null;
        withAudio = false;
        isVideoPlaying = false;
        thumbImage = null;
        video = null;
        postInvalidate();
    }

    private void notifyState(int state) {
        if (stateCallBack != null) {
            stateCallBack.shortVideoState(this, state);
        }
    }

    /**
     * Called on the main thread when the player is done with a file.
     */
    void onPlayerNotify(VideoMsgCallback cb, String file, int status) {
        if (cb != videoMsgPlayerCallback) {
            return;
        }
        if (cb.withAudio) {
            cb.withAudio = false;
            withAudio = false;
            if (callback != null) {
                callback.end(file);
            }
            if (status == STATUS_END && TextUtils.equals(file, fileName)) {
                startPlayingVideoMessage(file);
            }
        } else if (status == STATUS_END && isVideoPlaying && TextUtils.equals(file, fileName)
                && voipAndroidManager.getVideoMessageDuration(file) > 0) {
            // The silent play loops (a file with no length would loop without pause).
            voipAndroidManager.startPlayingVideoMessage(file, false, cb);
        } else {
            isVideoPlaying = false;
            notifyState(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!withAudio && isVideoPlaying && !Utils.isNull(fileName) && voipAndroidManager != null) {
            voipAndroidManager.stopPlayingVideoMessage(fileName, false, false, videoMsgPlayerCallback);
            isVideoPlaying = false;
        }
    }

    /**
     * The player's callback for one file of one message. While hidden (its row shows another
     * message) the player's notices are not passed on to any view.
     */
    public static class VideoMsgCallback implements VoipAndroid.VideoMsgPlayerCallback {

        private final String videoFilename;
        private String msgUUID;
        private boolean hide = false;
        private boolean isBurned = false;
        private int msgStatus;
        volatile boolean withAudio = false;
        volatile ShortVideoView view;
        private final Handler handler = new Handler(Looper.getMainLooper());

        VideoMsgCallback(String videoFilename, String msgUUID) {
            this.videoFilename = videoFilename;
            this.msgUUID = msgUUID;
        }

        @Override
        public void videoMsgPlayerNotify(final String file, final int status) {
            handler.post(() -> {
                ShortVideoView target = view;
                if (!hide && target != null) {
                    target.onPlayerNotify(VideoMsgCallback.this, file, status);
                } else {
                    withAudio = false;
                }
            });
        }

        public String getVideoFilename() {
            return videoFilename;
        }

        public String getMsgUUID() {
            return msgUUID;
        }

        public void setMsgUUID(String msgUUID) {
            this.msgUUID = msgUUID;
        }

        public boolean isHide() {
            return hide;
        }

        public void setHide(boolean hide) {
            this.hide = hide;
        }

        public boolean isBurned() {
            return isBurned;
        }

        public void setIsBurned(boolean isBurned) {
            this.isBurned = isBurned;
        }

        public int getMsgStatus() {
            return msgStatus;
        }

        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }
    }
}
