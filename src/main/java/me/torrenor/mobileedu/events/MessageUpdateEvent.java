/*
 * newInstance returns the same shared object on every call, not a new one.
 */
package me.torrenor.mobileedu.events;

public class MessageUpdateEvent {


	private static final MessageUpdateEvent instance = new MessageUpdateEvent();

	public static MessageUpdateEvent newInstance() {
		return instance;
	}
}
