/*
 * Raw BaseEvent, so the group id payload reads back as Object.
 */
package me.torrenor.mobileedu.events;

/**
 * 群解散
 */
public class GroupDismissEvent extends BaseEvent {

    public GroupDismissEvent(String groupId) {

        setData(groupId);
    }
}
