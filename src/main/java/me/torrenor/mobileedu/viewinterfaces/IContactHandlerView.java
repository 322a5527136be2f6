/*
 * Callbacks a view implements to receive results: arrays of new and blacklisted contacts, status
 * codes for adding and accepting a contact, a removal flag, and the text, link and image of a
 * share.
 */
package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * Answers of ContactsActions about friend requests, removal and sharing.
 */
public interface IContactHandlerView {
    void getNewContactResp(DuduContact[] contacts);

    void getBlackContactResp(DuduContact[] contacts);

    void processAddContactResp(int status);

    void processAcceptContactResp(int status, DuduContact contact, String className);

    void removeContactResultResp(boolean isSucc);

    void responseOfShareContent(int status, String shareDesc, String shareClickUrl, String shareImgUrl);
}
