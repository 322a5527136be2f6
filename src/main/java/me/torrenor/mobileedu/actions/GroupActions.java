/*
 * Runs the client's group operations (create, quit, dismiss, invite, remove, approve, settings,
 * profile edits and local list loads) on background threads and reports each outcome to view
 * interfaces as a numeric code. Most server-backed methods follow one path: check the network and
 * report 444 if it is down, call the net handler, and on success update the database and group
 * cache. They then post local chat or notify messages, send a local broadcast so group screens
 * refresh, and finally invoke the view callback. On failures that may leave local membership out
 * of step, forceLoadDuduGroupContacts marks the group so getGroupInfo reloads its members later.
 * The local broadcast manager is set only in afterInject, so onGroupContactChange depends on
 * injection having finished.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.constant.GroupSettingType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;
import me.torrenor.mobileedu.database.entity.GroupContactType;
import me.torrenor.mobileedu.database.entity.interfaces.ShowName;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.net.protocol.ContactAddFailResult;
import me.torrenor.mobileedu.net.protocol.ContactResult;
import me.torrenor.mobileedu.net.protocol.GroupResult;
import me.torrenor.mobileedu.net.protocol.InviteContactResult;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.ContactUtils;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.NotifyMessageUtils;
import me.torrenor.mobileedu.util.TotalContactsComparator;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IContactUtils;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobileedu.viewinterfaces.IGroupActionView;
import me.torrenor.mobileedu.viewinterfaces.IGroupsListView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class GroupActions implements IGroupActions {

	/**
	 * Receives the result codes of membership, settings and profile operations; every public
	 * operation here reports through it except the list and group-info loads.
	 */
	@ViewInterface
	public IGroupActionView groupActionView;
	/**
	 * Receives group lists and group info from loadAllGroups, loadContactNotInGroupList,
	 * getGroupInfo and getGroupInfoFromServer.
	 */
	@ViewInterface
	public IGroupsListView groupsListView;
	@Bean(UserHandler.class)
	IUserHandler userHandler;
	@Bean(DBHandler.class)
	IDBHandler dbHandler;
	@Bean(GroupCacheManager.class)
	IGroupCacheManager groupCacheManager;
	@Bean(LocalMessageUtils.class)
	ILocalMesssageUtils localMesssageUtils;
	@Bean(IMService.class)
	IMService imService;
    @Bean(NotifyMessageUtils.class)
    INotifyMessageUtils notifyMessageUtils;
	@Pref
	UserInfoSP_ userInfoSp;
    /**
     * Every server call in this class goes through this handler, whose calls pass through the
     * named invocation handler.
     */
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
	@Bean(AnalyticsUtils.class)
	IAnalyticsUtils analyticsUtils;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(ContactUtils.class)
    IContactUtils contactUtils;
    @RootContext
    Context context;
    /**
     * Runs after injection, when context is set; before this, localBroadcastManager is null and
     * onGroupContactChange would fail.
     */
    @AfterInject
    public void afterInject() {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

	/**
	 * Used only by onGroupContactChange; the other broadcasts look up the manager from context
	 * each time.
	 */
	public LocalBroadcastManager localBroadcastManager;
	/**
	 * create group and add owner into the group from Group Setting.
	 *
	 * @param groupName
	 */
    @Background
	@Override
	public void createOneNewGroup(String groupName, String desp, String avatarUrl, boolean needValidation, DuduContact[] inContacts) {
		// With no network, no server call is made and the view gets 444 with no group and a limit
		// of 0.
		if (!network.isNetworkAvailable()) {
			groupActionView.createGroupResult(444, null, 0);
            return;
		}

        // Passing true puts the current user's uid first, so for own uid u1 and contacts u2, u3
        // the server receives "u1,u2,u3"; with null contacts it receives just "u1".
        Utils.debug("CreateGroupDebug createOneNewGroup in action");
		GroupResult res = netHandler.postForGroupCreateResult(createContactIds(true, inContacts), groupName, desp, avatarUrl, needValidation);

        // A missing response and any unexpected non-zero code are both reported as 100; only 4042
        // keeps its own code, and the server limit is passed along whenever a response exists.
        if(res == null) {
            groupActionView.createGroupResult(100, null, 0);
        } else if(res.getResultCode() == 4042) {
            // group amount limit reached
            groupActionView.createGroupResult(4042, null, res.getLimit());
        } else if (res.getResultCode() != 0) {
            groupActionView.createGroupResult(100, null, res.getLimit());
        } else {
            // On this endpoint the server marks success with 0, while the view is told 2000 at the
            // end.
            DuduGroup duduGroup = res.toDuduGroup();
            
            // Converts every returned member, creator included, into a local contact in server
            // order.
            ContactResult[] members = res.getMembers();
            int i=0;
            DuduContact[] allcontact = new DuduContact[members.length];
            for (ContactResult member : members) {
            	allcontact[i] = member.toDuduContact();
            	i++;
            }
            // Sized one smaller than the member list because the creator's entry is skipped below,
            // so the remaining members fill it exactly.
            DuduContact[] duduContactsOnly = new DuduContact[allcontact.length-1];
            int m=0;
            for(int j=0; j<allcontact.length; j++){
            	// Members are matched against the group creator's uid; for members [u1 creator,
            	// u2, u3] this yields [u2, u3].
            	if (!duduGroup.getGroupCreator().equals(allcontact[j].getDuduUid())) {
            		duduContactsOnly[m] = allcontact[j];
            		m++;
            	}
            }
            
            // The database receives the full member list, creator included, while the invite
            // message below names only the others.
            dbHandler.addDuduGroup(duduGroup, allcontact);
            localMesssageUtils.sendGroupReminderMessage(duduGroup);
            
            //send local group invite contact local message
            if(duduContactsOnly.length>0 && (inContacts != null)){
            	// Runs only when members other than the creator exist and the caller supplied
            	// contacts; the names are built relative to the current user's uid.
            	localMesssageUtils.sendMyInviteContactMessage(Utils.getContactsName(context, userInfoSp.uid().get(), duduContactsOnly), duduGroup);
            }
            
            // report contacts that could not be added
            processAddFailResult(duduGroup, res.getFailResults(), true);
            
            // Success callback comes after the database write and all local messages, so the view
            // sees a group that is already stored.
            groupActionView.createGroupResult(2000, duduGroup, res.getLimit());
        }
	}

	/**
	 * Quits the current user from a group; both 2000 and 4019 from the server count as done and
	 * remove the group locally.
	 */
	@Background
	@Override
	public void quitOneGroup(String groupId) {
		if (!network.isNetworkAvailable()) {
			groupActionView.quitGroupResult(444, groupId);
			return;
		}
		// Read from the cache before the local delete below so the group name is still at hand for
		// the quit message.
		DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
		BaseResult result = netHandler.postForGroupQuitResult(groupId);

		// Any other code, or no response, is reported as 100 and nothing local changes.
		if (result == null || (result.getResultCode() != 2000 && result.getResultCode() != 4019)) {
			groupActionView.quitGroupResult(100, groupId);
		} else {
			    // The local group is removed before the view callback and the refresh broadcast,
			    // so listeners reload without it.
			    dbHandler.deleteOneGroup(groupId);
			if (duduGroup != null) {
				localMesssageUtils.contactQuitGroupMessage(duduGroup.getGroupName());
			}
            groupActionView.quitGroupResult(2000, groupId);
            
            //here, client need to refresh after quit group
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_group_refresh"));
		}

	}

	/**
	 * Dismisses a group through the same quit endpoint and success codes as quitOneGroup; it
	 * differs in posting the owner-dismiss message and reporting through deleteGroupResult.
	 */
	@Background
	@Override
	public void deleteOnwGroup(String groupId) {
		if (!network.isNetworkAvailable()) {
			groupActionView.deleteGroupResult(444, groupId);
			return;
		}
		BaseResult result = netHandler.postForGroupQuitResult(groupId);

        if (result == null || (result.getResultCode() != 2000 && result.getResultCode() != 4019)) {
            groupActionView.deleteGroupResult(100, groupId);
		} else {
			// The cached group is read after the server call but before the local delete, which
			// would otherwise leave no name for the message.
			DuduGroup targetGroup = groupCacheManager.getDuduGroup(groupId);
			if (targetGroup != null) {
				localMesssageUtils.groupDismissByOwnerMessage(targetGroup.getGroupName(), true);
			}
			dbHandler.deleteOneGroup(groupId);
			groupActionView.deleteGroupResult(2000, groupId);
			//here, client need to refresh after dismiss group
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.mobilecg_group_refresh"));
		}

	}

	/**
	 * add contacts into a group
	 *
	 * @param contacts
	 * @param groupId
	 */
    @Background
	@Override
	public void addContactsIntoGroup(DuduContact[] contacts, String groupId) {
		// Same no-network result as the other add entry points: 444 with a limit of 0.
		if (!network.isNetworkAvailable()) {
			groupActionView.addGroupContactResult(444, 0);
			return;
		}
		// The group comes from the cache. A group missing from the cache is reported with 100.
		DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
		if (duduGroup == null) {
			groupActionView.addGroupContactResult(100, 0);
			return;
		}
		// All three add entry points share this path, so their result codes and side effects are
		// the same.
		processAddContactsIntoGroup(contacts, duduGroup);
	}

    /**
     * insert one contact here from group list
     * @param contact
     * @param duduGroup
     */
	@Background
    @Override
    public void addContactIntoGroups(DuduContact contact, DuduGroup duduGroup) {
        // Single-contact variant used from the group list; the contact is wrapped in a one-element
        // array for the shared path.
        if (!network.isNetworkAvailable()) {
            groupActionView.addGroupContactResult(444, 0);
            return ;
        }
        DuduContact[] contacts = {contact};
        processAddContactsIntoGroup(contacts, duduGroup);
    }

	/**
	 * add contacts into a group
	 *
	 * @param contacts
	 * @param duduGroup
	 */
    @Background
	@Override
	public void addContactsIntoGroup(DuduContact[] contacts, DuduGroup duduGroup) {
		if (!network.isNetworkAvailable()) {
			groupActionView.addGroupContactResult(444, 0);
			return;
		}
		processAddContactsIntoGroup(contacts, duduGroup);
	}

	/**
	 * Sends the invite and maps the reply: no response gives 100, 4042/4019/4020/4043 pass
	 * straight through, 4041 first announces partial results, any other non-2000 code becomes 100,
	 * and 2000 is handled by processAddResult, which reports 2000 itself. The return value is the
	 * raw server code, or 100 when there is no response.
	 */
	private int processAddContactsIntoGroup(DuduContact[] contacts, DuduGroup duduGroup) {
		int resultCode;
		// With false, only the chosen contacts are listed, e.g. u2 and u3 become "u2,u3" with no
		// leading comma.
		String contactIds = createContactIds(false, contacts);

        InviteContactResult result = netHandler.postForGroupInviteResult(duduGroup.getGroupId(), contactIds);

		if (result == null) {
			groupActionView.addGroupContactResult(100, 0);
			// Membership may be unknown after a failed call, so the group is marked for a member
			// reload on the next getGroupInfo.
			forceLoadDuduGroupContacts(duduGroup);
			resultCode = 100;
		} else if (result.getResultCode() == 4042) {
            // invite amount limit reached
			groupActionView.addGroupContactResult(4042, result.getLimit());
			resultCode = result.getResultCode();
        } else if(result.getResultCode() == 4041) {
            // With 4041 the reply can still carry added members and failures, which are announced
            // before the view is told 4041.
            processInviteResult(duduGroup, result);
            groupActionView.addGroupContactResult(4041, result.getLimit());
            resultCode = result.getResultCode();
		} else if (result.getResultCode() == 4019) {
			groupActionView.addGroupContactResult(4019, result.getLimit());
			resultCode = result.getResultCode();
        } else if(result.getResultCode() == 4020) {
            groupActionView.addGroupContactResult(4020, result.getLimit());
            resultCode = result.getResultCode();
		} else if (result.getResultCode() == 4043) {
			groupActionView.addGroupContactResult(4043, result.getLimit());
			resultCode = result.getResultCode();
        } else if (result.getResultCode() != 2000) {
                // The view sees 100 here while the method returns the server's actual code.
                groupActionView.addGroupContactResult(100, result.getLimit());
                forceLoadDuduGroupContacts(duduGroup);
			resultCode = result.getResultCode();
        } else {
            // No view callback in this branch; processAddResult sends the 2000 result after the
            // local writes.
            processAddResult(duduGroup, result);
            resultCode  = result.getResultCode();
		}
		return resultCode;
	}

    /**
     * remove contacts from a group
     *
     * @param contacts
     * @param duduGroup
     */
    @Background
    @Override
    public void removeContactsFromGroup(DuduContact[] contacts, DuduGroup duduGroup) {
        // Removes members on the server; only 2000 changes the database and broadcasts a member
        // refresh, every other outcome reports its code and marks the group for a member reload.
        if (!network.isNetworkAvailable()) {
            groupActionView.removeGroupContactResult(444);
            return;
        }
        // Comma-separated uids of the contacts to remove, without the current user.
        String toRemoveContactIds = createContactIds(false, contacts);

        BaseResult result = netHandler.postForGroupMemberDeleteResult(duduGroup.getGroupId(), toRemoveContactIds);

        if (result != null) {
            if (result.getResultCode() == 2000) {
                dbHandler.removeContactFromGroup(duduGroup.getGroupId(), contacts);
                groupActionView.removeGroupContactResult(2000);

                // Sent after the database change so receivers of the member-refresh broadcast read
                // the reduced member list.
                onGroupContactChange(duduGroup.getGroupId());
            } else if (result.getResultCode() == 4019) {
                groupActionView.removeGroupContactResult(4019);
				forceLoadDuduGroupContacts(duduGroup);
            } else if (result.getResultCode() == 4041) {
                groupActionView.removeGroupContactResult(4041);
				forceLoadDuduGroupContacts(duduGroup);
            } else {
                groupActionView.removeGroupContactResult(result.getResultCode());
				forceLoadDuduGroupContacts(duduGroup);
            }
        } else {
            // No response is reported as 100, matching the other operations.
            groupActionView.removeGroupContactResult(100);
			forceLoadDuduGroupContacts(duduGroup);
        }

		// Logged after every path that reached the server, successful or not, with the number of
		// contacts requested, not the number removed.
		analyticsUtils.addEvent("group_setting_remove_member_count_owner", null, contacts.length);
    }

    @Background
    @Override
    public void loadAllGroups() {
        // Reads groups from the local database only; createDuduGroupArray turns an empty list into
        // null for the view.
        List<DuduGroup> duduGroups = dbHandler.getDuduGroups();
        Utils.debugFormat("updateDuduGroup loadAllGroups size %d", duduGroups.size());
        DuduGroup[] returnDuduGroups = createDuduGroupArray(duduGroups);
        groupsListView.getDuduGroupsResp(returnDuduGroups);
    }

    @Background
    @Override
    public void loadContactNotInGroupList(String contactId) {
        // Lists all local groups and marks those the contact already belongs to; for groups g1, g2
        // where the contact is only in g1, g1 gets status 2 and g2 keeps its status.
        List<DuduGroup> duduGroups = dbHandler.getDuduGroups();
        if (duduGroups != null) {
            List<String> dbDuduGroupIds = dbHandler.getContactDuduGroupIds(contactId);

            for (DuduGroup duduGroup : duduGroups) {
                if (dbDuduGroupIds.contains(duduGroup.getGroupId())) {
                    //mark groups which already contain the current contact as not selectable
                    duduGroup.setSelectedStatus(2);
                }
            }
        }
        // A null or empty group list reaches the view as null.
        DuduGroup[] returnDuduGroups = createDuduGroupArray(duduGroups);
        groupsListView.getDuduGroupsResp(returnDuduGroups);
    }

    @Background
    @Override
    public void loadGroupContacts(String groupId, int limit) {
        // Stays null when the database returns null; the count is then 0 in the "all" branch.
        DuduGroupContact[] returnDuduGroupContacts = null;
        List<DuduGroupContact> duduGroupContacts = dbHandler.getContactByGroupId(groupId,limit);
        if (duduGroupContacts != null) {
            returnDuduGroupContacts = new DuduGroupContact[duduGroupContacts.size()];
            duduGroupContacts.toArray(returnDuduGroupContacts);
        }
        int actualCount = 0;
        if(limit > 0) {
            actualCount = dbHandler.getContactsCountByGroupId(groupId);
            groupActionView.getDuduGroupContactsResp(returnDuduGroupContacts,actualCount);
        } else {
            if(returnDuduGroupContacts != null) {
                actualCount = returnDuduGroupContacts.length;
            }
            groupActionView.getDuduGroupContactsAllResp(returnDuduGroupContacts,actualCount);
        }
    }

    @Background
    @Override
    public void loadGroupContactsWithGroup(String groupId, List<DuduContact> selectedContacts, List<DuduContact> unSelectableContacts) {
        // Passing limit 0 loads every member, the same value loadGroupContacts treats as the "all"
        // case.
        List<DuduGroupContact> duduGroupContacts = dbHandler.getContactByGroupId(groupId,0);
        // No members at all is reported as a null array rather than an empty one.
        if (duduGroupContacts == null || duduGroupContacts.size() == 0){
            groupActionView.getDuduGroupContactsWithGroupResp(null);
            return ;
        }
        if (duduGroupContacts != null) {
            // The returned list mixes contacts with the index entries added by contactUtils, hence
            // Object elements.
            List<Object> duduContacts = processGroupContactWithGroup(duduGroupContacts,selectedContacts,unSelectableContacts);
            Object[] returnDuduGroups = new Object[duduContacts.size()];

            for(int i=0;i<duduContacts.size();i++) {
                returnDuduGroups[i] = duduContacts.get(i);
            }

            groupActionView.getDuduGroupContactsWithGroupResp(returnDuduGroups);
        }
    }

    @Background
    @Override
    public void getNewGroupContactList() {
        GroupContactRecord[] returnDuduGroupContacts = null;
        // Pending group join records from the database; null stays null, an empty list becomes an
        // empty array.
        List<GroupContactRecord> duduGroupContacts = dbHandler.getGroupRequestContact();
        if (duduGroupContacts != null) {
            returnDuduGroupContacts = new GroupContactRecord[duduGroupContacts.size()];
            duduGroupContacts.toArray(returnDuduGroupContacts);
        }
        groupActionView.getNewGroupContactResp(returnDuduGroupContacts);
    }

    @Background
    @Override
    public void getGroupInfo(String groupId) {
        // When the group is found but its members are flagged as not loaded, they are filled in
        // through the user handler before the view gets it; forceLoadDuduGroupContacts is what
        // clears that flag.
        DuduGroup duduGroup = userHandler.getGroupInfo(groupId);
		if (duduGroup != null && !duduGroup.isLoadContacts()) {
        	userHandler.addContactsIntoGroup(duduGroup, groupId, false);
		}
        groupsListView.getDuduGroupInfoResp(duduGroup);
    }

	@Background
	@Override
	public void getGroupInfoFromServer(String groupId) {
		if(!network.isNetworkAvailable()) {
            groupsListView.getGroupInfoFromServerResult(444,null);
            return;
		}
		// Queries the server with an empty second argument and does not touch the database or
		// cache.
		GroupResult targetGroupResult = netHandler.getForGroupQueryResult(groupId, "");

		if(targetGroupResult != null) {
		    // 4019 is passed on with no group; any other code, including failures, yields 2000
		    // whenever the result converts to a group, otherwise 100.
		    if(targetGroupResult.getResultCode() == 4019){
			    groupsListView.getGroupInfoFromServerResult(4019,null);
		    } else {
                DuduGroup targetGroup = targetGroupResult.toDuduGroup();
                if(targetGroup != null ) {
                    groupsListView.getGroupInfoFromServerResult(2000, targetGroup);
                } else {
                    groupsListView.getGroupInfoFromServerResult(100,null);
                }
            }
		} else {
            groupsListView.getGroupInfoFromServerResult(100,null);
        }
	}

    @Background
    @Override
    public void setGroupConversationTop(DuduGroup duduGroup, boolean top) {
        if (!network.isNetworkAvailable()) {
            groupActionView.setConversationTopResultResp(duduGroup.getGroupId(), 444);
            return;
        }
        int resultCode = 100;
        BaseResult result = netHandler.postForGroupConversationTopResult(duduGroup.getGroupId(), top);
        if (result != null) {
            switch (result.getResultCode()) {
                case 2000:
                    // The top flag is set or cleared inside the group's setting value by
                    // GroupSettingType, leaving the other settings in that value as they were.
                    int sType = duduGroup.getSetting();
                    if(top){
                        sType = GroupSettingType.setTop(sType);
                    } else {
                        sType = GroupSettingType.unsetTop(sType);
                    }
                    duduGroup.setSetting(sType);
                    duduGroup.setTop(top);
                    // The cache is refreshed only when the database update affected at least one
                    // row, so a group missing from the database is not put into the cache.
                    int ret = dbHandler.setGroupTopSetting(duduGroup.getGroupId(),sType);
                    if (ret > 0) {
                        groupCacheManager.put(duduGroup.getGroupId(), duduGroup);
                    }
                    resultCode = 2000;
                    break;
                default:
                    resultCode = result.getResultCode();
            }
        }
        groupActionView.setConversationTopResultResp(duduGroup.getGroupId(), resultCode);
    }

    @Background
    @Override
    public void setGroupNotDisturb(DuduGroup duduGroup, boolean notDisturb) {
        if (!network.isNetworkAvailable()) {
            groupActionView.setNotDisturbResultResp(duduGroup.getGroupId(), 444);
            return;
        }
        int resultCode = 100;
        BaseResult result = netHandler.postForGroupNotDisturbResult(duduGroup.getGroupId(), notDisturb);
        if (result != null) {
            switch (result.getResultCode()) {
                case 2000:
                    int sType = duduGroup.getSetting();
                    if(notDisturb){
                        sType = GroupSettingType.setNotDisturb(sType);
                    } else {
                        sType = GroupSettingType.unsetNotDisturb(sType);
                    }
                    duduGroup.setSetting(sType);
                    // Uses the general setting writer; the cache is again refreshed only when a
                    // row was updated.
                    int ret = dbHandler.setGroupSetting(duduGroup.getGroupId(),sType);
                    if (ret > 0) {
                        groupCacheManager.put(duduGroup.getGroupId(), duduGroup);
                    }
                    resultCode = 2000;
                    break;
                default:
                    resultCode = result.getResultCode();
            }
        }
        groupActionView.setNotDisturbResultResp(duduGroup.getGroupId(), resultCode);
    }

    @Background
    @Override
    public void setGroupNeedValidation(DuduGroup duduGroup, boolean needValidation) {
        if (!network.isNetworkAvailable()) {
            groupActionView.setNeedValidationResp(duduGroup.getGroupId(), 444, needValidation);
            return;
        }
        int resultCode = 100;
        BaseResult result = netHandler.postForGroupNeedValidationResult(duduGroup.getGroupId(), needValidation);
        if (result != null) {
            switch (result.getResultCode()) {
                case 2000:
                    duduGroup.setNeedValidation(needValidation);
                    duduGroup.setVisible(1);
                    dbHandler.updateDuduGroup(duduGroup);
                    resultCode = 2000;
                    break;
                default:
                    resultCode = result.getResultCode();
            }
        }
        //send broadcast to refresh group Info
        Intent intent = new Intent("me.torrenor.mobilecg_group_refresh");
        // Carries the group id so receivers can tell which group to refresh.
        intent.putExtra("group_id", duduGroup.getGroupId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        groupActionView.setNeedValidationResp(duduGroup.getGroupId(), resultCode, needValidation);
    }

    @Background
    @Override
    public void approveGroupContact(String groupId, GroupContactRecord groupContactRecord) {
        if (!network.isNetworkAvailable()) {
            groupActionView.approveGroupContactResult(groupContactRecord, groupId, 444, 0);
            return;
        }
		DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
		DuduContact contact = groupContactRecord.getContact();
		if (duduGroup == null || contact == null) {
			groupActionView.approveGroupContactResult(groupContactRecord, groupId, 444, 0);
		} else {
			// The approval carries the applicant's uid and the recorded inviter.
			GroupResult result = netHandler.postForGroupContactsApproveResult(groupId, contact.getDuduUid(), groupContactRecord.getInviter());

            if(result == null) {
                groupActionView.approveGroupContactResult(groupContactRecord, groupId, 100, 0);
				forceLoadDuduGroupContacts(duduGroup);
            } else if(result.getResultCode() == 4042) {
			    // 4042 changes nothing locally and only passes the server limit on.
			    groupActionView.approveGroupContactResult(groupContactRecord, groupId, 4042, result.getLimit());
            } else if(result.getResultCode() == 4043) {
				groupActionView.approveGroupContactResult(groupContactRecord, groupId, 4043, result.getLimit());
                // With 4043 the request record is stored as REQUEST_APPROVE, so the pending entry
                // changes state even though the contact is not added.
                groupContactRecord.setContactType(GroupContactType.REQUEST_APPROVE);
                dbHandler.approvedApplyRecord(groupContactRecord);
            } else if(result.getResultCode() == 2000) {
                // On success the first returned member is taken as the approved contact; an empty
                // member list is reported as 100.
                ContactResult[] contactInfoResults = result.getMembers();
                if (contactInfoResults == null || contactInfoResults.length == 0) {
                    groupActionView.approveGroupContactResult(groupContactRecord, groupId, 100, result.getLimit());
                }  else {
                    DuduContact groupContactInfo = contactInfoResults[0].toDuduContact();

                    if (duduGroup == null) {
                        groupActionView.approveGroupContactResult(groupContactRecord, groupId, 4019, result.getLimit());
                    } else {
                        DuduGroupContact groupContact = new DuduGroupContact(duduGroup, groupContactInfo);

                        if (contactInfoResults != null && contactInfoResults.length > 0) {
                            groupContact.setInnerId(contactInfoResults[0].getSeq());
                        }
                        // Adds the contact to the local group, then records the approval with the
                        // current user's uid and the original inviter, before sending the success
                        // message and reporting 2000.
                        dbHandler.addContactIntoGroup(duduGroup, new DuduContact[]{groupContactInfo});
                        dbHandler.approvedApplyRecord(duduGroup, groupContactInfo, userInfoSp.uid().get(), groupContactRecord.getInviter());
                        localMesssageUtils.sendApproveSuccessMessage(groupContactRecord);
                        groupActionView.approveGroupContactResult(groupContactRecord, groupId, 2000, result.getLimit());
                    }
                }
            } else {
                groupActionView.approveGroupContactResult(groupContactRecord, groupId, 100, result.getLimit());
			    forceLoadDuduGroupContacts(duduGroup);
            }
		}
    }
    /**
     * Returns null for a null or empty list, otherwise an array in list order.
     */
    private DuduGroup[] createDuduGroupArray(List<DuduGroup> duduGroups){
        DuduGroup[] returnDuduGroups = null;
        if (duduGroups != null && duduGroups.size() > 0) {
            returnDuduGroups = new DuduGroup[duduGroups.size()];
            duduGroups.toArray(returnDuduGroups);
        }
        return returnDuduGroups;

    }

    /**
     * Builds the comma-separated uid list sent to the server; a comma is added only once the
     * builder holds text, so there is never a leading comma, e.g. withMe false and contacts u2, u3
     * give "u2,u3".
     */
    private String createContactIds(boolean withMe, DuduContact[] contacts) {
        StringBuilder sb = new StringBuilder();

        if (withMe) {
            sb.append(userInfoSp.uid().get());
        }
        if (contacts != null) {
        for (DuduContact contact : contacts) {
            if (sb.toString().length() > 0) {
                sb.append(",");
            }

            sb.append(contact.getDuduUid());
        }
        }

        return sb.toString();
    }


    /**
     * Member-change broadcast, distinct from the group refresh action used elsewhere, carrying the
     * group id.
     */
    private void onGroupContactChange(String groupId) {
        Intent intent = new Intent("me.torrenor.mobilecg_group_contact_refresh");
        intent.putExtra("group_id", groupId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Applies a successful invite: stores the returned members, broadcasts a member refresh, posts
     * either an invite or an already-in-group system message, announces failures and finally
     * reports 2000.
     */
    private void processAddResult(DuduGroup duduGroup, InviteContactResult result) {
        List<DuduContact> contactList = new ArrayList<>();
        ContactResult[] contacts = result.getMembers();
        ContactAddFailResult[] failResults = result.getFailResults();

        if (contacts != null) {
            for (ContactResult contactResult : contacts) {
                contactList.add(contactResult.toDuduContact());
            }
        }

        if (contactList.size() > 0) {
            // Looked up before the insert below, since afterwards the first contact would always
            // be found; only the first returned contact decides which message is posted.
            DuduGroupContact localGroupContact = dbHandler.getGroupContact(duduGroup.getGroupId(), contactList.get(0).getDuduUid());
            dbHandler.addContactIntoGroup(duduGroup, contactList.toArray(new DuduContact[0]));
            onGroupContactChange(duduGroup.getGroupId());

            if (localGroupContact == null) {
                // First contact was not yet in the group, so a normal invite message listing all
                // added names is posted.
                localMesssageUtils.sendMyInviteContactMessage(Utils.getContactsName(context, userInfoSp.uid().get(), contactList.toArray(new DuduContact[0])), duduGroup);
            } else {
                // mock an exist msg here
                // 用户 已经在群聊中
                String msgContent = String.format(context.getString(R.string.group_contact_already_in_group),
                        Utils.getContactsName(context, userInfoSp.uid().get(), contactList.toArray(new DuduContact[0])));
                // The already-in-group text is posted as a group system message stamped with the
                // current time.
                localMesssageUtils.sendGroupSystemMessage(duduGroup, msgContent, System.currentTimeMillis());
            }

        }


        // Failures are announced after the success messages, then the view gets 2000 with a limit
        // of 0.
        processAddFailResult(duduGroup, failResults, false);
        groupActionView.addGroupContactResult(2000, 0);

    }

    /**
     * Joins the display names of contacts the server could not add with "、", e.g. failures for A
     * and B give "A、B", and posts one notify message with the flag false; a null or empty array
     * posts nothing.
     */
    private void processAddFailResult(DuduGroup duduGroup, ContactAddFailResult[] failResults, boolean isCreate) {
        // failed to invited
        StringBuffer sb = null;
        if (failResults != null) {
            sb = new StringBuffer();
            for(ContactAddFailResult result : failResults) {
                // Each failed id is resolved to a contact through the user handler to get its
                // display name.
                DuduContact contact =userHandler.getUserInfo(result.getId());
                if(sb.toString().length() > 0) {
                    sb.append("、");
                }
                sb.append(contact.getShowName());
            }
            //add failed
			if (sb.toString().length() > 0) {
                notifyMessageUtils.mockInviteResultMessage(sb.toString(), duduGroup, false);
			}
        }
    }

    /**
     * Used for the 4041 invite reply: names of added members are joined with ", " into one notify
     * message with the flag true, then failures go through processAddFailResult; the database is
     * not changed here.
     */
    private void processInviteResult(DuduGroup duduGroup, InviteContactResult result) {
		ContactResult[] contacts = result.getMembers();
        ContactAddFailResult[] failResults = result.getFailResults();
        List<DuduContact> contactList = new ArrayList<>();

        if (contacts != null) {
            for (ContactResult contactResult : contacts) {
                contactList.add(contactResult.toDuduContact());
            }
        }

		//invite success
        if (contactList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (DuduContact contact : contactList) {
                if (sb.toString().length() > 0) {
                    sb.append(", ");
                }
                sb.append(contact.getShowName());
            }
			if (sb.toString().length() > 0) {
                notifyMessageUtils.mockInviteResultMessage(sb.toString(), duduGroup, true);
			}
        }

        processAddFailResult(duduGroup, failResults, false);
    }

    @Background
    @Override
    public void modifyGroupAvatar(DuduGroup duduGroup, String avatarUrl) {
        if (!network.isNetworkAvailable()) {
            groupActionView.modifyGroupAvatarResp(duduGroup.getGroupId(), 444);
            return;
        }
        int resultCode = 100;
        BaseResult result = netHandler.postForGroupAvatarResult(duduGroup.getGroupId(), avatarUrl);
        if (result != null) {
            switch (result.getResultCode()) {
                case 2000:
                    duduGroup.setAvatarUrl(avatarUrl);
                    duduGroup.setVisible(1);
                    dbHandler.updateDuduGroup(duduGroup);
                    resultCode = 2000;
                    break;
                default:
                    resultCode = result.getResultCode();
            }
        }
        //send broadcast to refresh group Info
        Intent intent = new Intent("me.torrenor.mobilecg_group_refresh");
        intent.putExtra("group_id", duduGroup.getGroupId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        groupActionView.modifyGroupAvatarResp(duduGroup.getGroupId(), resultCode);
    }

    @Background
    @Override
    public void modifyGroupNameAndDescription(DuduGroup duduGroup, String name, String description) {
        if (!network.isNetworkAvailable()) {
            groupActionView.modifyGroupNameAndDescriptionResp(duduGroup.getGroupId(), 444);
            return;
        }
        int resultCode = 100;
        BaseResult result = netHandler.postForGroupNameAndDescriptionResult(duduGroup.getGroupId(), name,description);
        if (result != null) {
            switch (result.getResultCode()) {
                case 2000:
                    duduGroup.setGroupName(name);
                    duduGroup.setGroupDesp(description);
                    dbHandler.updateDuduGroup(duduGroup);
                    resultCode = 2000;
                    break;
                default:
                    resultCode = result.getResultCode();
            }
        }
        //send broadcast to refresh group Info
        Intent intent = new Intent("me.torrenor.mobilecg_group_refresh");
        intent.putExtra("group_id", duduGroup.getGroupId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        groupActionView.modifyGroupNameAndDescriptionResp(duduGroup.getGroupId(), resultCode);
    }

    @Background
    @Override
    public void praiseShortVideo(String groupId ,String videoOwner, String contentUrl, int action) {
        String cmdSubtype = "group_comment";
        JSONObject objInfo = new JSONObject();
        int resultCode = 100;
        try {
            objInfo.put("groupId", groupId);
            objInfo.put("owner", videoOwner);
            objInfo.put("content_url", contentUrl);
            objInfo.put("action", action);
            objInfo.put("type", "video");
            BaseResult result = netHandler.sendSystemCmd(cmdSubtype, objInfo);
            if(result != null) {
                resultCode = result.getResultCode();
            }
            // Logs the raw result, or "null", for debugging.
            Utils.debug("praiseShortVideo : " + ((result == null) ? "null" : result.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        groupActionView.praiseVideoResult(resultCode);
    }

    @Background
    @Override
    public void applyJoinGroup(DuduGroup duduGroup, String applyMessage) {
        if(!network.isNetworkAvailable()){
            groupActionView.applyJoinGroupResult(444);
            return ;
        }

        BaseResult baseResult = netHandler.applyJoinGroup(duduGroup.getGroupId(), applyMessage);
		if (baseResult != null) {
            groupActionView.applyJoinGroupResult(baseResult.getResultCode());
		} else {
            groupActionView.applyJoinGroupResult(100);
        }
    }

    /**
     * Builds the member picker list: each member's contact gets select status 1 when it is in
     * selectedContacts and 2 when it is in unSelectableContacts, the unselectable check running
     * second so a contact in both ends as 2. The contacts are then sorted and passed to
     * contactUtils.addIndicator, which fills the returned list.
     */
    private List<Object> processGroupContactWithGroup(List<DuduGroupContact> duduGroupContacts, List<DuduContact> selectedContacts, List<DuduContact> unSelectableContacts) {

        List<Object> returnDuduGroupContactsWithDuduGroup = new ArrayList<Object>();
        List<DuduContact> duduContacts = new ArrayList<DuduContact>();

        if (duduGroupContacts == null || duduGroupContacts.size() == 0){
            return returnDuduGroupContactsWithDuduGroup;
        }

        for (DuduGroupContact duduGroupContact : duduGroupContacts){
            // The contact objects from the database list are changed in place, so callers see the
            // updated select status on them.
            DuduContact tempDuduContact = duduGroupContact.getContact();
            if (selectedContacts != null && selectedContacts.size() > 0){
                for (DuduContact selectedContact : selectedContacts) {
                    if(TextUtils.equals(tempDuduContact.getDuduUid(), selectedContact.getDuduUid())) {
                        tempDuduContact.setSelectStatus(1);
                        break;
                    }
                }
            }
            if (unSelectableContacts != null && unSelectableContacts.size() > 0){
                for (DuduContact contact : unSelectableContacts) {
                    if(tempDuduContact.getDuduUid().equals(contact.getDuduUid())) {
                        tempDuduContact.setSelectStatus(2);
                        break;
                    }
                }
            }
            duduContacts.add(tempDuduContact);
        }

        // Sorting comes before indicators are added so the index entries line up with the sorted
        // order.
        Collections.sort(duduContacts, new TotalContactsComparator());

        contactUtils.addIndicator(returnDuduGroupContactsWithDuduGroup, duduContacts.toArray(new ShowName[0]));

        return returnDuduGroupContactsWithDuduGroup;
    }

    /**
     * Clears the group's loaded-members flag and saves the group, so the next getGroupInfo refills
     * its members through the user handler; a null group is ignored.
     */
    private void forceLoadDuduGroupContacts(DuduGroup duduGroup) {
		if (duduGroup != null) {
			Utils.debugFormat("forceLoadDuduGroupContacts groupName: %s", duduGroup.getGroupName());
			duduGroup.setIsLoadContacts(false);
            dbHandler.updateDuduGroup(duduGroup);
		}
    }
}
