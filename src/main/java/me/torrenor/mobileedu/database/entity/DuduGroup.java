/*
 * Holds one group as both a database row and a server JSON object, with local-only state kept next
 * to the server fields. Fastjson fills the annotated fields from the server's keys, and ORMLite
 * stores the @DatabaseField ones. Getters marked serialize=false keep local state (visibility,
 * top, loaded members, selection) out of outgoing JSON. buildPinYinInfo must run after the name is
 * set so pinyin and pinyinInitial match it, and getObjectSize sizes the object from its current
 * texts.
 */
package me.torrenor.mobileedu.database.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobileedu.database.entity.interfaces.ShowName;

/**
 * A group the current account belongs to (visible 1) or belonged to (visible 0). One row per
 * (user, group_id). setting holds GroupSettingType bits (top, not disturb).
 */
@DatabaseTable(tableName = "DuduGroup")
public class DuduGroup extends BaseContact implements ShowName {

    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_DESP = "group_desp";
    public static final String AVATAR_URL = "avatar_url";
    public static final String GROUP_CREATOR = "group_creator";
    public static final String NEED_VALIDATION = "need_validation";
    public static final String IS_LOADCONTACTS = "is_loadcontacts";
    public static final String VISIBLE = "visible";
    public static final String SET_TOP = "set_top";
    public static final String PINYIN = "pinyin";
    public static final String PINYIN_INITIAL = "pinyin_initial";

    private static final long serialVersionUID = -2215570815328766941L;

    /**
     * Indexed because rows are looked up by group id; the server sends it under the key "id".
     */
    @JSONField(name = "id")
    @DatabaseField(columnName = GROUP_ID, index = true)
    private String groupId;

    @JSONField(name = "name")
    @DatabaseField(columnName = GROUP_NAME)
    private String groupName;

    @JSONField(name = "desc")
    @DatabaseField(columnName = GROUP_DESP)
    private String groupDesp;

    @JSONField(name = "avatar_url")
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    @JSONField(name = "creator")
    @DatabaseField(columnName = GROUP_CREATOR)
    private String groupCreator;

    /**
     * True when joining needs the owner's approval.
     */
    @JSONField(name = "enable_validate")
    @DatabaseField(columnName = NEED_VALIDATION)
    private boolean needValidation;

    /**
     * True once the member list has been read from the server.
     */
    @DatabaseField(columnName = IS_LOADCONTACTS)
    private boolean isLoadContacts;

    /**
     * 1 while the user is a member; 0 after the group list was replaced without it.
     */
    @DatabaseField(columnName = VISIBLE)
    private int visible;

    /**
     * Stored only; there is no JSON name, so the value comes from local settings rather than from
     * the server object.
     */
    @DatabaseField(columnName = SET_TOP)
    private boolean isTop;

    @DatabaseField(columnName = PINYIN)
    private String pinyin;

    @DatabaseField(columnName = PINYIN_INITIAL)
    private String pinyinInitial;

    /**
     * True once a join request was sent from a search result.
     */
    private boolean isSendRequest;

    /**
     * 0 not selected, 1 selected, 2 cannot be selected. Only for lists.
     */
    private int selectStatus;

    /**
     * ORMLite and fastjson build instances through this no-argument constructor.
     */
    public DuduGroup() {
    }

    /**
     * These setters write fields declared in BaseContact, not in this class.
     */
    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Lets code that handles any BaseContact use the group id as its key; serialize=false keeps it
     * from duplicating "id" in JSON.
     */
    @JSONField(serialize = false)
    @Override
    public String getBaseId() {
        return groupId;
    }

    @JSONField(serialize = false)
    @Override
    public boolean isGroup() {
        return true;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesp() {
        return groupDesp;
    }

    public void setGroupDesp(String groupDesp) {
        this.groupDesp = groupDesp;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGroupCreator() {
        return groupCreator;
    }

    public void setGroupCreator(String groupCreator) {
        this.groupCreator = groupCreator;
    }

    public boolean isNeedValidation() {
        return needValidation;
    }

    public void setNeedValidation(boolean needValidation) {
        this.needValidation = needValidation;
    }

    @JSONField(serialize = false)
    public boolean isLoadContacts() {
        return isLoadContacts;
    }

    public void setIsLoadContacts(boolean isLoadContacts) {
        this.isLoadContacts = isLoadContacts;
    }

    @JSONField(serialize = false)
    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    @JSONField(serialize = false)
    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    /**
     * The group name, never null.
     */
    @JSONField(serialize = false)
    @Override
    public String getShowName() {
        // A null name becomes "", so callers such as buildPinYinInfo never pass null on.
        return groupName == null ? "" : groupName;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @JSONField(serialize = false)
    @Override
    public String getPinyinInitial() {
        // TextUtils.isEmpty is true for both null and "", so a group with no initial yet reports
        // "#".
        return TextUtils.isEmpty(pinyinInitial) ? "#" : pinyinInitial;
    }

    public void setPinyinInitial(String pinyinInitial) {
        this.pinyinInitial = pinyinInitial;
    }

    /**
     * Fills pinyin and its upper-case initial from the group name, as DuduContact does.
     */
    public void buildPinYinInfo() {
        // Uses getShowName rather than groupName, so a group without a name is converted from "".
        String[] info = DuduContact.pinYinOf(getShowName());
        // Expects pinYinOf to return at least two elements: the full pinyin first, then the
        // initial.
        pinyin = info[0];
        pinyinInitial = info[1];
    }

    @JSONField(serialize = false)
    public boolean isSendRequest() {
        return isSendRequest;
    }

    public void setIsSendRequest(boolean isSendRequest) {
        this.isSendRequest = isSendRequest;
    }

    @JSONField(serialize = false)
    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectedStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    /**
     * Rough size in bytes for the group cache: 2 per char of the texts plus 64 for the rest.
     */
    @JSONField(serialize = false)
    public int getObjectSize() {
        // Sums the character counts of every text field, both this class's and the inherited
        // account, user and extra.
        int chars = DuduContact.length(groupId) + DuduContact.length(groupName)
                + DuduContact.length(groupDesp) + DuduContact.length(avatarUrl)
                + DuduContact.length(groupCreator) + DuduContact.length(pinyin)
                + DuduContact.length(pinyinInitial) + DuduContact.length(account)
                + DuduContact.length(user) + DuduContact.length(extra);
        // Example: texts totalling 30 characters give 64 + 2 × 30 = 124.
        return 64 + 2 * chars;
    }

    @Override
    public String toString() {
        // Lists only the id, name, creator, visibility and setting fields; the description, avatar
        // and pinyin are left out.
        return "DuduGroup{" +
                "pid=" + pid +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupCreator='" + groupCreator + '\'' +
                ", visible=" + visible +
                ", setting=" + setting +
                '}';
    }
}
