/*
 * Keeps one process-wide VoipAndroidManager_ bound to the application context and fills the fields
 * it inherits from VoipAndroidManager. Both getInstance_ overloads end in newInstance_, which
 * builds and initialises the object only while instance_ is still null. init_ creates the
 * preference wrappers, fetches the window manager and the app, obtains each helper with this
 * manager as owner, wraps the network handler and calls afterInject last.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.view.WindowManager;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.NetHandler_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;
import me.torrenor.mobileedu.sp.PhoneSP_;
import me.torrenor.mobileedu.sp.UserSettingSP_;
import me.torrenor.mobileedu.util.AudioMessagePlayUtils_;
import me.torrenor.mobileedu.util.BeautyThinUtils_;
import me.torrenor.mobileedu.util.FileUtils_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class VoipAndroidManager_
    extends VoipAndroidManager {

    /**
     * Set once by newInstance_ and returned by every later lookup; the synchronized factories keep
     * two threads from building it twice.
     */
    private static VoipAndroidManager_ instance_;

    private Context context_;

    private Object view_;

    private VoipAndroidManager_(Context context, Object view) {
        context_ = context.getApplicationContext();
    }

    public static synchronized VoipAndroidManager_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = VoipAndroidManager_.newInstance_(context);
            instance_ = VoipAndroidManager_.newInstance_(context);
        }
        return instance_;
    }

    public static synchronized VoipAndroidManager_ newInstance_(Context context) {
        if (instance_ == null) {
            // instance_ is assigned before init_ runs, so a lookup of this manager made while
            // init_ is still wiring helpers gets this same object instead of starting another
            // build.
            instance_ = new VoipAndroidManager_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    public static VoipAndroidManager_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        faceBeautySp = new FaceBeautySP_(context_);
        userSettingSp = new UserSettingSP_(context_);
        phoneSp = new PhoneSP_(context_);
        // "window" is the value of Context.WINDOW_SERVICE, so this yields the system
        // WindowManager.
        windowManager = ((WindowManager) context_.getSystemService("window"));
        app = MainApp_.getInstance();
        speakerHandler = SpeakerHandler_.getInstance_(context_, this);
        fileUtils = FileUtils_.getInstance_(context_, this);
        beautyThinUtils = BeautyThinUtils_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        cameraHandler = CameraHandler_.getInstance_(context_, this);
        audioMessagePlayUtils = AudioMessagePlayUtils_.getInstance_(context_, this);
        netHandler = NetHandler_.getInstance_(context_, this);
        // Must follow the line above: the field is replaced by what
        // NetHandlerRetryInvocationHandler.newInstance returns for that handler, so later calls go
        // through the wrapper.
        netHandler = ((INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler));
        // Called last so it sees every field set above.
        afterInject();
    }

}
