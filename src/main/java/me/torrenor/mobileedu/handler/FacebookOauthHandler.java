/*
 * Singleton login handler that runs Facebook login in a web view activity and takes the outcome
 * from an event bus event. login stores the callback, registers with the event sender and starts
 * the activity; receiveFacebookCode unregisters first, so it handles one event per login. Result
 * code 1 reports success with only the auth code, result code 2 reports a cancel, and any other
 * code calls nothing.
 */
package me.torrenor.mobileedu.handler;

import android.app.Activity;
import android.content.Intent;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.activity.FacebookWebViewActivity_;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.events.FacebookRequestCodeEvent;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.ILoginHandler;
import me.torrenor.mobileedu.listener.LoginCallback;
import me.torrenor.mobileedu.sp.FacebookSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;

@EBean(scope = EBean.Scope.Singleton)
public class FacebookOauthHandler implements ILoginHandler {
    @App
    MainApp app;

    @Pref
    FacebookSP_ facebookSP;

    @Bean(EventSender.class)
    IEventSender eventSender;

    private LoginCallback loginCallback;
    private int type;

    private void startFacebookLoginActivity(Activity activity) {
        Intent i = new Intent(activity, FacebookWebViewActivity_.class);
        // NEW_TASK lets the web view activity start in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    @Subscribe
    public void receiveFacebookCode(FacebookRequestCodeEvent requestCodeEvent) {
        // Unregistering before handling means later events are ignored until the next login
        // registers again.
        eventSender.unregister(this);
        // facebook login success
        if (requestCodeEvent.getResultCode() == 1) {
            String facebookCode = requestCodeEvent.getCode();
            if (loginCallback != null) {
                Utils.debug("FacebookDebug getFacebookCode");
                // Success always reports login type 13, not the type stored by login.
                loginCallback.onSuccess(13, LoginData.newInstance().setAuthCode(facebookCode));
            }
        } else if (requestCodeEvent.getResultCode() == 2) {
            loginCallback.onCancel();
        }
    }

    @Override
    public Object login(int type, Activity activity, LoginCallback callback) {
        this.type = type;
        this.loginCallback = callback;
        eventSender.register(this);
        startFacebookLoginActivity(activity);
        // Returns null because the result comes through the event bus, not through a callback
        // manager.
        return null;
    }
}
