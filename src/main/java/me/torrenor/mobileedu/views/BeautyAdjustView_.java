/*
 * Builds a beauty adjustment panel with thin, smooth and light seek bars. The constructor calls
 * init_, which fills the preference, app, handler and IBeauty fields before any view exists.
 * onFinishInflate, whether the framework calls it or build does, inflates layout_beauty_setting
 * once and fires the notifier. The notifier calls onViewChanged, which binds the views, attaches
 * listeners and finally calls afterViews. Because of this order, every injected field is already
 * set when afterViews runs.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.fragment.events.IBeauty;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class BeautyAdjustView_
    extends BeautyAdjustView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and again later.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BeautyAdjustView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code gets no inflater callback, so build calls onFinishInflate itself to
     * add the children and run afterViews.
     */
    public static BeautyAdjustView build(Context context, AttributeSet attrs) {
        BeautyAdjustView_ instance = new BeautyAdjustView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The inflate and notify steps run only on the first call; the superclass callback runs on
        // every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_beauty_setting, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current so that the registration below goes to it. The
        // previous notifier is put back at the end, so other views set up in between keep their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        faceBeautySp = new FaceBeautySP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        eventSender = EventSender_.getInstance_(getContext(), this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        // beauty is not cast from the context; it is an IBeauty proxy built by
        // ReflectInterfaceProxy from the context.
        beauty = ((IBeauty) ReflectInterfaceProxy.newInstance(IBeauty.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned even when an id is missing from the layout; only the listener
        // wiring below checks for null.
        rlSeekbarSmooth = ((RelativeLayout) hasViews.findViewById(R.id.rl_seekbar_smooth));
        seekBarThin = ((SeekBar) hasViews.findViewById(R.id.seek_thin));
        seekBarLight = ((SeekBar) hasViews.findViewById(R.id.seek_light));
        rlSeekbarLight = ((RelativeLayout) hasViews.findViewById(R.id.rl_seekbar_light));
        seekBarSmooth = ((SeekBar) hasViews.findViewById(R.id.seek_smooth));
        View view_rl_seekbar_thin = hasViews.findViewById(R.id.rl_seekbar_thin);
        if (view_rl_seekbar_thin!= null) {
            // Three click targets share the same no-argument onClick: the thin row, the smooth row
            // and the light seek bar.
            view_rl_seekbar_thin.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BeautyAdjustView_.this.onClick();
                }

            }
            );
        }
        if (rlSeekbarSmooth!= null) {
            rlSeekbarSmooth.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BeautyAdjustView_.this.onClick();
                }

            }
            );
        }
        if (seekBarLight!= null) {
            seekBarLight.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BeautyAdjustView_.this.onClick();
                }

            }
            );
        }
        // Each handler receives every progress change whatever fromUser is, so a programmatic
        // setProgress also reaches onSeekLightProgressChange and the others.
        SeekBar seek_light = ((SeekBar) hasViews.findViewById(R.id.seek_light));
        if (seek_light!= null) {
            seek_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BeautyAdjustView_.this.onSeekLightProgressChange(seekBar, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            }
            );
        }
        SeekBar seek_smooth = ((SeekBar) hasViews.findViewById(R.id.seek_smooth));
        if (seek_smooth!= null) {
            seek_smooth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BeautyAdjustView_.this.onSeekSmoothProgressChange(seekBar, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            }
            );
        }
        SeekBar seek_thin = ((SeekBar) hasViews.findViewById(R.id.seek_thin));
        if (seek_thin!= null) {
            seek_thin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BeautyAdjustView_.this.onSeekThinProgressChange(seekBar, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            }
            );
        }
        // afterViews runs last, after every view field and listener is in place.
        afterViews();
    }

}
