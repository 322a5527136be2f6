/*
 * Declares an in-memory DuduContact cache keyed by a String id. It also has a second lookup that
 * takes a phone-number string instead of the id.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;

public interface IContactCacheManager {
    public void put(String duduId, DuduContact model);

    public DuduContact getDuduContact(String duduId);

    public DuduContact getDuduContactByAccount(String phoneNumber);

    public void remove(String duduId);

    public void removeAll();
}
