/*
 * Concrete LiveChattingView that injects its beans, inflates view_live_chatting into itself and
 * binds the child views and the hangup click. Each constructor runs init_, which briefly makes
 * this view's notifier current, registers the view on it, fills eventSender, timeUtils,
 * liveChatPreview and liveActivity, and then restores the previous notifier. onFinishInflate
 * inflates the layout once, after which the notifier calls onViewChanged to look up the children.
 * The build factories call onFinishInflate themselves because a view created in code gets no
 * inflater callback.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.util.TimeUtils_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class LiveChattingView_
    extends LiveChattingView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LiveChattingView_(Context context) {
        super(context);
        init_();
    }

    public LiveChattingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LiveChattingView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LiveChattingView build(Context context) {
        LiveChattingView_ instance = new LiveChattingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_live_chatting, this);
            // Fires onViewChanged on the listeners registered in init_, so the view fields are set
            // right after inflation.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The base class runs after the child fields are bound, so it can rely on videoContainer.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current; it is put back below so later
        // registrations don't land on this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers on the notifier that is now current, which is this view's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        timeUtils = TimeUtils_.getInstance_(getContext(), this);
        // This view is passed as the owning object, which the preview stores as view_.
        liveChatPreview = LiveChatPreview_.getInstance_(getContext(), this);
        // The host activity is reached through a proxy of ILiveActivity built over the context.
        liveActivity = ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LiveChattingView build(Context context, AttributeSet attrs) {
        LiveChattingView_ instance = new LiveChattingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LiveChattingView build(Context context, AttributeSet attrs, int defStyle) {
        LiveChattingView_ instance = new LiveChattingView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the id is missing from the inflated layout.
        callingTxtView = ((TextView) hasViews.findViewById(R.id.txt_calling));
        txtTimer = ((TextView) hasViews.findViewById(R.id.txt_timer));
        videoContainer = ((RelativeLayout) hasViews.findViewById(R.id.video_container));
        View view_btn_hangup = hasViews.findViewById(R.id.btn_hangup);
        // The listener is set only when the button exists, so a layout without it does not crash
        // here.
        if (view_btn_hangup!= null) {
            view_btn_hangup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are forwarded to the hangup handler declared in LiveChattingView.
                    clickHangup();
                }
            });
        }
    }

}
