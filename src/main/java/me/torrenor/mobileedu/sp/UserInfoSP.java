package me.torrenor.mobileedu.sp;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The profile and keys of the signed-in user.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UserInfoSP {
    @DefaultString("")
    String uid();

    @DefaultString("")
    String nickname();

    @DefaultString("")
    String avatarUrl();

    @DefaultString("")
    String signature();

    /**
     * The Gender ordinal; 2 (unknown) until the profile is stored.
     */
    @DefaultInt(2)
    int sex();

    @DefaultString("")
    String phoneCode();

    @DefaultString("")
    String mobile();

    @DefaultString("")
    String publicKey();

    @DefaultString("")
    String privateKey();

    @DefaultBoolean(false)
    boolean verified();

    @DefaultString("")
    String torrenorID();

    /**
     * True once the TorreNor ID can no longer be changed.
     */
    @DefaultBoolean(false)
    boolean torrenorIDChanged();

    @DefaultBoolean(false)
    boolean isAvatarChanged();
}
