/*
 * Empty event type; getInstance builds a new one on each call.
 */
package me.torrenor.mobileedu.events;

/**
 * 对方切换为纯音通话
 */
public class LivePeerSwitch2VoiceEvent {

	public static LivePeerSwitch2VoiceEvent getInstance() {

		return new LivePeerSwitch2VoiceEvent();
	}
}
