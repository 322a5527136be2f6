/*
 * Declares two overloads that show a contact page; one adds a String source tag.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduContact;

public interface IContactInfoUtils {
    public void showContactPage(DuduContact contact, String from);

    void showContactPage(DuduContact contact);
}
