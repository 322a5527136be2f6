/*
 * Marker event; each getInstance call constructs a separate object.
 */
package me.torrenor.mobileedu.events;

/**
 * 对方换服装事件
 */
public class LivePeerCostumeChangeEvent {

	public static LivePeerCostumeChangeEvent getInstance() {

		return new LivePeerCostumeChangeEvent();
	}
}
