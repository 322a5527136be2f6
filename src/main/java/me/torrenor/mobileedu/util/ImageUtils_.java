/*
 * Provides the one shared image helper, created on first request with the application context.
 * init_ creates new preference objects for user info and session and takes the application object
 * from MainApp_. It pulls the network, SD card, file, file-handler and device helpers from their
 * shared instances, so this one object ties those helpers together for image work.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class ImageUtils_
        extends ImageUtils {
    private Context context_;
    private Object view_;
    private static ImageUtils_ instance_;

    private ImageUtils_(Context context, Object viewContext) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static ImageUtils_ getInstance_(Context context, Object viewContext) {
        ImageUtils_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            ImageUtils_.newInstance_(context);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    public static synchronized ImageUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            // instance_ is set before init_, so helpers that look this class up while being wired
            // receive this object.
            instance_ = new ImageUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        // These two preference wrappers are built fresh here rather than fetched as shared
        // instances.
        this.userInfoSp = new UserInfoSP_(context_);
        this.sessionSp = new SessionSP_(context_);
        this.mApp = MainApp_.getInstance();
        this.context = context_;
        this.network = NetworkUtils_.getInstance_(context_, this);
        this.mSDCard = SDCard_.getInstance_(context_, this);
        this.file = FileUtils_.getInstance_(context_, this);
        this.fileHandler = FileHandler_.getInstance_(context_, this);
        this.device = Device_.getInstance_(context_, this);
    }

    public static ImageUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
