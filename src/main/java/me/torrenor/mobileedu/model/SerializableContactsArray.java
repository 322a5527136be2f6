package me.torrenor.mobileedu.model;

import java.io.Serializable;

import me.torrenor.mobileedu.database.entity.DuduContact;

/**
 * Contacts handed to another screen in an intent or fragment argument.
 */
public class SerializableContactsArray implements Serializable {

    private static final long serialVersionUID = -3329520567286447290L;

    private DuduContact[] contactsArray;

    public DuduContact[] getContactsArray() {
        return contactsArray;
    }

    public void setContactsArray(DuduContact[] contactsArray) {
        this.contactsArray = contactsArray;
    }
}
