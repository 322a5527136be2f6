package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * Answers of ContactsActions about one contact's settings and the own profile.
 */
public interface IContactPropertyView {
    void modifyInfoResult(boolean isSucc, String avatarUrl);

    void setContactStarResultResp(boolean isSucc, boolean isStar);

    void setContactBlackResultResp(DuduContact contact, boolean isSucc, boolean isBlack, int fromType);

    void setConversationTopResultResp(boolean isSucc, boolean isTop);

    void updateContactRemarkNicknameResp(boolean isSucc);
}
