package me.torrenor.mobileedu.handler;

import android.os.SystemClock;

import java.io.File;

import me.torrenor.mobileedu.handler.interfaces.IAudioRecorder;
import me.torrenor.mobileedu.listener.AudioRecordListener;
import me.torrenor.mobileedu.util.AudioUtils;
import me.torrenor.mobileedu.util.interfaces.IAudioUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Records a voice message into a file through the media engine (AudioUtils) and keeps its length.
 * The listener hears when the engine ends a recording by itself (too long).
 */
@EBean(scope = EBean.Scope.Singleton)
public class AudioRecorder implements IAudioRecorder {

    @Bean(AudioUtils.class)
    IAudioUtils audioUtils;

    private AudioRecordListener listener;
    private String recordingFile;
    private boolean recording = false;
    private long startTime;
    private int durationMs;

    /**
     * Ignored while a recording is running.
     */
    @Override
    public void startRecord(String filename, AudioRecordListener listener) {
        synchronized (this) {
            if (recording) {
                return;
            }
            this.listener = listener;
            recordingFile = filename;
            durationMs = 0;
            startTime = SystemClock.elapsedRealtime();
            recording = true;
        }
        audioUtils.startRecord(filename, new AudioUtils.StartRecordCallback() {
            @Override
            public void onFail() {
                synchronized (AudioRecorder.this) {
                    recording = false;
                }
            }

            @Override
            public void onStartSuccess() {
            }

            @Override
            public void onRecordData(byte[] data, int length, boolean hasEnd) {
            }

            @Override
            public void onRecordEnd() {
                stopRecord(false);
                AudioRecordListener current = AudioRecorder.this.listener;
                if (current != null) {
                    current.onRecordEnd();
                }
            }
        });
    }

    /**
     * A cancelled recording is deleted and has no length.
     */
    @Override
    public void stopRecord(boolean isCancel) {
        synchronized (this) {
            if (!recording) {
                return;
            }
            recording = false;
            durationMs = (int) (SystemClock.elapsedRealtime() - startTime);
        }
        audioUtils.finishRecord();
        if (isCancel) {
            durationMs = 0;
            if (recordingFile != null) {
                new File(recordingFile).delete();
            }
        }
    }

    @Override
    public synchronized boolean isRecording() {
        return recording;
    }

    @Override
    public void releaseAudioRecordListener() {
        listener = null;
    }

    /**
     * The length of the last recording in whole seconds.
     */
    @Override
    public int getAudioDuration() {
        return durationMs / 1000;
    }

    @Override
    public int getAudioDurationMs() {
        return durationMs;
    }

    /**
     * While recording, the time recorded so far; afterwards the length of the recording.
     */
    @Override
    public synchronized int getAudioRecordedMs() {
        return recording ? (int) (SystemClock.elapsedRealtime() - startTime) : durationMs;
    }

    @Override
    public String getRecordingFile() {
        return recordingFile;
    }
}
