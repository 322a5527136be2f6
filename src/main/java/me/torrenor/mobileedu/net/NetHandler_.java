/*
 * Creates and wires the one NetHandler_ instance for the process. newInstance_ builds it on the
 * application context, and init_ assigns its collaborator fields, from preference wrappers and
 * request clients to other shared helpers, before calling afterInject. Both factory methods are
 * synchronized on the class, so concurrent first calls yield a single object. download is
 * overridden to run the inherited implementation on a BackgroundExecutor task.
 */
package me.torrenor.mobileedu.net;

import android.content.Context;

import com.handwin.im.HttpDownloadListener;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.actions.HostAction_;
import me.torrenor.mobileedu.handler.ConfigHandler_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.net.client.CGAuthCodeClient_;
import me.torrenor.mobileedu.net.client.CGBaseClient_;
import me.torrenor.mobileedu.net.client.CGCountryCodeClient_;
import me.torrenor.mobileedu.net.client.CGGroupClient_;
import me.torrenor.mobileedu.net.client.CGIsMobileNumberExistsClient_;
import me.torrenor.mobileedu.net.client.CGUploadFileClient_;
import me.torrenor.mobileedu.net.errorhandler.CGBaseErrorHandler_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Device_;
import me.torrenor.mobileedu.util.JsonUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.util.TimeUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class NetHandler_ extends NetHandler
{
    private Context context_;
    
    private Object view_;
    
    private NetHandler_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
    }
    
    /**
     * The two SP objects and the six clients are newly built here. The remaining fields come from
     * other getInstance_ calls, with this passed as the second argument.
     */
    private void init_() {
        userInfoSp = new UserInfoSP_(context_);
        sessionSp = new SessionSP_(context_);
        mApp = MainApp_.getInstance();
        mCGCountryCodeClient = new CGCountryCodeClient_(context_);
        mBaseRequestClient = new CGBaseClient_(context_);
        mIsMobileNumberExistsClient = new CGIsMobileNumberExistsClient_(context_);
        mUploadClient = new CGUploadFileClient_(context_);
        mGroupClient = new CGGroupClient_(context_);
        mCGAuthCodeClient = new CGAuthCodeClient_(context_);
        mContext = context_;
        mIMService = IMService_.getInstance_(context_, this);
        device = Device_.getInstance_(context_, this);
        languageUtils = LanguageUtils_.getInstance_(context_, this);
        timeUtils = TimeUtils_.getInstance_(context_, this);
        hostAction = HostAction_.getInstance_(context_, this);
        jsonUtils = JsonUtils_.getInstance_(context_, this);
        configHandler = ConfigHandler_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        mDevice = Device_.getInstance_(context_, this);
        mBaseErrorHandler = CGBaseErrorHandler_.getInstance_(context_, this);
        // afterInject runs after every field above is set, so an assignment placed below it would
        // still be null inside afterInject.
        afterInject();
    }
    
    public static NetHandler_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
    
    /**
     * Synchronized like newInstance_, which it calls while already holding the same class lock;
     * the lock is reentrant.
     */
    public static synchronized NetHandler_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }
    
    private static NetHandler_ instance_;
    
    public static synchronized NetHandler_ newInstance_(Context context) {
        if (instance_ == null) {
            // instance_ is set before init_, so a getInstance_ call made on this thread during
            // init_ returns this object instead of building another.
            instance_ = new NetHandler_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }
    
    @Override
    public void download(final String url, final String path, final HttpDownloadListener httpDownloadListener) {
        // download returns as soon as the task is handed to BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // NetHandler_.super targets NetHandler's download, not this override, which
                    // would just queue another task.
                    NetHandler_.super.download(url, path, httpDownloadListener);
                } catch (Throwable e) {
                    // Any throwable, errors included, goes to the default uncaught handler with
                    // the worker thread instead of back to the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
    
}
