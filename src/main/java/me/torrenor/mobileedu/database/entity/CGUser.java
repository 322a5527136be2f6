/*
 * Keeps an account that signed in on this device as one ORMLite row. All profile and key fields
 * are set only through the full constructor and read back through getters; only pid has a setter.
 * pid is generated by the database on insert, so a new object reads 0 until it has been saved. The
 * class is Serializable, so a whole object can pass through Java serialization.
 */
package me.torrenor.mobileedu.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An account that signed in on this device, with its profile and keys as the server gave them at
 * sign-in. One row per uid.
 */
@DatabaseTable(tableName = "CGUser")
public class CGUser implements Serializable {

    /**
     * Each annotation below takes its column name from these constants. Tables are only created
     * when missing, so changing a value leaves an existing table with the old column name.
     */
    public static final String PID = "pid";
    public static final String ACCOUNT = "account";
    public static final String UID = "uid";
    public static final String SEX = "sex";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR_URL = "avatar_url";
    public static final String MOBILE = "mobile";
    public static final String SIGNATURE = "signature";
    public static final String MOBILE_VERIFY = "mobile_verify";
    public static final String COUNTRY_CODE = "country_code";
    public static final String PUBLIC_KEY = "public_key";
    public static final String PRIVATE_KEY = "private_key";

    /**
     * A fixed serialVersionUID keeps serialized objects readable after the class is recompiled, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = -1986613394470457023L;

    /**
     * Generated on insert. It stays 0 until the row is saved.
     */
    @DatabaseField(columnName = PID, generatedId = true)
    private int pid;

    @DatabaseField(columnName = ACCOUNT)
    private String account;

    /**
     * The index only speeds up lookups by uid and does not make uid unique, so one row per uid
     * holds only if callers keep it.
     */
    @DatabaseField(columnName = UID, index = true)
    private String uid;

    /**
     * A Gender type.
     */
    @DatabaseField(columnName = SEX)
    private int sex;

    @DatabaseField(columnName = NICKNAME)
    private String nickname;

    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    @DatabaseField(columnName = MOBILE)
    private String mobile;

    @DatabaseField(columnName = SIGNATURE)
    private String signature;

    @DatabaseField(columnName = MOBILE_VERIFY)
    private boolean mobileVerify;

    @DatabaseField(columnName = COUNTRY_CODE)
    private String countryCode;

    @DatabaseField(columnName = PUBLIC_KEY)
    private String publicKey;

    @DatabaseField(columnName = PRIVATE_KEY)
    private String privateKey;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public CGUser() {
    }

    /**
     * Takes every column except pid, which stays 0 until insert. Many String parameters sit next
     * to each other, so arguments given in the wrong order still compile and end up in the wrong
     * columns.
     */
    public CGUser(String account, String uid, int sex, String nickname, String avatarUrl,
                  String mobile, String signature, boolean mobileVerify, String countryCode,
                  String publicKey, String privateKey) {
        this.account = account;
        this.uid = uid;
        this.sex = sex;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.mobile = mobile;
        this.signature = signature;
        this.mobileVerify = mobileVerify;
        this.countryCode = countryCode;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public int getPid() {
        return pid;
    }

    /**
     * ORMLite update and delete find the row by this id, so the pid of a row already read must be
     * set before this object can target that row.
     */
    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getAccount() {
        return account;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the raw Gender type number, not a Gender constant.
     */
    public int getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isMobileVerify() {
        return mobileVerify;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
