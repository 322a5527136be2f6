/*
 * Runs the Weibo client SSO login and reports the result through a LoginCallback. login stores the
 * type and callback in fields, builds the auth info and SsoHandler, starts authorization and
 * returns that handler. The inner AuthListener reads those fields when the result arrives: a valid
 * token triggers onSuccess, saves the user id, token and expiry in preferences and shows a success
 * toast. Invalid tokens and cancels only log and toast, and exceptions only log.
 */
package me.torrenor.mobileedu.handler;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.handler.interfaces.ILoginHandler;
import me.torrenor.mobileedu.listener.LoginCallback;
import me.torrenor.mobileedu.sp.WeiboSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class WeiboActionHandler implements ILoginHandler {
    /**
     * Read by AuthListener when authorization finishes, so a new login before then replaces the
     * type and callback reported.
     */
    private int type;

    private LoginCallback weiboLoginCallback;

    private AuthInfo mAuthInfo;

    private SsoHandler mSsoHandler;

    @App
    MainApp app;

    @Pref
    WeiboSP_ weiboSp;

    @Override
    public SsoHandler login(int type, Activity parentActivity,
            LoginCallback callback) {
        this.type = type;
        this.weiboLoginCallback = callback;

        // Built with the application object, the app key, the redirect URL and the comma-separated
        // permission scopes.
        mAuthInfo = new AuthInfo(app,
            "YOUR_WEIBO_APP_KEY", "http://www.app.example/",
            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        mSsoHandler = new SsoHandler(parentActivity, mAuthInfo);

        mSsoHandler.authorizeClientSso(new AuthListener());
        return mSsoHandler;
    }

    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session reaches the callback; the other outcomes below never call it.
            if (mAccessToken.isSessionValid()) {
                if (weiboLoginCallback != null) {
                    weiboLoginCallback.onSuccess(type,
                        LoginData.newInstance()
                            .setId(mAccessToken.getUid())
                            .setToken(mAccessToken.getToken()));
                }
                // The expiry saved is the token's expiry value plus the current millisecond time.
                weiboSp.edit()
                    .userId()
                    .put(mAccessToken.getUid())
                    .token()
                    .put(mAccessToken.getToken())
                    .expireTime()
                    .put(mAccessToken.getExpiresTime() + System.currentTimeMillis())
                    .apply();

                app.toast(R.string.sina_auth_succ);
            }
            else {
                // Logs the "code" value from the response so a failed authorization can be traced.
                String code = values.getString("code");
                Utils.debug("SinaWeibo auth fail : " + code);
                app.toast(R.string.sina_auth_fail);
            }
        }

        @Override
        public void onCancel() {
            // Cancel is shown to the user as an auth failure; the callback gets no onCancel.
            Utils.debug("SinaWeibo auth fail : onCancel");
            app.toast(R.string.sina_auth_fail);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Only logged; no toast and no callback.
            Utils.debug("AuthListener onWeiboException error : " + e.getMessage());
            e.printStackTrace();
        }
    }

}
