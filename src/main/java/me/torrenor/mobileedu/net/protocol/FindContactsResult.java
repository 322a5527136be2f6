package me.torrenor.mobileedu.net.protocol;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;

/**
 * The users (by phone number or TorreNor ID) and groups (by id) a search found.
 */
public class FindContactsResult extends ContactsRetrieveResult {

    /**
     * The users found; one found by the number searched for keeps that number as typed.
     */
    public DuduContact[] getDuduContacts(String searched) {
        DuduContact[] contacts = getDuduContacts();
        String digits = searched == null ? "" : searched.replaceAll("[^0-9]", "");
        for (DuduContact contact : contacts) {
            if (!digits.isEmpty() && contact.getMobile() != null && digits.endsWith(contact.getMobile())) {
                contact.setMobilePlain(searched);
            }
        }
        return contacts;
    }

    /**
     * The groups found as group rows, or null when none.
     */
    public DuduGroup[] getDuduGroups() {
        GroupResult[] groups = getGroups();
        if (groups == null || groups.length == 0) {
            return null;
        }
        DuduGroup[] result = new DuduGroup[groups.length];
        for (int i = 0; i < groups.length; i++) {
            result[i] = groups[i].toDuduGroup();
        }
        return result;
    }
}
