/*
 * Declares a single setter for handing a DuduContact to an implementer.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import me.torrenor.mobileedu.database.entity.DuduContact;

public interface IContactSetter {
    void setContact(DuduContact contact);
}
