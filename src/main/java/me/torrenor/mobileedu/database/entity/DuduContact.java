package me.torrenor.mobileedu.database.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobileedu.database.entity.interfaces.ShowName;
import me.torrenor.mobileedu.util.PinYinUtil;

/**
 * A user known to the current account: a friend, a request, a stranger or a group member. One row
 * per (user, dudu_user_id). The JSON names are those of the server's user object, so a contact
 * read from a notice or written with toJson keeps its id, nickname, avatar, mobile and sex.
 * equals is not overridden: two objects of the same uid are different contacts to equals.
 */
@DatabaseTable(tableName = "DuduContact")
public class DuduContact extends BaseContact implements ShowName {

    public static final String DUDU_USER_ID = "dudu_user_id";
    public static final String DUDU_NICKNAME = "dudu_nickname";
    public static final String NUMBER = "number";
    public static final String MOBILE_PLAIN = "mobile_plain";
    public static final String COUNTRY_CODE = "country_code";
    public static final String AVATAR_URL = "avatar_url";
    public static final String SEX = "sex";
    public static final String PERSON_TYPE = "person_type";
    public static final String REMARK = "remark";
    public static final String REMARK_NICKNAME = "remark_nickname";
    public static final String PINYIN = "pinyin";
    public static final String PINYIN_INITIAL = "pinyin_initial";
    public static final String IS_LOCAL = "is_local";
    public static final String SET_TOP = "set_top";
    public static final String MESSAGE_SEQ = "message_seq";
    public static final String MESSAGE_SEQ_REC = "message_seq_rec";
    public static final String SESSION_SEND_KEY = "session_send_key";
    public static final String SESSION_RECEIVE_KEY = "session_receive_key";
    public static final String SOURCE = "source";
    public static final String APP_USER_NAME = "app_user_name";
    public static final String SEQ = "seq";
    public static final String NEED_UPDATE = "need_update";

    private static final long serialVersionUID = 3027356135208761120L;

    @JSONField(name = "id")
    @DatabaseField(columnName = DUDU_USER_ID, index = true)
    private String duduUid;

    @JSONField(name = "nickname")
    @DatabaseField(columnName = DUDU_NICKNAME)
    private String duduNickname;

    /**
     * The encoded mobile the server knows the user by; local contacts are matched on it.
     */
    @JSONField(name = "mobile")
    @DatabaseField(columnName = NUMBER)
    private String mobile;

    /**
     * The number as the address book shows it.
     */
    @DatabaseField(columnName = MOBILE_PLAIN)
    private String mobilePlain;

    @JSONField(name = "countrycode")
    @DatabaseField(columnName = COUNTRY_CODE)
    private String countryCode;

    @JSONField(name = "avatar_url")
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    /**
     * A Gender type; unset counts as unknown.
     */
    @JSONField(name = "sex")
    @DatabaseField(columnName = SEX)
    private int sex = Gender.UNKNOWN.getType();

    @JSONField(name = "person_type")
    @DatabaseField(columnName = PERSON_TYPE)
    private ContactType personType = ContactType.STRANGER;

    /**
     * The name this user has in the local address book.
     */
    @DatabaseField(columnName = REMARK)
    private String remark;

    /**
     * The name the current user gave this contact.
     */
    @JSONField(name = "contact_name")
    @DatabaseField(columnName = REMARK_NICKNAME)
    private String remarkNickName;

    @DatabaseField(columnName = PINYIN)
    private String pinyin;

    @DatabaseField(columnName = PINYIN_INITIAL)
    private String pinyinInitial;

    /**
     * True for a contact made from the address book only, without a server account.
     */
    @DatabaseField(columnName = IS_LOCAL)
    private boolean isLocal;

    @DatabaseField(columnName = SET_TOP)
    private boolean isTop;

    /**
     * The next sequence number of the messages sent to this contact.
     */
    @DatabaseField(columnName = MESSAGE_SEQ)
    private long messageSeq;

    /**
     * The last sequence number received from this contact.
     */
    @DatabaseField(columnName = MESSAGE_SEQ_REC)
    private long messageSeqRec;

    @DatabaseField(columnName = SESSION_SEND_KEY)
    private String sessionSendKey;

    @DatabaseField(columnName = SESSION_RECEIVE_KEY)
    private String sessionReceiveKey;

    /**
     * Where the contact was found: 10 address book, 11 address book with a name, 12 Weibo, 13
     * Facebook, 14 a group.
     */
    @JSONField(name = "source")
    @DatabaseField(columnName = SOURCE)
    private int source;

    /**
     * The user's name in the app the contact came from (source 12 or 13).
     */
    @JSONField(name = "app_user_name")
    @DatabaseField(columnName = APP_USER_NAME)
    private String appUserName;

    /**
     * The member number in a group, used as the video id in a group call.
     */
    @JSONField(name = "seq")
    @DatabaseField(columnName = SEQ)
    private int seq;

    /**
     * True when the server copy changed and the local row must be read again.
     */
    @DatabaseField(columnName = NEED_UPDATE)
    private boolean needUpdate;

    /**
     * Who invited this user into a group; kept only while a group record is being written.
     */
    private String inviter;

    /**
     * 0 not selected, 1 selected, 2 cannot be selected. Only for lists.
     */
    private int selectStatus;

    /**
     * True when a search found this contact by its account.
     */
    private boolean matchById;

    public DuduContact() {
    }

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

    @JSONField(serialize = false)
    @Override
    public String getBaseId() {
        return duduUid;
    }

    public String getDuduUid() {
        return duduUid;
    }

    public void setDuduUid(String duduUid) {
        this.duduUid = duduUid;
    }

    public String getDuduNickname() {
        return duduNickname;
    }

    public void setDuduNickname(String duduNickname) {
        this.duduNickname = duduNickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobilePlain() {
        return mobilePlain;
    }

    public void setMobilePlain(String mobilePlain) {
        this.mobilePlain = mobilePlain;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public ContactType getPersonType() {
        return personType;
    }

    public void setPersonType(ContactType personType) {
        this.personType = personType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemarkNickName() {
        return remarkNickName;
    }

    public void setRemarkNickName(String remarkNickName) {
        this.remarkNickName = remarkNickName;
    }

    /**
     * The name the user gave this contact, else the contact's own nickname, never null.
     */
    @JSONField(serialize = false)
    @Override
    public String getShowName() {
        if (!TextUtils.isEmpty(remarkNickName)) {
            return remarkNickName;
        }
        return duduNickname == null ? "" : duduNickname;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * "#" until buildPinYinInfo has run, so a list can always take its first char.
     */
    @JSONField(serialize = false)
    @Override
    public String getPinyinInitial() {
        return TextUtils.isEmpty(pinyinInitial) ? "#" : pinyinInitial;
    }

    public void setPinyinInitial(String pinyinInitial) {
        this.pinyinInitial = pinyinInitial;
    }

    /**
     * Fills pinyin and its upper-case initial from the shown name, e.g. "张三" gives "zhangsan" and
     * "Z". A name not starting with a letter gets "#".
     */
    public void buildPinYinInfo() {
        String[] info = pinYinOf(getShowName());
        pinyin = info[0];
        pinyinInitial = info[1];
    }

    /**
     * The pinyin of a name and its initial: an upper-case ASCII letter, else "#".
     */
    static String[] pinYinOf(String name) {
        PinYinUtil util = new PinYinUtil();
        String first = util.converterToFirstSpell(name);
        char c = TextUtils.isEmpty(first) ? '#' : first.charAt(0);
        String initial = c < 128 && Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        return new String[]{util.getPingYin(name), initial};
    }

    @JSONField(serialize = false)
    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    @JSONField(serialize = false)
    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public long getMessageSeq() {
        return messageSeq;
    }

    public void setMessageSeq(long messageSeq) {
        this.messageSeq = messageSeq;
    }

    public long getMessageSeqRec() {
        return messageSeqRec;
    }

    public void setMessageSeqRec(long messageSeqRec) {
        this.messageSeqRec = messageSeqRec;
    }

    public String getSessionSendKey() {
        return sessionSendKey;
    }

    public void setSessionSendKey(String sessionSendKey) {
        this.sessionSendKey = sessionSendKey;
    }

    public String getSessionReceiveKey() {
        return sessionReceiveKey;
    }

    public void setSessionReceiveKey(String sessionReceiveKey) {
        this.sessionReceiveKey = sessionReceiveKey;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public void setAppUserName(String appUserName) {
        this.appUserName = appUserName;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @JSONField(serialize = false)
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @JSONField(serialize = false)
    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    @JSONField(serialize = false)
    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    @JSONField(serialize = false)
    public boolean isMatchById() {
        return matchById;
    }

    public void setMatchById(boolean matchById) {
        this.matchById = matchById;
    }

    /**
     * A friend the user can chat with: accepted (either way) or the system account. A blocked
     * friend is still a friend here.
     */
    @JSONField(serialize = false)
    public boolean isValidDuduFriend() {
        return personType == ContactType.NORMAL || personType == ContactType.REQUEST_APPROVE
                || personType == ContactType.SYSTEM;
    }

    /**
     * Rough size in bytes for the contact cache: 2 per char of the texts plus 64 for the rest.
     */
    @JSONField(serialize = false)
    public int getObjectSize() {
        int chars = length(duduUid) + length(duduNickname) + length(mobile) + length(mobilePlain)
                + length(countryCode) + length(avatarUrl) + length(remark) + length(remarkNickName)
                + length(pinyin) + length(pinyinInitial) + length(sessionSendKey)
                + length(sessionReceiveKey) + length(appUserName) + length(account) + length(user)
                + length(extra);
        return 64 + 2 * chars;
    }

    static int length(String s) {
        return s == null ? 0 : s.length();
    }

    @Override
    public String toString() {
        return "DuduContact{" +
                "pid=" + pid +
                ", duduUid='" + duduUid + '\'' +
                ", duduNickname='" + duduNickname + '\'' +
                ", account='" + account + '\'' +
                ", personType=" + personType +
                ", setting=" + setting +
                ", isLocal=" + isLocal +
                '}';
    }
}
