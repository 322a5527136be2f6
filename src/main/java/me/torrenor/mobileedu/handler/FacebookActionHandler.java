/*
 * Singleton login handler that runs Facebook SDK login with the "user_friends" read permission,
 * saves the access token in Facebook preferences and hands it to the caller's LoginCallback.
 * afterInject must run first so the CallbackManager exists and the SDK is initialized. login
 * records the login type and callback, registers a result callback on the shared LoginManager,
 * starts the login and returns the CallbackManager; the SDK delivers the login result through that
 * manager, which must receive the activity result.
 */
package me.torrenor.mobileedu.handler;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.handler.interfaces.ILoginHandler;
import me.torrenor.mobileedu.listener.LoginCallback;
import me.torrenor.mobileedu.sp.FacebookSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Facebook action handler
 */
@EBean(scope = EBean.Scope.Singleton)
public class FacebookActionHandler implements ILoginHandler {

    @Pref
    FacebookSP_ facebookSP;

    @App
    MainApp app;

    /**
     * Stored by login and passed back unchanged to the callback's onSuccess.
     */
    private int type;
    private List<String> permissions = Arrays.asList("user_friends");

    private CallbackManager callbackManager = null;
    private LoginCallback callback = null;

    @AfterInject
    void afterInject() {
        // Created here because login returns this same manager and the registered callback is
        // bound to it.
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(app.getApplicationContext());

        // Turns on SDK logging of Graph API debug info, developer errors and raw responses for the
        // whole process.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
    }

    private void registerCallback(Activity activity) {
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Utils.debug("Facebook onSuccess");
                // Saves the user id, token and expiry in milliseconds in one apply before
                // notifying the caller.
                facebookSP.edit().userId().
                        put(loginResult.getAccessToken().getUserId())
                        .token().put(loginResult.getAccessToken().getToken())
                        .expireTime().put(loginResult.getAccessToken().getExpires().getTime())
                        .apply();

                if (callback != null) {
                    String token = loginResult.getAccessToken().getToken();
                    // The same access token is sent both as token and as auth code, together with
                    // the Facebook user id.
                    callback.onSuccess(type, LoginData.newInstance().setToken(token).setAuthCode(token).setId(loginResult.getAccessToken().getUserId()));
                }

            }

            @Override
            public void onCancel() {
                Utils.debug("Facebook onCancel");
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Utils.debug("Facebook onError : " + error.getMessage());
                error.printStackTrace();
                // Errors are reported with the fixed values 13 and 0 rather than anything taken
                // from the exception.
                callback.onError(13, 0);
            }
        });
    }

    @Override
    public Object login(int type, Activity activity,
                        LoginCallback callback) {
        this.type = type;
        this.callback = callback;
        registerCallback(activity);
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        // Returned so the caller can forward activity results to the manager.
        return callbackManager;
    }
}
