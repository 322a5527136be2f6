/*
 * Holds the single AudioUtils instance, built with the application context, and fills in its
 * dependencies before running afterInjection. Its two UI-thread methods are sent through a
 * main-looper Handler, so the player's completion notify and the failure toast run on the main
 * thread whichever thread calls them.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class AudioUtils_
        extends AudioUtils {

    private Context context_;
    private Object rootFragment_;
    private static AudioUtils_ instance_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private AudioUtils_(Context context, Object rootFragment) {
        context_ = context.getApplicationContext();
        rootFragment_ = null;
    }

    public static AudioUtils_ getInstance_(Context context, Object rootFragment) {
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

    public static AudioUtils_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    /**
     * Synchronized and null-checked, so concurrent first calls still produce one instance, bound
     * to the application context.
     */
    public static synchronized AudioUtils_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AudioUtils_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * Dependencies are assigned before afterInjection, which sets the init flag that
     * getAudioFileDuration checks.
     */
    private void init_() {
        app = MainApp_.getInstance();
        context = context_;
        voipManager = VoipAndroidManager_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
        afterInjection();
    }

    @Override
    public void processAudioFinish(final int i) {
            // Posts instead of calling directly, so the base method's state changes and listener
            // calls happen on the main thread.
            handler_.post(new Runnable() {
                public void run() {
                    AudioUtils_.super.processAudioFinish(i);
                }
            });

    }

    @Override
    public void showFailedTip() {
            handler_.post(new Runnable() {
                public void run() {
                    AudioUtils_.super.showFailedTip();
                }
            });

    }

}
