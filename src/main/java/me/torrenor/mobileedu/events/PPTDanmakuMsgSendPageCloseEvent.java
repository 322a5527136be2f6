package me.torrenor.mobileedu.events;

/**
 * The danmaku message page of the presentation was closed.
 */
public class PPTDanmakuMsgSendPageCloseEvent {
}
