/*
 * Bundles an int command type, a group id and a GroupVideoResult into one mutable event object
 * that is not a BaseEvent. All three values come from the constructor, none is checked for null,
 * and each can be replaced later through its setter.
 */
package me.torrenor.mobileedu.events;

import me.torrenor.mobileedu.net.protocol.GroupVideoResult;

public class GroupCallCommand {

    private int commandType;

    private String groupId;

    private GroupVideoResult groupVideoResult;

    public GroupCallCommand(int commandType, String groupId, GroupVideoResult groupVideoResult) {
        this.commandType = commandType;
        this.groupId = groupId;
        this.groupVideoResult = groupVideoResult;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public GroupVideoResult getGroupVideoResult() {
        return groupVideoResult;
    }

    public void setGroupVideoResult(GroupVideoResult groupVideoResult) {
        this.groupVideoResult = groupVideoResult;
    }
}
