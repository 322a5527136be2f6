/*
 * Keeps groups in a singleton LRU cache keyed by group id and falls back to the database handler
 * on a miss, storing what it finds. Entries are weighed by each group's own reported object size,
 * so the capacity limits the sum of those sizes rather than the number of groups. Empty ids are
 * ignored by put and remove.
 */
package me.torrenor.mobileedu.util;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GroupCacheManager implements IGroupCacheManager {
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    /**
     * Capacity is 200 * 1024 = 204800, in the units returned by getObjectSize.
     */
    private static final int maxCacheSize = 200 * 1024;
    private LruCache<String, DuduGroup> cacheByGroupId = new DuduGroupLruCache();

    @Override
    public DuduGroup getDuduGroup(String groupId) {
        DuduGroup group = null;
        try {
            // LruCache rejects a null key with an exception, which this catch turns into a miss,
            // so the database is still asked.
            group = cacheByGroupId.get(groupId);
        } catch (Exception e) {
            Utils.debug("getDuduGroup error : " + e.getMessage());
            e.printStackTrace();
        }

        if (group == null) {
            group = dbHandler.getDuduGroup(groupId);
            if (group != null) {
                // Only non-null results are cached, so a group absent from the database is looked
                // up again on every call.
                put(groupId, group);
            }
        }

        return group;
    }

    @Override
    public void put(String groupId, DuduGroup group) {
        if (!TextUtils.isEmpty(groupId)) {
            cacheByGroupId.put(groupId, group);
        }
    }

    @Override
    public void remove(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            cacheByGroupId.remove(groupId);
        }
    }

    @Override
    public void removeAll() {
        try {
            cacheByGroupId.evictAll();
        } catch (Exception e) {
            Utils.debug("GroupCacheManager removeAll error : " + e.getMessage());
        }
    }

    private class DuduGroupLruCache extends LruCache<String, DuduGroup> {
        public DuduGroupLruCache() {
            super(maxCacheSize);
        }

        @Override
        protected DuduGroup create(String key) {
            return super.create(key);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, DuduGroup oldValue, DuduGroup newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

        @Override
        protected int sizeOf(String key, DuduGroup value) {
            return value.getObjectSize();
        }
    }
}
