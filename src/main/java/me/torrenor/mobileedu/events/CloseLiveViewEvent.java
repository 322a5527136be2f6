package me.torrenor.mobileedu.events;

/**
 * 关闭即时视频界面
 */
public class CloseLiveViewEvent {
}
