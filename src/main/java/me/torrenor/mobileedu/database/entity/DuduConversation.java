/*
 * Holds one entry of an account's conversation list as an ORMLite row and implements
 * BaseConversation so the list can sort and draw it. The newest message is kept as a foreign
 * DuduMessage row. The list is ordered by sendTime through getModifyTime, and getType turns the
 * conversation type into a list type number. Fluent setters build the row, and isLocal is filled
 * in by the list because it is never stored.
 */
package me.torrenor.mobileedu.database.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import me.torrenor.mobileedu.R;

/**
 * One entry of the conversation list of the current account (user): a single chat or a group
 * chat, its newest message, the unread, missed-call, @-me and game-invite counts, and the draft.
 * extra is JSON of the bubble counts. setting 1 hides the entry. Setters return this so calls can
 * chain.
 */
@DatabaseTable(tableName = "DuduConversation")
public class DuduConversation implements BaseConversation, Serializable {

    /**
     * Each annotation below takes its column name from these constants. Tables are only created
     * when missing, so changing a value leaves an existing table with the old column name.
     */
    public static final String USER = "user";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CONVERSATION_NAME = "conversation_name";
    public static final String CONVERSATION_AVATAR = "conversation_avatar";
    public static final String NEW_MSG = "new_msg";
    public static final String SEND_TIME = "send_time";
    public static final String UNREAD_COUNT = "unread_count";
    public static final String MISS_CALL_COUNT = "miss_call_count";
    public static final String AT_ME_COUNT = "at_me_count";
    public static final String GAME_INVITE_COUNT = "game_invite_count";
    public static final String UNSEND_MSG = "unsend_msg";
    public static final String SET_TOP = "set_top";
    public static final String NO_DISTURB = "no_disturb";
    /**
     * The conversation type is stored in the column named by PERSON_TYPE, not in a column named
     * after the field.
     */
    public static final String PERSON_TYPE = "person_type";
    public static final String SETTING = "setting";
    public static final String EXTRA = "extra";

    private static final long serialVersionUID = 8124517061416297130L;

    /**
     * With no columnName set, ORMLite names the column after the field. The value is generated on
     * insert and reads 0 until the row is saved.
     */
    @DatabaseField(generatedId = true)
    private int pid;

    /**
     * All accounts share this table, so a query for one account's list must filter on this column.
     */
    @DatabaseField(columnName = USER)
    private String user;

    /**
     * The index only speeds up lookups and is not unique, so a duplicate row for the same id is
     * possible unless callers check first.
     */
    @JSONField(name = "conversation_id")
    @DatabaseField(columnName = CONVERSATION_ID, index = true)
    private String conversationId;

    @JSONField(name = "conversation_name")
    @DatabaseField(columnName = CONVERSATION_NAME)
    private String conversationName;

    @JSONField(name = "conversation_avatar")
    @DatabaseField(columnName = CONVERSATION_AVATAR)
    private String conversationAvatar;

    /**
     * The column stores the message's pid; the message is loaded whenever this row is read.
     */
    @JSONField(name = "new_msg")
    @DatabaseField(columnName = NEW_MSG, foreign = true, foreignAutoRefresh = true)
    private DuduMessage newMessage;

    @JSONField(name = "send_time")
    @DatabaseField(columnName = SEND_TIME)
    private long sendTime;

    @JSONField(name = "unread_count")
    @DatabaseField(columnName = UNREAD_COUNT)
    private int unreadCount;

    @DatabaseField(columnName = MISS_CALL_COUNT)
    private int missCallCount;

    @DatabaseField(columnName = AT_ME_COUNT)
    private int atMeCount;

    @DatabaseField(columnName = GAME_INVITE_COUNT)
    private int gameInviteCount;

    /**
     * The draft left in the input box.
     */
    @DatabaseField(columnName = UNSEND_MSG)
    private String unsendMessage;

    @DatabaseField(columnName = SET_TOP)
    private boolean isTop;

    @DatabaseField(columnName = NO_DISTURB)
    private boolean noDisturb;

    /**
     * ORMLite stores an enum by its name by default, so renaming a constant makes rows already
     * saved unreadable. getType uses the ordinal instead, so reordering the constants changes list
     * types without changing stored rows.
     */
    @JSONField(name = "conversation_type")
    @DatabaseField(columnName = PERSON_TYPE)
    private ConversationType conversationType = ConversationType.USER;

    @DatabaseField(columnName = SETTING)
    private int setting;

    @DatabaseField(columnName = EXTRA)
    private String extra;

    /**
     * True when the peer is an address-book contact without an account; set by the list.
     */
    private boolean isLocal;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public DuduConversation() {
    }

    public int getPid() {
        return pid;
    }

    public String getUser() {
        return user;
    }

    public DuduConversation setUser(String user) {
        this.user = user;
        return this;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    public DuduConversation setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    @Override
    public String getConversationName() {
        return conversationName;
    }

    public DuduConversation setConversationName(String conversationName) {
        this.conversationName = conversationName;
        return this;
    }

    public String getConversationAvatar() {
        return conversationAvatar;
    }

    public DuduConversation setConversationAvatar(String conversationAvatar) {
        this.conversationAvatar = conversationAvatar;
        return this;
    }

    public DuduMessage getNewMessage() {
        return newMessage;
    }

    /**
     * Only the message's pid goes into the column, so the message must be saved first. A message
     * that was never saved has pid 0, and the row would then point to no message.
     */
    public DuduConversation setNewMessage(DuduMessage newMessage) {
        this.newMessage = newMessage;
        return this;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * sendTime is set separately from newMessage, and the list is ordered by this value, not by
     * the message's own time.
     */
    public DuduConversation setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public DuduConversation setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        return this;
    }

    public int getMissCallCount() {
        return missCallCount;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public int getGameInviteCount() {
        return gameInviteCount;
    }

    public String getUnsendMessage() {
        return unsendMessage;
    }

    public DuduConversation setUnsendMessage(String unsendMessage) {
        this.unsendMessage = unsendMessage;
        return this;
    }

    @Override
    public boolean isTop() {
        return isTop;
    }

    public DuduConversation setTop(boolean isTop) {
        this.isTop = isTop;
        return this;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public DuduConversation setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
        return this;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public DuduConversation setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
        return this;
    }

    public int getSetting() {
        return setting;
    }

    public DuduConversation setSetting(int setting) {
        this.setting = setting;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public DuduConversation setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * The field has no DatabaseField, so it is lost whenever the row is read again. Because it is
     * not transient, it does survive Java serialization.
     */
    public DuduConversation setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
        return this;
    }

    /**
     * The time of the newest message, which orders the list.
     */
    @Override
    public long getModifyTime() {
        // An entry with a newer sendTime sorts by a larger value. For example, 1700 is above 1500
        // whatever the order of the rows in the table.
        return sendTime;
    }

    @Override
    public boolean isGroup() {
        // A null type returns false here, so the entry is treated as a single chat.
        return conversationType == ConversationType.GROUP;
    }

    /**
     * 0 single chat, 1 group chat (the other list entries use 2 and up).
     */
    @Override
    public int getType() {
        // GROUP has ordinal 1, so a group chat returns 1. USER and a null type both return 0.
        return conversationType == null ? 0 : conversationType.ordinal();
    }

    /**
     * Swiping a chat offers a video call.
     */
    @Override
    public int getSwipeResource() {
        // Every conversation returns the same video-call drawable, group chats included.
        return R.drawable.ic_more_video;
    }
}
