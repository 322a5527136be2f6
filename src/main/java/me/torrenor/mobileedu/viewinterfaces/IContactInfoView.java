package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * Answers of ContactsActions with the info of one user.
 */
public interface IContactInfoView {
    void getUserInfoResultResp(String uid, DuduContact contact);

    void searchUserInfoResultResp(DuduContact contact);

    void updateContactInfoResp(String uid, DuduContact contact);
}
