/*
 * Carries a DuduMessage payload, which senders supply through setData.
 */
package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public class CallClickEvent extends BaseEvent<DuduMessage> {
}
