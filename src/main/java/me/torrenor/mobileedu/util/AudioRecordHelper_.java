/*
 * Builds a new AudioRecordHelper on each call, keeping the given context unchanged so the state
 * window can use the screen it belongs to. init_ fills the context and asks for the recorder and
 * file handler beans with that context. rebind swaps the context and runs init_ again.
 */
package me.torrenor.mobileedu.util;

import android.content.Context;

import me.torrenor.mobileedu.handler.AudioRecorder_;
import me.torrenor.mobileedu.handler.FileHandler_;

/**
 * A new instance on every call, holding the context as given (the chat screen's, for the state
 * window).
 */
public class AudioRecordHelper_
    extends AudioRecordHelper
{

    private Context context_;
    private Object view_;

    private AudioRecordHelper_(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
        context = context_;
        // Both beans are requested with the context as given and with this object as their view
        // argument.
        audioRecorder = AudioRecorder_.getInstance_(context_, this);
        fileHandler = FileHandler_.getInstance_(context_, this);
    }

    /**
     * Stores the new context and repeats init_, so the context and both beans are fetched again
     * with it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public static AudioRecordHelper_ getInstance_(Context context, Object view) {
        return new AudioRecordHelper_(context, view);
    }

    public static AudioRecordHelper_ getInstance_(Context context) {
        return getInstance_(context, null);
    }

}
