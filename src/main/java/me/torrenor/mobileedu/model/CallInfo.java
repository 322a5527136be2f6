/*
 * Carries one call party's identity, version and costume. fastjson maps each field to the JSON key
 * named in its annotation, so renaming a field does not change the wire format. versionIsBigger
 * compares the stored version with another version name numerically, part by part, padding the
 * shorter one with zeros.
 */
package me.torrenor.mobileedu.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What one side of a call tells the other about itself (sent as JSON with the call): who it is,
 * its app version and its costume.
 */
public class CallInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 4129086516727420593L;

    @JSONField(name = "id")
    private String id;

    @JSONField(name = "nickname")
    private String nickname;

    @JSONField(name = "mobile")
    private String mobile;

    @JSONField(name = "countrycode")
    private String countryCode;

    @JSONField(name = "avatar_url")
    private String avatarUrl;

    /**
     * The caller's app version name, e.g. "3.1.0".
     */
    @JSONField(name = "version")
    private String version;

    /**
     * 0 for a plain call.
     */
    @JSONField(name = "type")
    private int type;

    @JSONField(name = "costume")
    private String costume;

    @JSONField(name = "costume_enabled")
    private boolean costumeEnabled;

    /**
     * Lets fastjson create an instance before filling its fields from JSON.
     */
    public CallInfo() {
    }

    /**
     * The costume and its flag are not taken here; they stay null and false until set.
     */
    public CallInfo(String id, String nickname, String mobile, String countryCode, String avatarUrl,
                    String version, int type) {
        this.id = id;
        this.nickname = nickname;
        this.mobile = mobile;
        this.countryCode = countryCode;
        this.avatarUrl = avatarUrl;
        this.version = version;
        this.type = type;
    }

    /**
     * True when this side's version is after the given one, part by part: "3.0.1" is after
     * "3.0.0", "3.0" is not after "3.0.0". An unknown version is after nothing.
     */
    public boolean versionIsBigger(String other) {
        if (version == null) {
            return false;
        }
        String[] mine = version.split("\\.");
        // A null other counts as having no parts, so any version with a nonzero part is bigger
        // than it.
        String[] theirs = other == null ? new String[0] : other.split("\\.");
        // Missing parts read as 0: for "3.1" against "3.0.5", index 1 gives 1 > 0, so the result
        // is true.
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? number(mine[i]) : 0;
            int b = i < theirs.length ? number(theirs[i]) : 0;
            if (a != b) {
                // The first differing part decides and later parts are not looked at, so "3.10"
                // beats "3.9.9" because 10 > 9.
                return a > b;
            }
        }
        return false;
    }

    /**
     * Reads the leading digits of a part, at most nine, so the int cannot overflow. "5-beta" gives
     * 5, while "beta" or an empty part such as the middle of "3..1" gives 0.
     */
    private static int number(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCostume() {
        return costume;
    }

    public void setCostume(String costume) {
        this.costume = costume;
    }

    public boolean isCostumeEnabled() {
        return costumeEnabled;
    }

    public void setCostumeEnabled(boolean costumeEnabled) {
        this.costumeEnabled = costumeEnabled;
    }
}
