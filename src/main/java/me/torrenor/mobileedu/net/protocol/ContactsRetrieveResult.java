package me.torrenor.mobileedu.net.protocol;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * Users and groups the server lists: the user's friends and groups, or the users found among
 * the numbers of the address book.
 */
public class ContactsRetrieveResult extends BaseResult {
    private ContactResult[] contacts;
    private GroupResult[] groups;

    public ContactResult[] getContacts() {
        return contacts;
    }

    public GroupResult[] getGroups() {
        return groups;
    }

    /**
     * The listed users as contact rows (an empty array when none).
     */
    public DuduContact[] getDuduContacts() {
        if (contacts == null) {
            return new DuduContact[0];
        }
        DuduContact[] result = new DuduContact[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            result[i] = contacts[i].toDuduContact();
        }
        return result;
    }
}
