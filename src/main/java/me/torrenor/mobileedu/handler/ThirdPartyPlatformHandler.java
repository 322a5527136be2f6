/*
 * Routes a login request to the Weibo or Facebook handler by platform type code and passes along
 * the callback set for that platform. Set the callback before calling login, because an unset
 * callback is passed on as null.
 */
package me.torrenor.mobileedu.handler;

import android.app.Activity;

import me.torrenor.mobileedu.handler.interfaces.ILoginHandler;
import me.torrenor.mobileedu.listener.LoginCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ThirdPartyPlatformHandler {

    private LoginCallback weiboLoginCallback = null;
    private LoginCallback facebookLoginCallback;

    @Bean(WeiboActionHandler.class)
    ILoginHandler weiboHandler;

    @Bean(FacebookActionHandler.class)
    ILoginHandler facebookHandler;

    public void setWeiboLoginCallback(LoginCallback callback) {
        weiboLoginCallback = callback;
    }

    public void setFacebookLoginCallback(LoginCallback callback) {
        facebookLoginCallback = callback;
    }

    public Object login(Activity activity, int type) {

        // 12: Weibo, 13: Facebook
        if (type == 12) {
            return weiboHandler.login(type, activity, weiboLoginCallback);
        } else if (type == 13) {
            return facebookHandler.login(type, activity, facebookLoginCallback);
        } else {
            // Any other type code starts no login and returns null.
            return null;
        }

    }
}
