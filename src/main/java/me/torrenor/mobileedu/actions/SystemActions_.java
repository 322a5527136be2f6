/*
 * Builds SystemActions with its stored settings, helpers and view proxies, and moves its work off
 * the calling thread. Most overrides queue a BackgroundExecutor task that runs the parent's body
 * through super and forwards any exception to the default uncaught handler. stopGeTuiPush is
 * instead posted to the main thread, and delayToGetMediaConfig waits 2000 ms before running.
 * getInstance_ makes a new object on each call, and rebind reruns init_ for a new context,
 * replacing every field while keeping the view object.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.PhoneHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.LangSP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UpdateSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.sp.VersionSP_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.UpdateHandler_;
import me.torrenor.mobileedu.util.UtilsImpl_;
import me.torrenor.mobileedu.viewinterfaces.ISystemView;
import me.torrenor.mobileedu.viewinterfaces.ISystemVoipSettingView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class SystemActions_ extends SystemActions {

    private Context context_;
    private Object view_;
    /**
     * The handler is bound to the main looper at construction, so runnables posted to it run on
     * the UI thread, whatever thread built this object.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private SystemActions_(Context context, Object view) {
        context_ = context;
        view_ = view;
        // init_ reads context_ and view_, so both are set first.
        init_();
    }

    public static SystemActions_ getInstance_(Context context, Object view) {
        return new SystemActions_(context, view);
    }

    /**
     * This passes a null view, so both view proxies are built over null.
     */
    public static SystemActions_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        // Each preference wrapper is created anew from context_ on every init_, so rebind replaces
        // them instead of reusing the old ones.
        sessionSp = new SessionSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        serverSp = new ServerSP_(context_);
        phoneSp = new PhoneSP_(context_);
        updateSp = new UpdateSP_(context_);
        systemSp = new SystemSP_(context_);
        faceBeautySp = new FaceBeautySP_(context_);
        versionSp = new VersionSP_(context_);
        langSP = new LangSP_(context_);
        // app is taken from MainApp_.getInstance() and does not depend on context_.
        app = MainApp_.getInstance();
        // The parent's context field is set to the same object as context_, so the two change
        // together on rebind.
        context = context_;
        phoneHandler = PhoneHandler_.getInstance_(context_, this);
        updateHandler = UpdateHandler_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        fileUtils = FileUtils_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        imService = IMService_.getInstance_(context_, this);
        // The plain NetHandler is replaced by the proxy NetHandlerRetryInvocationHandler builds
        // around it; this order must stay, because the proxy is made from the first instance.
        netHandler = NetHandler_.getInstance_(context_, this);
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        utils = UtilsImpl_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        camerHandler = CameraHandler_.getInstance_(context_, this);
        // view and voipView are two proxies over one view_ object, one for ISystemView and one for
        // ISystemVoipSettingView, so a single view object serves both.
        view = ((ISystemView) ReflectInterfaceProxy.newInstance(ISystemView.class, view_));
        voipView = ((ISystemVoipSettingView) ReflectInterfaceProxy.newInstance(ISystemVoipSettingView.class, view_));
    }

    /**
     * Only context_ changes; view_ stays, so the rebuilt proxies still reach the same view.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void phoneCapacity() {
        // With an empty id and serial, the task is unnamed and in no serial queue, so it may run
        // alongside any other task queued here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // super runs the parent's body; calling phoneCapacity on this would come back
                    // to this override and queue again.
                    SystemActions_.super.phoneCapacity();
                } catch (Throwable e) {
                    // Without this forwarding, a failure would stay inside the executor and go
                    // unseen; this sends it to the default uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void update(final boolean isManual, final String clsFullName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // isManual and clsFullName are captured at call time; the caller gets no
                    // result and cannot tell when the work ends.
                    SystemActions_.super.update(isManual, clsFullName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateSave(final int option, final String version) {
        // update and updateSave are queued as separate tasks with no serial, so a save queued
        // after an update is not made to wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.updateSave(option, version);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteFile(final String url) {
        // The url reference is captured when deleteFile is called, so later reassignment of the
        // caller's variable does not reach the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.deleteFile(url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doGetServerUrl(final String langCountry, final String regionCode) {
        // doGetServerUrl and loginToTcpServer take the same langCountry and regionCode pair, and
        // each call queues its own task, in no set order against the other.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.doGetServerUrl(langCountry, regionCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void readFileServerConfig() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.readFileServerConfig();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loginToTcpServer(final String langCountry, final String regionCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.loginToTcpServer(langCountry, regionCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void isExistAccountId(final String accountId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.isExistAccountId(accountId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getExclusiveFunctionList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.getExclusiveFunctionList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * accountId and nickName are both captured, so two quick renames run as independent tasks in
     * no set order.
     */
    @Override
    public void postUpdateAccountNickname(final String accountId, final String nickName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.postUpdateAccountNickname(accountId, nickName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void postUpdateUserScore(final String appId, final String account, final int score) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // score is a primitive copied into the task, so the parent receives the value
                    // it had at call time.
                    SystemActions_.super.postUpdateUserScore(appId, account, score);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Package-private, like delayToGetMediaConfig, so only classes in this package can call it.
     */
    @Override
    void stopGeTuiPush(final Context context) {
        // Posted to the main-thread handler_ instead of the executor, so the parent's
        // stopGeTuiPush runs on the UI thread after the work already queued there.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // There is no try/catch here: an exception is thrown on the main thread itself.
                SystemActions_.super.stopGeTuiPush(context);
            }
        });
    }

    @Override
    public void getLocation() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.getLocation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getDeviceTraversing(final String deviceId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.getDeviceTraversing(deviceId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getSettingConfig(final int requestType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // requestType is an int copied into the task at call time.
                    SystemActions_.super.getSettingConfig(requestType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkConfigUpdate() {
        // Like every other task here, checkConfigUpdate returns at once, and the work runs later
        // on a pool thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.checkConfigUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The Locale reference is captured, and the task uses it when it runs, on a worker thread.
     */
    @Override
    public void updateLocale(final Locale locale) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.updateLocale(locale);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateClientVersionUpgrade() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.updateClientVersionUpgrade();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void delayToGetMediaConfig() {
        // The 2000 ms delay means the parent's body starts no sooner than two seconds after
        // delayToGetMediaConfig returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {
            @Override
            public void execute() {
                try {
                    SystemActions_.super.delayToGetMediaConfig();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
