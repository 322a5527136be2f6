package me.torrenor.mobileedu.listener;

import me.torrenor.mobileedu.database.entity.BaseContact;

/**
 * Action on a contact or group row of a search result.
 */
public interface BaseContactAdapterCallback {
    void doContactAction(BaseContact contact);
}
