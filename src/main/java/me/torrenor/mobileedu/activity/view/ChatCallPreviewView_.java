/*
 * Supplies the dependencies and view bindings for ChatCallPreviewView. Each constructor calls
 * init_, which installs this view's notifier for a while and registers the view as its listener.
 * It then creates the collaborators and puts the previous notifier back. onFinishInflate inflates
 * the layout once and fires the notifier, which calls onViewChanged to bind the video container
 * and both buttons. The build factories call onFinishInflate themselves, because a view made in
 * code is not inflated from XML.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.handler.CameraHandler_;
import me.torrenor.mobileedu.handler.EventSender_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ChatCallPreviewView_ extends ChatCallPreviewView implements HasViews, OnViewChangedListener {

    /**
     * Ensures the layout is inflated and bound only once, even if onFinishInflate is called more
     * than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatCallPreviewView_(Context context) {
        super(context);
        init_();
    }

    public ChatCallPreviewView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatCallPreviewView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calling onFinishInflate here gives a view made in code the same children and bindings as one
     * inflated from XML.
     */
    public static ChatCallPreviewView build(Context context) {
        ChatCallPreviewView_ instance = new ChatCallPreviewView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's children directly to this view.
            inflate(getContext(), R.layout.view_chat_call_preview, this);
            // Calls the listeners registered in init_, which here is onViewChanged, so the fields
            // and click listeners are set at this point.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent runs after the bindings, so it already sees videoContainer set.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was active; it is restored at the end, so
        // other views built later do not register with this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        liveChatPreview = LiveChatPreview_.getInstance_(getContext(), this);
        cameraHandler = CameraHandler_.getInstance_(getContext(), this);
        // The proxy sends ILiveActivity calls to the hosting context.
        liveActivity = ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ChatCallPreviewView build(Context context, AttributeSet attrs) {
        ChatCallPreviewView_ instance = new ChatCallPreviewView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatCallPreviewView build(Context context, AttributeSet attrs, int defStyle) {
        ChatCallPreviewView_ instance = new ChatCallPreviewView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes the layout's video_container is a RelativeLayout.
        videoContainer = (RelativeLayout) hasViews.findViewById(R.id.video_container);

        View view_btn_close = hasViews.findViewById(R.id.btn_close);
        // A layout without this button just gets no listener; each click calls the parent's
        // handler.
        if (view_btn_close != null) {
            view_btn_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatCallPreviewView_.this.btnCloseClick();
                }
            });
        }

        View view_btn_call = hasViews.findViewById(R.id.btn_call);
        if (view_btn_call != null) {
            view_btn_call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatCallPreviewView_.this.btnCallClick();
                }
            });
        }
    }

}
