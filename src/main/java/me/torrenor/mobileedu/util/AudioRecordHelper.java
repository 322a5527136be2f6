/*
 * Runs hold-to-talk recording on the main thread's handler. The button's touch listener starts
 * recording on press. Moving toggles inCancelZone, and release or a cancelled gesture calls
 * stopRecord. The tick runnable refreshes the state window every 200 ms while the recorder reports
 * recording. deliver is the one route to the listener, either from stopRecord or when the recorder
 * ends by itself. It drops anything shorter than one second.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.AudioRecorder;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IAudioRecorder;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.listener.AudioRecordListener;
import me.torrenor.mobileedu.listener.OnAudioRecordedListener;
import me.torrenor.mobileedu.util.interfaces.IAudioRecordHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Hold-to-talk on a button: pressing starts a voice message, releasing sends it, sliding the
 * finger up off the button and releasing there drops it. A small window over the button shows the
 * time recorded and what releasing will do.
 */
@EBean
public class AudioRecordHelper implements IAudioRecordHelper {

    /**
     * Shorter recordings are dropped with a hint to hold the button.
     */
    static final int MIN_DURATION_MS = 1000;

    /**
     * Refresh period of the state window in milliseconds, so the timer text moves five times a
     * second.
     */
    private static final int TICK_MS = 200;

    @RootContext
    Context context;

    @Bean(AudioRecorder.class)
    IAudioRecorder audioRecorder;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    /**
     * Null is allowed. A finished recording is then not reported to anyone.
     */
    private OnAudioRecordedListener listener;
    private PopupWindow stateWindow;
    private TextView stateText;
    private View anchor;
    /**
     * True while the finger is above the button. It decides whether the release deletes the
     * recording.
     */
    private boolean inCancelZone;
    /**
     * Bound to the main looper, so the tick and the recorder's end callback run on the UI thread
     * with the window and the touch handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The tick stops rescheduling itself once the recorder is no longer recording.
            if (audioRecorder.isRecording()) {
                updateStateWindow();
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    public void setOnAudioRecordedListener(OnAudioRecordedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isAudioRecording() {
        return audioRecorder.isRecording();
    }

    /**
     * Ends the recording: delete drops it, else it goes to the listener (when long enough).
     */
    @Override
    public void stopRecord(boolean delete) {
        // Removed before the check, so a pending tick is dropped even if the recorder has already
        // stopped.
        handler.removeCallbacks(tick);
        if (!audioRecorder.isRecording()) {
            return;
        }
        audioRecorder.stopRecord(delete);
        // The listener is released after stopping, so the recorder's own end callback does not
        // deliver the same recording a second time.
        audioRecorder.releaseAudioRecordListener();
        if (!delete) {
            deliver();
        }
    }

    private void deliver() {
        String file = audioRecorder.getRecordingFile();
        // Under 1000 ms, for example 800, the file is deleted and a hint is shown. The listener is
        // never called.
        if (audioRecorder.getAudioDurationMs() < MIN_DURATION_MS) {
            if (file != null) {
                new java.io.File(file).delete();
            }
            Toast.makeText(context, R.string.tips_audio_need_long_press, Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            // At least one second is shown for a recording just over the minimum.
            listener.onAudioRecorded(Math.max(1, audioRecorder.getAudioDuration()), file);
        }
    }

    @Override
    public void dismissAudioRecordStateWindow() {
        // Safe to call at any time: it does nothing before the first window exists or when the
        // window is already closed.
        if (stateWindow != null && stateWindow.isShowing()) {
            stateWindow.dismiss();
        }
    }

    @Override
    public void initAudioRecorderButton(View parentView) {
        // Kept as the anchor on which the state window is shown.
        anchor = parentView;
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        startRecord();
                        // Returning true for the press keeps the following move, release and
                        // cancel events coming to this view.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Above the button's top edge the release drops the recording.
                        boolean cancel = event.getY() < 0;
                        // The text is redrawn only when the finger crosses the edge, not on every
                        // move.
                        if (cancel != inCancelZone) {
                            inCancelZone = cancel;
                            updateStateWindow();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        // A release in the cancel zone deletes the recording. Otherwise it is
                        // delivered. The window is closed either way.
                        stopRecord(inCancelZone);
                        dismissAudioRecordStateWindow();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        // A gesture cancelled by the system, for example because a parent took the
                        // touch, always drops the recording.
                        stopRecord(true);
                        dismissAudioRecordStateWindow();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void startRecord() {
        // A second press while recording does nothing, so one file and one tick loop exist at a
        // time.
        if (audioRecorder.isRecording()) {
            return;
        }
        // Each recording starts outside the cancel zone, whatever the last one ended in.
        inCancelZone = false;
        // A fresh UUID name in the audio cache directory with an .amr suffix, so recordings never
        // overwrite each other.
        String file = fileHandler.getCacheDirByType(IFileHandler.CacheDir.AUDIO) + Utils.getUUID() + ".amr";
        audioRecorder.startRecord(file, new AudioRecordListener() {
            @Override
            public void onRecordEnd() {
                // The recorder stopped by itself (longest length reached): send what was recorded.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(tick);
                        audioRecorder.releaseAudioRecordListener();
                        dismissAudioRecordStateWindow();
                        deliver();
                    }
                });
            }
        });
        showStateWindow();
        // The first refresh comes 200 ms after the start. showStateWindow has already drawn 0:00.
        handler.postDelayed(tick, TICK_MS);
    }

    private void showStateWindow() {
        // Only while the button is attached to a window. Without a token the popup is not shown,
        // but recording still goes on.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // Built once and reused for later recordings. Only its text changes.
        if (stateWindow == null) {
            stateText = new TextView(context);
            stateText.setTextColor(Color.WHITE);
            stateText.setGravity(Gravity.CENTER);
            // 16 dp in pixels. At density 3 that is 48 px on each side.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            stateText.setPadding(padding, padding, padding, padding);
            stateWindow = new PopupWindow(stateText, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Translucent black behind the white text.
            stateWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        }
        updateStateWindow();
        stateWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * "0:05" with the hint of what releasing does now.
     */
    private void updateStateWindow() {
        if (stateText == null) {
            return;
        }
        // Whole seconds recorded. For example, 65400 ms gives 65, shown as "1:05".
        int seconds = audioRecorder.getAudioRecordedMs() / 1000;
        String time = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        // The hint follows the finger, so it says what releasing would do right now.
        int hint = inCancelZone ? R.string.audio_record_release_to_cancel : R.string.audio_record_slide_up_to_cancel;
        stateText.setText(time + "\n" + context.getString(hint));
    }
}
