package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.database.entity.DuduMessage;

/**
 * A danmaku message to show over the presentation; data is the message, set before posting.
 */
public class PPTDanmakuMsgEvent extends BaseEvent<DuduMessage> {
}
