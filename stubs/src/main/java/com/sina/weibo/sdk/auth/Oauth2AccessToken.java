// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken: reads the uid, token
// and expiry (seconds) of an authorisation result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (bundle != null) {
            t.uid = bundle.getString("uid", "");
            t.token = bundle.getString("access_token", "");
            String expires = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expires)) {
                try {
                    t.expiresTime = Long.parseLong(expires) * 1000L;
                } catch (NumberFormatException ignored) {
                    t.expiresTime = 0;
                }
            }
        }
        return t;
    }

    /**
     * Checks only that a token is present, whereas the Weibo SDK also treats a token whose expiry
     * time has passed as invalid.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
