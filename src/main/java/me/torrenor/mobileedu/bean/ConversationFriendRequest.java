/*
 * Conversation-list entry that wraps an optional GroupContactRecord. It always reports type 2 and
 * a null id, and its name comes from a string resource. Its modify time and apply message are read
 * from the record, with fallbacks when none is set, and the unread count is set from outside.
 */
package me.torrenor.mobileedu.bean;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.database.entity.BaseConversation;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;

public class ConversationFriendRequest implements BaseConversation {

    private GroupContactRecord groupContactRecord;
    private int unReadCount;

    @Override
    public String getConversationId() {
        return null;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getConversationName() {
        // Looked up on each call through the app instance, so no context has to be kept here.
        return MainApp_.getInstance().getResources().getString(R.string.group_request_name);
    }

    @Override
    public long getModifyTime() {
        // Gives 0 until setGroupContactRecord is called with a non-null record.
        return groupContactRecord != null ? groupContactRecord.getModifyTime() : 0;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    public GroupContactRecord getGroupContactRecord() {
        return groupContactRecord;
    }

    public void setGroupContactRecord(GroupContactRecord groupContactRecord) {
        this.groupContactRecord = groupContactRecord;
    }

    public String getApplyMessage() {
        // Gives an empty string, not null, when no record is set, so callers can show it directly.
        return groupContactRecord != null ? groupContactRecord.getApplyMessage() : "";
    }

    @Override
    public int getSwipeResource() {
        return 0;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
