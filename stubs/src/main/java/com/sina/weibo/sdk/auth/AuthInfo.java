// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (no Weibo SDK is served here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
