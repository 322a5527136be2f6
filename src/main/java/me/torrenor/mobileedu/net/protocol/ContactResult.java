/*
 * Holds one user from a server answer, filled by fastjson. JSONField maps JSON keys that differ
 * from the field names, and fields without it use their own names. Callers read the values through
 * the getters or call toDuduContact, which copies them one by one into a new DuduContact row.
 * UserRegisterResult extends this class, so sign-in answers carry the same profile fields.
 */
package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.Gender;

/**
 * A user as the server describes it to the one asking: profile, the asker's remark and
 * conversation setting for it, and how the two are related (friend, request, stranger).
 */
public class ContactResult extends BaseResult {
    /**
     * Read from the JSON key "id", so the uid passed to the row is the server's user id.
     */
    @JSONField(name = "id")
    private String uid;
    private String nickname;
    @JSONField(name = "avatar_url")
    private String avatarUrl;
    private Gender sex;
    private String mobile;
    @JSONField(name = "countrycode")
    private String countryCode;
    private String account;
    /**
     * Kept only here; toDuduContact does not copy it into the row.
     */
    @JSONField(name = "mobile_verify")
    private int mobileVerifyed;
    /**
     * The asker's conversation setting for this user, read from "conversation" and passed on
     * unchanged as the row's setting.
     */
    @JSONField(name = "conversation")
    private int setting;
    /**
     * The asker's own name for this user ("contact_name"), which becomes the row's remark
     * nickname.
     */
    @JSONField(name = "contact_name")
    private String remark;
    @JSONField(name = "person_type")
    private ContactType personType;
    private int source;
    private int seq;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Gender getSex() {
        return sex;
    }

    public void setSex(Gender sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getMobileVerifyed() {
        return mobileVerifyed;
    }

    public void setMobileVerifyed(int mobileVerifyed) {
        this.mobileVerifyed = mobileVerifyed;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ContactType getPersonType() {
        return personType;
    }

    public void setPersonType(ContactType personType) {
        this.personType = personType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * The contact row the app keeps; a relation the server did not give leaves the row's default
     * (stranger). An answer that carries no user (no such user, 4018) gives null.
     */
    public DuduContact toDuduContact() {
        // A missing id is the test for "no user in this answer", so the other fields are never
        // looked at and no partial row is made.
        if (uid == null) {
            return null;
        }
        DuduContact contact = new DuduContact();
        contact.setDuduUid(uid);
        contact.setDuduNickname(nickname);
        contact.setAvatarUrl(avatarUrl);
        // A missing or unrecognised sex becomes the type number of Gender.UNKNOWN, so the row
        // never holds a null sex.
        contact.setSex(sex == null ? Gender.UNKNOWN.getType() : sex.getType());
        contact.setMobile(mobile);
        contact.setCountryCode(countryCode);
        contact.setAccount(account);
        contact.setSetting(setting);
        contact.setRemarkNickName(remark);
        contact.setSource(source);
        contact.setSeq(seq);
        // Checked for null so that the DuduContact constructor's default person type is not
        // overwritten with null.
        if (personType != null) {
            contact.setPersonType(personType);
        }
        return contact;
    }
}
