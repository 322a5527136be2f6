package me.torrenor.mobileedu.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Answer to a verify-code request: 2000 when the code was sent; the code itself when the server
 * gives it back for the app to fill in.
 */
public class RequestVerifyCodeResult extends BaseResult {
    @JSONField(name = "verify_code")
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }
}
