package me.torrenor.mobileedu.events;

/**
 * The keyboard of the presentation message page was hidden.
 */
public class PPTMsgSendPageKeyboardHideEvent {
}
