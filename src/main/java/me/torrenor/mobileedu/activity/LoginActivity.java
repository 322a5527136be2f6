/*
 * Runs third-party sign-in with WeChat or Facebook and completes the session on success. If a
 * session is already stored, afterViews goes straight to MainActivity_; otherwise the two login
 * buttons fade in. A button click passes this activity to loginManager as the callback. onSuccess
 * then exchanges the auth code through registerActions on a background thread and asks
 * contactsActions to load contacts from the server. loadContactsResultResp ends the flow: a 2000
 * status saves the user info to preferences and the database, stores the session ID and moves on,
 * while any other status shows a failure toast.
 */
package me.torrenor.mobileedu.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.handwin.im.UserInfo;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.RegisterActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IRegisterActions;
import me.torrenor.mobileedu.bean.LoginData;
import me.torrenor.mobileedu.database.entity.CGUser;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.LoginManager;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.listener.DialogCallback;
import me.torrenor.mobileedu.listener.LoginCallback;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements LoginCallback {

    @Bean(LoginManager.class)
    LoginManager loginManager;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @Bean(ContactsActions.class)
    IContactsActions contactsActions;
    @Bean(RegisterActions.class)
    IRegisterActions registerActions;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean(ConfigHandler.class)
    IConfig configHandler;
    @Bean(NetHandler.class)
    INetHandler netHandler;

    @Pref
    SessionSP_ sessionSp;

    @ViewById(R.id.btn_facebook_login)
    RelativeLayout btnFacebookLogin;
    @ViewById(R.id.btn_wechat_login)
    RelativeLayout btnWeChatLogin;

    @App
    MainApp app;

    @Bean(Device.class)
    IDevice device;

    /**
     * Set when onSuccess starts and reset on each login click; onStart checks it so the waiting
     * dialog stays open while the server login is still running.
     */
    private boolean onSuccessCalled;
    /**
     * Result of the third-party login, read later by the save methods; it stays null when that
     * login fails.
     */
    private UserInfo loginUserInfo;

    /**
     * Holds the Facebook callback manager returned by the login call, so onActivityResult can pass
     * results on to it.
     */
    public CallbackManager callbackManager = null;

    @Override
    public boolean needLogin() {
        // This screen is where login happens, so it must not itself require a login.
        return false;
    }

    @AfterViews
    void afterViews() {
        languageUtils.initContextLocale(false);
        app.isLogout = false;
        // A non-empty stored session counts as logged in; SINGLE_TOP reuses MainActivity_ if it is
        // already on top instead of stacking a new one.
        if (!TextUtils.isEmpty(sessionSp.session().get())) {
            MainActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .start();
            finish();
        } else {
            btnFacebookLogin.animate().alpha(1f);
            btnWeChatLogin.animate().alpha(1f);
        }
    }

    @Click(R.id.btn_wechat_login)
    void btnWechatLoginClick() {
        // Ignores a second tap in quick succession so two logins are not started.
        if (Utils.isFastDoubleClick())
            return;

        onSuccessCalled = false;
        // Only the WeChat path shows the waiting dialog here; the Facebook path shows it later, in
        // onSuccess.
        dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
        // 10: WeChat login
        loginManager.login(this, this, 10);
    }

    @Click(R.id.btn_facebook_login)
    void btnFacebookLoginClick() {
        if (Utils.isFastDoubleClick())
            return;

        onSuccessCalled = false;
        // 13: Facebook login
        callbackManager = (CallbackManager) loginManager.login(this, this, 13);
    }

    @Override
    @Background
    public void onSuccess(int type, LoginData loginData) {
        // onSuccess runs in the background, so the dialog is shown through a UI-thread method.
        showProgressDialog();
        Utils.debugFormat("LoginActivity onSuccess type: %d", type);
        onSuccessCalled = true;
        // Exchanges the auth code in loginData for the user info; a null result leads to the
        // failure UI instead of loading contacts.
        loginUserInfo = registerActions.thirdPartyLogin(type, loginData.getAuthCode());
        if (loginUserInfo != null) {
            contactsActions.loadContactsFromServer();
        } else {
            updateLoginFailedUI();
        }
    }

    @UiThread
    void showProgressDialog() {
        dialogHandle.showProgressDialog(this, R.string.tip_dialog_waiting);
    }

    /**
     * Requires loginUserInfo to be set. verified is true only when getMobileVerify() is 1.
     * torrenorIDChanged stores the inverse of getCanAccountModify.
     */
    private void saveLoginInfo2SP() {
        UserInfo info = loginUserInfo;
        userInfoSp
                .edit()
                .uid().put(info.getNameMd5())
                .nickname().put(info.getNickname())
                .avatarUrl().put(info.getAvatarUrl())
                .signature().put(info.getSignature())
                .sex().put(info.getSex())
                .phoneCode().put(info.getCountryCode())
                .publicKey().put(info.getPublicKey())
                .privateKey().put(info.getPrivateKey())
                .verified().put(info.getMobileVerify() == 1)
                .torrenorID().put(info.getAccount())
                .torrenorIDChanged().put(!info.getCanAccountModify())
                .apply();

        configHandler.hasLoginSuccess(true);
        // The session ID and country code from the same login set up the network handler.
        netHandler.init(info.getSessionId(), info.getCountryCode());
    }

    @Background
    void saveLoginInfo2DB() {
        // Runs on a background thread after the preference save and reads loginUserInfo at that
        // point.
        UserInfo info = loginUserInfo;
        Utils.debug("debug:info.getCanAccountModify=" + info.getCanAccountModify());
        // The verified flag uses the same getMobileVerify() == 1 test as the preference save.
        dbHandler.addCGUser(new CGUser(info.getAccount(), info.getNameMd5(), info.getSex(),
                info.getNickname(), info.getAvatarUrl(), info.getMobile(), info.getSignature(),
                info.getMobileVerify() == 1, info.getCountryCode(),
                info.getPublicKey(), info.getPrivateKey()));
    }

    @UiThread
    void updateLoginFailedUI() {
        dialogHandle.closeProgressDialog();
        mApp.toast(R.string.login_failed);
    }

    @Override
    @UiThread
    public void onError(int type, int errorCode) {
        dialogHandle.closeProgressDialog();
        // Only WeChat errors (type 10) can lead to a dialog; for any other type, closing the
        // progress dialog is all that happens.
        switch (type) {
            case 10:
                // -1000: WeChat is not installed
                if (errorCode == -1000) {
                    dialogHandle.showNormalDialog(this, R.string.tip_dialog_title_normal, R.string.wechat_not_install,
                            R.string.app_yes, R.string.app_cancel, true, new DialogCallback() {

                                @Override
                                public void onOkClick() {
                                    // startActivity throws when no installed app handles the
                                    // market link, so the error is caught and only printed.
                                    try {
                                        Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                }
        }
    }

    @Override
    @UiThread
    public void onCancel() {
        // A cancelled login only removes the waiting dialog.
        dialogHandle.closeProgressDialog();
    }

    @UiThread
    public void loadContactsResultResp(int status) {
        dialogHandle.closeProgressDialog();
        Utils.debug("LoginDebug loadContactsResultResp status: " + status);
        // Only status 2000 completes the login. Preferences are saved first, then the database
        // write starts in the background, then the session IDs are stored before the page is left.
        if (status == 2000) {
            saveLoginInfo2SP();
            saveLoginInfo2DB();
            saveSession();
            super.enterNextPage();

            finish();

        } else {
            mApp.toast(R.string.login_failed);
        }
    }

    private void saveSession() {
        // The same session ID is stored as both the current and the last session.
        configHandler.setSessionId(loginUserInfo.getSessionId());
        configHandler.setLastSessionId(loginUserInfo.getSessionId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.debugFormat("FacebookDebug LoginActivity onActivityResult requestCode %d, resultCode %d",
                requestCode, resultCode);
        // The superclass handles the result first, then the Facebook callback manager does if a
        // Facebook login was started.
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to this screen without a success, for example from another screen, closes
        // the waiting dialog and hides the keyboard.
        if (!onSuccessCalled) {
            dialogHandle.closeProgressDialog();
            Utils.autoCloseKeyboard(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both login handlers are unregistered from the event sender, whichever login was used.
        eventSender.unregister(loginManager.getWechatLoginHandler());
        eventSender.unregister(loginManager.getFacebookOauthHandler());
    }
}
