/*
 * Callbacks across sign-up: whether the user exists, the chosen country, verify code requests with
 * a time, and the login outcome with user info.
 */
package me.torrenor.mobileedu.viewinterfaces;

import com.handwin.im.UserInfo;

import me.torrenor.mobileedu.model.CountryData;

/**
 * Answers of RegisterActions.
 */
public interface IRegisteView {
    void handleCheckUserExistsResult(int status, String smType);

    void setCountryCodeResp(CountryData countryData);

    void requestVerifyCodeResp(int status, int time);

    void requestVerifyCodeWithCodeResp(String verifyCode, int time);

    void loginResult(UserInfo info, int status, boolean isSucc);
}
