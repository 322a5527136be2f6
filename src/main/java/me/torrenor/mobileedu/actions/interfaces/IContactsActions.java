/*
 * Declares the contact operations: searching by keyword, fetching contacts from the server by
 * account or uid, loading local contacts, black list, star, conversation top, remarks, friend
 * requests, recommendations and contact upload. Most methods return void, so the caller gets
 * nothing back from the call itself. Five return data directly: a Pair, a DuduContact, two
 * DuduContact arrays, and a BaseResult.
 */
package me.torrenor.mobileedu.actions.interfaces;

import android.util.Pair;

import java.util.List;

import me.torrenor.mobileedu.database.entity.BaseContact;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.LocalContact;
import me.torrenor.mobileedu.net.protocol.BaseResult;

public interface IContactsActions {
    void findContact(String keyword);

    /**
     * Returns a Pair whose first element is an Integer and whose second is a BaseContact, looked
     * up by account name rather than by uid.
     */
    Pair<Integer, BaseContact> getContactFromServerByAccount(String accountName);

    DuduContact getContactInfoFromServer(String uid);

    void removeContact(String uid);

    void getBlackContactList();

    /**
     * maxCount caps how many contacts are asked for, and isGroup picks group or single
     * conversations; the result comes back as an array.
     */
    DuduContact[] getRecentlyConversationContact(int maxCount, boolean isGroup);

    void loadAllLocalContact();

    void loadAllLocalContactWithGroup();

    DuduContact[] loadLocalDuduContacts();

    void getNewContactList();

    void updateContactInfoFromServer(String uid);

    void loadContactsFromServer();

    /**
     * The caller supplies both the source list and the result list, and the method returns
     * nothing.
     */
    void loadDuduContactsWithGroup(List<DuduContact> list, List<DuduContact> result, boolean isGroup);

    void checkMayKnowFriends();

    void getContactsCharm();

    /**
     * The final modifiers on these parameters have no effect on implementing classes, which may
     * declare them without final.
     */
    void getRecommendContacts(final long version, final boolean isOnlyPhone, final boolean isOnlyWeibo);

    void getRecommendContactsAll(final long version, final boolean isOnlyPhone, final boolean isOnlyWeibo);

    void getUserInfo(final String userId);

    void getRemoteUserInfo(String accountName);

    void getNewRequestNumber();

    void getDuduContactsFromOtherApp(final int type, final int page, final long lastGetTime, final String username, final String password);

    void updateNewRequestAsRead();

    /**
     * This is the only contact setter here that returns a BaseResult; the black, star and top
     * setters return void.
     */
    BaseResult setMessageNotDisturb(final DuduContact contact, final boolean isSilent);

    /**
     * Takes both a DuduContact and a separate uid string, along with the isAdd flag and an int
     * type.
     */
    void setContactBlack(DuduContact contact, final String uid, final boolean isAdd, final int type);

    void setContactStar(DuduContact contact, final String uid, final boolean isStar);

    void setConversationTop(DuduContact contact, String reqUid, final boolean top);

    void getShareContent(int type, String longUrl, final int internal);

    void doModifyInfo(final String msgIdentifier);

    void updateContactRemark(String contactAccount, String remark);

    void updateContactRemarkNickname(String accountId, String oldNickname);

    void createDuduContact(LocalContact contact);

    void addContact(DuduContact dudu, String actionDoc, boolean isEncour);

    void acceptRequest(DuduContact request, String actionDoc);

    void acceptRequestByUID(String contactAccountName);

    void queryUserInfoByQRCode(String binaryQrcode);

    void uploadLocalContacts();
}
