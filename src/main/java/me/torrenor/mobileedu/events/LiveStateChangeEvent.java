package me.torrenor.mobileedu.events;

/**
 * 视频状态改变通知
 */
public class LiveStateChangeEvent {
}
