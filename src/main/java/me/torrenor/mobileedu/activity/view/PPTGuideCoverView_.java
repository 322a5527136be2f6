/*
 * Adds view wiring to PPTGuideCoverView: it inflates the view_ppt_guide_cover layout into itself,
 * binds rlPptTips and routes clicks on the start icon to startPPTIconClick. The constructors call
 * init_, which fills app and configHandler and registers this view as a listener on its own
 * OnViewChangedNotifier. onFinishInflate then inflates once and fires that notifier, which calls
 * onViewChanged and finally afterViews. So the base class's fields and views are all in place
 * before afterViews runs.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.ConfigHandler_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class PPTGuideCoverView_
    extends PPTGuideCoverView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate; keeps the layout from being inflated twice when both build
     * and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PPTGuideCoverView_(Context context) {
        super(context);
        init_();
    }

    public PPTGuideCoverView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Factory for code-created views: it runs onFinishInflate itself, because no XML inflater will
     * call it, so the returned view already has its children and bindings.
     */
    public static PPTGuideCoverView build(Context context, AttributeSet attrs) {
        PPTGuideCoverView_ instance = new PPTGuideCoverView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; later calls go straight to the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_ppt_guide_cover, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one while fields are injected, so
        // registerOnViewChangedListener and the beans built with this view attach to it. The old
        // notifier is put back at the end so that any component still under construction keeps its
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        configHandler = ConfigHandler_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PPTGuideCoverView build(Context context) {
        PPTGuideCoverView_ instance = new PPTGuideCoverView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after inflation, so the layout's children exist; rlPptTips is null if the layout
        // has no rl_ppt_start_tip.
        rlPptTips = ((RelativeLayout) hasViews.findViewById(R.id.rl_ppt_start_tip));
        View view_icon_start_ppt = hasViews.findViewById(R.id.icon_start_ppt);
        // A layout without icon_start_ppt gets no click handler, and this does not fail.
        if (view_icon_start_ppt!= null) {
            view_icon_start_ppt.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view_icon_start_ppt) {
                    PPTGuideCoverView_.this.startPPTIconClick();
                }

            });
        }
        // Called last, once every view field and listener is bound.
        afterViews();
    }


}
