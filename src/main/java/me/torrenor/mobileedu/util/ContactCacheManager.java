/*
 * Keeps contacts in memory in two size-bounded LRU maps, one keyed by uid and one by account, in
 * front of the database handler. A lookup by either key tries its map first. On a miss it asks
 * dbHandler, then writes a hit into both maps, so the next lookup by the other key also hits.
 * Writes and removals always touch both maps so they stay in step. With singleton scope, every
 * caller shares the same two maps.
 */
package me.torrenor.mobileedu.util;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.util.Map;

import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 联系人信息的缓存管理器
 * 如果内存，就从内存中拿到，不存在，就从DB中拿到，并放入内存中
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class ContactCacheManager implements IContactCacheManager {
    // max cache, 500k
    private static final int maxCacheSize = 500 * 1024;
    /**
     * Holds contacts by uid; together with cacheByAccount it holds the same contact objects.
     */
    private LruCache<String, DuduContact> cacheByUid = new StringDuduContactLruCache();
    /**
     * Holds the same contacts by account. It is filled only when the contact has a non-empty
     * account.
     */
    private LruCache<String, DuduContact> cacheByAccount = new StringDuduContactLruCache();

    @Pref
    UserInfoSP_ userInfoSp;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    
    @Override
    public DuduContact getDuduContact(String duduUid) {
        DuduContact mContact = null;
        //先从内存中获取
        try {
            // LruCache.get throws on a null key. The exception is caught, so a null uid falls
            // through to the database lookup.
            mContact = cacheByUid.get(duduUid);
        }catch (Exception e){
            e.printStackTrace();
        }

        //如果内存中没有，就从DB中获取
        if (mContact == null) {
            // Only a non-null database result is cached. A contact absent from the database is
            // looked up again on every call.
            mContact = dbHandler.getDuduContact(duduUid);
            if (mContact != null) {
                // put in cache
                put(duduUid, mContact);
            }
        }
        return mContact;
    }
    
    @Override
    public DuduContact getDuduContactByAccount(String account) {
        DuduContact mContact = null;

        //先从内存中获取
        try {
            mContact = cacheByAccount.get(account);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (mContact == null) {
            // Mirrors getDuduContact, but putByAccount also files the result under its uid.
            mContact = dbHandler.getDuduContactByAccount(account);
            if (mContact != null) {
                // put in cache
                putByAccount(account, mContact);
            }
        }
        return mContact;
    }
    
    /**
     * Stores the contact under the uid and, when it has a non-empty account, under that account
     * too, so either lookup finds it. A null uid stores nothing.
     */
    @Override
    public void put(String duduUid, DuduContact mContact) {
        if (duduUid != null) {
            cacheByUid.put(duduUid, mContact);
            if (mContact != null && !TextUtils.isEmpty(mContact.getAccount())) {
                cacheByAccount.put(mContact.getAccount(), mContact);
            }
        }
    }
    
    /**
     * Counterpart of put for account-keyed writes. The uid entry uses the contact's own uid, not a
     * parameter.
     */
    public void putByAccount(String account, DuduContact mContact) {
        if (account != null) {
            cacheByAccount.put(account, mContact);
            if (null != mContact) {
                cacheByUid.put(mContact.getDuduUid(), mContact);
            }
        }
    }
    
    @Override
    public void remove(String duduUid) {
        // The account entry is found through the contact taken out of the uid cache. If that uid
        // entry was already evicted, the account cache is searched by the contact's uid.
        DuduContact mContact = cacheByUid.remove(duduUid);
        if (mContact != null && !TextUtils.isEmpty(mContact.getAccount())) {
            cacheByAccount.remove(mContact.getAccount());
        } else if (mContact == null) {
            // Iterates a snapshot copy, so removing entries from the live cache inside the loop
            // does not disturb the iteration.
            for (Map.Entry<String, DuduContact> entry : cacheByAccount.snapshot().entrySet()) {
                if (entry.getValue() != null && duduUid.equals(entry.getValue().getDuduUid())) {
                    cacheByAccount.remove(entry.getKey());
                }
            }
        }
    }
    
    /**
     * Clears both maps together; a failure is logged rather than thrown.
     */
    @Override
    public void removeAll() {
        try {
            cacheByUid.evictAll();
            cacheByAccount.evictAll();
        } catch (Exception e) {
            Utils.debug("ContactCacheManager removeAll error : " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Both maps use this class, so each gets its own budget of maxCacheSize units as measured by
     * sizeOf.
     */
    private static class StringDuduContactLruCache extends LruCache<String, DuduContact> {
        public StringDuduContactLruCache() {
            super(maxCacheSize);
        }
        
        @Override
        protected DuduContact create(String key) {
            // The default create returns null, so a miss yields null instead of building a value.
            return super.create(key);
        }
        
        @Override
        protected void entryRemoved(boolean evicted, String key, DuduContact oldValue,
                DuduContact newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
        
        @Override
        protected int sizeOf(String key, DuduContact value) {
            // Each entry costs the contact's reported object size, not 1. For example, contacts of
            // 1024 units each fit 500 to a map before the least recently used ones are evicted.
            return value.getObjectSize();
        }
        
    }
    
}
