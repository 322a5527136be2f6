/*
 * Receives audio callbacks: a wind flag and decibel readings as ints.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IAudioWindCallback {
	
	void audioIsWind(boolean isWind);
	
	void audioNotification(int decibel);

	void audioDB(int decibel);
	
}
