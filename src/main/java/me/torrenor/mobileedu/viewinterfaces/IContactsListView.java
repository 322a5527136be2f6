/*
 * Callbacks that hand a view contact data: fetched contacts and groups with a result type,
 * recommended and third-party contacts with totals, local contacts, untyped contact-with-group
 * entries, one created contact, and status codes for loading and charm updates.
 */
package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.LocalContact;

/**
 * Answers of ContactsActions with lists of contacts.
 */
public interface IContactsListView {
    void fetchContactInfoResultResp(int resultType, DuduContact[] contacts, DuduGroup[] groups);

    void recommandContactsResp(DuduContact[] contacts, int total, boolean needRefresh);

    void getDuduContactWithGroupResp(Object[] contactsWithGroup);

    void loadContactsResultResp(int status);

    void setContactCharmResultResp(int status, DuduContact[] contacts);

    void thirdPartyContactsResp(DuduContact[] contacts, int total, int type);

    void getLocalContactResp(LocalContact[] localContacts);

    void createDuduContactResp(DuduContact contact);
}
