/*
 * Its CreateGroupVideoResult payload starts null; the empty constructor leaves setting it to
 * setData.
 */
package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;

public class GroupVideoEvent extends BaseEvent<CreateGroupVideoResult> {

    public GroupVideoEvent() {
    }
}
