/*
 * Handles phone registration, device binding, third-party login, user-existence checks, country
 * detection and verify-code requests, and passes results to the injected view. Registration,
 * binding and the OAuth login all build a UserInfo through getUserInfoWhenSucc or
 * getUserInfoWhenFail and then go to bindDeviceSuccess or bindDeviceError, and both of those end
 * in handleBindDevice. Only the success path stores server lists, saves the user to preferences
 * and the database, reinitialises the network handler and refreshes the push token. The static
 * MainApp.timeRegisterStart and MainApp.timeLoginStart act as shared timers: each is reported once
 * and then reset to 0. Verify-code throttling lasts across calls because a deadline is kept in
 * statusSp.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.handwin.im.UserInfo;
import com.palmwin.proxy.JsonProxy;
import com.umeng.analytics.MobclickAgent;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.actions.interfaces.IRegisterActions;
import me.torrenor.mobileedu.database.entity.CGUser;
import me.torrenor.mobileedu.database.entity.Gender;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.PushHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IPushHandler;
import me.torrenor.mobileedu.model.CountryData;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.CountryCodeResult;
import me.torrenor.mobileedu.net.protocol.IsMobileNumberExistsResult;
import me.torrenor.mobileedu.net.protocol.RequestVerifyCodeResult;
import me.torrenor.mobileedu.net.protocol.UserRegisterResult;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.StatusSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.CountryUtils;
import me.torrenor.mobileedu.util.Device;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.LanguageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.ICountryUtils;
import me.torrenor.mobileedu.util.interfaces.IDevice;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.ILanguageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.IUtils;
import me.torrenor.mobileedu.viewinterfaces.IRegisteView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewInterface;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The injected fields below are filled by RegisterActions_.init_ when an instance is built through
 * RegisterActions_.getInstance_.
 */
@EBean
public class RegisterActions implements IRegisterActions {

    /**
     * Proxy over the caller-supplied view object. Results are delivered through it on whichever
     * thread produced them.
     */
    @ViewInterface
    public IRegisteView view;

    @RootContext
    public Context context;

    @App
    MainApp app;

    /**
     * Holds the TCP and file server lists plus their update time. In this class it is written only
     * by bindDeviceSuccess.
     */
    @Pref
    ServerSP_ serverSp;

    @Pref
    public UserInfoSP_ userInfoSp;
    
    /**
     * Its lastSendVerify entry holds the earliest time, in utils.getCurrentTime units, at which
     * another verify code may be requested without throttling.
     */
    @Pref
    public StatusSP_ statusSp;
    
    @Pref
    UniversalSP_ universalSp;

    @Bean(ConfigHandler.class)
    IConfig configHandler;

    @Bean
    public IMService imService;

    @Bean(DBHandler.class)
    public IDBHandler dbHandler;

    @Bean(PushHandler.class)
    IPushHandler pushHandler;

    /**
     * Built as a proxy by NetHandlerRetryInvocationHandler (see RegisterActions_.init_).
     * Throughout this class a null reply from a call is handled as a failed request.
     */
    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    public INetHandler netHandler;

    @Bean(NetworkUtils.class)
    public INetwork mNetwork;

    @Bean(CountryUtils.class)
    ICountryUtils countryUtils;

    @Bean(LanguageUtils.class)
    ILanguageUtils languageUtils;

    @Bean(Device.class)
    public IDevice device;

    @SystemService
    public TelephonyManager telephonyManager;

    @Bean(UtilsImpl.class)
    public IUtils utils;

    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    
    /**
     * Posts the registration and reports the outcome to the view through bindDeviceSuccess or
     * bindDeviceError, then sends a success or failure analytics event.
     */
    @Override
    @Background
    public void register(String sessionid, String mobile, String country, String nickname, String filepath, String sex, String verifyCode) {
    	Utils.debug("register nickname : "+nickname);
    	// Tag in the form language_country, e.g. "en" and "US" give "en_US". The same tag is sent
    	// to the server and stored in the UserInfo.
    	String lang = languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
        UserRegisterResult result = netHandler.postForUserRegisterResult(sessionid, mobile, country, nickname, filepath, sex, verifyCode, lang);
        Utils.debug("register : " + (result == null ? "null" : result.toString()));
        // Failure is either a null reply or a nonzero result code. A null reply reaches the view
        // as code 1, while a nonzero code is passed on unchanged.
        if(result == null || (result != null && result.getResultCode() != 0 )) {
        	// sex must be non-null because equals is called on it: "0" maps to 0, "1" maps to 1,
        	// and any other value maps to 2.
        	int sexInt = 2;
        	if(sex.equals("0"))
        		sexInt = 0;
        	else if(sex.equals("1")) sexInt = 1;
        	UserInfo userInfo = getUserInfoWhenFail(sessionid, nickname, mobile, lang, country,
        			sexInt);
        	bindDeviceError(userInfo, result == null ? 1 : result.getResultCode(), null);
        	MobclickAgent.onEvent(context, "cg_register_fail");
        	app.sendOneGAEvent("Register", "register_failed");
        }
        else {
        	// The registration timer is reported once. It is reset to 0 here, before
        	// bindDeviceSuccess runs, and the login-timing branch in bindDeviceSuccess requires
        	// timeRegisterStart to be 0.
        	if(MainApp.timeRegisterStart != 0){
        		long time = System.currentTimeMillis() - MainApp.timeRegisterStart;
        		analyticsUtils.addEvent("register_time", null, time);
        		app.sendOneGATimingEvent("Register", "register_last", time);
        		MainApp.timeRegisterStart = 0;
        	}
        	UserInfo userInfo = getUserInfoWhenSucc(result, lang);
        	// The file server list arrives as a String array and is stored as JSON array text, or
        	// as null when the reply has none.
        	bindDeviceSuccess(userInfo, 0, null, getJsonArrayString(result.getFileServers()));
        	MobclickAgent.onEvent(context, "cg_register_succ");
        	AppEventsLogger logger = AppEventsLogger.newLogger(context);
        	logger.logEvent("fb_mobile_complete_registration");
        	app.sendOneGAEvent("Register", "register_success");
        	
        }
    }
    
    /**
     * Used when registering or binding fails. Only values the caller already had are filled in;
     * nothing from the server reply is used.
     */
    private UserInfo getUserInfoWhenFail(String sessionId, String nickname, String mobile, String language, String countryCode, int sex) {
    	UserInfo userInfo = new UserInfo();
    	userInfo.setSessionId(sessionId);
    	userInfo.setNickname(nickname);
    	userInfo.setMobile(mobile);
    	userInfo.setLanguage(language);
    	userInfo.setCountryCode(countryCode);
    	userInfo.setSex(sex);
    	return userInfo;
    }

    /**
     * Copies the server reply into a UserInfo. getUid goes into setNameMd5, and a canModify value
     * of 1 becomes true.
     */
    private UserInfo getUserInfoWhenSucc(UserRegisterResult result, String language) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccount(result.getAccount());

        userInfo.setAvatarUrl(result.getAvatarUrl());
        userInfo.setCanAccountModify(result.getCanModify() == 1);
        userInfo.setCountryCode(result.getCountrycode());
        userInfo.setDeviceId("2");

        userInfo.setHideTime(result.getHideTime());
        userInfo.setNameMd5(result.getUid());
        userInfo.setLanguage(language);

        userInfo.setMobile(result.getMobile());
        userInfo.setMobileVerify(result.getMobileVerifyed());
        userInfo.setNickname(result.getNickname());

        userInfo.setPublicKey(result.getPublicKey());
        userInfo.setSessionId(result.getSessionId());
        // Maps Gender MALE to 0, FEMALE to 1 and any other value to 2. These are the same numeric
        // codes register derives from its sex string.
        int sex = 1;
        if(result.getSex() == Gender.MALE)
        	sex = 0;
        else if(result.getSex() == Gender.FEMALE)
        	sex = 1;
        else sex = 2;
        userInfo.setSex(sex);
        userInfo.setStatus(0);

        // TCP servers are kept on the UserInfo as JSON text. bindDeviceSuccess later copies that
        // text into serverSp.
        userInfo.setTcpServer(getJsonArrayString(result.getTcpServers()));
        return userInfo;
    }

    /**
     * A null array stays null, so a missing server list is stored as null rather than as JSON
     * text. Otherwise JsonProxy serialises the array.
     */
    private String getJsonArrayString(String[] strings){
    	if(strings == null)
    		return null;
    	return JsonProxy.toJson(strings);
    }

    /**
     * Follows the same success/failure split as register but sends no registration analytics, and
     * it uses the caller's language string as given. sex must be non-null.
     */
    @Override
    @Background
    public void bindDevice(String session, String mobile, String type, String osVersion, String language,
                                   String country, String appId, String code, String sex) {
        UserRegisterResult result = netHandler.postForUserBindResult(session, mobile, type, osVersion, language, country, appId, code, sex);

        if (result != null && result.getResultCode() == 0) {
            UserInfo userInfo = getUserInfoWhenSucc(result, language);
            bindDeviceSuccess(userInfo, 0, null, getJsonArrayString(result.getFileServers()));
        } else {
            UserInfo userInfo = getUserInfoWhenFail(session, null, mobile, language, country,
            		sex.equals("0") ? 0 : (sex.equals("1") ? 1 : 2));
            bindDeviceError(userInfo, result == null ? 1 : result.getResultCode(), null);
        }
    }

    /**
     * bindDevice 失败时会被回调
     */
    public void bindDeviceError(UserInfo userInfo, int respCode, String respMsg) {
        // A failed bind saves nothing and does not refresh the push token; the view gets the result.
        handleBindDevice(userInfo, respCode, false);
        // Reported as a failed login even when reached from register.
        app.sendOneGAEvent("Login", "login_failed");
    }

    private void bindDeviceSuccess(UserInfo userInfo, int status, String arg1, String fileServer) {
        Utils.debug("debug:bindDeviceSuccess status = " + status + ",arg1 = " + arg1 + ",tcpServers="+userInfo.getTcpServer() + "fileServer = "+ fileServer);
        // The server lists and their timestamp are written before handleBindDevice notifies the
        // view.
        serverSp.edit().serverTcp().put(userInfo.getTcpServer()).serverFile().put(fileServer).updateTime().put(System.currentTimeMillis()).apply();

        handleBindDevice(userInfo, status, true);
        app.sendOneGAEvent("Login", "login_success");
        
        // Login time is reported only when a login timer is running and no registration timer is.
        // register and thirdPartyLogin clear timeRegisterStart before calling here.
        if(MainApp.timeLoginStart != 0 && MainApp.timeRegisterStart == 0){
        	long time = System.currentTimeMillis() - MainApp.timeLoginStart;
        	//数据分析
        	analyticsUtils.addEvent("login_time", null, time);
        	app.sendOneGATimingEvent("Login", "login_last", time);
        	MainApp.timeLoginStart = 0;
        }
    }

    /**
     * Only a successful bind persists the user and refreshes the push token. Either way the view
     * gets the result.
     */
    private void handleBindDevice(UserInfo userInfo, int status, boolean resultSuc) {
        Utils.debug("debug:BindDeviceResult:" + resultSuc + "," + status);

        if (resultSuc) {
            saveLoginInfo(userInfo);
            pushHandler.updateToken();
        }
        view.loginResult(userInfo, status, resultSuc);
    }

    private void saveLoginInfo(UserInfo userInfo) {
        // torrenorIDChanged is stored as the negation of getCanAccountModify(). verified is true
        // only when getMobileVerify() is 1.
        userInfoSp.edit()
                .uid().put(userInfo.getNameMd5())
                .nickname().put(userInfo.getNickname())
                .avatarUrl().put(userInfo.getAvatarUrl())
                .signature().put(userInfo.getSignature())
                .sex().put(userInfo.getSex())
                .phoneCode().put(userInfo.getCountryCode())
                .publicKey().put(userInfo.getPublicKey())
                .privateKey().put(userInfo.getPrivateKey())
                .verified().put(userInfo.getMobileVerify() == 1)
                .torrenorID().put(userInfo.getAccount())
                .torrenorIDChanged().put(!userInfo.getCanAccountModify())
                .apply();
        // A separate preference store records that at least one login has succeeded.
        universalSp.edit().hasLogoinSuccess().put(true).apply();

        Utils.debug("debug:info.getCanAccountModify=" + userInfo.getCanAccountModify());
        CGUser cgUser = new CGUser(userInfo.getAccount(), userInfo.getNameMd5(), userInfo.getSex(),
                userInfo.getNickname(), userInfo.getAvatarUrl(), userInfo.getMobile(),
                userInfo.getSignature(), userInfo.getMobileVerify() == 1,
                userInfo.getCountryCode(), userInfo.getPublicKey(), userInfo.getPrivateKey());
        // The same profile is also stored in the database as a CGUser, with verified derived the
        // same way as in the preferences.
        dbHandler.addCGUser(cgUser);
        // Runs last: the network handler receives the new session id and country code only after
        // the user has been stored.
        netHandler.init(userInfo.getSessionId(), userInfo.getCountryCode());
    }


    @Override
    @Background
    public void checkUserExists(String phone, String country_code) {
        Utils.debug("checkUserExists : " + phone + ", " + country_code);
        IsMobileNumberExistsResult result = netHandler.getForIsMobileNumberExistsResult(phone, country_code);
        if (result == null) {
            if (mNetwork.isNetworkAvailable()) {
                view.handleCheckUserExistsResult(-2, null);
            } else {
                view.handleCheckUserExistsResult(-1, null);
            }
        } else {
            view.handleCheckUserExistsResult(result.status, result.sm_type);
        }
    }

    /**
     * Loads the country code: from the network country or local country first,
     * then from the server, falling back to the cached phone code.
     */
    @Override
    @Background
    public void loadCountryCode() {
        String abb = telephonyManager.getNetworkCountryIso();
        // The network country ISO may be empty, in which case the local country is used. If that
        // is also null, the abbreviation lookup is skipped.
        if (TextUtils.isEmpty(abb)) {
            abb = utils.getLocalCountry();
        }
        if (abb != null) {
            try {
                CountryData countryData = countryUtils.getCountryByAbb(abb);
                if (countryData != null) {
                    view.setCountryCodeResp(countryData);
                    return;
                }
            } catch (Exception e) {
                Utils.debug("loadCountryCode error : " + e.getMessage());
                e.printStackTrace();
            }
        }
        //获取失败
        String countryCode = null;
        // Asks the server for the country code. If there is no reply, the phone code cached in
        // userInfoSp is parsed instead.
        CountryCodeResult result = netHandler.getForCountryCodeResult();
        if (result == null) {
            String phoneCode = userInfoSp.phoneCode().get();
            if (phoneCode != null){
            	int code = filterCountryCode(userInfoSp.phoneCode().get());
            	// A cached code that cannot be parsed comes back from filterCountryCode as 0 and
            	// is turned into an empty code string here.
            	if(code == 0)
            		countryCode = ""; 
            	else countryCode = String.valueOf(code);
            	
            }
        } else {
            countryCode = result.countryCode;
            Utils.debug("debug:loadCountryInBackground set countryCode:" + result.countryCode + "on the textview");
        }
        // The view is not called at all when every source fails or when the code matches no
        // country.
        if (countryCode != null) {
            CountryData countryData = countryUtils.getCountryByCode(countryCode);
            if (countryData != null) {
                view.setCountryCodeResp(countryData);
            }
        }
    }

    @Override
    @Background
    public void requestVerifyCode(String countryCode, String phone, int expireInterval, boolean checkInterval) {
    	// In RegisterActions_ this call dispatches to the overridden five-argument method, which
    	// queues its own background task.
    	requestVerifyCode(countryCode, phone, expireInterval, checkInterval, null);
    }
    
    @Override
    @Background
    public void requestVerifyCode(String countryCode, String phone, int expireInterval, boolean checkInterval, String pkgName) {
        Utils.debug("debug:requestVerifyCode countryCode = " + countryCode + ",phone=" + phone + ",auto=" + checkInterval+", minSendInterval="+expireInterval);
        int i = checkSendVerifyCodeInterval(expireInterval);
        Utils.debug("debug:requestVerifyCode interval=" + i);
        if (checkInterval && i != 0) {
            view.requestVerifyCodeResp(2000, i);
        } else {
            // The country code is converted to its four-digit form by PhoneFormatterFactory before
            // sending.
            String countryCodeFour = PhoneFormatterFactory.getCountryCodeFourDigits(countryCode);
            RequestVerifyCodeResult authCodeResult = doSendAuthCode(countryCodeFour, phone, pkgName);
            if (authCodeResult != null) {
                if (authCodeResult.getResultCode() == 2000) {
                    // Deadline is the current time plus expireInterval. For example, a send at
                    // 1000 with an interval of 60 stores 1060.
                    statusSp.lastSendVerify().put(utils.getCurrentTime() + expireInterval);
                    if (!TextUtils.isEmpty(authCodeResult.getVerifyCode())) {
                        // When the reply carries the code itself, the view receives the code
                        // rather than just the status.
                        view.requestVerifyCodeWithCodeResp(authCodeResult.getVerifyCode(), expireInterval);
                    } else {
                        view.requestVerifyCodeResp(authCodeResult.getResultCode(), expireInterval);
                    }
                } else {
                    view.requestVerifyCodeResp(authCodeResult.getResultCode(), expireInterval);
                }
            } else {
                view.requestVerifyCodeResp(100, expireInterval);
            }
        }
    }

    // Time left until another verify code may be sent, 0 when allowed now.
    private int checkSendVerifyCodeInterval(int expireInterval) {
    	// Example: with 1060 stored, a current time of 1030 returns 30 and 1061 returns 0. The
    	// expireInterval argument is not read here.
    	long sharedInt = statusSp.lastSendVerify().get();
        if (utils.getCurrentTime() > sharedInt) {
            return 0;
        } else {
            return (int) (sharedInt - utils.getCurrentTime());
        }
    }

    /**
     * Strips '+' and surrounding spaces, so "+44 " becomes "44", then converts through
     * countryUtils. Input that Utils.isNull rejects, or that throws NumberFormatException, gives
     * 0. The argument must be non-null.
     */
    private int filterCountryCode(String countryCodeStr) {
        int countryCode = 0;
        countryCodeStr = countryCodeStr.replace("+", "").trim();
        if (!Utils.isNull(countryCodeStr))
            try {
                countryCode = countryUtils.getCodeInteger(countryCodeStr);
            } catch (NumberFormatException e) {
                // not a number: keep 0
            }
        return countryCode;
    }

    private RequestVerifyCodeResult doSendAuthCode(String countryCode, String phone, String pkgName) {
    	String language = utils.getLanguage();
    	// Sends the request with the app language and the device line number from
    	// TelephonyManager, which can be null.
    	return netHandler.getForAuthCode(countryCode, phone, language, pkgName, telephonyManager.getLine1Number());
    }

    @Override
    public UserInfo thirdPartyLogin(int source, String code) {
        if (mNetwork.isNetworkDown())
            return null;
        Utils.debugFormat("register source %d", source);
        String lang = languageUtils.getCurrentLanguage() + "_" + languageUtils.getCurrentCountry();
        UserRegisterResult result = netHandler.oauthLogin(source, code);
        if (result == null || (result != null && result.getResultCode() != 0)) {
            if (result == null) {
                Utils.debug("register oauth2 login fail");
            } else {
                Utils.debugFormat("register oauth2 login fail with code %d", result.getResultCode());
            }
            return null;
        } else {
            Utils.debug("register oauth2 login success");
            // The same one-shot reset of the registration timer as in register.
            if (MainApp.timeRegisterStart != 0) {
                long time = System.currentTimeMillis() - MainApp.timeRegisterStart;
                analyticsUtils.addEvent("register_time", null, time);
                app.sendOneGATimingEvent("Register", "register_last", time);
                MainApp.timeRegisterStart = 0;
            }
            UserInfo userInfo = getUserInfoWhenSucc(result, lang);
            bindDeviceSuccess(userInfo, 0, null, getJsonArrayString(result.getFileServers()));
            MobclickAgent.onEvent(context, "cg_register_succ");
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent("fb_mobile_complete_registration");
            app.sendOneGAEvent("Register", "register_success");
            return userInfo;
        }
    }
}
