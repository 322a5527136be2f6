/*
 * Declares an audio-recording helper: a listener is registered, a recorder button is bound to a
 * parent View, and recording can be stopped with or without deleting its output.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.view.View;

import me.torrenor.mobileedu.listener.OnAudioRecordedListener;

public interface IAudioRecordHelper {
	
	public void setOnAudioRecordedListener(OnAudioRecordedListener listener);
	
	public boolean isAudioRecording();
	
	public void stopRecord(boolean delete);
	
	public void dismissAudioRecordStateWindow();
	
	public void initAudioRecorderButton(View parentView);
	
}
