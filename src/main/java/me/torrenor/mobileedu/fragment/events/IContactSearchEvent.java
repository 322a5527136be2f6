package me.torrenor.mobileedu.fragment.events;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;

/**
 * Contacts and groups found by a search, to be shown by the host.
 */
public interface IContactSearchEvent {
    void onContactIdSearchClick(DuduContact[] contacts, int count, DuduGroup[] groups);
}
