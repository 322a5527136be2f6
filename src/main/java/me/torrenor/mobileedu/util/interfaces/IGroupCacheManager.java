/*
 * Declares an in-memory DuduGroup cache keyed by a String id, with put, get, single remove and
 * full clear.
 */
package me.torrenor.mobileedu.util.interfaces;

import me.torrenor.mobileedu.database.entity.DuduGroup;

public interface IGroupCacheManager {
    public void put(String duduId, DuduGroup model);

    public DuduGroup getDuduGroup(String duduId);

    public void remove(String duduId);

    public void removeAll();
}
