package me.torrenor.mobileedu.events;

/**
 * Unsent messages are to be shown again.
 */
public class ShowUnsentMsgEvent {
}
