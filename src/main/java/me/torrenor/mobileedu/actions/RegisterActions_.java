/*
 * Builds RegisterActions by hand and moves its background-annotated operations onto
 * BackgroundExecutor. init_ creates the preference stores, telephony service, application
 * singleton and helper beans from the current context. It wraps the network handler in a
 * NetHandlerRetryInvocationHandler proxy and the raw view object in an IRegisteView proxy. Each
 * overridden operation queues a task that runs the superclass body, so the caller returns at once.
 * thirdPartyLogin is not overridden here and runs on the calling thread.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.telephony.TelephonyManager;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.PushHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.StatusSP_;
import me.torrenor.mobileedu.sp.UniversalSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.CountryUtils_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.UtilsImpl_;
import me.torrenor.mobileedu.viewinterfaces.IRegisteView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class RegisterActions_ extends RegisterActions {

    /**
     * view_ stays null when the one-argument getInstance_ is used. It is kept across rebind, while
     * context_ is replaced.
     */
    private Context context_;
    private Object view_;

    private RegisterActions_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Each call creates a new instance and runs init_ for it.
     */
    public static RegisterActions_ getInstance_(Context context, Object view) {
        return new RegisterActions_(context, view);
    }
    
    public static RegisterActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Fills each injected field of the parent from context_. Running it again replaces every one
     * of them.
     */
    private void init_() {
        serverSp = new ServerSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        statusSp = new StatusSP_(context_);
        universalSp = new UniversalSP_(context_);
		
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        app = MainApp_.getInstance();
        // Sets the parent's context field, which register and thirdPartyLogin pass to the
        // analytics loggers.
        context = context_;
        imageUtils = ImageUtils_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        imService = IMService_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        pushHandler = PushHandler_.getInstance_(context_, this);
        mNetwork = NetworkUtils_.getInstance_(context_, this);
        countryUtils = CountryUtils_.getInstance_(context_, this);
        languageUtils = LanguageUtils_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        utils = UtilsImpl_.getInstance_(context_, this);
        analyticsUtils = AnalyticsUtils_.getInstance_(context_, this);
        // The plain handler is created first and then replaced by its proxy, so after init_ the
        // field holds only the wrapped handler.
        netHandler = NetHandler_.getInstance_(context_, this);
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        // Wraps view_ so the parent can call it as IRegisteView. The proxy is rebuilt on every
        // init_.
        view = ((IRegisteView) ReflectInterfaceProxy.newInstance(IRegisteView.class, view_));
    }

    /**
     * Replaces the context and re-runs init_, so preference stores, helpers and both proxies are
     * recreated against the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void requestVerifyCode(final String countryCode, final String phone, final int expireInterval, final boolean checkInterval, final String pkgName) {
        // Each override in this class uses the same pattern: queue a task, run the superclass body
        // in it, and forward any Throwable.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                	RegisterActions_.super.requestVerifyCode(countryCode, phone, expireInterval, checkInterval, pkgName);
                } catch (Throwable localThrowable) {
                    // Errors thrown on the executor thread go to the default uncaught-exception
                    // handler instead of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }

    @Override
    public void loadCountryCode() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    RegisterActions_.super.loadCountryCode();
                } catch (Throwable localThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }

    @Override
    public void bindDevice(final String session, final String mobile, final String type, final String osVersion, final String language, final String country, final String appId, final String code, final String sex) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    RegisterActions_.super.bindDevice(session, mobile, type, osVersion, language, country, appId, code, sex);
                } catch (Throwable localThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }

    @Override
    public void checkUserExists(final String phone, final String country_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    RegisterActions_.super.checkUserExists(phone, country_code);
                } catch (Throwable localThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }

    @Override
    public void requestVerifyCode(final String countryCode, final String phone, final int expireInterval, final boolean checkInterval) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    // The superclass four-argument body calls the five-argument requestVerifyCode.
                    // That call dispatches to the override above, so one request queues two tasks
                    // in a row.
                    RegisterActions_.super.requestVerifyCode(countryCode, phone, expireInterval, checkInterval);
                } catch (Throwable localThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }

    @Override
    public void register(final String sessionid, final String mobile, final String country, final String nickname, final String filepath, final String sex, 
    		final String verifyCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    // The registration network call, analytics events and view callback all run on
                    // the executor thread.
                    RegisterActions_.super.register(sessionid, mobile, country, nickname, filepath, sex, verifyCode);
                } catch (Throwable localThrowable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }
}
