package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IPushHandler;
import me.torrenor.mobileedu.handler.interfaces.IPushService;
import me.torrenor.mobileedu.handler.pushservice.PushServiceFactory;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.BaseResult;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Drives the push service of this device (PushServiceFactory key from IConfig.getPushProvider)
 * and registers its token with the server (POST /api/device/token) while a user is signed in.
 */
@EBean
public class PushHandler implements IPushHandler {

    @RootContext
    Context context;
    @Pref
    SessionSP_ sessionSp;
    @Bean(ConfigHandler.class)
    IConfig configHandler;
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;

    private IPushService pushService;

    @Override
    public void initPushProvider() {
        pushService = PushServiceFactory.getPushService(configHandler.getPushProvider(), context);
    }

    /**
     * Starts the service and asks it for a token when none is stored yet (token requests may block
     * on the network).
     */
    @Override
    @Background
    public void startPushService() {
        if (pushService == null) {
            initPushProvider();
        }
        pushService.startService(context);
        if (Utils.isNull(pushService.getToken())) {
            pushService.requestToken(context);
        }
    }

    @Override
    @Background
    public void updateToken() {
        uploadToken(configHandler.getPushProvider(), configHandler.getPushToken());
    }

    /**
     * A push service reports a new token: it is stored in that service's slot and uploaded.
     */
    @Override
    @Background
    public void updateToken(String provider, String token) {
        IPushService service = PushServiceFactory.getPushService(provider, context);
        if (service != null) {
            service.setToken(token);
        }
        configHandler.setTokenUploaded(false);
        uploadToken(provider, token);
    }

    /**
     * Nothing is sent without a token or without a signed-in session.
     */
    private void uploadToken(String provider, String token) {
        if (Utils.isNull(token) || Utils.isNull(sessionSp.session().get())) {
            Utils.debug("Push token not uploaded: no token or no session");
            return;
        }
        BaseResult result = netHandler.postForTokenUpdateResult(token, provider);
        boolean uploaded = result != null && result.getResultCode() == 2000;
        Utils.debug("Push token uploaded: " + uploaded);
        configHandler.setTokenUploaded(uploaded);
    }
}
