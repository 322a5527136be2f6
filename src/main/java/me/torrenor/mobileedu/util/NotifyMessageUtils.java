/*
 * Decodes pushed system notification bodies, which are JSON objects with a "type" field, and turns
 * each one into local state changes: database updates for contacts, groups, members and messages,
 * group video and call scene bookkeeping, system notifications and local broadcasts or events for
 * the UI. handleSystemNotifyMessage is the entry point. It parses the body, drops message ids
 * already seen by the recent-message handler, then dispatches by type to a private handler, most
 * of which read the nested "info" object. Shared state is the lazily filled static
 * unsupported-message strings, a static lock that serializes game invite and cancel handling, and
 * a weakly keyed map of removed group members that later role changes can still find. Many
 * handlers end in refreshChatListAndConversation, which stores a message, may bump the unread
 * count and announces the new message.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.MessageSendActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.GameStatus;
import me.torrenor.mobileedu.constant.SettingType;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.GroupContactType;
import me.torrenor.mobileedu.events.GroupCallCommand;
import me.torrenor.mobileedu.events.GroupDismissEvent;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.GroupVideoManager;
import me.torrenor.mobileedu.handler.JsonHandler;
import me.torrenor.mobileedu.handler.MessageHandler;
import me.torrenor.mobileedu.handler.RecentMessageHandler;
import me.torrenor.mobileedu.handler.SlideSceneHandler;
import me.torrenor.mobileedu.handler.StringHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobileedu.handler.interfaces.IJsonHandler;
import me.torrenor.mobileedu.handler.interfaces.IRecentMessageHandler;
import me.torrenor.mobileedu.handler.interfaces.ISlideSceneHandler;
import me.torrenor.mobileedu.handler.interfaces.IStringHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.model.GameCommandExtra;
import me.torrenor.mobileedu.model.GameInfoExtra;
import me.torrenor.mobileedu.net.protocol.ContactResult;
import me.torrenor.mobileedu.net.protocol.GroupResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.sp.PeopleYouMayKnowSp_;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.util.interfaces.ISequenceGenerator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope gives one injected instance per application, so the instance map below is shared
 * by every caller of this bean, and the static fields are shared process-wide anyway.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NotifyMessageUtils implements INotifyMessageUtils {

	/**
	 * Key for mapDeletedGroupContacts: group id and user id joined by a hyphen, so group "g1" and
	 * user "u2" give "g1-u2".
	 */
	private static final String GROUP_CONTACT_KEY_FORMAT = "%s-%s";
	private static final int RECENT_POOL_SIZE = 100;
	@App
	MainApp mApp;
	@Bean(LocalMessageUtils.class)
	ILocalMesssageUtils localMessageUtils;
	@Bean(MessageSendActions.class)
	IMessageSendActions messageSendActions;
	@Bean(GroupActions.class)
	IGroupActions groupActions;
	@Bean(GroupCacheManager.class)
	IGroupCacheManager groupCacheManager;
	@Bean(GroupVideoManager.class)
	IGroupVideoManager groupVideoManager;
	@Bean(GroupVideoContactsHandler.class)
	IGroupVideoContactsHandler groupVideoContactsHandler;
	@Bean(ContactsActions.class)
	IContactsActions contactsAction;
	@Bean(JsonUtils.class)
	IJsonUtils jsonUtils;
	@Bean(DBHandler.class)
	IDBHandler dbHandler;
	@Bean(JsonHandler.class)
	IJsonHandler jsonHandler;
	@Bean(StringHandler.class)
	IStringHandler stringHandler;
	@Bean(ConfigHandler.class)
	IConfig configHandler;

	@Bean(SystemStatus.class)
	ISystemStatus systemStatus;
	@RootContext
	Context context;

	@Bean(RecentMessageHandler.class)
	IRecentMessageHandler recentMessageHandler;

	@Bean(LanguageUtils.class)
	ILanguageUtils languageUtils;

	@Bean
	IMService imService;

	@Bean(EventSender.class)
	IEventSender eventSender;

	@Bean(SlideSceneHandler.class)
	ISlideSceneHandler slideSceneHandler;
	
	@Bean(NotifyUtils.class)
	INotifyUtils notifyUtils;

	@Bean(UserHandler.class)
	IUserHandler userHandler;

	@Bean(SequenceGenerator.class)
	ISequenceGenerator sequenceGenerator;

	@Pref
	PeopleYouMayKnowSp_ peopleYouMayKnowSp;

	/**
	 * Static lock held by the dispatcher around game invite and game cancel handling, so their
	 * look-up-by-session-uuid then insert or update steps never interleave for the same session.
	 */
	private static Object gameRWLock = new Object();

	/**
	 * Members removed from a group are snapshotted here before their database rows go, so a role
	 * change arriving afterwards can still resolve them. Keys are weakly held, so an entry may
	 * disappear after garbage collection; updateContactRole treats a miss as "contact not found".
	 */
	private Map<String, DuduGroupContact> mapDeletedGroupContacts = new WeakHashMap<String, DuduGroupContact>();

	/**
	 * UNSUPPORT_STR is a format template with one %s slot; UNSUPPORT_DEFAULT is that template
	 * filled with the generic "this message" string and is used whenever no better text exists.
	 */
	private static String UNSUPPORT_STR = null;
	private static String UNSUPPORT_DEFAULT = null;

	/**
	 * Fills both strings once per process; only UNSUPPORT_STR is tested, since both are always
	 * assigned together.
	 */
	private void initUnsupportMessage() {
		if (UNSUPPORT_STR == null) {
			UNSUPPORT_STR = context.getString(R.string.chat_unknow_tips);
			UNSUPPORT_DEFAULT = String.format(UNSUPPORT_STR, context.getString(R.string.this_message));
		}
	}

	/**
	 * Runs after injection, when context is available, so the strings exist before any handler
	 * formats them.
	 */
	@AfterInject
	void afterInject() {
		initUnsupportMessage();
	}

	/**
	 * Reads the value at key as a JSON string and maps it onto a DuduContact; callers treat a null
	 * result as "no contact in the payload".
	 */
	private DuduContact readContactFromJSON(JSONObject obj, String key) {
		String string = jsonUtils.getString(obj, key);
		return jsonHandler.fromJson(string, DuduContact.class);
	}

	/**
	 * Same as readContactFromJSON but maps the value onto a GroupResult.
	 */
	private GroupResult readGroupFromJSON(JSONObject obj, String key) {
		String string = jsonUtils.getString(obj, key);
		return jsonHandler.fromJson(string, GroupResult.class);
	}

	/**
	 * Returns true when a known type was handled, and false for a duplicate id, "unsupport", any
	 * "chat_" type, any unknown type or any exception thrown while handling. Handlers that declare
	 * exceptions, or throw unchecked ones, are all caught by the catch at the end.
	 */
	@Override
	public Boolean handleSystemNotifyMessage(long uuid, String msgBody, long createTime, String msg_uuid) {
		try {
			JSONObject obj = new JSONObject(msgBody);
			String type = jsonUtils.getString(obj, "type");
			Utils.debugFormat("handleSystemNotifyMessage uuid:%d,msg_uuid:%s,type:%s", uuid, msg_uuid, type);
			// The id is recorded before dispatch, so a notification whose handler later fails is
			// still marked as seen and a redelivery of it is dropped.
			if (recentMessageHandler.isMessageDuplicate(uuid)) {
				Utils.debug("handleSystemNotifyMessage duplicate");
				return false;
			} else {
				recentMessageHandler.putNewMessage(uuid);
			}

			if (type.equals("user_update")) {
				processUserUpdateMsg(obj);
				return true;
			} else if (type.equals("user_register")) {
				// Registration notices are acknowledged without further processing.
				return true;
			} else if (type.equals("group_create")) {
				// A new group is built from the full group object in "info" and shown with its
				// creation message, then group lists are told to reload.
				handleGroupCreateMessage(obj.getJSONObject("info"), true);
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent("me.torrenor.mobilecg_group_refresh"));
				return true;
			} else if (type.equals("group_update")) {
				handleGroupUpdate(obj.getJSONObject("info"));
				return true;
			} else if (type.equals("group_exit")) {
				processQuitGroup(obj.getJSONObject("info"));
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent("me.torrenor.mobilecg_group_refresh"));
				return true;
			} else if (type.equals("group_dismiss")) {
				processDismissGroup(obj.getJSONObject("info"));
				return true;
			} else if (type.equals("group_adduser")) {
				// Direct additions pass needFrom true so the inviter's id is used in the join
				// text; approved applications below pass false, which produces the text without an
				// inviter.
				handleAddedToGroup(obj.getJSONObject("info"), false, true);
				return true;
			} else if (type.equals("group_apply_adduser")) {
				handleAddedToGroup(obj.getJSONObject("info"), false, false);
				return true;
			} else if (type.equals("group_removeuser")) {
				handleRemoveUserFromGroup(obj.getJSONObject("info"));
				return true;
			} else if (type.equals("group_call_apply")) {
				Utils.debug("GroupVideoTest type " + type);
				// Command code 0 means a group call was created; handleGroupCallCommand also uses
				// 4 for close.
				handleGroupCallCommand(obj.getJSONObject("info"), 0, createTime);
				return true;
			} else if (type.equals("group_call_exit")) {
				Utils.debug("GroupVideoTest type " + type);
				// Leaving a call and changing role share one path: the payload's role value, 0 for
				// leaving, decides what happens to the member.
				handleGroupCallRoleChange(obj.getJSONObject("info"));
				return true;
			} else if (type.equals("group_call_role_change")) {
				Utils.debug("GroupVideoTest type " + type);
				handleGroupCallRoleChange(obj.getJSONObject("info"));
				return true;
			} else if (type.equals("group_call_close")) {
				Utils.debug("GroupVideoTest type " + type);
				handleGroupCallCommand(obj.getJSONObject("info"), 4, createTime);
				return true;
			} else if (type.equals("call_scene_apply")) {
				Utils.debug("CallSceneDebug call scene apply");
				// Scene command 1 stores the scene and 2 ends it; the same codes are forwarded in
				// the scene status event.
				handleCallSceneChange(obj.getJSONObject("info"), 1);
				return true;
			} else if (type.equals("call_scene_end")) {
				Utils.debug("CallSceneDebug call scene end");
				handleCallSceneChange(obj.getJSONObject("info"), 2);
				return true;
			} else if (type.equals("group_apply")) {
				handleGroupApply(obj.getJSONObject("info"));
				return true;
			} else if (type.equals("apply_join_group")) {
				handleApplyJoinGroup(obj.getJSONObject("info"));
				return true;
			}
			else if (type.equals("secretary_notify")) {
				handleSecretaryNotify(obj, createTime, uuid);
				return true;
			}
			else if (type.equals("get_session_key")) {
				processGetSessionKeyMsg(obj);
				return true;
			}
			else if (type.equals("update_session_key")) {
				processUpdateSessionKeyMsg(obj);
				return true;
			}
			else if (type.equals("send_bubble_count")) {
				// The bubble message is built first and then merged; merging drops it for a
				// blocked sender and otherwise schedules a delayed insert or update.
				DuduMessage data = processBubbleCountNotify(obj, createTime);
				mergeBubbleMessage(data, obj);
				return true;
			}
			else if (type.equals("notify_find_radar")) {
				processLoactionRadarAddMsg(obj);
				return true;
			}
			else if (type.equals("contact_request")) {
				newFriendRequest(obj);
				return true;
			}
			else if (type.equals("contact_request_success")) {
				addContactSuccess(obj);
				return true;
			}
			else if (TextUtils.equals(type, "game_start_request")) {
				// Held together with the cancel branch below so an invite and a cancel for the
				// same session are processed one after the other.
				synchronized (gameRWLock) {
					handleGameInvite(obj, uuid, createTime);
				}
				return true;
			}
			else if (TextUtils.equals(type, "game_cancel")) {
				synchronized (gameRWLock) {
					handleGameCancel(obj, uuid, createTime);
				}
				return true;
			}
			else if (TextUtils.equals(type, "game_command")) {
				handleGameCommand(obj, createTime);
				return true;
			} else if (TextUtils.equals(type, "instance_call")) {
				handleInstanceCall(obj, createTime);
				return true;
			} else if (TextUtils.equals(type, "new_people_you_may_known")) {
				handleNewPeopleYouMayKnow(obj, createTime);
				return true;
			} else if (TextUtils.equals(type, "group_comment")) {
				// Here "info" is read as a string and parsed again; a missing key yields an empty
				// string, whose parse throws and ends in the outer catch with false.
				handlePraiseVideo(new JSONObject(obj.optString("info")), createTime, true);
				return true;
			} else if (TextUtils.equals(type, "video_share_interactive")) {
				handleVideoShareInteractive(obj.getJSONObject("info"));
				return true;
			} else if (TextUtils.equals(type, "video_share_comment")) {
				handleVideoShareComment(obj.getJSONObject("info"));
				return true;
			} else if (type.equals("unsupport")) {
				Utils.debug("NotSupport message " + jsonUtils.getString(obj, "info"));
				return false;
			} else if (type.startsWith("chat_")) {
				// 对于不认识的chat类型消息, 提示用户升级
				handleUnsupport(obj, createTime, uuid);
			}
			return false;
		} catch (Exception ex) {
			Utils.debug("handleSystemNotifyMessage : " + ex.toString());
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * The cached group is fetched before the rows are deleted so its name is still available for
	 * the local dismissal message; video state for the group is cleared last.
	 */
	private void processDismissGroup(JSONObject obj) {
		try {
			String groupId = obj.getString("group_id");
			DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
			dbHandler.deleteOneGroup(groupId);

			if (duduGroup != null) {
				localMessageUtils.groupDismissByOwnerMessage(duduGroup.getGroupName(), false);
			}

			sendGroupDismissIntent(groupId);

			groupVideoManager.removeOneGroupAllInfo(groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendGroupDismissIntent(String groupId) {
		eventSender.sendGroupDismissEvent(new GroupDismissEvent(groupId));
	}

	/**
	 * If the leaving user is the current user the group is only deleted locally. Otherwise the
	 * member is removed, a notice is shown only to the group creator, member lists are refreshed
	 * and the server's member count is compared with the local one.
	 */
	private void processQuitGroup(JSONObject obj) {
		try {
			String groupId = obj.getString("group_id");
			String userId = obj.getString("user_id");
			int number = jsonUtils.getInt(obj, "number");
			Utils.debugFormat("Group processQuitGroup groupId %s", groupId);
			if (configHandler.getUid().equals(userId)) {
				dbHandler.deleteOneGroup(groupId);
			} else {
				DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
				DuduContact duduContact = dbHandler.getDuduContact(userId);
				dbHandler.removeContactFromGroup(groupId, userId);

				// Requires both the contact and the group to be known locally, and the current
				// user to be the group's creator.
				if (duduContact != null && duduGroup != null
						&& TextUtils.equals(duduGroup.getGroupCreator(), configHandler.getUid())) {
					localMessageUtils.contactQuitGroupMessage(duduGroup.getGroupName(), duduContact.getShowName());
				}

				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent("me.torrenor.mobilecg_new_contact_request_change"));
				sendGroupContactRefreshIntent(groupId);
				// "number" is the server's member count after the exit; a matching local count
				// clears the needs-update flag.
				updateGroupStatus(number, groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the group from the complete group object in the payload; any parse or creation error
	 * is logged and null is returned.
	 */
	private DuduGroup handleGroupCreateMessage(JSONObject obj, boolean needShowCreateMessage) {
		DuduGroup group = null;
		try {
			JSONObject groupObj = obj.getJSONObject("group");

			GroupResult groupResult = jsonHandler.fromJson(groupObj.toString(), GroupResult.class);

			group = userHandler.createGroupFromGroupResult(groupResult, needShowCreateMessage);
		} catch (Exception e1) {
			Utils.debug("handleAddNewGroup error : " + e1.getMessage());
			e1.printStackTrace();
		}
		return group;
	}

	/**
	 * Only the group id is read from the payload; userHandler.createGroup builds the group from
	 * that id, and null is returned on any error.
	 */
	private DuduGroup handleAddNewGroup(JSONObject obj, boolean needShowCreateMessage) {
		DuduGroup group = null;
		try {
			String groupId = obj.getJSONObject("group").getString("id");
			// 创建新的群组
			group = userHandler.createGroup(groupId, needShowCreateMessage);
		} catch (Exception e) {
			Utils.debug("handleAddNewGroup error : " + e.getMessage());
			e.printStackTrace();
		}
		return group;
	}

	/**
	 * Maps the "group" string onto a GroupResult, saves it, then broadcasts the group id so open
	 * group screens can reload. Any failure, including a missing "group", is only logged.
	 */
	private void handleGroupUpdate(JSONObject obj) {
		try {
			String groupString = obj.getString("group");
			GroupResult groupResult = JsonProxy.fromJson(groupString, GroupResult.class);

			userHandler.updateGroup(groupResult.toDuduGroup());

			Intent intent = new Intent("me.torrenor.mobilecg_group_info_update");
			intent.putExtra("group_id", groupResult.toDuduGroup().getGroupId());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
			Utils.debug("handleGroupUpdate error : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 处理小视频点赞通知
	 * 
	 * @param obj
	 * @param needSaveToDb
	 */
	@Override
	public DuduMessage handlePraiseVideo(JSONObject obj, long sendTime, boolean needSaveToDb) {
		String groupId = "";
		String praiserId = "";
		String targetUserId = "";

		try {

			groupId = obj.getString("group_id");
			praiserId = obj.getString("praiser_user_id");
			targetUserId = obj.getString("target_user_id");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 发送到聊天窗
		localMessageUtils.sendPraiseShortVideoTextMessage(
				groupCacheManager.getDuduGroup(groupId), userHandler.getUserInfo(praiserId),
				userHandler.getUserInfo(targetUserId), sendTime);

		return null;
	}

	/**
	 * All five fields are required; a missing one throws and is only logged. The original message
	 * is found by its server message id and the interaction text is posted into that message's
	 * conversation.
	 */
	private void handleVideoShareInteractive(JSONObject obj) {
		try {
			int type = obj.getInt("type");
			int action = obj.getInt("action");
			int total = obj.getInt("total");
			long messageId = obj.getLong("message_id");
			long timeStamp = obj.getLong("timestamp");

			DuduMessage duduMessage = dbHandler.getDuduMessageByMsgId(messageId);

			sendVideoShareInteractiveMessage(duduMessage, getVideoShareInteractiveString(type, action, total),
					timeStamp);

		} catch (JSONException e) {
			Utils.debugFormat("handleVideoShareInteractive %s ", e.getMessage());
		}
	}

	/**
	 * Type 0 is a single event and 1 an aggregate with a count; action 1 is a play and 2 a like.
	 * For example type 1, action 2, total 5 formats the "like more" string with 5. Any other
	 * combination falls back to the generic unsupported text.
	 */
	private String getVideoShareInteractiveString(int type, int action, int total) {
		// type: 0 单条, 1 多条; action: 1 播放, 2 点赞
		if (type == 0) {
			if (action == 1) {
				return context.getString(R.string.video_share_play);
			}
			if (action == 2) {
				return context.getString(R.string.video_share_like);
			}
		} else if (type == 1) {
			if (action == 1) {
				return String.format(context.getString(R.string.video_share_play_more), total);
			}
			if (action == 2) {
				return String.format(context.getString(R.string.video_share_like_more), total);
			}
		}
		return UNSUPPORT_DEFAULT;
	}

	/**
	 * Feeds a text message through the push message handler as if sent by the source message's
	 * conversation, with a fresh local sequence number and a random uuid. A null source message,
	 * such as an unknown message id, produces nothing.
	 */
	private void sendVideoShareInteractiveMessage(DuduMessage sourceMsg, String content, long timeStamp) {
		if (sourceMsg != null) {
			MessageHandler handler = MessageHandler.getPushMessageHandler(context, "message_notice");
			handler.setContent(content);
			handler.setSender(sourceMsg.getConversationId());
			handler.setUuid(sequenceGenerator.getSequence());
			handler.setMsgUuid(UUID.randomUUID().toString());
			handler.setType("text");
			handler.setTimestamp(timeStamp);
			handler.handle();
		}
	}

	/**
	 * Each comment becomes its own message carrying its own timestamp. An empty array returns
	 * early, and a missing "contents" key throws and is only logged.
	 */
	private void handleVideoShareComment(JSONObject obj) {
		try {
			int type = obj.getInt("type");
			int total = obj.getInt("total");
			long messageId = obj.getLong("message_id");
			JSONArray commentsJSONArray = obj.getJSONArray("contents");

			if (commentsJSONArray == null || commentsJSONArray.length() == 0) {
				return;
			}

			DuduMessage duduMessage = dbHandler.getDuduMessageByMsgId(messageId);
			if (duduMessage != null) {
				for (int i = 0; i < commentsJSONArray.length(); i++) {
					JSONObject json = commentsJSONArray.getJSONObject(i);
					String content = json.getString("content");
					long timeStamp = json.getLong("timestamp");

					sendVideoShareInteractiveMessage(duduMessage, content, timeStamp);
				}
			}

		} catch (JSONException e) {
			Utils.debugFormat("handleVideoShareInteractive %s ", e.getMessage());
		}
	}

	/**
	 * Handles new group members. The whole notice is ignored when the current user is the admin
	 * named in it. For a group already in the cache, members are named, pending requests are
	 * approved and others are added; for an unknown group the current user is the new member, so
	 * the group is created locally.
	 */
	private void handleAddedToGroup(JSONObject obj, boolean needShowCreateMessage, boolean needFrom) {
		try {
			String from = null;
			if (needFrom && obj.has("from")) {
				from = obj.getString("from");
			}
			String admin = "";
			if (obj.has("admin")) {
				admin = obj.getString("admin");
			}
			if (configHandler.getUid().equals(admin)) {
				return;
			}

			GroupResult group = readGroupFromJSON(obj, "group");
			// Marks the member list as needing an update before it is changed; updateGroupStatus
			// at the end clears the mark when local and server counts match.
			dbHandler.updateDuduGroupContactStatus(group.getId(), true);
			String commaName = "";
			if (group != null) {

				DuduGroup duduGroup = groupCacheManager.getDuduGroup(group.getId());
				if (null != duduGroup) {

					// 加入某个群的成员
					ContactResult[] addContacts = group.getMembers();

					if (addContacts != null && addContacts.length > 0) {

						DuduContact[] contacts = new DuduContact[addContacts.length];

						List<DuduContact> addIntoGroupContacts = new ArrayList<>();

						StringBuffer contactNames = new StringBuffer();
						// Builds the names for the join message. For members [creator, me, A, B],
						// the creator is skipped, "me" becomes the localized "you" plus ", "
						// because there are four entries, and A and B are joined with ", ", giving
						// "you, A, B" with A and B shown under their local names.
						for (int i = 0; i < addContacts.length; i++) {

							contacts[i] = addContacts[i].toDuduContact();

							// 跳过群主
							if (TextUtils.equals(contacts[i].getDuduUid(), duduGroup.getGroupCreator())) {
								continue;
							}

							// 自己也添加进入
							if (TextUtils.equals(contacts[i].getDuduUid(), configHandler.getUid())) {
								commaName = mApp.getString(R.string.group_showname_you);
								if (1 != addContacts.length) {
									commaName = commaName + ", ";
								}
							} else {
								if (contactNames.toString().length() > 0) {
									contactNames.append(", ");
								}

								// A locally known contact's show name is preferred over the one in
								// the payload.
								DuduContact tempContact = userHandler.getUserInfo(contacts[i].getDuduUid());
								if (null != tempContact) {
									contactNames.append(tempContact.getShowName());
								} else {
									contactNames.append(contacts[i].getShowName());
								}
							}

							// A member still marked NEW_REQUEST is moved to REQUEST_APPROVE in
							// place instead of being added again; everyone else is collected for
							// the bulk add below.
							DuduGroupContact groupContact = dbHandler.getGroupContact(duduGroup.getGroupId(),
									contacts[i].getDuduUid());
							if (groupContact != null && groupContact.getPersonType() == GroupContactType.NEW_REQUEST) {
								dbHandler.updateGroupContactInfo(duduGroup.getGroupId(), groupContact,
										GroupContactType.REQUEST_APPROVE);
							} else {
								addIntoGroupContacts.add(contacts[i]);
							}
						}

						String strContactNames = commaName + contactNames.toString();

						sendContactJoinGroupMessage(duduGroup, from, strContactNames);

						dbHandler.addContactIntoGroup(duduGroup,
								addIntoGroupContacts.toArray(new DuduContact[addIntoGroupContacts.size()]));

						// 当有人被邀请时, 将记录状态改为已经加入
						dbHandler.approvedApplyRecord(duduGroup, contacts, admin, from);

						sendGroupContactRefreshIntent(group.getId());
					}

				} else {
					// Group not cached: creates it from its id and posts the "invited me" message
					// only when creation succeeded, then asks group lists to reload.
					DuduGroup duduGroupNew = handleAddNewGroup(obj, needShowCreateMessage);
					if (duduGroupNew != null) {
						localMessageUtils.sendInviteMeJoinGroupMessage(from, duduGroupNew);
					}
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							new Intent("me.torrenor.mobilecg_group_refresh"));
				}

				// "count" in the group payload is the server member count, reconciled against the
				// local count for this group.
				updateGroupStatus(group.getCount(), group.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts the group id so any screen showing that group's member list reloads it.
	 */
	private void sendGroupContactRefreshIntent(String groupId) {
		Intent intent = new Intent("me.torrenor.mobilecg_group_contact_refresh");
		intent.putExtra("group_id", groupId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Removing the current user tears the group down locally; removing someone else keeps the
	 * group and reconciles its member list.
	 */
	private void handleRemoveUserFromGroup(JSONObject obj) {
		try {
			String groupId = obj.getString("group_id");
			String userId = obj.getString("user_id");
			int serverCount = jsonUtils.getInt(obj, "number");
			if (configHandler.getUid().equals(userId)) {
				Utils.debug("Group handleRemoveUserFromGroup remove myself");
				DuduGroup group = groupCacheManager.getDuduGroup(groupId);
				if (group != null) {
					localMessageUtils.removeMeFromGroupMessage(group.getGroupName());
				}

				// The UI and the video state are cleared before the group rows are deleted, and
				// the cached group is read first for the notice.
				sendGroupDismissIntent(groupId);
				groupVideoManager.removeOneGroupAllInfo(groupId);
				groupVideoContactsHandler.clearAllMembers(groupId);

				dbHandler.deleteOneGroup(groupId);

			} else {
				Utils.debug("Group handleRemoveUserFromGroup remove other");
				// 标记群联系人需要更新
				dbHandler.updateDuduGroupContactStatus(groupId, true);

				// Snapshots the member before deletion so a later role change for this user in
				// this group can still be applied.
				DuduGroupContact deletedGroupContact = dbHandler.getGroupContact(groupId, userId);
				if (deletedGroupContact != null) {
					mapDeletedGroupContacts.put(getGroupContactKey(groupId, userId), deletedGroupContact);
				}
				dbHandler.removeContactFromGroup(groupId, userId);

				LocalBroadcastManager.getInstance(context).sendBroadcast(
						new Intent("me.torrenor.mobilecg_new_contact_request_change"));
				sendGroupContactRefreshIntent(groupId);

				updateGroupStatus(serverCount, groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: server count 5 and local count 5 set the flag to false; a local count of 4 leaves
	 * the flag as it was, so the member list stays marked for refresh.
	 */
	private void updateGroupStatus(int serverContactCount, String groupId) {
		// 本地群人数与服务器一致时, 清除群联系人更新标记
		int count = dbHandler.getContactsCountByGroupId(groupId);
		Utils.debugFormat("GroupContactsDebug updateGroupStatus serverContactCount %d, count %d", serverContactCount,
				count);
		if (count == serverContactCount) {
			Utils.debug("GroupContactsDebug update flag to false");
			dbHandler.updateDuduGroupContactStatus(groupId, false);
		}
	}

	private String getGroupContactKey(String groupId, String userId) {
		return String.format(GROUP_CONTACT_KEY_FORMAT, groupId, userId);
	}

	/**
	 * The whole info object is also parsed as a GroupVideoResult. Code 0 posts a creation message
	 * and records the call for the group; code 4 clears all call state for the group and closes
	 * any call in that room. Every code is then forwarded as a GroupCallCommand event.
	 */
	private void handleGroupCallCommand(JSONObject obj, int commandType, long createTime) {
		try {
			String groupId = obj.getString("group_id");
			GroupVideoResult groupVideoResult = jsonHandler.fromJson(obj.toString(), GroupVideoResult.class);
			Utils.debugFormat("GroupVideo groupId %s, roomId %s, commandType %d", groupId,
					groupVideoResult.getRoomId(), commandType);
			// 0: 创建, 4: 关闭
			if (commandType == 0) {
				DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
				DuduContact from = userHandler.getUserInfo(groupVideoResult.getFromUserId());
				localMessageUtils.sendGroupVideoCreateMessage(duduGroup, from, true, createTime);

				// 创建群视频时, 保存群视频信息
				groupVideoManager.addOneGroupVideoInformation(groupId, groupVideoResult);
				groupVideoManager.addOneGroupVideo(groupId, true);
			} else if (commandType == 4) {
				groupVideoManager.removeOneGroupAllInfo(groupId);
				// 挂断电话
				eventSender.sendCallCloseEvent(true, groupVideoResult.getRoomId());
			}
			GroupCallCommand command = new GroupCallCommand(commandType, groupId, groupVideoResult);
			eventSender.sendGroupCallCommand(command);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * "attr" is a nested JSON string that may name a costume; any failure is only logged.
	 */
	private void handleGroupCallRoleChange(JSONObject obj) {
		try {
			String groupId = jsonUtils.getString(obj, "group_id");
			String userId = jsonUtils.getString(obj, "user_id");
			String attr = jsonUtils.getString(obj, "attr");
			int role = jsonUtils.getInt(obj, "role");
			String costume = getCostume(attr);

			Utils.debugFormat("GroupVideoRoleChange role %d, groupId %s, userId %s", role, groupId, userId);
			updateContactRole(groupId, userId, role, costume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Role 1 makes the member an actor with the given costume and drops them as a watcher, 2 makes
	 * them a watcher and drops them as an actor, and 0 drops both; any other role changes nothing.
	 * Members no longer in the database are looked up in the removed-members map.
	 */
	private void updateContactRole(String groupId, String userId, int role, String costume) {

		// 群拍摄角色变更
		DuduGroupContact contact = dbHandler.getGroupContact(groupId, userId);

		if (contact == null) {
			contact = mapDeletedGroupContacts.get(getGroupContactKey(groupId, userId));
		}
		if (contact == null) {
			Utils.debug("GroupVideoTest error!!!, cannot find the contact");
			return;
		}
		if (role == 1) {
			groupVideoContactsHandler.addOneActor(contact, costume);
			groupVideoContactsHandler.removeOneWatcher(contact);
		}
		if (role == 2) {
			groupVideoContactsHandler.addOneWatcher(contact);
			groupVideoContactsHandler.removeOneActor(contact);
		}
		if (role == 0) {
			groupVideoContactsHandler.removeOneActor(contact);
			groupVideoContactsHandler.removeOneWatcher(contact);
		}
	}

	/**
	 * Example: attr {"role":"x"} yields "x". Empty attr, unparsable JSON or an empty "role" all
	 * fall back to the configured default from configHandler.dbProject().
	 */
	private String getCostume(String attr) {
		if (!TextUtils.isEmpty(attr)) {
			try {
				JSONObject object = new JSONObject(attr);
				String costume = jsonUtils.getString(object, "role");
				if (!TextUtils.isEmpty(costume)) {
					return costume;
				}

			} catch (Exception ex) {
			}
		}
		return configHandler.dbProject();
	}

	/**
	 * Command 1 stores the scene for its group; command 2 clears the slide images when the ended
	 * scene is the one currently shown and removes the group's scene. A scene without a group id
	 * is only forwarded, and the status event is sent for every command that parsed.
	 */
	private void handleCallSceneChange(JSONObject obj, int callSceneCommandType) {
		VideoSceneInfo videoSceneInfo = jsonHandler.fromJson(obj.toString(), VideoSceneInfo.class);
		if (videoSceneInfo == null) {
			Utils.debug("CallSceneDebug handleCallSceneChange return with videoSceneInfo is null");
			return;
		}
		String groupId = videoSceneInfo.getGroupId();
		if (callSceneCommandType == 1) {
			if (!TextUtils.isEmpty(groupId)) {
				groupVideoManager.addOneGroupCallSceneInformation(groupId, videoSceneInfo);
			}

		} else if (callSceneCommandType == 2) {
			if (videoSceneInfo.getSceneId().equals(slideSceneHandler.getSceneId())) {
				slideSceneHandler.clearAllImages();
			}
			if (!TextUtils.isEmpty(groupId)) {
				groupVideoManager.removeOneGroupCallSceneInformation(videoSceneInfo.getGroupId());
			}
		}
		eventSender.sendCallSceneInfoStatus(callSceneCommandType, videoSceneInfo);
	}

	/**
	 * A single user applying to join on their own, so the applicant is passed both as member and
	 * as requester when looking up an existing record. A record already in REQUEST_READ suppresses
	 * a repeat; otherwise the request is saved, a notification is raised and the pending-request
	 * count is refreshed.
	 */
	private void handleGroupApply(JSONObject info) {
		try {
			String groupId = info.getString("group_id");
			DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);

			String applyMessage = info.getString("content");

			JSONObject userJson = info.getJSONObject("applicant");
			ContactResult contactResult = new ContactResult();
			contactResult.setUid(userJson.getString("id"));
			contactResult.setNickname(userJson.getString("nickname"));
			// "sex" indexes the Gender enum by declaration order; an out-of-range value throws
			// outside this method's catch and ends in the dispatcher's catch.
			contactResult.setSex(Gender.values()[userJson.getInt("sex")]);
			contactResult.setAvatarUrl(userJson.getString("avatar_url"));
			contactResult.setMobileVerifyed(userJson.getInt("mobile_verify"));
			DuduContact contact = contactResult.toDuduContact();

			GroupContactRecord record = dbHandler.getGroupContactRecord(groupId, contact.getDuduUid(), 
					contact.getDuduUid());

			if (record == null || record.getContactType() != GroupContactType.REQUEST_READ) {
				String msg = String.format(context.getString(R.string.group_invite_request_without_inviter),
						contact.getShowName());

				dbHandler.addApplyContactRecord(duduGroup, contact, applyMessage);
				notifyUtils.sendNewGroupRequestNotification(context, duduGroup.getGroupName(), msg, groupId, true);
				contactsAction.getNewRequestNumber();

				Intent intent = new Intent("me.torrenor.mobilecg_new_contact_request_change");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Members invited by another user, each tagged with the inviter's id. Only the first member
	 * and the inviter are checked for an already-read record, and the notification names the
	 * inviter and all members.
	 */
	private void handleApplyJoinGroup(JSONObject info) {
		if (null == info) {
			return;
		}
		try {
			String groupId = info.getString("group_id");

			DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);

			JSONArray applicants = info.getJSONArray("members");

			String inviterId = info.getString("inviter");

			// An empty "members" array leaves this array empty, and reading the first entry below
			// then throws outside the JSON catch.
			DuduContact[] contacts = new DuduContact[applicants.length()];

			for (int i = 0; i < applicants.length(); i++) {
				JSONObject userJson = (JSONObject) applicants.get(i);
				ContactResult contactResult = new ContactResult();
				contactResult.setUid(userJson.getString("id"));
				contactResult.setNickname(userJson.getString("nickname"));
				contactResult.setSex(Gender.values()[userJson.getInt("sex")]);
				contactResult.setAvatarUrl(userJson.getString("avatar_url"));
				contactResult.setMobileVerifyed(userJson.getInt("mobile_verify"));
				contactResult.setAccount(userJson.getString("account"));
				contactResult.setMobile(userJson.getString("mobile"));
				contactResult.setCountryCode(userJson.getString("countrycode"));
				DuduContact contact = contactResult.toDuduContact();
				contact.setInviter(inviterId);
				contacts[i] = contact;
			}

			GroupContactRecord record = dbHandler.getGroupContactRecord(groupId, contacts[0].getDuduUid(), inviterId);
			if (record == null || record.getContactType() != GroupContactType.REQUEST_READ) {

				// The group name is the fallback for the inviter label and is replaced by the
				// inviter's show name.
				String inviter = duduGroup.getGroupName();
				if (inviterId != null) {
					inviter = userHandler.getUserInfo(inviterId).getShowName();
				}

				String msg = String.format(context.getString(R.string.group_invite_request), inviter,
						Utils.getContactsName(context, configHandler.getUid(), contacts));

				dbHandler.addApplyContactIntoGroup(duduGroup, contacts);

				notifyUtils.sendNewGroupRequestNotification(context, duduGroup.getGroupName(), msg, groupId, true);
				contactsAction.getNewRequestNumber();

				Intent intent = new Intent("me.torrenor.mobilecg_new_contact_request_change");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores an "unknown" message for a chat type this client cannot show. The sender's own
	 * description is used only when its language matches the current language: desc "a sticker"
	 * with a matching language gives UNSUPPORT_STR filled with "a sticker", anything else gives
	 * the generic text. The sender is then told via sendUnsupportMessage.
	 */
	private void handleUnsupport(JSONObject jsObj, long createTime, long msgId) throws Exception {
		JSONObject obj = jsObj.getJSONObject("info");
		String from = jsonUtils.getString(obj, "from");
		String msg = jsonUtils.getString(obj, "desc");
		String lang = jsonUtils.getString(obj, "desc_lang");
		String content = UNSUPPORT_DEFAULT;
		if (!TextUtils.isEmpty(msg) && languageUtils.getCurrentLanguage().equals(lang)) {
			content = String.format(UNSUPPORT_STR, msg);
		}
		DuduContact contact = userHandler.getUserInfo(from);
		DuduMessage message = new DuduMessage().setMsgUUID(Utils.getUUID()).setSendTime(createTime)
				.setMsgType("unknown").setSender(from).setConversationId(from).setMsgRaw(content)
				.setMsgId(msgId).setConversationType(ConversationType.USER).setMsgStatus(3)
				.setNickname(contact.getShowName()).setAvatarUrl(contact.getAvatarUrl());
		Utils.debugFormat("NotSupport %s %s", msg, lang);
		// Keeps the raw description and its language on the message extra beside the formatted
		// text.
		message.getExtra().setDesc(msg);
		message.getExtra().setDescLang(lang);

		refreshChatListAndConversation(contact.getDuduUid(), message, contact.getSetting());
		notifyUtils.sendNewMessageNotification(context, contact, content, false, false, false);
		messageSendActions.sendUnsupportMessage(message.getMsgUUID(), message.getSender());
	}

	/**
	 * Sets a persistent flag so the suggestion badge survives until it is read, then notifies any
	 * listening screen.
	 */
	private void handleNewPeopleYouMayKnow(JSONObject jsObj, long createTime) {
		peopleYouMayKnowSp.newPeople().put(true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_people_you_may_know"));
	}

	/**
	 * Opens the main activity on the target contact's conversation with "call" as its origin,
	 * unless the notice is stale or a call is active.
	 */
	private void handleInstanceCall(JSONObject jsObj, long createTime) throws JSONException {
		JSONObject obj = jsObj.getJSONObject("info");
		String to = jsonUtils.getString(obj, "to");
		long show_time_stamp = jsonUtils.getLong(obj, "create_time");
		long diff = createTime - show_time_stamp;
		// Example: a notice created 600001 ms before it was received is dropped, while exactly
		// 600000 ms is still accepted.
		if (diff > 10 * 60 * 1000) {
			return; // 超过10分钟认为是过期电话
		}
		CallState state = CallState.getInstance();
		if (!state.isIdle()) { // 通话中
			return;
		}
		DuduContact targetContact = userHandler.getUserInfo(to);
		// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, which the root
		// context here may not be.
		MainActivity_.intent(context).from(targetContact.getDuduUid()).comeFrom("call")
				.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
				.start();
	}

	/**
	 * Parses the contact nested under "base_user_vo" and broadcasts it to radar screens; a missing
	 * contact sends nothing.
	 */
	private void processLoactionRadarAddMsg(JSONObject jsObj) throws Exception {
		JSONObject jsInfo = jsObj.getJSONObject("info");
		DuduContact contact = readContactFromJSON(jsInfo, "base_user_vo");
		if (contact != null) {
			Utils.debug("Radar contact is : " + contact.toString());
			Intent itInfo = new Intent("me.torrenor.mobilecg_upate_radar_location");
			itInfo.putExtra("dudu_contact", contact);
			LocalBroadcastManager.getInstance(context).sendBroadcast(itInfo);
		}
	}

	/**
	 * The top-level "from" is checked first for a blocked contact; if no contact matches it, the
	 * sender taken from "info" is checked instead. Messages from a blocked contact are dropped,
	 * and all others go to the delayed insert.
	 */
	private void mergeBubbleMessage(DuduMessage data, JSONObject jsObj) {
		if (data == null) {
			Utils.debug("debug:processBubbleCountNotify data == null !!!!!");
			return;
		} else {
			String uid = jsonUtils.getString(jsObj, "from");
			DuduContact targetContact = dbHandler.getDuduContact(uid);
			if (targetContact != null) {
				if (SettingType.isBlack(targetContact.getSetting())) {
					return;
				}
			} else {
				targetContact = dbHandler.getDuduContact(data.getSender());
				if (targetContact != null) {
					if (SettingType.isBlack(targetContact.getSetting())) {
						return;
					}
				}
			}
			addOneMissMessgage(data);
		}
	}

	/**
	 * The peer's keys are swapped into the local view: its send key becomes this side's receive
	 * key and its receive key this side's send key. They are stored on the contact and pushed into
	 * the IM service.
	 */
	private void processUpdateSessionKeyMsg(JSONObject jsObj) throws Exception {
		JSONObject obj = jsObj.getJSONObject("info");
		String from = jsonUtils.getString(obj, "from");
		String recv_key = jsonUtils.getString(obj, "send_key");
		String send_key = jsonUtils.getString(obj, "recv_key");
		DuduContact contact = dbHandler.getDuduContact(from);
		contact.setSessionSendKey(send_key);
		contact.setSessionReceiveKey(recv_key);
		dbHandler.updateDuduContact(contact);
		imService.setSessionKey(from, null, send_key, recv_key);
	}

	/**
	 * Answers a peer's key request with the keys stored on that contact and a fresh request uuid.
	 */
	private void processGetSessionKeyMsg(JSONObject jsObj) throws Exception {
		JSONObject obj = jsObj.getJSONObject("info");
		String from = jsonUtils.getString(obj, "from");
		DuduContact contact = dbHandler.getDuduContact(from);
		imService.replyForSessionkey(from, contact.getSessionSendKey(), contact.getSessionReceiveKey(), Utils.getUUID());
	}

	/**
	 * The message type is lowercased with Locale.US so device locales with special casing rules,
	 * such as dotless i, cannot alter the type string. "extra" is appended directly to the
	 * description text.
	 */
	private void handleSecretaryNotify(JSONObject jsObj, long createTime, long msgId) throws Exception {
		JSONObject obj = jsObj.getJSONObject("info");
		String from = jsonUtils.getString(obj, "from");
		String msgType = jsonUtils.getString(obj, "msg_type").toLowerCase(Locale.US);
		String desc = jsonUtils.getString(obj, "desc");
		if (obj.has("extra")) {
			desc += jsonUtils.getString(obj, "extra");
		}
		DuduContact contact = userHandler.getUserInfo(from);
		DuduMessage message = new DuduMessage().setMsgUUID(Utils.getUUID()).setSendTime(createTime).setMsgType(msgType)
				.setSender(from).setConversationId(from).setMsgRaw(desc).setMsgId(msgId)
				.setConversationType(ConversationType.USER).setMsgStatus(3)
				.setNickname(contact.getShowName()).setAvatarUrl(contact.getAvatarUrl());
		notifyUtils.sendNewMessageNotification(context, contact, message);
		refreshChatListAndConversation(from, message, contact.getSetting());
	}

	/**
	 * Stores the registered contact, marks local address-book entries with the same mobile as app
	 * users, and posts the encoded description as a text message in a fixed system conversation.
	 * Returns false only when the payload holds no user.
	 */
	private boolean processUserRegisterMsg(JSONObject jsObj, long createTime, long msgId) throws Exception {
		JSONObject jsInfo = jsObj.getJSONObject("info");
		DuduContact contact = readContactFromJSON(jsInfo, "user");
		if (contact == null) {
			return false;
		}
		DuduContact oldContact = dbHandler.getDuduContact(contact.getDuduUid());
		dbHandler.addDuduContact(contact);
		dbHandler.updateLocalContactIsDudu(contact.getMobile());
		// message processing
		String showDesc = jsonUtils.getString(jsInfo, "desc");
		String desc = stringHandler.encodeUserInfoForDesc(showDesc, contact);

		DuduMessage message = new DuduMessage().setMsgUUID(Utils.getUUID()).setSendTime(createTime)
				.setMsgType("text").setSender("88888888888888888888888888888888")
				.setConversationId("88888888888888888888888888888888").setMsgRaw(desc).setMsgId(msgId)
				.setConversationType(ConversationType.USER).setMsgStatus(3)
				.setNickname(dbHandler.getNicknameInContact("88888888888888888888888888888888"))
				.setAvatarUrl(dbHandler.getAvatarInContact("88888888888888888888888888888888"));

		String from = "88888888888888888888888888888888";
		DuduContact targetContact = userHandler.getUserInfo(from);
		if (oldContact != null && oldContact.isLocal()) {
		}
		refreshChatListAndConversation(from, message, targetContact.getSetting());
		return true;
	}

	/**
	 * Only contacts already known locally are marked stale and refetched from the server; unknown
	 * users are ignored. The false result is not used by the dispatcher.
	 */
	private boolean processUserUpdateMsg(JSONObject jsObj) throws Exception {
		JSONObject jsInfo = jsObj.getJSONObject("info");
		DuduContact item = readContactFromJSON(jsInfo, "user");
		if (item != null) {
			Utils.debug("Contact need update " + item.getDuduUid());
			DuduContact localContact = userHandler.getUserInfo(item.getDuduUid());
			if (localContact != null) {
				localContact.setNeedUpdate(true);
				dbHandler.updateDuduContact(localContact);
				contactsAction.getRemoteUserInfo(item.getDuduUid());
			}
		}
		return false;
	}

	/**
	 * Stores the command as a "game_command" message with status 4, the command's own uuid and a
	 * fresh local sequence id. Commands of type 0, 1 or 4 do not raise the unread count.
	 */
	private void handleGameCommand(JSONObject jsObj, long createTime) throws JSONException {
		JSONObject jsInfo = jsObj.getJSONObject("info");
		String extraJsonString = jsonUtils.getString(jsInfo, "game_command_extra");
		String from = jsonUtils.getString(jsInfo, "from");
		GameCommandExtra extra = JsonProxy.fromJson(extraJsonString, GameCommandExtra.class);
		if (extra != null) {
			extra.setUid(from);
			DuduContact contact = userHandler.getUserInfo(from);
			if (contact != null) {
				DuduMessage duduMessage = new DuduMessage();
				long msgId = sequenceGenerator.getSequence();
				duduMessage //
						.setAvatarUrl(contact.getAvatarUrl()) //
						.setConversationId(from) //
						.setConversationType(ConversationType.USER) //
						.setMsgRaw(extra.toJsonString()) //
						.setMsgStatus(4) //
						.setMsgType("game_command") //
						.setMsgUUID(extra.getUuid()).setNickname(contact.getShowName()) //
						.setSender(from).setSendTime(createTime) //
						.setMsgId(msgId);
				boolean specialCommand = isGameCommandCatchRelease(extra);
				refreshChatListAndConversation(from, duduMessage, contact.getSetting(), !specialCommand);
			}
		}

	}

	/**
	 * Example: an extra of type 4 returns true, so the caller passes needPlusOne false; type 2
	 * returns false and counts as unread.
	 */
	private boolean isGameCommandCatchRelease(GameCommandExtra extra) {
		// special command types: 0, 1, 4
		return extra != null
				&& (extra.getType() == 0
				|| extra.getType() == 1
				|| extra.getType() == 4);
	}

	/**
	 * If no message exists for the session, one is created as a "game_start" message from the
	 * cancel payload, its raw text rebuilt through GameInfoExtra. An existing game still WAITING
	 * is switched to CANCEL, saved and broadcast; games in any other status are left alone.
	 */
	private void handleGameCancel(JSONObject jsObj, long msgId, long createTime) throws JSONException {
		JSONObject jsInfo = jsObj.getJSONObject("info");
		String extraJsonString = jsonUtils.getString(jsInfo, "game_extra");
		String from = jsonUtils.getString(jsInfo, "from");
		JSONObject obj = new JSONObject(extraJsonString);
		String session_uuid = jsonUtils.getString(obj, "session_uuid");
		DuduMessage gameMessage = dbHandler.getDuduMessageByMsgUUID(session_uuid);
		if (gameMessage == null) {
			// 本地没有对应的游戏消息时, 按取消通知的内容新建一条
			DuduContact fromContact = userHandler.getUserInfo(from);
			if (fromContact != null) {
				gameMessage = new DuduMessage().setMsgUUID(session_uuid).setSendTime(createTime)
						.setMsgType("game_start").setSender(from).setConversationId(from).setMsgRaw(extraJsonString)
						.setMsgId(msgId).setConversationType(ConversationType.USER).setMsgStatus(3)
						.setNickname(fromContact.getShowName()).setAvatarUrl(fromContact.getAvatarUrl());
				GameInfoExtra gameInfoExtra = jsonHandler.fromJson(extraJsonString, GameInfoExtra.class);
				gameMessage.setMsgRaw(gameInfoExtra.toJsonString());
				refreshChatListAndConversation(from, gameMessage, fromContact.getSetting());
			}
			return;
		}
		GameInfoExtra gameInfoExtra = gameMessage.getGameInfoExtra();
		if (gameInfoExtra != null && gameInfoExtra.getStatus().equals(GameStatus.WAITING)) {
			gameInfoExtra.setStatus(GameStatus.CANCEL);
			gameMessage.setMsgRaw(gameInfoExtra.toJsonString());
			dbHandler.updateDuduMessage(gameMessage);
			// to update view
			Intent intent = new Intent("me.torrenor.mobilecg_game_cancel");
			intent.putExtra("session_uuid", session_uuid);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

	}

	/**
	 * Dedupes by session uuid, so a repeated invite for the same session is ignored, and skips
	 * senders that cannot be resolved.
	 */
	private void handleGameInvite(JSONObject jsObj, long msgId, long createTime) throws JSONException {
		JSONObject jsInfo = jsObj.getJSONObject("info");
		String extraJsonString = jsonUtils.getString(jsInfo, "game_extra");
		String from = jsonUtils.getString(jsInfo, "from");
		JSONObject obj = new JSONObject(extraJsonString);
		String session_uuid = jsonUtils.getString(obj, "session_uuid");
		DuduContact contact = userHandler.getUserInfo(from);
		if (contact == null) {
			Utils.debug("SystemNotifyConstant.GAME_START contact is null");
			return;
		}
		DuduMessage message = dbHandler.getDuduMessageByMsgUUID(session_uuid);
		if (message != null) {
			Utils.debug("SystemNotifyConstant.GAME_START message already exist.");
			return;
		}

		message = new DuduMessage().setMsgUUID(session_uuid).setSendTime(createTime)
				.setMsgType("game_start").setSender(from).setConversationId(from).setMsgRaw(extraJsonString)
				.setMsgId(msgId).setConversationType(ConversationType.USER).setMsgStatus(3)
				.setNickname(contact.getShowName()).setAvatarUrl(contact.getAvatarUrl());

		// Advances the sender's message cache sequence before the message is stored.
		systemStatus.getMessageCache(from).setLastSeq(message.getSeq());
		GameInfoExtra gameInfoExtra = jsonHandler.fromJson(extraJsonString, GameInfoExtra.class);
		long nowtime = System.currentTimeMillis();

		// The invite window is timed from the device clock, not from createTime: start 1000000
		// gives expiry 1030000, 30 seconds later.
		gameInfoExtra.setTime_start(nowtime);
		gameInfoExtra.setTime_expire(nowtime + 30 * 1000);
		message.setMsgRaw(gameInfoExtra.toJsonString());

		refreshChatListAndConversation(from, message, contact.getSetting());
		String content = UNSUPPORT_DEFAULT;
		notifyUtils.sendNewMessageNotification(context, contact, content, false, false, false);
	}

	/**
	 * Saves the requester as NEW_REQUEST with the reason in its extra, raises a notification and
	 * refreshes the pending count.
	 */
	private void newFriendRequest(JSONObject jsObj) throws Exception {
		JSONObject jsInfo = jsObj.getJSONObject("info");
		DuduContact item = readContactFromJSON(jsInfo, "user");
		Utils.debug("debug:newFriendRequest = " + item);
		if (item == null) {
			return;
		}
		String msgReason = jsonUtils.getString(jsInfo, "msg");
		item.setExtra(msgReason);
		item.setPersonType(ContactType.NEW_REQUEST);
		DuduContact oldItem = userHandler.getUserInfo(item.getDuduUid());
		// A contact whose earlier request was already read is not notified again when the new
		// reason is empty or the same as the stored one; a different reason notifies again.
		if (oldItem != null && oldItem.getPersonType() == ContactType.REQUEST_READ) {
			// 无消息提示已读联系人又发出添加邀请, 则不提示
			if (TextUtils.isEmpty(msgReason) || msgReason.equals(oldItem.getExtra())) {
				return;
			}
		}
		String msg = String.format(context.getString(R.string.notify_add_contact), item.getShowName());
		dbHandler.addDuduContact(item);
		notifyUtils.sendNewFriendNotification(context, item.getShowName(), msg, item.getDuduUid(), true);
		contactsAction.getNewRequestNumber();

		Intent intent = new Intent("me.torrenor.mobilecg_new_contact_request_change");
		intent.putExtra("from", item.getDuduUid());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * needRefreshOne starts true and is only ever set to true, so the broadcast and refresh run
	 * whenever a contact is parsed, even when an existing NORMAL or REQUEST_APPROVE contact is
	 * left unchanged. Pending contacts become REQUEST_APPROVE and unknown ones are saved as
	 * NORMAL, each with a reminder message.
	 */
	private void addContactSuccess(JSONObject jsObj) throws Exception {
		boolean needRefreshOne = true;
		JSONObject jsInfo = jsObj.getJSONObject("info");
		DuduContact contact = readContactFromJSON(jsInfo, "user");
		if (contact != null) {
			DuduContact oldItem = userHandler.getUserInfo(contact.getDuduUid());
			if (oldItem != null) {
				if(oldItem.getPersonType()!=ContactType.NORMAL && oldItem.getPersonType()!=ContactType.REQUEST_APPROVE){
					oldItem.setPersonType(ContactType.REQUEST_APPROVE);
					oldItem.setMobilePlain(oldItem.getMobilePlain());
					dbHandler.addDuduContact(oldItem);
					localMessageUtils.sendAddContactReminderMessage(oldItem,false);
					needRefreshOne = true;
				}
			} else {
				contact.setPersonType(ContactType.NORMAL);
				dbHandler.addDuduContact(contact);
				localMessageUtils.sendAddContactReminderMessage(contact,false);
				needRefreshOne = true;
			}
			if (needRefreshOne) {
				Intent intent = new Intent("me.torrenor.mobilecg_add_friend_success");
				intent.putExtra("from", contact.getDuduUid());
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				
				refreshOneContact(contact.getDuduUid());
				contactsAction.getNewRequestNumber();
			}
		}
	}
	
	/**
	 * Chooses one of three templates: the current user was the inviter, another user was the
	 * inviter (named by show name), or there was no inviter. The result is posted as a group
	 * system message with a notification.
	 */
	private void sendContactJoinGroupMessage(DuduGroup group, String from, String contactNames) {
		String content;
		if (!TextUtils.isEmpty(from)) {
			DuduContact duduContact = userHandler.getUserInfo(from);
			if (configHandler.getUid().equals(from)) {
				content = String.format(mApp.getString(R.string.group_add_contact_success_by_me), contactNames);
			} else {
				content = String.format(mApp.getString(R.string.group_add_contact_success),
						duduContact.getShowName(), contactNames);
			}
		} else {
			content = String.format(mApp.getString(R.string.group_invite_request_without_inviter_result), contactNames);
		}

		DuduMessage message = sendGroupSystemMessage(group, content);
		notifyUtils.sendNewGroupMessageNotification(context, group, message);
	}

	/**
	 * Posts a locally built invite result into the group, using the success template or the
	 * version-failure template, and notifies like a received group message.
	 */
	@Override
	public void mockInviteResultMessage(String contactNames,DuduGroup group, boolean success) {
		String content = "";
		if (success) {
			content = String.format(mApp.getString(R.string.group_invite_success), contactNames);
		} else {
			content = String.format(mApp.getString(R.string.group_invite_fail_with_version), contactNames);
		}

		DuduMessage message = sendGroupSystemMessage(group, content);
		notifyUtils.sendNewGroupMessageNotification(context, group, message);
	}

	/**
	 * Group system notices use the group id as both sender and conversation, the device clock as
	 * send time and a fresh local sequence number as id.
	 */
	private DuduMessage sendGroupSystemMessage(DuduGroup group, String content) {
		long msgId = sequenceGenerator.getSequence();
		DuduMessage message = new DuduMessage().setMsgUUID(Utils.getUUID()).setSendTime(System.currentTimeMillis())
				.setMsgType("system_notify").setSender(group.getGroupId())
				.setConversationId(group.getGroupId()).setMsgRaw(content).setMsgId(msgId)
				.setConversationType(ConversationType.GROUP).setMsgStatus(3);

		refreshChatListAndConversation(group.getGroupId(), message, group.getSetting());
		return message;
	}

	private void refreshChatListAndConversation(String from, DuduMessage message, int setting) {
		refreshChatListAndConversation(from, message, setting, true);
	}
	
	/**
	 * The message is always stored and announced. Unread is raised when the user is not in that
	 * chat and needPlusOne is set, and a "game_start" message raises it in every case.
	 */
	private void refreshChatListAndConversation(String from, DuduMessage message, int setting, boolean needPlusOne) {
		dbHandler.addDuduMessage(message, setting);
		if ((!mApp.isChating(from) && needPlusOne) || message.getMsgType().equals("game_start")) {
			dbHandler.unReadSumPlus(from, 1, message.getMsgType());
			eventSender.conversationUpdate();
		}
		eventSender.newMessages(new DuduMessage[] { message }, true);
	}

	/**
	 * Broadcasts the uid so contact screens reload just that entry.
	 */
	private void refreshOneContact(String uuid) {
		Intent itInfo = new Intent("me.torrenor.mobilecg_contact_refresh_one");
		itInfo.putExtra("from", uuid);
		LocalBroadcastManager.getInstance(context).sendBroadcast(itInfo);
	}

	/**
	 * "info" is read as a string and parsed again. An "audio" call_type gives an audio_call
	 * message and any other value a video_call, with createTime reused as the message id. The
	 * sender's running bubble total is recorded in the app map before returning. Returns null when
	 * the sender is unknown or anything fails.
	 */
	@Override
	public DuduMessage processBubbleCountNotify(JSONObject jsObj, long createTime) {
		try {
			String jsInfo = jsObj.getString("info");
			JSONObject obj = new JSONObject(jsInfo);
			String from = obj.getString("from");
			String roomId = obj.getString("room_id");
			int bubble_count = obj.getInt("bubble_count");
			int bubble_sum_count = obj.getInt("bubble_sum_count");
			String call_type = obj.getString("call_type");
			boolean isVideo = true;
			if (call_type != null && call_type.equals("audio")) {
				isVideo = false;
			}
			String msgRaw = saveMsgrawToJson(0, "", "", true, bubble_count);

			DuduContact contact = userHandler.getUserInfo(from);

			if (contact != null) {
				String msgType = isVideo ? "video_call" : "audio_call";

				DuduMessage duduMessage = new DuduMessage().setMsgUUID(Utils.getUUID()).setSendTime(createTime)
						.setMsgType(msgType).setSender(from).setConversationId(from).setMsgRaw(msgRaw)
						.setMsgId(createTime).setConversationType(ConversationType.USER).setMsgStatus(3)
						.setNickname(contact.getShowName()).setAvatarUrl(contact.getAvatarUrl()).setRoomId(roomId);

				mApp.otherBubbleMap.put(from, bubble_sum_count);
				return duduMessage;
			}
		} catch (Exception ex) {
			Utils.debug("debug:processBubbleCountNotify Exception !!!!!" + ex.toString());
		}
		return null;
	}

	/**
	 * Example: (0, "", "", true, 3) gives an object with talkTime 0, empty trafficData and tips,
	 * missed 1, bubble_count 3 and is_have_bubbled false.
	 */
	private String saveMsgrawToJson(long talkTime, String trafficData, String tips, boolean missed, int bubbleCount) {
		JSONObject callMessage = new JSONObject();
		try {
			callMessage.put("talkTime", talkTime);
			callMessage.put("trafficData", trafficData);
			callMessage.put("tips", tips);
			callMessage.put("missed", missed ? 1 : 0);
			callMessage.put("bubble_count", bubbleCount);
			callMessage.put("is_have_bubbled", false);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return callMessage.toString();
	}

	/**
	 * Runs on a background thread two seconds after the call. A message already stored for the
	 * same room is updated in place and lends its id to the event; otherwise the new message is
	 * inserted and raises the video_call unread count when that chat is not open. Then the bubble
	 * total is stored and the conversation list is refreshed.
	 */
	@Background(delay = 2000)
	void addOneMissMessgage(DuduMessage duduMessage) {
		DuduContact contact = userHandler.getUserInfo(duduMessage.getSender());
		DuduMessage sourceMsg = dbHandler.getDuduMessageByRoomId(duduMessage.getRoomId());
		
		if (sourceMsg == null) {
			dbHandler.addDuduMessage(duduMessage, contact == null ? 0 : contact.getSetting());
			Utils.debug("debug:add misscall message with msgId = " + duduMessage.getMsgId());
			if (!mApp.isChating(duduMessage.getSender())) {
				dbHandler.unReadSumPlus(duduMessage.getSender(), 1, "video_call");
			}
		} else {
			sourceMsg.setMsgRaw(duduMessage.getMsgRaw());
			dbHandler.updateDuduMessage(sourceMsg);
			duduMessage.setMsgId(sourceMsg.getMsgId());
			Utils.debug("debug:update misscall message with msgId = " + sourceMsg.getMsgId());
		}

		String sender = duduMessage.getSender();
		if (sender != null) {
			Integer receivedBubbleSum = mApp.otherBubbleMap.get(sender);
			// A sender with no recorded total is stored with 0.
			receivedBubbleSum = receivedBubbleSum == null ? 0 : receivedBubbleSum;
			dbHandler.updateOtherBubbleSum(sender, receivedBubbleSum);
		}

		eventSender.conversationUpdate();
		// The message itself is pushed only to an open chat; other screens rely on the
		// conversation update above.
		if (mApp.isChating(sender)) {
			eventSender.newMessages(new DuduMessage[] { duduMessage }, true);
		}
	}
}
