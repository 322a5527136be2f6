/*
 * Marker event with no state and only the implicit constructor.
 */
package me.torrenor.mobileedu.events;

public class FinishPPtSendMsgPageEvent {
}
