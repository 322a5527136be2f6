package me.torrenor.mobileedu.model;

import android.os.Bundle;

/**
 * What the register pages collect, kept in a Bundle under the argument names of the register
 * fragments, so the Bundle can be handed to them as it is. A holder made with defaults starts with
 * every value empty (gender -1, none picked); one made without holds only what is set, so merging
 * it into another Bundle overwrites only those values.
 */
public class RegisterBundleHolder {

    public static final String AVATAR_FILE_PATH = "pic_path";
    public static final String TEMP_LOCAL_AVATAR = "pic_temp_path";
    public static final String GENDER = "gender";
    public static final String NICKNAME = "nickname";
    public static final String PHONE = "phone";
    public static final String COUNTRY_ID = "country_id";
    public static final String COUNTRY = "country";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_ABB = "country_abb";
    public static final String REGISTER = "register";

    private final Bundle bundle = new Bundle();

    public RegisterBundleHolder() {
        this(true);
    }

    public RegisterBundleHolder(boolean withDefaults) {
        if (withDefaults) {
            bundle.putString(AVATAR_FILE_PATH, "");
            bundle.putString(TEMP_LOCAL_AVATAR, "");
            bundle.putInt(GENDER, -1);
            bundle.putString(NICKNAME, "");
            bundle.putString(PHONE, "");
            bundle.putString(COUNTRY_ID, "");
            bundle.putString(COUNTRY, "");
            bundle.putString(COUNTRY_CODE, "");
            bundle.putString(COUNTRY_ABB, "");
            bundle.putBoolean(REGISTER, false);
        }
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setAvatarFilePath(String path) {
        bundle.putString(AVATAR_FILE_PATH, path);
    }

    public void setTempLocalAvatar(String path) {
        bundle.putString(TEMP_LOCAL_AVATAR, path);
    }

    /**
     * A Gender type, or -1 for none picked.
     */
    public int getGender() {
        return bundle.getInt(GENDER, -1);
    }

    public void setGender(int gender) {
        bundle.putInt(GENDER, gender);
    }

    public void setAlias(String nickname) {
        bundle.putString(NICKNAME, nickname);
    }

    public String getPhone() {
        return bundle.getString(PHONE);
    }

    public void setPhone(String phone) {
        bundle.putString(PHONE, phone);
    }

    public void setCountryId(String countryId) {
        bundle.putString(COUNTRY_ID, countryId);
    }

    public void setCountry(String country) {
        bundle.putString(COUNTRY, country);
    }

    public String getCountryCode() {
        return bundle.getString(COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        bundle.putString(COUNTRY_CODE, countryCode);
    }

    public void setCountryAbb(String countryAbb) {
        bundle.putString(COUNTRY_ABB, countryAbb);
    }

    public void setRegister(boolean isRegister) {
        bundle.putBoolean(REGISTER, isRegister);
    }
}
