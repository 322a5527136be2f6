/*
 * Builds an AudioRecordView with its collaborators and child views filled in, then hands over to
 * the parent class. Each constructor first sets the app, the recorder and the file handler while
 * this instance's change notifier is the active one. Inflating the layout then fires
 * onViewChanged, which looks up the button, wave view, hint text and cancel icon and calls
 * afterViews. The build methods create the view in code and run onFinishInflate themselves, since
 * no layout inflater will call it.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.AudioRecorder_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.views.AudioRecordWaveView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class AudioRecordView_ extends AudioRecordView implements HasViews, OnViewChangedListener {

    /**
     * Guards the layout so it is inflated only once, whether onFinishInflate runs from build, from
     * XML inflation, or from both.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AudioRecordView_(Context context) {
        super(context);
        init_();
    }

    public AudioRecordView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calling onFinishInflate here makes a view made in code as ready as one inflated from XML.
     */
    public static AudioRecordView build(Context context) {
        AudioRecordView_ instance = new AudioRecordView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AudioRecordView build(Context context, AttributeSet attrs) {
        AudioRecordView_ instance = new AudioRecordView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The first pass inflates R.layout.view_audio_record into this view and notifies
        // listeners, which fills the view fields through onViewChanged.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_audio_record, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the child views are bound.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one so the listener registered next attaches
        // to it, not to whatever notifier another view left active.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        audioRecorder = AudioRecorder_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        // Restores the earlier notifier so views being built around this one keep their own.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once after inflation; afterViews may rely on all four fields being set.
        btnRecord = hasViews.findViewById(R.id.id_audio_record_bt);
        recordWaveView = (AudioRecordWaveView) hasViews.findViewById(R.id.record_waveview);
        txtHint = (TextView) hasViews.findViewById(R.id.tv_start_delete_record);
        iconCancel = hasViews.findViewById(R.id.icon_audio_cancel);
        afterViews();
    }
}
