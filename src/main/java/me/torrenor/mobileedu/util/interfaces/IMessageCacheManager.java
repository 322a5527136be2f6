/*
 * Declares an in-memory DuduMessage cache keyed by message id, with put, get, single remove and
 * full clear.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduMessage;

public interface IMessageCacheManager {
    public void put(String messageId, DuduMessage message);

    public DuduMessage getDuduMessage(String messageId);

    public void remove(String messageId);

    public void removeAll();
}
