package me.torrenor.mobileedu.fragment.events;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * A contact of a list was picked.
 */
public interface IContactClickEvent {
    void onContactClick(DuduContact contact);
}
