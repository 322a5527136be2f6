package me.torrenor.mobileedu.listener;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * Action on a contact row of a contact list.
 */
public interface ContactlistAdapterCallback {
    void doContactAction(DuduContact contact);
}
