package me.torrenor.mobileedu.events;

/**
 * A contact nickname (remark) was changed; its type is the whole message.
 */
public class NicknameModifyEvent {
}
