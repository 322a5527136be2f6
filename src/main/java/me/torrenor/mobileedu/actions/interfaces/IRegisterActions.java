/*
 * Declares registration and login steps. These are requesting a verify code, as voice or not;
 * registering an account; third-party login, which returns a UserInfo; loading country codes;
 * checking whether an account exists; and binding a device.
 */
package me.torrenor.mobileedu.actions.interfaces;

import com.handwin.im.UserInfo;

public interface IRegisterActions {
    void requestVerifyCode(final String account, final String countryCode, final int type, boolean isVoice, String extra);

    /**
     * Same as the overload above, minus the trailing extra string.
     */
    void requestVerifyCode(final String account, final String countryCode, final int type, boolean isVoice);

    void register(String account, String countryCode, String password, String remoteUid, String androidId, String extra, String oauthId);

    UserInfo thirdPartyLogin(int token, String extra);

    void loadCountryCode();

    void checkUserExists(String accountName, String countryCode);

    void bindDevice(String userId, String token, String language, String version, String content, String msgId, String extra, String pushToken, String pushTokenExtra);
}
