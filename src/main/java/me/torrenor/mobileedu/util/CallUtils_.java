/*
 * Provides the one CallUtils instance, created lazily with the application context, and assigns
 * its preference stores, the app object and its collaborators in init_.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.AudioHandler_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemCallingSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class CallUtils_
    extends CallUtils
{

    private Context context_;
    private Object rootFragment_;
    /**
     * Holds the lone instance, set once by newInstance_.
     */
    private static CallUtils_ instance_;

    /**
     * Keeps the application context rather than the caller's, since the static instance outlives
     * any single screen.
     */
    private CallUtils_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
        rootFragment_ = null;
    }

    /**
     * rootFragment is ignored; every call goes to newInstance_, whose synchronized null check
     * ensures a single instance.
     */
    public static CallUtils_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
            if (true) {
                newInstance_(context);
            }
            return newInstance_(context);
        }
        return instance_;
    }

    public static CallUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    public static synchronized CallUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new CallUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Preference wrappers are built directly on the stored application context. The audio handler,
     * network helper and IM service come from their own getInstance_ methods, with this instance
     * passed as the root object.
     */
    private void init_() {
        sessionSp = new SessionSP_(context_);
        systemCallingSp = new SystemCallingSP_(context_);
        userInfoSp = new UserInfoSP_(context_);
        serverSp = new ServerSP_(context_);
        app = MainApp_.getInstance();
        audioHandler = AudioHandler_.getInstance_(context_, this);
        network = NetworkUtils_.getInstance_(context_, this);
        imService = IMService_.getInstance_(context_, this);
    }
}
