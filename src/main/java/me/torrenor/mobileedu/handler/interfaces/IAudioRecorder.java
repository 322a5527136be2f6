/*
 * Declares an audio recorder that records to a given file name and reports to a listener that can
 * be released. Recording stops with a cancel flag, and durations come back as ints.
 */
package me.torrenor.mobileedu.handler.interfaces;

import me.torrenor.mobileedu.listener.AudioRecordListener;

public interface IAudioRecorder {

	public void startRecord(String filename, AudioRecordListener listener);

	public void stopRecord(boolean isCancel);

	public boolean isRecording();

	public void releaseAudioRecordListener();

	public int getAudioDuration();

	public int getAudioDurationMs();

	public int getAudioRecordedMs();

	public String getRecordingFile();
}
