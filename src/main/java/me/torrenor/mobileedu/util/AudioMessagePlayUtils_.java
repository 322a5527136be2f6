package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.VoipAndroidManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass that wires AudioMessagePlayUtils's dependencies from the application context.
 */
public class AudioMessagePlayUtils_
        extends AudioMessagePlayUtils {
    private Context context_;
    private Object view_;
    private static AudioMessagePlayUtils_ instance_;

    private AudioMessagePlayUtils_(Context context, Object viewContext) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static AudioMessagePlayUtils_ getInstance_(Context context, Object viewContext) {
        AudioMessagePlayUtils_ instance = null;
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance = newInstance_(context);
        } else {
            instance = instance_;
        }
        return instance;
    }

    /**
     * The instance is stored before its fields are wired, so a bean that needs this one back
     * (VoipAndroidManager) gets it instead of making a second.
     */
    public static synchronized AudioMessagePlayUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AudioMessagePlayUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.context = context_;
        this.voipAndroidManager = VoipAndroidManager_.getInstance_(context_, this);
    }

    public static AudioMessagePlayUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }
}
