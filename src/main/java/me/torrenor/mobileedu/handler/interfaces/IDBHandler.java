/*
 * Declares the app's local data layer. It covers contacts, conversations, messages, groups and
 * member records, phone-book contacts, costumes, alarms, game invites, CG users and events, unread
 * and bubble counters, and a key-value store. Most writes return an int whose meaning the
 * implementation sets, and most lookups return an entity or a list. Messages can be found by
 * message id, room id, UUID, or message id and UUID together, while deletes and status updates
 * also pass a timestamp, so callers use the form that matches what they hold.
 */
package me.torrenor.mobileedu.handler.interfaces;

import java.util.List;

import me.torrenor.mobileedu.database.entity.CGAlarm;
import me.torrenor.mobileedu.database.entity.CGEvent;
import me.torrenor.mobileedu.database.entity.CGUser;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.CostumeTable;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduConversation;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.GroupContactType;
import me.torrenor.mobileedu.database.entity.LocalContact;

public interface IDBHandler {

	public List<DuduContact> getDuduContacts(String ownerId);

	/**
	 * Takes the same isBundled flag as getLocalContacts.
	 */
	public List<DuduContact> getLocalDuduContacts(boolean isBundled);

	public int clearDuduContacts();

	public DuduContact getDuduContact(String userId);

	public DuduContact getDuduContactByAccount(String account);

	public String getNicknameInContact(String contactId);

	public String getAvatarInContact(String contactId);

	public int addDuduContact(DuduContact contact);

	public int batchAddDuduContacts(List<DuduContact> contacts);

	public int updateDuduContact(DuduContact contact);

	public int batchUpdateDuduContacts(List<DuduContact> contacts);

	public int updateRemarkNickname(String userId, String remarkNick);

	/**
	 * This form takes the whole contact; deleteOneContact below takes only the user id.
	 */
	public int removeOneContact(DuduContact contact);

	public int deleteOneContact(String userId);

	public List<DuduConversation> getDuduConversations();

	public DuduConversation getDuduConversation(String conversationId);

	public int clearDuduConversations();

	/**
	 * Takes a conversation id and a pair of long bounds, min first, then max.
	 */
	public List<DuduMessage> getDuduMessages(String conversationId, long min, long max);

	public DuduMessage getDuduMessageLatest(String conversationId);

	public List<DuduMessage> getDuduMessagesOnlyImage(String conversationId);

	public int clearDuduMessages();

	/**
	 * The sendType passed here is the same kind of int that updateMessageStatus and
	 * updateMessageIdAndStatus take.
	 */
	public int addDuduMessage(DuduMessage message, int sendType);

	/**
	 * Takes a list of messages, a list of Integer send types beside them, and a reverse flag.
	 */
	public int batchAddDuduMessages(List<DuduMessage> message, List<Integer> sendType, boolean reverse);

	public int updateDuduMessage(DuduMessage message);

	/**
	 * Deletes by message id together with a timestamp, not by id alone.
	 */
	public int deleteOneMessage(long messageId, long timestamp);

	/**
	 * Takes the seq string together with a message id, a timestamp and a send type in one call.
	 */
	public int updateMessageIdAndStatus(String seq, long messageId, long timestamp, int sendType);

	public int updateMessageStatus(long messageId, int sendType, long timestamp);

	public List<DuduMessage> getUnsendDuduMessages();

	public long getNextMessageSeq(String conversationId);

	public DuduMessage getDuduMessageByMsgId(long messageId);
	
	public DuduMessage getDuduMessageByRoomId(String roomId);

	public DuduMessage getDuduMessageByMsgUUID(String msgUUID);
	/**
	 * Takes both a numeric message id and a UUID string in a single lookup.
	 */
	public DuduMessage getDuduMessageByMsgidOrUUid(long messageId, String uuid);

	/**
	 * Takes an entity class and returns an int sequence for it.
	 */
	public int getTableSequence(Class<?> clazz);

	public List<DuduMessage> getLastMessage(String conversationId, long seq);

	public void addCostume(CostumeTable costume);

	public void updateCostume(CostumeTable costume);

	// all costume list
	public List<CostumeTable> getAllCostumes();

	public CostumeTable getCostume(String costumeId);

	public int deleteConversation(String conversationId);

	public int addDuduConversation(DuduConversation conversation);

	public int deleteConversationMessages(String conversationId);

	public int updateDuduConversation(String contactId, DuduMessage message);

	public int cleanUnread(String conversationId);

	/**
	 * Each value is written under a key with a long duration; getNosqlValue reads it back by key
	 * alone.
	 */
	public void writeNosqlValue(String key, String value, long duration);
	
	public int getNewRequestNumber();

	public String getNosqlValue(String key);

	/**
	 * getLocalContactByEncodedNumber below takes the same two arguments, a number with its code
	 * and a phone code.
	 */
	public LocalContact getLocalContactByNumber(String numberWithCode, String phoneCode);

	public LocalContact getLocalContactByEncodedNumber(String numberWithCode, String phoneCode);

	public int updateLocalContactIsDudu(String numberWithCode);

	public int addLocalContact(LocalContact localContact);

	public int updateLocalContact(LocalContact localContact);

	public int clearLocalContacts();

	public List<LocalContact> getLocalContacts(boolean isBundled);

	public int markDuduContactsAsDelete();

	public int markGroupMembersAsDelete(String groupId);

	public int markDuduGroupsAsDelete();

	public int clearAllData();

	public List<Integer> getLocalContactIds();

	/**
	 * Text is kept per key and read back with getUnSavedMessage.
	 */
	public int addUnSavedMessage(String key, String unsaved);

	public String getUnSavedMessage(String key);

	public int cleanDestroyedMsg();

	public int deleteOneGroup(String groupId);

	public int clearDuduGroups();

	public DuduGroup getDuduGroup(String groupId);

	/**
	 * This and the next method take a group and an array of contacts; removeContactFromGroup comes
	 * in a single user id form and an array form.
	 */
	public int addDuduGroup(DuduGroup group, DuduContact[] contacts);

	public int addContactIntoGroup(DuduGroup group, DuduContact[] contacts);

	public int removeContactFromGroup(String groupId, String userId);

	public int removeContactFromGroup(String groupId, DuduContact[] contacts);

	public int addApplyContactIntoGroup(DuduGroup group, DuduContact[] contacts);

	public int updateDuduGroup(DuduGroup group);

	public int updateDuduGroupContactStatus(String groupId, boolean status);

	public int getContactsCountByGroupId(String groupId);

	public List<DuduGroup> getDuduGroups();

	/**
	 * Takes a list of number strings, where updateLocalContactIsDudu takes one number.
	 */
	public int batcahUpdateLocalContactIsDudu(List<String> numbers);

	public String getNicknameInGroup(String groupId);

	public String getAvatarInGroup(String groupId);

	public List<DuduContact> getRequestContact();

	public List<GroupContactRecord> getGroupRequestContact();

	/**
	 * Takes an int type besides the group id.
	 */
	public List<DuduGroupContact> getContactByGroupId(String groupId, int type);

	public DuduGroupContact getGroupContact(String groupId, String contactId);

	public GroupContactRecord getGroupContactRecord(String groupId, String contactId, String targetId);

	/**
	 * Takes a GroupContactType alongside the group id and the member record.
	 */
	public int updateGroupContactInfo(String groupId, DuduGroupContact contact, GroupContactType type);

	public int addApplyContactRecord(DuduGroup group, DuduContact contact, String reason);

	public GroupContactRecord getLatestGroupContactRecord();

	/**
	 * approvedApplyRecord comes in three forms: one contact, an array of contacts, or a ready
	 * GroupContactRecord.
	 */
	public int approvedApplyRecord(DuduGroup group, DuduContact contact, String reason, String result);

	public int approvedApplyRecord(DuduGroup group, DuduContact[] contacts, String reason, String result);

	public int approvedApplyRecord(GroupContactRecord record);

	public int getUnReadSum(String userId, String conversationId);

	/**
	 * Takes a user id, an int step p and a conversation id; getUnReadSum reads by the same pair of
	 * ids.
	 */
	public int unReadSumPlus(String userId, int p, String conversationId);

	public int addOneAlarm(CGAlarm alarm);

	public List<CGAlarm> getAllAlarms();

	public List<DuduMessage> getAllUnReadGameCommandMessage();

	public List<DuduMessage> getAllInviteGames();

	public boolean isGameValid(String gameId);

	public DuduMessage getInviteGame(String gameId);

	public int setGameCommandRead(String messageId);

	public int batchSetGameCommandRead(List<DuduMessage> messages);

	public int addCGUser(CGUser cgUser);

	public int batchAddLocalContacts(List<LocalContact> localContacts);
	
	public CGUser getCGUser(String userId);

	/**
	 * Group settings are passed as ints here, while setConversationSetting takes its top flag as a
	 * boolean.
	 */
	public int setGroupSetting(String groupId, int group_unsetting);

	public int setGroupTopSetting(String groupId, int top);

	public List<DuduContact> getContactsBlackList();

	public int setContactSetting(String user_id, int top);

	public boolean isMyFriend(String number);

	public int getUnReadSumAll();

	public int clearAlarms();

	public boolean isGroup(String conversationId);

	public int getUnreadGroupRecordCount();

	public boolean isInGroup(DuduGroup group, String myId);

	/**
	 * Takes a ConversationType and an int count.
	 */
	public List<DuduConversation> getRecentlyConversations(ConversationType type, int count);

	public int clearCGEvents();

	public int addEmpty2Conversation(DuduContact contact);

	public void setConversationSetting(boolean isTop, String userId);

	public int clearCGUser();

	public int updateCGUser(CGUser cgUser);

	public DuduMessage getInviteGameByMyself();

	public List<String> getContactDuduGroupIds(String userId);

	/**
	 * getUnReadSumAll has one form with no arguments and one taking a String named dom.
	 */
	public int getUnReadSumAll(String dom);

	public List<CGEvent> getAllCGEvents();

	public int addCGEvent(CGEvent cgEvent);

	public int updateConversationExtra(String userId, String extra);

	public String getConversationExtra(String conversationId);

	/**
	 * Bubble counts are kept per user id: updateMyBubbleSum and updateOtherBubbleSum take an add
	 * amount, clearBubbleCount clears by user id, and the two getters read the sums.
	 */
	public int updateMyBubbleSum(String userId, int add);

	public int updateOtherBubbleSum(String userId, int add);

	public int clearBubbleCount(String userId);

	public int getMySumBubbleCount(String userId);

	public int getOtherSumBubbleCount(String userId);

	/**
	 * The temporary count for the user has its own add and clear calls, apart from the sums above.
	 */
	public int updateMyTempBubbleCount(String userId, int add);

	public int clearMyTempBubbleCount(String userId);

	public int updateRequestAsRead();

	/**
	 * Takes a user id and a long seq for that contact.
	 */
	public int updateDuduContactLastSeq(String userId, long seq);

}
