/*
 * Callbacks for group operations. Most report an int error or result code, and several also carry
 * the group id so the view can tell which group the result concerns. Creation, member addition and
 * approval also pass the group's member limit.
 */
package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;

/**
 * Answers of GroupActions about one group and its members.
 */
public interface IGroupActionView {
    void createGroupResult(int errorCode, DuduGroup duduGroup, int maxContactsInGroup);

    void quitGroupResult(int errorCode, String groupId);

    void deleteGroupResult(int errorCode, String groupId);

    void addGroupContactResult(int errorCode, int maxContactsInGroup);

    void removeGroupContactResult(int errorCode);

    void getDuduGroupContactsResp(DuduGroupContact[] groupContacts, int contactsCount);

    void getDuduGroupContactsAllResp(DuduGroupContact[] groupContacts, int contactsCount);

    /**
     * Elements are untyped, as in the contact list view's matching callback.
     */
    void getDuduGroupContactsWithGroupResp(Object[] contactsWithGroup);

    void getNewGroupContactResp(GroupContactRecord[] groupContacts);

    void setConversationTopResultResp(String groupId, int resultCode);

    void setNotDisturbResultResp(String groupId, int resultCode);

    void setNeedValidationResp(String groupId, int resultCode, boolean needValidation);

    /**
     * Carries the request record that was handled, its group id, a status and the member limit.
     */
    void approveGroupContactResult(GroupContactRecord groupContactRecord, String groupId, int status, int maxContactsInGroup);

    void modifyGroupAvatarResp(String groupId, int resultCode);

    void modifyGroupNameAndDescriptionResp(String groupId, int resultCode);

    void praiseVideoResult(int resultCode);

    void applyJoinGroupResult(int resultCode);
}
