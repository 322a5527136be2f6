/*
 * Runs as a long-lived Android service that listens to the IM library's connection and user
 * callbacks and turns them into stored preferences, database rows, analytics events and local
 * broadcasts for the rest of the app. After injection it resends unsent messages, requests offline
 * messages and installs two listeners on imService. The callbacks then drive the private helpers,
 * which share state through the preference wrappers, systemStatus and the app object. A device
 * bind or a registration saves the account and server lists and broadcasts a bind result. A
 * message-server login starts the offline-message load, whose end is reported through
 * showOfOfflineMessages.
 */
package me.torrenor.mobileedu;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.appevents.AppEventsLogger;
import com.handwin.im.ConnectListener;
import com.handwin.im.GroupInfo;
import com.handwin.im.UserInfo;
import com.handwin.im.UserListener;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Locale;

import me.torrenor.mobileedu.actions.ConversationActions;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.SystemActions;
import me.torrenor.mobileedu.actions.interfaces.IConversationActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.ISystemActions;
import me.torrenor.mobileedu.call.CallService_;
import me.torrenor.mobileedu.database.entity.CGUser;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.JsonHandler;
import me.torrenor.mobileedu.handler.LogService;
import me.torrenor.mobileedu.handler.PushHandler;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.UserHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IJsonHandler;
import me.torrenor.mobileedu.handler.interfaces.IPushHandler;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IUserHandler;
import me.torrenor.mobileedu.intent.BindResult_;
import me.torrenor.mobileedu.intent.TCPLoginIntent_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.StatusSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.CallUtils;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.NotifyMessageUtils;
import me.torrenor.mobileedu.util.NotifyUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.ICallUtils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobileedu.util.interfaces.INotifyUtils;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;
import me.torrenor.mobileedu.util.interfaces.IUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;

@SuppressLint("Registered")
@EService
public class MessageService extends Service {

    /**
     * Generated wrappers around SharedPreferences. Their edit() chains are committed with apply(),
     * which updates the in-memory values at once, so a broadcast sent right after a save already
     * sees the new values.
     */
    @Pref
    UniversalSP_ universalSp;
    @Pref
    UserInfoSP_ userInfoSp;
    @Pref
    ServerSP_ serverSp;
    @Pref
    SessionSP_ sessionSp;
    @Pref
    StatusSP_ statusSp;
    @Pref
    LangSP_ langSP;
    @App
    MainApp app;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    @Bean
    IMService imService;
    @Bean(PushHandler.class)
    IPushHandler pushHandler;
    @Bean
    LogService logService;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;
    @Bean(NotifyUtils.class)
    INotifyUtils notifyUtils;
    @Bean(JsonHandler.class)
    IJsonHandler jsonHandler;
    @Bean(NotifyMessageUtils.class)
    INotifyMessageUtils notifyMessageUtils;
    @Bean(SystemActions.class)
    ISystemActions systemAction;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageActions;
    @Bean(ConversationActions.class)
    IConversationActions conversationActions;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(SystemActions.class)
    ISystemActions systemActions;
    @Bean(TimeUtils.class)
    ITimeUtils mTimeUtils;
    @Bean(JsonUtils.class)
    IJsonUtils jsonUtils;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @Bean(CallUtils.class)
    ICallUtils callUtils;
    @Bean(Device.class)
    IDevice device;
    @Bean(EventSender.class)
    IEventSender eventSender;
    /**
     * Calls to the net handler go through NetHandlerRetryInvocationHandler as the invocation
     * handler of the injected bean, not straight to NetHandler.
     */
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;
    @Bean(UtilsImpl.class)
    IUtils utils;
    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;

    /**
     * Set in afterInject and used as the Context for broadcasts and analytics calls, so any code
     * that reads it needs afterInject to have run first.
     */
    private Context context;
    @Bean(UserHandler.class)
    IUserHandler userHandler;

    private static final String TCP_DISCONNECT_ID = "tcp_disconnect";

    private static final String RECONNECT_TCP_SERVER = "tcp_reconnect";

    /**
     * Read and cleared only in messageServerDisconnectSuccess. When true, the next disconnect asks
     * for fresh server URLs once.
     */
    boolean needReconnect = false;

    /**
     * Runs once after all beans are injected. Unsent messages are handed back for processing and
     * offline messages are requested before the listeners are attached. The last step of
     * setIMServiceConnectListener replays a login that has already happened, so a login missed
     * before attachment is not lost.
     */
    @AfterInject
    public void afterInject() {
        duduMessageActions.processUnsendDuduMessages();
        Utils.debug("debug: messageservice start...id = " + Thread.currentThread().getId());
        context = this;
        conversationActions.getOfflineMessages();
        registerReceivers();

        setIMServiceConnectListener();
        setIMServiceUserListener();
    }

    /**
     * Returning null makes this a started-only service. Clients talk to it through broadcasts and
     * the event sender, not a binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Each start request asks for offline messages again and starts the call service. The return
     * value 1 equals Service.START_STICKY, so Android recreates the service after killing it, with
     * a null intent, which this method never reads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.debug("MessageService start");
        conversationActions.getOfflineMessages();
        CallService_.intent(context).start();
        return 1;
    }

    /**
     * Reverses what the service set up: the receiver hooks, the log service, and the event-sender
     * registration made in onCreate. If that registration were left in place, the event sender
     * would keep a reference to a destroyed service.
     */
    @Override
    public void onDestroy() {
        unRegisterReceivers();
        Utils.debug("debug: messageservice stop...");
        logService.onDestroy();
        eventSender.unregister(this);
        super.onDestroy();
    }

    /**
     * Empty at present. It is still called from afterInject and paired with unRegisterReceivers in
     * onDestroy.
     */
    private void registerReceivers() {
    }

    private void unRegisterReceivers() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Registers this service with the event sender so events addressed to it, such as
     * offline-message results, can reach it. onDestroy undoes this.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        eventSender.register(this);
    }

    /**
     * Only four callbacks of the user listener do work: systemNotify, the bind callbacks, the
     * register callbacks and updateSessionKey. The rest are empty.
     */
    private void setIMServiceUserListener() {
        imService.setUserListener(new UserListener() {

            @Override
            public void userUpdate(long id, String name_md5, String content, long timestamp) {
            }

            @Override
            public void systemNotify(long id, String tip, long timestamp, String msg_uuid) {
                // System notifications are ignored while the app is still loading offline
                // messages. In that case imService.messageReceived is not called for the
                // notification either.
                if (!app.isLoadingOfflineMsg()) {
                    imService.messageReceived(id);
                    boolean refresh = false;
                    boolean handled = false;
                    try {
                        JSONObject object = new JSONObject(tip);
                        // If the tip is not JSON or has no "apply_join_group" key, the exception
                        // is swallowed and handled stays false. In both cases
                        // handleSystemNotifyMessage runs exactly once for the notification.
                        String type = object.getString("apply_join_group");
                        if ("addContactIntoGroup".equals(type)) {
                            refresh = notifyMessageUtils.handleSystemNotifyMessage(id, tip, timestamp,
                                    msg_uuid);
                            handled = true;
                        }
                    } catch (Exception e) {
                    }

                    if (!handled) {
                        refresh = notifyMessageUtils.handleSystemNotifyMessage(id, tip, timestamp,
                                msg_uuid);
                    }
                    // The message and conversation update events are sent only when the
                    // notification handler reports that something visible changed.
                    if (refresh) {
                        eventSender.messageUpdate();
                        eventSender.conversationUpdate();
                    }
                }
            }

            @Override
            public void userRegisterNotify(long id, String phoneMD5, String mobile,
                                           String nickname, String message,
                                           long timestamp) {
            }

            @Override
            public void userExitFromGroup(long id, String group, String name_md5,
                                          String message, long timestamp) {
            }

            @Override
            public void userDeletedFromGroup(long id, String group, String name_md5,
                                             String message, long timestamp) {
            }

            @Override
            public void userAddedToGroup(long id, String group, String name_md5,
                                         String message, long timestamp) {
            }

            @Override
            public void groupUpdate(long id, String group, String message, long timestamp) {
            }

            @Override
            public void groupDismiss(long id, String group, String message, long timestamp) {
            }

            @Override
            public void groupCreate(long id, String group, String message, long timestamp) {
            }

            @Override
            public void deviceLoginSuccess(int arg0, String arg1) {
            }

            @Override
            public void deviceLoginError(int arg0, String arg1) {
            }

            @Override
            public void deviceLoginStart(int arg0, String arg1) {
            }

            // Saves the TCP and file server lists with the current time, then persists the account
            // through handleBindDevice. registerSuccess also routes here, so registration goes
            // down the same path.
            @Override
            public void bindDeviceSuccess(int status, String arg1, String tcpServers, String fileServers) {
                Utils.debug("debug:bindDeviceSuccess status = " + status + ",arg1 = " + arg1 + ",tcpServers=" + tcpServers + "fileServer = " + fileServers);
                serverSp.edit().serverTcp().put(tcpServers).serverFile().put(fileServers).updateTime().put(System.currentTimeMillis()).apply();
                handleBindDevice(status, true);
                app.sendOneGAEvent("Login", "login_success");
                // Login time is measured only when no registration timing is pending. For example,
                // with timeLoginStart 1000 and the clock at 3500, 2500 ms is logged. The start
                // time is then set to 0 so a later bind does not log again.
                if (MainApp.timeLoginStart != 0 && MainApp.timeRegisterStart == 0) {
                    long duration = System.currentTimeMillis() - MainApp.timeLoginStart;
                    analyticsUtils.addEvent("login_time", null, duration);
                    app.sendOneGATimingEvent("Login", "login_last", duration);
                    MainApp.timeLoginStart = 0;
                }

                // The locale is pushed to the server only when the user has chosen a language
                // explicitly. The Locale is built from the current language and country.
                if (Utils.isNotNull(langSP.selectedLanguage().get())) {
                    Locale current = new Locale(languageUtils.getCurrentLanguage(), languageUtils.getCurrentCountry());
                    Utils.debug("updateLocale bindDeviceSuccess : " + current.toString());
                    systemActions.updateLocale(current);
                }
            }

            @Override
            public void bindDeviceStart(int arg0, String arg1) {
            }

            // Persists nothing. It only broadcasts the failed bind result with the status code and
            // sends a failure event. registerError also routes here.
            @Override
            public void bindDeviceError(int status, String arg1) {
                handleBindDevice(status, false);
                app.sendOneGAEvent("Login", "login_failed");
            }

            @Override
            public void contactAddSuccess(int arg0, String arg1, UserInfo userInfo) {
            }

            @Override
            public void contactAddStart(int arg0, String arg1) {
            }

            @Override
            public void contactAddError(int arg0, String arg1) {
            }

            @Override
            public void registerStart(int arg0, String arg1) {
            }

            @Override
            public void registerSuccess(int status, String responseMsg, String tcpServers, String fileServers) {
                Utils.debug("registerSuccess : status = " + status + ", message = " + responseMsg + ", tcpServers = " + tcpServers + ", fileServers = " + fileServers);
                // Clears timeRegisterStart before calling bindDeviceSuccess. Because of that, the
                // login-timing check in bindDeviceSuccess can also pass if timeLoginStart was set.
                if (MainApp.timeRegisterStart != 0) {
                    long duration = System.currentTimeMillis() - MainApp.timeRegisterStart;
                    analyticsUtils.addEvent("register_time", null, duration);
                    app.sendOneGATimingEvent("Register", "register_last", duration);
                    MainApp.timeRegisterStart = 0;
                }
                bindDeviceSuccess(status, responseMsg, tcpServers, fileServers);
                MobclickAgent.onEvent(context, "cg_register_succ");
                AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration");
                app.sendOneGAEvent("Register", "register_success");
            }

            @Override
            public void registerError(int status, String responseMsg) {
                Utils.debug("registerError : " + status + ", " + responseMsg);
                bindDeviceError(status, responseMsg);
                MobclickAgent.onEvent(context, "cg_register_fail");
                app.sendOneGAEvent("Register", "register_failed");
            }

            @Override
            public void contactsGetSuccess(int status, String arg1, List<UserInfo> userInfos, List<GroupInfo> groupInfos) {
            }

            @Override
            public void contactsGetStart(int arg0, String arg1) {
            }

            @Override
            public void contactsGetError(int status, String arg1) {
            }

            // Updates the stored session keys of a known contact. An unknown userName does
            // nothing. A null key, as judged by Utils.isNull, leaves the stored value unchanged,
            // so one key can be updated alone. The publicKey argument is not stored.
            @Override
            public void updateSessionKey(String userName, String publicKey,
                                         String sendKey, String receiveKey) {
                DuduContact item = dbHandler.getDuduContact(userName);
                if (item != null) {
                    if (!Utils.isNull(sendKey)) {
                        item.setSessionSendKey(sendKey);
                    }

                    if (!Utils.isNull(receiveKey)) {
                        item.setSessionReceiveKey(receiveKey);
                    }
                    dbHandler.updateDuduContact(item);
                }
            }

            @Override
            public void getMessageServerStart(int arg0, String arg1) {
            }

            @Override
            public void getMessageServerSuccess(int arg0, String arg1) {
            }

            @Override
            public void getMessageServerError(int arg0, String arg1) {
            }
        });
    }

    /**
     * Most connection callbacks only log their status. Those with effects are the kickoff, login
     * success and error, the heartbeat, connect timeout and error, and the disconnect results.
     */
    private void setIMServiceConnectListener() {
        Utils.debug("setIMServiceConnectListener");
        imService.setConnectListener(new ConnectListener() {
            @Override
            public void udpServerConnectSuccess(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener udpServerConnectSuccess status: %d message: %s", arg0, arg1);
            }

            @Override
            public void udpServerConnectError(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener udpServerConnectError status: %d message: %s", arg0, arg1);
            }

            @Override
            public void udpServerDisconnectSuccess(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener udpServerDisconnectSuccess status: %d message: %s", arg0, arg1);
            }

            @Override
            public void udpServerDisconnectError(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener udpServerDisconnectError status: %d message: %s", arg0, arg1);
            }

            @Override
            public void p2pConnectSuccess(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener p2pConnectSuccess status: %d message: %s", arg0, arg1);
                MobclickAgent.onEvent(context, "p2p_succ");
            }

            @Override
            public void p2pDisconnectSuccess(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener p2pDisconnectSuccess status: %d message: %s", arg0, arg1);
            }

            @Override
            public void p2pConnectError(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener p2pConnectError status: %d message: %s", arg0, arg1);
                MobclickAgent.onEvent(context, "p2p_fail");
            }

            @Override
            public void messageServerKickoff(int arg0, String arg1) {
                Utils.debug("IMServiceConnectListener messageServerKickoff : " + arg0 + ", " + arg1);
                // Passes true so receivers of the kick-off broadcast know to show a dialog. This
                // differs from the login-error kick-offs in handleTcpServerLogin, which pass
                // false.
                handleKickOff(true);
            }

            @Override
            public void messageServerLoginSuccess(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerLoginSuccess status: %d message: %s", arg0, arg1);
                handleMessageServerLoginSuccess();
            }

            @Override
            public void messageServerLoginStart(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerLoginStart status: %d message: %s", arg0, arg1);
            }

            @Override
            public void messageServerLoginError(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerLoginError status: %d message: %s", arg0, arg1);
                // A login error goes through the same path as a connect timeout. The status code
                // decides whether handleTcpServerLogin also kicks the user off.
                handleTcpServerLogin(false, arg0);
            }

            @Override
            public void tcpServerHeartbeatSuccess(int arg0, String arg1) {
                Utils.debug("IMServiceConnectListener tcpServerHeartbeatSuccess : " + arg0 + ", " + arg1);
                // Writes status 2, the same value that handleMessageServerLoginSuccess writes.
                // messageServerConnectError writes 0. The heartbeat also broadcasts a successful
                // net status flagged as a heartbeat.
                statusSp.status().put(2);
                sendNetStatusNotification(true, true);
            }

            @Override
            public void tcpServerHeartbeating(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener tcpServerHeartbeating status: %d message: %s", arg0, arg1);
            }

            @Override
            public void tcpServerHeartbeatError(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener tcpServerHeartbeatError status: %d message: %s", arg0, arg1);
            }

            @Override
            public void messageServerConnectTimeout(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectTimeout status: %d message: %s", arg0, arg1);
                handleTcpServerLogin(false, arg0);
            }

            @Override
            public void messageServerConnectStart(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectStart status: %d message: %s", arg0, arg1);
            }

            @Override
            public void messageServerConnectSuccess(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectSuccess status: %d message: %s", arg0, arg1);
            }

            @Override
            public void messageServerConnectError(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectError status: %d message: %s", arg0, arg1);
                // Marks the connection as down in the status preference, in the net-status
                // broadcast and in systemStatus, so every reader agrees.
                statusSp.status().put(0);
                sendNetStatusNotification(false, false);
                systemStatus.setTcpConnected(false);
            }

            @Override
            public void messageServerDisconnectStart(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerDisconnectStart status: %d message: %s", arg0, arg1);
            }

            @Override
            public void messageServerDisconnectSuccess(int arg0, String arg1) {
                Utils.debug("IMServiceConnectListener MessageServer Disconnect Success.");
                systemStatus.setTcpConnected(false);
                // handleTcpDisconnect is a delayed background task. If a login succeeds within its
                // five-second delay, it is cancelled and never broadcasts. The logout result is
                // broadcast at once.
                handleTcpDisconnect();
                handleLogoutResult();

                // client mode: 2 in background, 1 in foreground
                imService.setClientMode(app.wasInBackground ? 2 : 1);

                // The flag is cleared before the server-URL request so the request happens only
                // once per flag set. The request uses the current language and a four-digit
                // country code formatted from the stored phone code.
                if (needReconnect) {
                    needReconnect = false;
                    String langCountry = languageUtils.getCurrentLanguage();
                    String regionCode = PhoneFormatterFactory.getCountryCodeFourDigits(userInfoSp.phoneCode().get());
                    systemAction.doGetServerUrl(langCountry, regionCode);
                }
            }

            @Override
            public void messageServerDisconnectError(int arg0, String arg1) {
                Utils.debugFormat("IMServiceConnectListener messageServerDisconnectError status: %d message: %s", arg0, arg1);
                handleLogoutResult();
            }
        });

        // If the message server was already logged in before this listener was installed, the
        // success callback has already gone by. The success handling is therefore run here by
        // hand.
        if (imService.messageServerIsLogined()) {
            handleMessageServerLoginSuccess();
        }
    }

    /**
     * Shared by the login-success callback and the replay in setIMServiceConnectListener. The
     * locale is resent only when the localeChanged preference is set. Then handleTcpServerLogin
     * runs with code 200.
     */
    void handleMessageServerLoginSuccess() {
        statusSp.status().put(2);

        if (langSP.localeChanged().get()) {
            Locale current = new Locale(languageUtils.getCurrentLanguage(), languageUtils.getCurrentCountry());
            Utils.debug("updateLocale messageServerLoginSuccess : " + current.toString());
            systemActions.updateLocale(current);
        }

        handleTcpServerLogin(true, 200);
    }

    /**
     * Tears down the session in this order: log out of the message server, release the camera and
     * audio, clear the saved user and system status, cancel notifications, then broadcast the
     * kick-off. The broadcast's need_dialog extra tells receivers whether to show a dialog.
     */
    private void handleKickOff(boolean need_dialog) {
        Utils.debug("handleKickOff needDialog : " + need_dialog);
        imService.logoutFromMessageServer();
        clearResource();
        Utils.clearLastUserInfo();
        systemStatus.clear();

        notifyUtils.cancelAllNotification();
        Intent intent = new Intent("me.torrenor.mobilecg_kick_off");
        intent.putExtra("need_dialog", need_dialog);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Stops the camera and turns off audio input and output through the VoIP manager singleton, so
     * no capture keeps running after the session ends.
     */
    private void clearResource() {
        cameraHandler.stopCamera(null);
        VoipAndroidManager_.getInstance_(getApplicationContext()).disableAudioIO();
    }

    private void sendNetStatusNotification(boolean succ, boolean isHeartBeat) {
        Intent intent = new Intent("me.torrenor.mobilecg_net_status");
        intent.putExtra("is_succ", succ);
        intent.putExtra("is_heart_beat", isHeartBeat);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * On success the account is saved and the push token refreshed before the BindResult broadcast
     * is sent, so receivers can read the new account data. On failure only the broadcast is sent,
     * still carrying imService.getUserInfo().
     */
    private void handleBindDevice(int statusCode, boolean isSucc) {
        Utils.debug("debug:BindDeviceResult:" + isSucc + "," + statusCode);
        if (isSucc) {
            saveLoginInfo();
            pushHandler.updateToken();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new BindResult_().setStatus(statusCode).setSuccess(isSucc).setUserInfo(imService.getUserInfo()).getIntent_());
    }

    /**
     * Copies the IM user info into preferences and the local database, then starts the net handler
     * with the session id. torrenorIDChanged is stored as the negation of getCanAccountModify, and
     * verified is true only when getMobileVerify returns exactly 1.
     */
    private void saveLoginInfo() {
        UserInfo userInfo = imService.getUserInfo();
        userInfoSp
                .edit()
                .uid()
                .put(userInfo.getNameMd5())
                .nickname()
                .put(userInfo.getNickname())
                .avatarUrl()
                .put(userInfo.getAvatarUrl())
                .signature()
                .put(userInfo.getSignature())
                .sex()
                .put(userInfo.getSex())
                .phoneCode()
                .put(userInfo.getCountryCode())
                .publicKey()
                .put(userInfo.getPublicKey())
                .privateKey()
                .put(userInfo.getPrivateKey())
                .verified()
                .put(1 == userInfo.getMobileVerify())
                .torrenorID()
                .put(userInfo.getAccount())
                .torrenorIDChanged()
                .put(!userInfo.getCanAccountModify())
                .apply();
        // Stays true after any successful bind. Nothing in this class resets it.
        universalSp.edit().hasLogoinSuccess().put(true).apply();
        Utils.debug("debug:info.getCanAccountModify=" + userInfo.getCanAccountModify());
        dbHandler.addCGUser(new CGUser(userInfo.getAccount(), userInfo.getNameMd5(), userInfo.getSex(), userInfo.getNickname(), userInfo.getAvatarUrl(), userInfo.getMobile(), userInfo.getSignature(), 1 == userInfo.getMobileVerify(), userInfo.getCountryCode(), userInfo.getPublicKey(), userInfo.getPrivateKey()));
        netHandler.init(userInfo.getSessionId(), userInfo.getCountryCode());
    }

    /**
     * Runs on a background thread five seconds after the call. handleTcpServerLogin cancels it by
     * id when a login succeeds, so the disconnect broadcast goes out only if no successful login
     * follows within that window.
     */
    @Background(delay = 5 * 1000, id = TCP_DISCONNECT_ID)
    public void handleTcpDisconnect() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                "me.torrenor.mobilecg_tcp_disconnect"));
    }

    /**
     * Also sets the TCP connection flag to false, because the disconnect-error callback reaches
     * this method without going through the other disconnect handling.
     */
    private void handleLogoutResult() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                "me.torrenor.mobilecg_logout_result"));
        systemStatus.setTcpConnected(false);
    }

    /**
     * The loading broadcast is sent with true for both success and failure. It is set back to
     * false by showOfOfflineMessages, which the success path leads to through the offline-message
     * request.
     */
    private void handleTcpServerLogin(boolean isSucc, int statusCode) {
        Utils.debug("TCP login isSucc ---> " + isSucc + ", " + statusCode);
        sendLoadingBroadcast(true);
        String mobileKey = userInfoSp.phoneCode().get() + "-" + userInfoSp.mobile().get();
        if (isSucc) {
            notifyUtils.cancelIncomingNotification();
            MiPushClient.clearNotification(this.getApplicationContext());
            // Marks offline loading before the request is made. Until something clears this flag,
            // systemNotify drops incoming system notifications.
            app.setLoadingOfflineMsg(true);
            conversationActions.getOfflineMessages();
            pushHandler.updateToken();

            // Cancels the pending delayed disconnect broadcast, interrupting it if it is running,
            // so a quick reconnect does not report a disconnect.
            BackgroundExecutor.cancelAll(TCP_DISCONNECT_ID, true);
            systemStatus.setTcpConnected(true);
        } else {
            Utils.debug("TCP login status ---> " + statusCode);
            // Only the codes 1106 and 1108 force a kick-off, without a dialog. Any other failure
            // code is only passed on in the TCPLoginIntent broadcast below.
            switch (statusCode) {
                case 1106:
                    handleKickOff(false);
                    break;
                case 1108:
                    handleKickOff(false);
                    break;
            }
        }

        // Sent on success and on failure. On success the error code is the 200 passed from
        // handleMessageServerLoginSuccess.
        Intent intent = new TCPLoginIntent_().setErrorCode(statusCode).setSuccess(isSucc).getIntent_();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    @UiThread
    @ViewInterfaceMethod
    public void showOfOfflineMessages(int size) {
        Utils.debug("showOfOfflineMessages " + size);
        sendLoadingBroadcast(false);
        if (size > 0) {
            eventSender.conversationUpdate();
        }
    }

    /**
     * All loading-state changes go through the event sender, not a local broadcast.
     */
    private void sendLoadingBroadcast(boolean isLoading) {
        eventSender.sendLoadingStatus(isLoading);
    }
}
