package me.torrenor.mobileedu.listener;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * Told when the info of a contact was updated.
 */
public interface ContactCallback {
    void onContactInfoUpdate(DuduContact contact);
}
