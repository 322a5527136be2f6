/*
 * Records short video messages from a chat's recorder page and hands each finished file to an
 * OnVideoRecorderListener. A touch on the record button calls startVideoRecording, which moves the
 * status to starting and starts recordTick on a main-thread Handler. The recorder callback
 * handleMsgRecorderNotify moves the status to recording and saves a thumbnail. Lifting the finger
 * calls stopVideoRecording, which drops short takes or moves to stoping and calls
 * onVideoRecordEnd, and that either sends or shows the send UI. cancelRecording returns every
 * state to idle. The camera preview sits in a container added to chatView, and the camera is only
 * started or stopped while CallState reports idle.
 */
package me.torrenor.mobileedu.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.FileSendManager;
import me.torrenor.mobileedu.actions.interfaces.IFileSendManager;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.RecorderStatus;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.VoipImageHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.IVoipImageHandler;
import me.torrenor.mobileedu.listener.OnVideoRecorderListener;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.AnimUtils;
import me.torrenor.mobileedu.util.AudioUtils;
import me.torrenor.mobileedu.util.BeautyThinUtils;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IAnimUtils;
import me.torrenor.mobileedu.util.interfaces.IBeautyThinUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.views.AudioRecordWaveView;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.mobileedu.views.ProgressWheel;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * A video recorder page. The camera preview (createPreviewView, from the subclass) is shown in a
 * container over the chat list. Holding the record button records a video message; releasing it
 * sends the video, releasing it after sliding up off the button drops it. A recording that
 * reaches the longest length stops by itself and waits for the send (the progress wheel) or the
 * cancel button. Recordings shorter than a second are dropped with a hint.
 */
@EViewGroup
public class BaseVideoRecorderView extends BaseRecorderView {

    /**
     * Longest recording in seconds. It is passed to the recorder as its maximum, caps
     * recordedSeconds and is one full turn of the progress wheel, so 60000 ms maps to 360.
     */
    static final int MAX_RECORD_SECONDS = 60;
    /**
     * Shortest take that is kept: 999 ms elapsed is dropped unless the stop came from reaching the
     * maximum.
     */
    static final long MIN_RECORD_MS = 1000;
    /**
     * Period of recordTick, about ten progress updates a second.
     */
    private static final long TICK_MS = 100;
    private static final int FADE_MS = 200;

    /**
     * These fields are filled in by AndroidAnnotations, so they are still null while the
     * constructors run.
     */
    @Pref
    CostumSP_ costumSP;
    @App
    MainApp app;
    @Bean(AnimUtils.class)
    IAnimUtils animUtils;
    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean
    AudioUtils audioUtils;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @Bean(BeautyThinUtils.class)
    IBeautyThinUtils beautyThinUtils;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(FileSendManager.class)
    IFileSendManager fileSendManager;
    @Bean(VoipImageHandler.class)
    IVoipImageHandler voipImageHandler;
    @Bean(FileUtils.class)
    IFile fileUtils;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    /**
     * The host context as ILiveActivity; showPreviewView and hidePreviewView call it without a
     * null check, so the host must implement it.
     */
    @ContextEvent
    ILiveActivity liveActivity;

    /**
     * Views bound by id from the layout; every use checks for null, so a layout without one of
     * these ids still works.
     */
    @ViewById(R.id.whellprogress)
    ProgressWheel wheelProgress;
    @ViewById(R.id.record_waveview)
    AudioRecordWaveView recordWaveView;
    @ViewById(R.id.tv_start_delete_record)
    TextView tvStartDeleteRecord;
    @ViewById(R.id.id_btn_video_recorder)
    IconFontTextView btnStart;
    @ViewById(R.id.id_text_video_send)
    TextView sendText;
    @ViewById(R.id.id_btn_video_record_cancel)
    TextView btnCancel;

    /**
     * Holds the preview over the chat list; null until initPreviewView.
     */
    protected RelativeLayout previewContainer;
    /**
     * Picks the burn colours and toast background, and goes to the listener with each sent video.
     */
    protected boolean isBurned = false;
    /**
     * Which camera startPreview opens; changed only through switchCamera and passed along with
     * each sent video.
     */
    protected boolean frontCamera = true;

    /**
     * Kept so that showPreviewView can build the container later with the same tap handler.
     */
    private View.OnClickListener previewClickListener;
    private IconFontTextView cameraSwitchButton;
    /**
     * Guards show and hide, so the fade, the OpenGL flag and playback stop or restart happen once
     * per change.
     */
    private volatile boolean previewShow = false;
    private OnVideoRecorderListener onVideoRecorderListener;
    /**
     * Main-looper handler: recordTick runs on the UI thread whatever thread started the recording.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Paths of the current take, null when there is none; cleared on send or delete, so a later
     * cancel cannot delete a file already handed on.
     */
    private String videoFile;
    private String thumbFile;
    /**
     * Wall-clock start in ms; progress, the maximum and the minimum are all measured from it.
     */
    private long recordStartTime;
    private int recordedSeconds;
    /**
     * True while the finger of the current gesture is above the button's top edge.
     */
    private boolean inCancelZone = false;

    /**
     * Reposts itself every TICK_MS while the status is starting or recording. Once elapsed reaches
     * 60000 ms it calls stopVideoRecording(false, true), which leaves the take waiting for the
     * send button.
     */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            // Once the status leaves starting and recording the tick is not reposted, which ends
            // the loop.
            if (isStatus(RecorderStatus.starting) || isStatus(RecorderStatus.recording)) {
                long elapsed = System.currentTimeMillis() - recordStartTime;
                showRecordProgress(elapsed);
                if (elapsed >= MAX_RECORD_SECONDS * 1000L) {
                    stopVideoRecording(false, true);
                } else {
                    handler.postDelayed(this, TICK_MS);
                }
            }
        }
    };

    public BaseVideoRecorderView(Context context) {
        super(context);
    }

    public BaseVideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    void afterViews() {
        if (btnStart != null) {
            btnStart.setBackgroundResource(getRecordButtonBgRes());
            // The listener returns true on ACTION_DOWN, so the button keeps receiving the moves
            // and the release of the same gesture.
            btnStart.setOnTouchListener(this::onRecordButtonTouch);
        }
        if (recordWaveView != null) {
            recordWaveView.setColor(getConfigColor());
        }
        showIdleUI();
    }

    /**************************************** look ****************************************/

    protected int getConfigColor() {
        return getResources().getColor(R.color.video_recorder_color);
    }

    protected int getPreviewContainerColor() {
        return Color.BLACK;
    }

    protected int getRecordButtonBgRes() {
        return R.drawable.video_recorder_inner_circle;
    }

    /**
     * Background for the long-press alert, chosen by the burn flag.
     */
    protected int getAlertBgResId() {
        return isBurned ? R.drawable.shape_bg_burn_toast : R.drawable.shape_bg_toast;
    }

    /**
     * The kind of video written in the message: 0 a plain recording (1 is a call's video, 2 a
     * face-avatar recording).
     */
    protected int getVideoType() {
        return 0;
    }

    @Override
    public ColorStateList getTabColor() {
        return getResources().getColorStateList(R.color.selector_color_video_recorder_bottom_text);
    }

    @Override
    public void setInfoTextAlpha(float alpha) {
        if (tvStartDeleteRecord != null) {
            tvStartDeleteRecord.setAlpha(alpha);
        }
    }

    /**
     * Burn-after-reading recordings take the burn colour.
     */
    public void setVideoRecorder(boolean isBurned) {
        // The flag is stored even when the wave view is absent, so later sends still carry it.
        this.isBurned = isBurned;
        if (recordWaveView != null) {
            recordWaveView.setColor(isBurned ? getResources().getColor(R.color.selector_color_burn_recorder_bottom_text) : getConfigColor());
        }
    }

    public void setOnVideoRecordeListener(OnVideoRecorderListener listener) {
        this.onVideoRecorderListener = listener;
    }

    /**************************************** preview ****************************************/

    /**
     * The preview, or null for a page without one.
     */
    protected View createPreviewView() {
        return null;
    }

    /**
     * A button on the preview that turns the camera round; null for none.
     */
    protected IconFontTextView createCameraSwitchButton() {
        // Default button: a white icon-font glyph.
        IconFontTextView button = new IconFontTextView(getContext());
        button.setText(R.string.font_img_camera_switch);
        button.setTextColor(Color.WHITE);
        return button;
    }

    /**
     * Builds the preview container over the chat list once (hidden). A tap on it runs listener.
     * active tells whether this page is the one about to be shown; the container is built either
     * way, so a later show or destroy always finds it.
     */
    public void initPreviewView(View.OnClickListener listener, boolean active) {
        previewClickListener = listener;
        // A repeated call only replaces the tap handler; no second container is added to the chat
        // view.
        if (previewContainer != null) {
            previewContainer.setOnClickListener(listener);
            return;
        }
        // Without a chat view nothing is built, and showPreviewView then finds the container null
        // and does nothing.
        if (chatView == null) {
            return;
        }
        previewContainer = new RelativeLayout(getContext());
        previewContainer.setBackgroundColor(getPreviewContainerColor());
        previewContainer.setOnClickListener(listener);
        // The preview fills the container; the switch button, added after it, is drawn on top in
        // the top-right corner.
        View preview = createPreviewView();
        if (preview != null) {
            previewContainer.addView(preview, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        cameraSwitchButton = createCameraSwitchButton();
        if (cameraSwitchButton != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            previewContainer.addView(cameraSwitchButton, lp);
            cameraSwitchButton.setOnClickListener(v -> {
                // Taps are ignored while a take is running or waiting to be sent, and when
                // repeated too quickly.
                if (!Utils.isFastDoubleClick("recorder.camera.switch") && isStatus(RecorderStatus.idle)) {
                    switchCamera(!frontCamera);
                }
            });
        }
        previewContainer.setVisibility(GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // When the chat holds the send editor, the preview ends above it so the editor stays
        // visible; otherwise it fills the chat view.
        if (chatView.findViewById(R.id.chat_send_editor) != null) {
            lp.addRule(RelativeLayout.ABOVE, R.id.chat_send_editor);
        }
        chatView.addView(previewContainer, lp);
    }

    public boolean isPreviewShow() {
        return previewShow;
    }

    protected void setIsPreviewShow(boolean show) {
        previewShow = show;
    }

    /**
     * Builds the container if it is missing, using the last tap handler. Does nothing while the
     * preview is already shown; playback in the recorder panel stops here and restarts in
     * hidePreviewView.
     */
    public void showPreviewView(boolean start, boolean forAvatar) {
        if (previewContainer == null) {
            initPreviewView(previewClickListener, true);
        }
        if (previewContainer != null && !isPreviewShow()) {
            stopVideoAudioPlay();
            setIsPreviewShow(true);
            // The host runs OpenGL drawing while the preview is visible; hidePreviewView turns it
            // off again.
            liveActivity.setOpenglRunning(true);
            playFadeAinimation(previewContainer, true);
            startPreview(start);
        }
    }

    /**
     * With destroyPreview the camera is stopped even if the preview was already hidden.
     */
    public void hidePreviewView(boolean destroyPreview) {
        if (previewContainer != null && isPreviewShow()) {
            setIsPreviewShow(false);
            liveActivity.setOpenglRunning(false);
            restartVideoPlay();
            playFadeAinimation(previewContainer, false);
            if (destroyPreview) {
                stopPreview();
            }
        } else if (destroyPreview) {
            stopPreview();
        }
    }

    /**
     * Shows the preview again when its page comes back; startCamera also starts the camera.
     */
    public void resumePreview(boolean startCamera, boolean forAvatar) {
        showPreviewView(startCamera, forAvatar);
    }

    /**
     * Hides the preview when another page is chosen; stopCamera also stops the camera.
     */
    public void pausePreview(boolean stopCamera) {
        // The take is dropped first, so its files are deleted and the status is idle before the
        // preview goes.
        cancelRecording();
        hidePreviewView(stopCamera);
    }

    /**
     * Leaves the chat: any recording is dropped, the preview hidden and taken off the chat view.
     */
    public void destroyPreviewView(boolean destroyPreview) {
        cancelRecording();
        hidePreviewView(destroyPreview);
        // Clearing the container lets the next initPreviewView build a fresh one on the current
        // chat view.
        if (previewContainer != null) {
            ViewParent parent = previewContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(previewContainer);
            }
            previewContainer = null;
            cameraSwitchButton = null;
        }
    }

    /**
     * Starts the camera for the preview (unless a call holds it already).
     */
    void startPreview(boolean start) {
        systemStatus.setIsShowVideoPreview(true);
        // With start false only the preview flag is set. During a call the camera is left to the
        // call.
        if (start && CallState.getInstance().isIdle()) {
            cameraHandler.startCamera(null, frontCamera, false);
        }
    }

    /**
     * Stops the camera again, unless a call uses it.
     */
    void stopPreview() {
        systemStatus.setIsShowVideoPreview(false);
        if (CallState.getInstance().isIdle()) {
            cameraHandler.stopCamera(null);
        }
    }

    /**
     * The costume shown in the preview follows the saved costume settings.
     */
    protected void updatePreviewCostume() {
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera(boolean front) {
        // Stored first, so the next startPreview also opens the newly chosen camera.
        frontCamera = front;
        voipAndroidManager.switchCameraFrontBack(front);
    }

    protected void playFadeAinimation(View fadeView, boolean appear) {
        // Fades from 0 to 1 or from 1 to 0 over FADE_MS; visibility is set before the animation
        // starts.
        AlphaAnimation animation = new AlphaAnimation(appear ? 0f : 1f, appear ? 1f : 0f);
        animation.setDuration(FADE_MS);
        fadeView.setVisibility(appear ? VISIBLE : GONE);
        fadeView.startAnimation(animation);
    }

    /**
     * Subclasses animate the preview here: true when a take starts, false when it stops or is
     * cancelled.
     */
    protected void playRecordPreviewAnimation(boolean zoomIn) {
    }

    protected void stopVideoAudioPlay() {
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.stopVideoAudioPlay();
        }
    }

    protected void restartVideoPlay() {
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.restartVideoPlay();
        }
    }

    /**************************************** recording ****************************************/

    @SuppressLint("ClickableViewAccessibility")
    private boolean onRecordButtonTouch(View v, MotionEvent event) {
        // Down starts a take, move tracks the cancel zone, up sends or drops it, and cancel (the
        // system took the gesture) always drops it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                inCancelZone = false;
                // With the preview hidden, pressing record shows it and starts the camera before
                // recording begins.
                if (!isPreviewShow()) {
                    showPreviewView(true, false);
                }
                startVideoRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // y is relative to the button, so a negative value means the finger slid above it.
                // At y = -5 the hint switches to release-to-cancel, and back at y = 10 it returns;
                // the text changes only when the edge is crossed.
                boolean cancel = event.getY() < 0;
                if (cancel != inCancelZone) {
                    inCancelZone = cancel;
                    showCancelHint(cancel);
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (inCancelZone) {
                    cancelRecording();
                } else {
                    stopVideoRecording(true, false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                cancelRecording();
                return true;
            default:
                return false;
        }
    }

    private void showCancelHint(boolean cancel) {
        if (tvStartDeleteRecord != null) {
            tvStartDeleteRecord.setText(cancel ? R.string.audio_record_release_to_cancel : R.string.audio_record_slide_up_to_cancel);
        }
    }

    /**
     * Starts a recording into a new file of the video cache; the recorder reports through
     * handleMsgRecorderNotify.
     */
    protected void startVideoRecording() {
        // Only from idle; a press while a finished take waits in stoping is ignored.
        if (!isStatus(RecorderStatus.idle)) {
            return;
        }
        // Prepares the recorder when needed; the flag is true for type 2.
        if (videoAudioRecorderView != null && !videoAudioRecorderView.isVideoRecorderPrepared()) {
            videoAudioRecorderView.prepareVideoRecorder(getVideoType() == 2);
        }
        setStatus(RecorderStatus.starting);
        // Pager swipes are blocked during a take and unblocked on each path back to idle: cancel,
        // onVideoRecordEnd(false) and send.
        disableParentTouch();
        // One UUID name serves both files, so the video and its thumbnail share a base name in
        // their cache folders.
        String name = "video_" + Utils.getUUID();
        videoFile = fileHandler.getCacheDirByType(IFileHandler.CacheDir.VIDEO) + name + ".mp4";
        thumbFile = fileHandler.getCacheDirByType(IFileHandler.CacheDir.IMAGE) + name + ".jpg";
        recordStartTime = System.currentTimeMillis();
        recordedSeconds = 0;
        showRecordingUI();
        playRecordPreviewAnimation(true);
        voipAndroidManager.setVideoMessageMaxDuration(MAX_RECORD_SECONDS);
        voipAndroidManager.startRecordingVideoMessage(videoFile, this::handleMsgRecorderNotify);
        // Removing first keeps a single tick loop running.
        handler.removeCallbacks(recordTick);
        handler.postDelayed(recordTick, TICK_MS);
    }

    /**
     * Status 0 or more: the recorder is writing; the preview thumbnail is taken from the camera's
     * last frame. A negative status is a failed recording.
     */
    @Background
    public void handleMsgRecorderNotify(int code) {
        // The first non-negative code moves starting to recording and saves the thumbnail once;
        // later codes change nothing.
        if (code >= 0) {
            if (isStatus(RecorderStatus.starting)) {
                setStatus(RecorderStatus.recording);
                saveThumbnail(thumbFile);
            }
        } else if (isStatus(RecorderStatus.starting) || isStatus(RecorderStatus.recording)) {
            handler.removeCallbacks(recordTick);
            voipAndroidManager.stopRecordingVideoMessage();
            setStatus(RecorderStatus.idle);
            app.toast(R.string.tips_video_record_failed);
            onVideoRecordEnd(false, false);
        }
    }

    /**
     * Takes the camera's last frame from systemStatus. An empty frame or a null path writes
     * nothing, and a conversion error is only logged, so the take goes on and later sends with a
     * null thumbnail.
     */
    private void saveThumbnail(final String path) {
        systemStatus.getLastFrame(image -> {
            if (image == null || image.data == null || image.data.length == 0 || path == null) {
                return;
            }
            try {
                voipImageHandler.convertToImage(path, image);
            } catch (Exception e) {
                Utils.debugFormat("BaseVideoRecorderView thumbnail: %s", e.getMessage());
            }
        });
    }

    /**
     * Ends the recording: a recording shorter than a second is dropped with a hint; otherwise it
     * is sent at once (send) or waits for the send button.
     */
    private void stopVideoRecording(boolean send, boolean reachMaxTime) {
        // A second stop is a no-op: after the maximum has set stoping, the finger's release calls
        // this again and returns here.
        if (!isStatus(RecorderStatus.starting) && !isStatus(RecorderStatus.recording)) {
            return;
        }
        handler.removeCallbacks(recordTick);
        long elapsed = System.currentTimeMillis() - recordStartTime;
        voipAndroidManager.stopRecordingVideoMessage();
        playRecordPreviewAnimation(false);
        // For example, 700 ms elapsed deletes the files, goes idle and shows the long-press hint.
        if (elapsed < MIN_RECORD_MS && !reachMaxTime) {
            deleteRecordedFiles();
            setStatus(RecorderStatus.idle);
            showNeedLongPressTips();
            onVideoRecordEnd(false, false);
            return;
        }
        // Whole seconds, rounded down and clamped to 1..60: 2900 ms gives 2 and 61300 ms gives 60.
        recordedSeconds = (int) Math.max(1, Math.min(MAX_RECORD_SECONDS, elapsed / 1000));
        // stoping marks a stopped take whose files still belong to this view; the send button acts
        // only in this state.
        setStatus(RecorderStatus.stoping);
        onVideoRecordEnd(true, !send);
    }

    /**
     * Drops a recording in progress or one waiting to be sent.
     */
    private void cancelRecording() {
        // Removed first so the tick cannot stop the take in the middle of a cancel.
        handler.removeCallbacks(recordTick);
        // The recorder is only stopped if it is still running; in stoping it has already been
        // stopped.
        if (isStatus(RecorderStatus.starting) || isStatus(RecorderStatus.recording)) {
            voipAndroidManager.stopRecordingVideoMessage();
            playRecordPreviewAnimation(false);
        }
        // From starting, recording or stoping the files are deleted and the idle UI restored; from
        // idle nothing happens.
        if (!isStatus(RecorderStatus.idle)) {
            deleteRecordedFiles();
            setStatus(RecorderStatus.idle);
            enableParentTouch();
            showIdleUI();
        }
    }

    /**
     * Set to idle from outside (the panel is being hidden) while recording: the recording is
     * dropped.
     */
    @Override
    public void setRecorderStatus(RecorderStatus recorderStatus) {
        // Idle set from outside while busy goes through cancelRecording, so the files are deleted
        // and swipes are allowed again.
        if (recorderStatus == RecorderStatus.idle && !isStatus(RecorderStatus.idle)) {
            cancelRecording();
        } else {
            setStatus(recorderStatus);
        }
    }

    /**
     * Writes the inherited status without the cancel logic of the override; internal transitions
     * use it so that going idle after a send cancels nothing.
     */
    private void setStatus(RecorderStatus recorderStatus) {
        super.setRecorderStatus(recorderStatus);
    }

    /**
     * delete results are ignored, so a file that was never written is no problem.
     */
    private void deleteRecordedFiles() {
        if (videoFile != null) {
            new File(videoFile).delete();
        }
        if (thumbFile != null) {
            new File(thumbFile).delete();
        }
        videoFile = null;
        thumbFile = null;
    }

    /**
     * success false: nothing to send, back to idle. showSendUI: the recording waits for the send
     * or cancel button; otherwise it is sent now.
     */
    @UiThread
    public void onVideoRecordEnd(boolean success, boolean showSendUI) {
        if (!success) {
            enableParentTouch();
            showIdleUI();
            return;
        }
        // The thumbnail is reported before sending or waiting, and only if its file exists.
        if (onVideoRecorderListener != null && thumbFile != null && new File(thumbFile).exists()) {
            onVideoRecorderListener.onVideoPreviewThumbObtained(thumbFile);
        }
        if (showSendUI) {
            showSendUI();
        } else {
            sendRecordedVideo();
        }
    }

    @Click(R.id.whellprogress)
    void onBtnRecordSendClick() {
        if (!Utils.isFastDoubleClick("recorder.send") && isStatus(RecorderStatus.stoping)) {
            sendRecordedVideo();
        }
    }

    @Click(R.id.id_btn_video_record_cancel)
    void onBtnRecordCancelClick() {
        if (!Utils.isFastDoubleClick("recorder.cancel")) {
            cancelRecording();
        }
    }

    private void sendRecordedVideo() {
        // Paths are copied and cleared, and the view goes idle before the send, so a later cancel
        // cannot delete the handed-over files; the thumbnail is null if it was never written.
        String file = videoFile;
        String thumb = thumbFile != null && new File(thumbFile).exists() ? thumbFile : null;
        videoFile = null;
        thumbFile = null;
        setStatus(RecorderStatus.idle);
        enableParentTouch();
        showIdleUI();
        // A missing video only shows a toast; the UI is already idle.
        if (file == null || !new File(file).exists()) {
            app.toast(R.string.tips_video_record_failed);
            return;
        }
        if (onVideoRecorderListener != null) {
            onVideoRecorderListener.onVideoRecorded(file, thumb, recordedSeconds, isBurned, getVideoType(), frontCamera);
        }
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.playRecordSendSound();
        }
        // The event name depends on the video type, with type 2 counted separately.
        analyticsUtils.addSingleEvent(getVideoType() == 2 ? "face_video_message_send" : "video_message_send");
    }

    /**************************************** ui ****************************************/

    private void showRecordProgress(long elapsedMs) {
        if (wheelProgress != null) {
            // Degrees of the wheel: elapsed * 360 / 60000, so 15000 ms gives 90 and 60000 ms gives
            // 360.
            wheelProgress.setProgress((int) (elapsedMs * 360 / (MAX_RECORD_SECONDS * 1000L)));
        }
        if (recordWaveView != null) {
            recordWaveView.updateCurrTime((int) (elapsedMs / 1000));
        }
    }

    /**
     * Only the record button is shown, the wheel is reset to 0 and the hint returns to the
     * long-press text.
     */
    private void showIdleUI() {
        setVisible(btnStart, true);
        setVisible(wheelProgress, false);
        setVisible(sendText, false);
        setVisible(btnCancel, false);
        setVisible(recordWaveView, false);
        if (wheelProgress != null) {
            wheelProgress.setProgress(0);
        }
        if (recordWaveView != null) {
            recordWaveView.cancelBlinkAnimation();
        }
        if (tvStartDeleteRecord != null) {
            tvStartDeleteRecord.setText(R.string.tips_video_audio_record_need_long_press);
        }
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.setImgButtonVisiabe(true);
        }
    }

    /**
     * btnStart is left as it is, so it stays visible under the finger that holds it.
     */
    private void showRecordingUI() {
        setVisible(wheelProgress, true);
        setVisible(recordWaveView, true);
        setVisible(sendText, false);
        setVisible(btnCancel, false);
        showCancelHint(false);
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.setImgButtonVisiabe(false);
        }
    }

    /**
     * The wheel stays as the send target, next to the send text and the cancel button; the record
     * button is hidden.
     */
    private void showSendUI() {
        setVisible(btnStart, false);
        setVisible(wheelProgress, true);
        setVisible(sendText, true);
        setVisible(btnCancel, true);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @UiThread
    public void showNeedLongPressTips() {
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.showRecordAlertTips(getResources().getString(R.string.tips_video_audio_record_need_long_press),
                    getAlertBgResId());
        }
    }

    @UiThread
    public void enableParentTouch() {
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.enableViewPagerTouch();
        }
    }

    @UiThread
    public void disableParentTouch() {
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.disableViewPagerTouch();
        }
    }

    /**
     * The take is dropped and the camera stopped, but previewShow stays true so onResume can start
     * it again.
     */
    @Override
    public void onPause() {
        cancelRecording();
        if (isPreviewShow()) {
            stopPreview();
        }
    }

    @Override
    public void onResume() {
        // The camera is restarted only if the preview was shown when the page paused.
        if (isPreviewShow()) {
            startPreview(true);
        }
    }
}
