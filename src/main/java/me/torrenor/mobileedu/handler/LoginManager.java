/*
 * Chooses the third-party login handler for a requested login type and passes the activity and
 * callback to it.
 */
package me.torrenor.mobileedu.handler;

import android.app.Activity;

import me.torrenor.mobileedu.handler.interfaces.ILoginHandler;
import me.torrenor.mobileedu.handler.interfaces.ILoginManager;
import me.torrenor.mobileedu.listener.LoginCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Default bean scope, so each LoginManager_.getInstance_ call yields a new manager with its own
 * handler references.
 */
@EBean
public class LoginManager implements ILoginManager {

    @Bean(WeChatLoginActionHandler.class)
    ILoginHandler             wechatLoginHandler;

    @Bean(FacebookActionHandler.class)
    ILoginHandler             facebookActionHandler;

    /** 微信登录 */
    public static final int   WE_CHAT  = 10;

    /** facebook 登录 */
    public static final int   FACEBOOK = 13;

    /**
     * 通过不同的参数确定跳转不同的目标第三方
     * 
     * @param activity
     * @param callback
     * @param targetType
     * @return 对应登录处理的结果，未知类型返回 null
     */
    @Override
    public Object login(Activity activity, LoginCallback callback, int targetType) {
        // The type is passed on unchanged, so each handler receives the constant it was chosen by:
        // 13 reaches facebookActionHandler and 10 reaches wechatLoginHandler.
        if (FACEBOOK == targetType) {
            return facebookActionHandler.login(targetType, activity, callback);
        }
        if (WE_CHAT == targetType) {
            return wechatLoginHandler.login(targetType, activity, callback);
        }
        return null;
    }

    public ILoginHandler getWechatLoginHandler() {
        return wechatLoginHandler;
    }
    
    /**
     * Returns the same handler that login uses for FACEBOOK.
     */
    public ILoginHandler getFacebookOauthHandler(){
    	return facebookActionHandler;
    }

}
