package me.torrenor.mobileedu.events;

/**
 * 对方忙线中
 */
public class LiveCallBusyEvent {
}
