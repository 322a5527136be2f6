/*
 * Completes BeautyEffectsView with dependency wiring and view binding. The constructor runs init_,
 * which creates the preferences and looks up the voip, template and camera handlers, the template
 * adapter and an IBeauty proxy for the context. onFinishInflate then inflates
 * layout_effects_setting once and fires the notifier. The notifier calls onViewChanged, which
 * binds the three views, attaches the seek bar listener and calls afterViews, so the adapter and
 * handlers already exist when setup reads them.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.TemplateListAdapter_;
import me.torrenor.mobileedu.fragment.events.IBeauty;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.TemplateHandler_;
import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.sp.FaceBeautySP_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class BeautyEffectsView_
    extends BeautyEffectsView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BeautyEffectsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For instances made in code: calling onFinishInflate here inflates the layout and runs
     * afterViews before the view is returned.
     */
    public static BeautyEffectsView build(Context context, AttributeSet attrs) {
        BeautyEffectsView_ instance = new BeautyEffectsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_effects_setting, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is current only while init_ runs; the earlier one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        faceBeautySp = new FaceBeautySP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        voipAndroidManager = VoipAndroidManager_.getInstance_(getContext(), this);
        templateHandler = TemplateHandler_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        // The adapter must be assigned here, because afterViews calls init and addAll on it.
        templateListAdapter = TemplateListAdapter_.getInstance_(getContext(), this);
        beauty = ((IBeauty) ReflectInterfaceProxy.newInstance(IBeauty.class, getContext()));
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        relativeSeekBeauty = ((RelativeLayout) hasViews.findViewById(R.id.relative_seek_beauty));
        seekBeauty = ((SeekBar) hasViews.findViewById(R.id.seek_beauty));
        recycleTemplates = ((RecyclerView) hasViews.findViewById(R.id.recycle_templates));
        // Every progress change, user driven or programmatic, is forwarded to
        // onSeekBeautyProgressChange.
        SeekBar seek_beauty = ((SeekBar) hasViews.findViewById(R.id.seek_beauty));
        if (seek_beauty!= null) {
            seek_beauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BeautyEffectsView_.this.onSeekBeautyProgressChange(seekBar, progress);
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
        // Called only after relativeSeekBeauty, seekBeauty and recycleTemplates are bound, since
        // afterViews uses all three.
        afterViews();
    }

}
