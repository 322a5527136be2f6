package me.torrenor.mobileedu.viewinterfaces;

import me.torrenor.mobileedu.model.CountryData;

/**
 * Answers of RegisterActions.
 */
public interface IRegisteView {
    void handleCheckUserExistsResult(int status, String smType);

    void setCountryCodeResp(CountryData countryData);

    void requestVerifyCodeResp(int status, int time);

    void requestVerifyCodeWithCodeResp(String verifyCode, int time);
}
