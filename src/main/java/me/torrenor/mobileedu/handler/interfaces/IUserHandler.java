/*
 * Declares lookups and creation for user contacts and groups, with readUserFromNet as the network
 * read. It also declares counting, versioning and listing the device's local contacts through a
 * Context.
 */
package me.torrenor.mobileedu.handler.interfaces;

import android.content.Context;

import java.util.List;

import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.handler.ObjectGetter;
import me.torrenor.mobileedu.net.protocol.GroupResult;

public interface IUserHandler {
    DuduContact getUserInfo(String userId);

    DuduContact getUserInfo(String userId, boolean isGroup, ContactType dc);

    DuduContact readUserFromNet(String userId);

    /**
     * Returns a DuduGroup and also takes an ObjectGetter, so a group created asynchronously can be
     * handed over later through the getter.
     */
    DuduGroup getGroupInfoWithAsyncCreation(String groupId, ObjectGetter<DuduGroup> groupGetter);

    DuduGroup getGroupInfo(String groupId);

    DuduGroup getGroupFullInfo(String groupId);

    /**
     * The isFull flag is shared with createGroupFromGroupResult below.
     */
    DuduGroup createGroup(String groupId, boolean isFull);

    /**
     * Members come as one String rather than a list, with a single isManager flag for the whole
     * batch.
     */
    void addContactsIntoGroup(DuduGroup group, String members, boolean isManager);

    void updateGroup(DuduGroup group);

    DuduGroup createGroupFromGroupResult(GroupResult groupResult, boolean isFull);


    int getLocalContactsCount(Context context);

    String getLocalContactsVersions(Context context);

    /**
     * exceptFriends gives ids to leave out of the returned local contacts.
     */
    List<LocalContact> getLocalContacts(Context context, List<String> exceptFriends);


}
