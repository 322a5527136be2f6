/*
 * Empty marker class; only its type distinguishes it from other events.
 */
package me.torrenor.mobileedu.events;

public class ExitSingleChatPresentationEvent {
}
