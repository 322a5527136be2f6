/*
 * Supplies one process-wide VideoMessagePlayUtils, created lazily with the application context.
 * getInstance_ and newInstance_ are both synchronized, and newInstance_ creates and initializes
 * only while no instance exists. The object is therefore wired once, and every caller shares it
 * along with its playing state. init_ sets the file handler, the file utilities, the VoipAndroid
 * manager and a retry-wrapped NetHandler.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class VideoMessagePlayUtils_ extends VideoMessagePlayUtils {

    private Context context_;

    private Object view_;

    private static VideoMessagePlayUtils_ instance_;

    /**
     * The root fragment is ignored, and only the application context is kept.
     */
    private VideoMessagePlayUtils_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static synchronized VideoMessagePlayUtils_ getInstance_(Context context, Object rootFragment) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            newInstance_(context);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    public static synchronized VideoMessagePlayUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new VideoMessagePlayUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        fileHandler = FileHandler_.getInstance_(context_, this);
        fileUtils = FileUtils_.getInstance_(context_, this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // The plain handler is replaced by the proxy, so network calls pass through
        // NetHandlerRetryInvocationHandler.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
    }

    public static VideoMessagePlayUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
