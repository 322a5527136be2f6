/*
 * Declares creation of local system messages for contact and group events, such as joins, quits,
 * dismissals, invitations, approvals and group video limits. Most take DuduGroup or DuduContact
 * entities or String account keys and return void.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.database.entity.GroupContactRecord;

public interface ILocalMesssageUtils {

    public void sendAddContactReminderMessage(DuduContact contact, boolean isGroup);

    /**
     * Two overloads: one with only an accountKey, the other also naming the groupId.
     */
    void contactQuitGroupMessage(String accountKey);

    void contactQuitGroupMessage(String groupId, String accountKey);

    void removeMeFromGroupMessage(String accountKey);

    /**
     * isDelete is the only extra flag, so callers choose deletion behavior here.
     */
    void groupDismissByOwnerMessage(String accountKey, boolean isDelete);

    void sendGroupSystemMessage(DuduGroup group, DuduContact contact);

    void sendGroupReminderMessage(DuduGroup group);

    void sendMyInviteContactMessage(String duduId, DuduGroup group);

    void sendDeleteContactMessageByOwner(String duduId, DuduGroup group);

    /**
     * Takes two DuduContact arguments, deleteContact and sendContact, in that order, plus a long
     * id.
     */
    void sendPraiseShortVideoTextMessage(DuduGroup group, DuduContact deleteContact, DuduContact sendContact, long id);

    void sendAlreadyInGroupReminder(DuduContact contact);

    void sendAddContactIntoGroupSuccessMessage(DuduGroup group, String duduId);

    /**
     * isAnonymous also appears on the two group-video failure methods below.
     */
    void sendGroupVideoCreateMessage(DuduGroup group, DuduContact contact, boolean isAnonymous, long id);

    void sendInviteMeJoinGroupMessage(String inviterAccount, DuduGroup group);

    void sendApproveSuccessMessage(GroupContactRecord pendingRecord);

    void sendGroupVideoExceedLimit(DuduGroup group, boolean isAnonymous);

    void sendGroupVideoJoinFail(DuduGroup group, boolean isAnonymous);

    /**
     * Unlike the void overload above, this one takes raw message text and a long id and returns
     * the created DuduMessage.
     */
    DuduMessage sendGroupSystemMessage(DuduGroup group, String message, long id);

}
