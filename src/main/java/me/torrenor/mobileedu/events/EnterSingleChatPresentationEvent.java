/*
 * Marker event with no fields or methods beyond the default constructor.
 */
package me.torrenor.mobileedu.events;

public class EnterSingleChatPresentationEvent {
}
