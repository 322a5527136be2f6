/*
 * Declares group operations: creating, reading info, adding and removing members, changing avatar,
 * name and description, quitting, deleting, join requests and approvals, and per-group settings
 * such as not-disturb, validation and conversation top. Every method returns void, so callers
 * receive no result from the call itself.
 */
package me.torrenor.mobileedu.actions.interfaces;

import java.util.List;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;

public interface IGroupActions {
    void createOneNewGroup(final String uid, String description, String name, boolean isOnlyPhone, final DuduContact[] dudus);

    void getGroupInfo(String groupId);

    /**
     * Overloaded so the group is given either as an id string or as a DuduGroup object.
     */
    void addContactsIntoGroup(DuduContact[] contact, String groupId);

    void addContactsIntoGroup(DuduContact[] contact, DuduGroup group);

    /**
     * Takes a single DuduContact and a single DuduGroup, unlike the array-taking overloads above.
     */
    void addContactIntoGroups(DuduContact contact, DuduGroup group);

    void removeContactsFromGroup(DuduContact[] contact, DuduGroup group);

    void modifyGroupAvatar(final DuduGroup group, String filePath);

    void modifyGroupNameAndDescription(final DuduGroup group, final String userId, final String description);

    void quitOneGroup(final String groupId);

    void getNewGroupContactList();

    /**
     * Approves one GroupContactRecord within the group identified by groupId.
     */
    void approveGroupContact(final String groupId, final GroupContactRecord record);

    void applyJoinGroup(final DuduGroup group, final String description);

    void loadGroupContacts(final String groupId, final int member);

    /**
     * Takes two caller-supplied DuduContact lists and returns nothing, like
     * loadDuduContactsWithGroup in the contact actions.
     */
    void loadGroupContactsWithGroup(String userId, List<DuduContact> dudus, final List<DuduContact> dudus2);

    void getGroupInfoFromServer(String groupId);

    void loadAllGroups();

    void setGroupNotDisturb(final DuduGroup entity, boolean modifyTime);

    void setGroupNeedValidation(final DuduGroup contact, boolean isChecked);

    /**
     * Takes only a groupId, as quitOneGroup does.
     */
    void deleteOnwGroup(final String groupId);

    void setGroupConversationTop(final DuduGroup group, final boolean isSilent);

    void praiseShortVideo(String videoId, String sound, String animator, final int index);

    void loadContactNotInGroupList(final String groupId);
}
