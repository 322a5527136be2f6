/*
 * Holds the one AudioRecorder for the process, built on the application context, and fills its
 * media engine field. Every getInstance_ call returns that same object, so recording state and the
 * last duration are shared across the app.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.util.AudioUtils_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public class AudioRecorder_ extends AudioRecorder {

    private static AudioRecorder_ instance_;
    private Context context_;
    private Object view_;

    private AudioRecorder_(Context context, Object view) {
        context_ = context.getApplicationContext();
        view_ = null;
    }

    public static AudioRecorder_ getInstance_(Context context, Object view) {
        if (instance_ == null) {
            // Takes the current notifier out and puts it straight back, so the notifier in place
            // stays as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            instance_ = newInstance_(context);
        }
        return instance_;
    }

    /**
     * Synchronized and checks for null again, so two threads that both pass the unsynchronized
     * check in getInstance_ still build only one instance.
     */
    public static synchronized AudioRecorder_ newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AudioRecorder_(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    public static AudioRecorder_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

    private void init_() {
        audioUtils = AudioUtils_.getInstance_(context_, this);
    }

}
