/*
 * Keeps draft text for each chat, keyed by jid, in an in-memory LRU cache backed by the database
 * handler. getUnsentMessage reads the cache first, falls back to the database and caches any hit.
 * saveUnsentMessage writes to both the cache and the database. clearCache empties only memory, so
 * drafts can still be loaded back from the database.
 */
package me.torrenor.mobileedu.util;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.util.interfaces.IUnsentMessageCacheManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UnsentMessageCacheManager implements IUnsentMessageCacheManager {

    /**
     * This budget is in the units returned by sizeOf, which here is 512000.
     */
    private static final int maxCacheSize = 500 * 1024;//500k

    private LruCache<String, String> cache = new LruCache<String, String>(maxCacheSize) {
        protected int sizeOf(String key, String value) {
            // Counts two bytes per char, so a 100-char draft uses 200 of the budget, and an empty
            // draft costs nothing.
            return TextUtils.isEmpty(value) ? 0 : value.length() * 2;
        }

    };
    
    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Override
    public String getUnsentMessage(String jid) {
        if (TextUtils.isEmpty(jid)) {
            // An empty jid yields an empty string, never null.
            return "";
        }

        String message = cache.get(jid);
        if (message == null) {
            message = dbHandler.getUnSavedMessage(jid);
            if (message != null) {
                cache.put(jid, message);
            }
        }
        if (message == null) {
            message = "";
        }
        return message;
    }

    @Override
    public void saveUnsentMessage(String jid, String message) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        // The cache is updated first, so a following read sees the new text without a database
        // lookup.
        cache.put(jid, message);
        dbHandler.addUnSavedMessage(jid, message);
    }

    @Override
    public void clearCache() {
        cache.evictAll();
    }


}
