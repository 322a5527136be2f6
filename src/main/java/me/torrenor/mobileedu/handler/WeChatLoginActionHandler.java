/*
 * Starts a WeChat login and turns the later authorization response into LoginCallback calls. login
 * registers the app, checks that WeChat is installed, subscribes this handler to the event sender
 * and sends the auth request. The response arrives as a WeChatAuthRespEvent in onAuthResp, which
 * unsubscribes and reports success with the auth code, a cancel, or an error. The callback is
 * shared state between the two methods.
 */
package me.torrenor.mobileedu.handler;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.events.WeChatAuthRespEvent;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.ILoginHandler;
import me.torrenor.mobileedu.listener.LoginCallback;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.sp.WeChatInfoSp_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class WeChatLoginActionHandler implements ILoginHandler {
    private LoginCallback loginCallback;

    /**
     * Reported as the error code, with the fixed type 10, when the WeChat app is missing.
     */
    public static final int ERROR_WECHAT_NOT_INSTALL = -1000;

    @Bean(NetHandler.class)
    INetHandler netHandler;

    @Bean(EventSender.class)
    IEventSender eventSender;

    @RootContext
    Context context;

    @Pref
    WeChatInfoSp_ weChatInfoSp;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object login(int type, Activity parentActivity,
            LoginCallback callback) {
        // Kept in a field because the result arrives later in onAuthResp; a second login before
        // then replaces it.
        this.loginCallback = callback;
        IWXAPI api = WXAPIFactory.createWXAPI(parentActivity, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Without the app installed, no request is sent and no subscription is made, so the
        // callback gets only onError.
        if (!api.isWXAppInstalled()) {
            if (null != loginCallback) {
                loginCallback.onError(10, ERROR_WECHAT_NOT_INSTALL);
            }
        }
        else {
            // Subscribes before sendReq so the response event does not arrive while nothing is
            // listening.
            eventSender.register(this);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "mobileedu";
            api.sendReq(req);
        }

        // Results come only through the callback; this always returns null.
        return null;
    }

    /**
     * 接收微信授权结果的事件
     *
     * @param event
     */
    @Subscribe
    public void onAuthResp(WeChatAuthRespEvent event) {
        // Unsubscribes first, so each login handles one response even when no callback is set.
        eventSender.unregister(this);

        if (null == loginCallback) {
            return;
        }

        SendAuth.Resp resp = event.getData();
        // errCode 0 means success and the code is passed on in LoginData under type 10; codes
        // other than success, user cancel and auth denied produce no callback.
        if (0 == resp.errCode) {
            loginCallback.onSuccess(10,
                LoginData.newInstance().setAuthCode(resp.code));
        }
        else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
            loginCallback.onCancel();
        }
        else if (BaseResp.ErrCode.ERR_AUTH_DENIED == resp.errCode) {
            loginCallback.onError(10, resp.errCode);
        }
    }

    @AfterInject
    void afterInject() {
    }
}
