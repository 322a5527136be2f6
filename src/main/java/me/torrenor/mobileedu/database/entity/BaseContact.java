/*
 * Base contact record mapped for both ORMLite and JSON, with fields for a generated row id, an
 * owner user, an account, two times, a flag int and extra text, each with a read-only getter.
 * Column name constants let queries use the same names the annotations declare.
 */
package me.torrenor.mobileedu.database.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import me.torrenor.mobileedu.net.protocol.BaseResult;

/**
 * <pre>
 *  contact基类
 * </pre>
 */
public class BaseContact extends BaseResult implements Serializable {
    public static final String PID = "pid";
    public static final String USER = "user";
    public static final String ACCOUNT = "account";
    public static final String ADD_TIME = "add_time";
    public static final String MODIFY_TIME = "modify_time";
    public static final String SETTING = "setting";
    public static final String EXTRA = "extra";

    /**
     * The database assigns this id on insert, and the column takes the field name, which equals
     * PID.
     */
    @DatabaseField(generatedId = true)
    protected int pid;

    @DatabaseField(columnName = BaseContact.USER)
    protected String user;

    @DatabaseField(columnName = BaseContact.ADD_TIME)
    protected long addTime;

    @DatabaseField(columnName = BaseContact.MODIFY_TIME)
    protected long modifyTime;

    @JSONField(name = "account")
    @DatabaseField(columnName = BaseContact.ACCOUNT)
    protected String account;

    /**
     * 屏蔽 黑名单 置顶 特别关心 未激活
     */
    @JSONField(name = "conversation")
    @DatabaseField
    protected int setting;

    @DatabaseField(columnName = BaseContact.EXTRA)
    protected String extra;

    public int getPid() {
        return pid;
    }

    /**
     * Raw flag int that JSON reads from the conversation key. Its unnamed column defaults to
     * setting, matching SETTING. The states its field comment lists match the SettingType flags.
     */
    public int getSetting() {
        return setting;
    }

    public String getUser() {
        return user;
    }

    /**
     * Never returns null: a missing account comes back as an empty string.
     */
    public String getAccount() {
        return account == null ? "" : account;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getBaseId() {
        return null;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isGroup() {
        return false;
    }
}
