/*
 * Keeps one NotifyUtils for the process. The first getInstance_ call builds it from the
 * application context and fills in the shared preferences, the notification, audio and vibrator
 * system services and the other helpers it uses. Every later call returns that same object and
 * ignores the context it is given.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.media.AudioManager;
import android.app.NotificationManager;
import android.os.Vibrator;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.AudioRecorder_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.SystemStatus_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass that wires NotifyUtils's dependencies from the application context.
 */
public class NotifyUtils_
        extends NotifyUtils {
    private Context context_;
    private Object view_;
    private static NotifyUtils_ instance_;

    private NotifyUtils_(Context context, Object viewContext) {
        // Taking the application context means the singleton does not hold on to whatever activity
        // or service first asked for it.
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static NotifyUtils_ getInstance_(Context context, Object viewContext) {
        NotifyUtils_ instance = null;
        if (instance_ == null) {
            // Swapping the notifier out and straight back leaves it as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    /**
     * Synchronized with a second null check, so concurrent first calls still create and initialise
     * only one instance.
     */
    public static synchronized NotifyUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NotifyUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.userInfoSp = new UserInfoSP_(context_);
        this.context = context_;
        // System services are fetched once here and kept for the life of the singleton.
        this.manager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        this.audioManager = ((AudioManager) context_.getSystemService(Context.AUDIO_SERVICE));
        this.vibrator = ((Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE));
        this.app = MainApp_.getInstance();
        // Every helper gets this object as its view argument.
        this.imageUtils = ImageUtils_.getInstance_(context_, this);
        this.voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
        this.faceUtils = FaceUtils_.getInstance_(context_, this);
        this.dbHandler = DBHandler_.getInstance_(context_, this);
        this.contactCacheManager = ContactCacheManager_.getInstance_(context_, this);
        this.userHandler = UserHandler_.getInstance_(context_, this);
        this.audioRecorder = AudioRecorder_.getInstance_(context_, this);
        this.systemStatus = SystemStatus_.getInstance_(context_, this);
    }

    public static NotifyUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
