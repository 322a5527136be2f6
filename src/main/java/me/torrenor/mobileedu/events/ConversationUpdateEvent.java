/*
 * Stateless event; getInstance hands out one shared object created at class load.
 */
package me.torrenor.mobileedu.events;

public class ConversationUpdateEvent {

	private static final ConversationUpdateEvent instance = new ConversationUpdateEvent();

	public static ConversationUpdateEvent getInstance() {
		return instance;
	}

}
