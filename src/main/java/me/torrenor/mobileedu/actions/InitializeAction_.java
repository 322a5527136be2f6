/*
 * Wires the dependencies of InitializeAction and moves its background methods onto
 * BackgroundExecutor. The constructor stores the context and view object, then init_ creates the
 * preference wrappers, fetches each helper bean with this instance as its owner, wraps the network
 * handler in a retry proxy and wraps the view object in an IInitializeView proxy. rebind swaps the
 * context and rebuilds every injected field. Each overridden method posts a task that calls the
 * superclass body and passes any Throwable to the default uncaught-exception handler.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.CostumHandler_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.PhoneHandler_;
import me.torrenor.mobileedu.handler.TemplateHandler_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.DiscoverSP_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.FaceModelSP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.sp.UNZipStatusSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.NetworkUtils_;
import me.torrenor.mobileedu.util.ZipUtils_;
import me.torrenor.mobileedu.viewinterfaces.IInitializeView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.ReflectInterfaceProxy;

public class InitializeAction_
        extends InitializeAction
{

    /**
     * Context used to build every injected field; replaced by rebind.
     */
    private Context context_;
    /**
     * The object wrapped by the IInitializeView proxy; rebind keeps it.
     */
    private Object view_;

    private InitializeAction_(Context context, Object view_) {
        context_ = context;
        this.view_ = view_;
        init_();
    }

    /**
     * Builds a new, fully injected instance on every call; nothing is cached.
     */
    public static InitializeAction_ getInstance_(Context context, Object view_) {
        return new InitializeAction_(context, view_);
    }

    /**
     * With no view object, the view proxy wraps null.
     */
    public static InitializeAction_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        costumSp = new CostumSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        discoverSp = new DiscoverSP_(context_);
        systemSp = new SystemSP_(context_);
        sessionSp = new SessionSP_(context_);
        unZipStatusSP = new UNZipStatusSP_(context_);
        faceModelSp = new FaceModelSP_(context_);
        mFaceBeautySp = new FaceBeautySP_(context_);
        mPhoneSp = new PhoneSP_(context_);
        mApp = MainApp_.getInstance();
        context = context_;
        filehandler = FileHandler_.getInstance_(context_, this);
        zipUtils = ZipUtils_.getInstance_(context_, this);
        costumHandler = CostumHandler_.getInstance_(context_, this);
        costumeAction = CostumeActions_.getInstance_(context_, this);
        fileUtils = FileUtils_.getInstance_(context_, this);
        imageUtils = ImageUtils_.getInstance_(context_, this);
        languageUtils = LanguageUtils_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // Replaces the plain handler, so every call through netHandler goes through
        // NetHandlerRetryInvocationHandler.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        mIMService = IMService_.getInstance_(context_, this);
        mPhoneHandler = PhoneHandler_.getInstance_(context_, this);
        templateHandler = TemplateHandler_.getInstance_(context_, this);
        mDevice = Device_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        mFileHandler = FileHandler_.getInstance_(context_, this);
        dbHandler = DBHandler_.getInstance_(context_, this);
        faceUtils = FaceUtils_.getInstance_(context_, this);
        // Calls on view are routed by reflection to view_, which lets any object with matching
        // methods act as the view.
        view = ((IInitializeView) ReflectInterfaceProxy.newInstance((IInitializeView.class), view_));
    }

    /**
     * Runs init_ again, so every preference wrapper and bean is rebuilt on the new context;
     * instances handed out earlier keep the old ones.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Deprecated
    @Override
    public void checkFaceModel() {
        // Empty id and serial with zero delay mean the task is not queued behind other tasks and
        // may run in parallel with them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    InitializeAction_.super.checkFaceModel();
                } catch (Throwable e) {
                    // Errors that escape the body go to the default uncaught-exception handler
                    // instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkCostume() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    InitializeAction_.super.checkCostume();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Two calls can run at the same time here, which is why the superclass guards its download
     * loop with a static flag.
     */
    @Override
    public void checkEmoji() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    InitializeAction_.super.checkEmoji();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The whole start-up runs on the executor. The superclass calls checkEmoji, checkCostume and
     * checkBeautySetting on this instance, so they go through the overrides in this class and are
     * queued again as separate tasks.
     */
    @Override
    public void initializeAfterInject() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    InitializeAction_.super.initializeAfterInject();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Queued each time it is called, either directly or from initializeAfterInject; the isSet
     * check in the superclass body decides whether the network request is made.
     */
    @Override
    public void checkBeautySetting() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    InitializeAction_.super.checkBeautySetting();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
