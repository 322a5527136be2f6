package me.torrenor.mobileedu.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached value under a key, good until expire (ms since the epoch). The key is the row id, so
 * writing a key again replaces its value.
 */
@DatabaseTable(tableName = "NoSqlData")
public class NoSqlData {

    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String EXPIRE = "expire";

    @DatabaseField(columnName = KEY, id = true)
    private String key;

    @DatabaseField(columnName = VALUE)
    private String value;

    @DatabaseField(columnName = EXPIRE)
    private long expire;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public NoSqlData() {
    }

    public NoSqlData(String key, String value, long expire) {
        this.key = key;
        this.value = value;
        this.expire = expire;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public long getExpire() {
        return expire;
    }
}
