/*
 * Marker event with no state; its type alone carries the meaning.
 */
package me.torrenor.mobileedu.events;

public class CallPreviewViewCloseEvent {
}
