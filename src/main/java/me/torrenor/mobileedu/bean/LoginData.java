/*
 * Plain holder for the values of one login result, with no checks or derived values. Every setter
 * returns this, so a value can be built in one chain starting from newInstance, for example
 * newInstance().setId(id).setToken(token).
 */
package me.torrenor.mobileedu.bean;

public class LoginData {
    /**
     * Plain int code; no values are checked here.
     */
    private int type;
    private String id;
    private String avatar;
    private String nickName;
    private String token;
    /**
     * Stored as given; nothing here fixes its unit or compares it with the clock.
     */
    private long expireDate;
    private String authCode;

    /**
     * Same as the no-argument constructor. Strings start null and the numbers start at 0 until
     * they are set.
     */
    public static LoginData newInstance(){
        return new LoginData();
    }

    public String getId() {
        return id;
    }

    public LoginData setId(String id) {
        this.id = id;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginData setToken(String token) {
        this.token = token;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public LoginData setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public LoginData setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public LoginData setExpireDate(long expireDate) {
        this.expireDate = expireDate;
        return this;
    }

    public int getType() {
        return type;
    }

    public LoginData setType(int type) {
        this.type = type;
        return this;
    }

    public LoginData setAuthCode(String authCode) {
        this.authCode = authCode;
        return this;
    }

    public String getAuthCode() {
        return authCode;
    }
}
