/*
 * A touch listener on the record button drives everything. A press starts the recorder into a new
 * cache file, and moving above the button's top edge switches the hint and cancel icon. The
 * release then drops or ends the recording, depending on where the finger is. While recording, a
 * runnable on a main-thread Handler shows the elapsed seconds every 200 ms. Every ending goes
 * through finishRecord, which stops the ticks, returns the panel to idle, and then deletes the
 * file or passes it to the listener. Setting the idle status from outside, destroy and onPause all
 * drop a recording in progress.
 */
package me.torrenor.mobileedu.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.RecorderStatus;
import me.torrenor.mobileedu.handler.AudioRecorder;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IAudioRecorder;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.OnAudioRecordedListener;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.views.AudioRecordWaveView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The voice page of the recorder panel: hold the button to record a voice message, release to
 * send it, or slide up off the button and release to drop it. The time recorded shows above the
 * button while recording; recordings shorter than a second are dropped with a hint, and one that
 * reaches the longest length is sent by itself.
 */
@EViewGroup(R.layout.view_audio_record)
public class AudioRecordView extends BaseRecorderView {

    /**
     * Shortest recording kept; for example, a 900 ms recording is deleted and the long-press hint
     * is shown.
     */
    static final long MIN_DURATION_MS = 1000;
    /**
     * Interval of the elapsed-time refresh.
     */
    private static final long TICK_MS = 200;

    @App
    MainApp app;
    @Bean(AudioRecorder.class)
    IAudioRecorder audioRecorder;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @ViewById(R.id.id_audio_record_bt)
    View btnRecord;
    @ViewById(R.id.record_waveview)
    AudioRecordWaveView recordWaveView;
    @ViewById(R.id.tv_start_delete_record)
    TextView txtHint;
    @ViewById(R.id.icon_audio_cancel)
    View iconCancel;

    private OnAudioRecordedListener onAudioRecordedListener;
    /**
     * True while the finger is above the button's top edge; decides whether the release drops the
     * recording.
     */
    private boolean inCancelZone = false;
    /**
     * Bound to the main looper, so the ticks and the posted completion callback both run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The runnable stops rescheduling itself once the recorder is no longer recording.
            if (audioRecorder.isRecording()) {
                if (recordWaveView != null) {
                    // Milliseconds become whole seconds, so 1999 ms shows as 1.
                    recordWaveView.updateCurrTime(audioRecorder.getAudioRecordedMs() / 1000);
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AudioRecordView(Context context) {
        super(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @AfterViews
    void afterViews() {
        btnRecord.setOnTouchListener(this::onRecordTouch);
        showIdle();
    }

    public void setOnAudioRecordedListener(OnAudioRecordedListener listener) {
        this.onAudioRecordedListener = listener;
    }

    public boolean isAudioRecording() {
        return audioRecorder.isRecording();
    }

    @Override
    public ColorStateList getTabColor() {
        return getResources().getColorStateList(R.color.selector_color_audio_recorder_bottom_text);
    }

    @Override
    public void setInfoTextAlpha(float alpha) {
        if (txtHint != null) {
            txtHint.setAlpha(alpha);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onRecordTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the button, so a negative value means the finger is above
                // it; the hint is redrawn only when the side changes, for example once when moving
                // from y 10 to y -5.
                boolean cancel = event.getY() < 0;
                if (cancel != inCancelZone) {
                    inCancelZone = cancel;
                    showCancelZone(cancel);
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                stopRecord(inCancelZone);
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                // A cancelled gesture, such as a parent taking over the touch, always drops the
                // recording.
                stopRecord(true);
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }

    private void startRecord() {
        // A second press while already recording is ignored.
        if (audioRecorder.isRecording()) {
            return;
        }
        inCancelZone = false;
        // Goes through the override below, which passes any non-idle status straight to
        // BaseRecorderView.
        setRecorderStatus(RecorderStatus.recording);
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.stopVideoAudioPlay();
            videoAudioRecorderView.disableViewPagerTouch();
            videoAudioRecorderView.setImgButtonVisiabe(false);
        }
        // A fresh UUID per recording keeps earlier files from being overwritten.
        String file = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AUDIO) + Utils.getUUID() + ".amr";
        // When the recorder ends by itself, this callback posts finishRecord(false), so that
        // recording is sent rather than dropped.
        audioRecorder.startRecord(file, () -> handler.post(() -> finishRecord(false)));
        if (recordWaveView != null) {
            recordWaveView.setVisibility(VISIBLE);
            recordWaveView.updateCurrTime(0);
        }
        showCancelZone(false);
        // The first time refresh comes 200 ms after the start.
        handler.postDelayed(tick, TICK_MS);
    }

    /**
     * Ends the recording: cancel drops it, otherwise it goes to the listener when long enough.
     */
    public void stopRecord(boolean cancel) {
        if (!audioRecorder.isRecording()) {
            // When nothing is recording, for example on the release after the recorder already
            // ended by itself, only the display is reset, and only if it is not idle already.
            if (!isStatus(RecorderStatus.idle)) {
                showIdle();
            }
            return;
        }
        // The recorder is stopped before finishRecord reads the file and duration from it.
        audioRecorder.stopRecord(cancel);
        finishRecord(cancel);
    }

    private void finishRecord(boolean cancel) {
        handler.removeCallbacks(tick);
        // Drops the completion callback given in startRecord.
        audioRecorder.releaseAudioRecordListener();
        String file = audioRecorder.getRecordingFile();
        int durationMs = audioRecorder.getAudioDurationMs();
        // Every outcome below leaves the panel idle.
        showIdle();
        if (cancel) {
            deleteFile(file);
            return;
        }
        // Too short: the file is removed and the long-press hint is shown.
        if (durationMs < MIN_DURATION_MS) {
            deleteFile(file);
            if (videoAudioRecorderView != null) {
                videoAudioRecorderView.showRecordAlertTips(getResources().getString(R.string.tips_audio_need_long_press));
            }
            return;
        }
        if (onAudioRecordedListener != null && file != null) {
            // The duration handed on is at least 1, even if getAudioDuration gives 0.
            onAudioRecordedListener.onAudioRecorded(Math.max(1, audioRecorder.getAudioDuration()), file);
            if (videoAudioRecorderView != null) {
                videoAudioRecorderView.playRecordSendSound();
            }
        }
    }

    private static void deleteFile(String file) {
        if (file != null) {
            new File(file).delete();
        }
    }

    private void showCancelZone(boolean cancel) {
        if (txtHint != null) {
            txtHint.setText(cancel ? R.string.audio_record_release_to_cancel : R.string.audio_record_slide_up_to_cancel);
        }
        if (iconCancel != null) {
            iconCancel.setSelected(cancel);
        }
    }

    private void showIdle() {
        // Calls BaseRecorderView directly, bypassing the override, so going idle here never leads
        // back into stopRecord.
        super.setRecorderStatus(RecorderStatus.idle);
        if (recordWaveView != null) {
            recordWaveView.cancelBlinkAnimation();
            recordWaveView.setVisibility(INVISIBLE);
        }
        if (txtHint != null) {
            txtHint.setText(R.string.tips_audio_need_long_press);
        }
        if (iconCancel != null) {
            iconCancel.setSelected(false);
        }
        if (videoAudioRecorderView != null) {
            videoAudioRecorderView.enableViewPagerTouch();
            videoAudioRecorderView.setImgButtonVisiabe(true);
        }
    }

    /**
     * Set to idle from outside (the panel is being hidden): a recording in progress is dropped.
     */
    @Override
    public void setRecorderStatus(RecorderStatus recorderStatus) {
        // Idle requested during a recording, for example 3 s into it, drops that recording instead
        // of just changing the status.
        if (recorderStatus == RecorderStatus.idle && audioRecorder.isRecording()) {
            stopRecord(true);
        } else {
            super.setRecorderStatus(recorderStatus);
        }
    }

    /**
     * The panel is leaving: a recording in progress is dropped.
     */
    public void destroy() {
        stopRecord(true);
    }

    @Override
    public void onPause() {
        // Pausing drops a recording in progress rather than keeping it.
        stopRecord(true);
    }
}
