/*
 * Subclass of the incoming-call view that supplies its helpers and views and connects the three
 * buttons to the answer and reject handlers. init_ creates the event sender, the camera preview
 * bean and the activity proxy while this view's notifier is installed. onFinishInflate then
 * inflates the layout, and onViewChanged fills the fields and sets the click listeners. The build
 * factories produce a view whose layout is already inflated, so its views exist before afterView
 * is called.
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
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class CostumeLiveResponseView_ extends CostumeLiveResponseView implements HasViews, OnViewChangedListener {

    /**
     * Set by the first onFinishInflate so the layout is not inflated twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CostumeLiveResponseView_(Context context) {
        super(context);
        init_();
    }

    public CostumeLiveResponseView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CostumeLiveResponseView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static CostumeLiveResponseView build(Context context) {
        CostumeLiveResponseView_ instance = new CostumeLiveResponseView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CostumeLiveResponseView build(Context context, AttributeSet attrs) {
        CostumeLiveResponseView_ instance = new CostumeLiveResponseView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CostumeLiveResponseView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CostumeLiveResponseView_ instance = new CostumeLiveResponseView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Child views and click listeners exist only after this block has run once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_costume_response, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Listeners registered by the beans created below bind to this view's notifier, not to
        // another view's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        liveChatPreview = LiveChatPreview_.getInstance_(getContext(), this);
        // Calls to closeLive are forwarded to the hosting context, which must implement
        // ILiveActivity.
        liveActivity = ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        // Puts back the notifier that was active before, so this view's setup does not leak into
        // later views.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        videoContainer = (RelativeLayout) hasViews.findViewById(R.id.video_container);
        txtCallingName = (TextView) hasViews.findViewById(R.id.txt_calling_name);
        txtStatus = (TextView) hasViews.findViewById(R.id.txt_status);
        imgAvatar = (CGImageView) hasViews.findViewById(R.id.img_avatar_wait);
        // The listeners call the handlers, and the handlers apply the double-tap and
        // already-answered guards.
        View view = hasViews.findViewById(R.id.txt_answer);
        // A button that is missing from the layout gets no listener, and the other buttons still
        // work.
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CostumeLiveResponseView_.this.acceptVideoClick();
                }
            });
        }
        // The voice button answers the call without video.
        view = hasViews.findViewById(R.id.view_voice_accpet);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CostumeLiveResponseView_.this.acceptVoiceClick();
                }
            });
        }
        // Hang-up calls rejectClick, which sends the refusal, sets the call idle and closes the
        // live screen.
        view = hasViews.findViewById(R.id.view_hangup);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CostumeLiveResponseView_.this.rejectClick();
                }
            });
        }
    }
}
