/*
 * Marker event; getInstance allocates a new object on every call.
 */
package me.torrenor.mobileedu.events;

public class LiveFirstVideoFrameEvent {

	public static LiveFirstVideoFrameEvent getInstance() {

		return new LiveFirstVideoFrameEvent();
	}
}
