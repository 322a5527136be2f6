/*
 * Builds CallWaitCloseView either in code or from XML. Each constructor injects the helper beans.
 * onFinishInflate inflates view_calling_wait_close once and fires the view-changed notification,
 * and onViewChanged then binds the avatar, nickname and root views and hooks a root click to
 * finishCallClick. The static build methods run the constructor and onFinishInflate together, so a
 * view made in code is fully bound before it is returned.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions_;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.EventSender_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.DialogHandle_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.ToastUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.MessagePannel_;

import org.androidannotations.api.ReflectInterfaceProxy;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class CallWaitCloseView_
    extends CallWaitCloseView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier: the listener registered in init_ is collected here and fired once
     * inflation is done.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CallWaitCloseView_(Context context) {
        super(context);
        init_();
    }

    public CallWaitCloseView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CallWaitCloseView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static CallWaitCloseView build(Context context) {
        CallWaitCloseView_ instance = new CallWaitCloseView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Children are added to this view first, then the listeners bind their fields.
            // super.onFinishInflate runs afterwards, so the parent already sees bound views.
            inflate(getContext(), R.layout.view_calling_wait_close, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's own, so the registration
        // below and the beans created here attach to this view. The old notifier is restored at
        // the end, so construction elsewhere is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        duduMessageActions = DuduMessageActions_.getInstance_(getContext(), this);
        dialogHandler = DialogHandle_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        messagePannel = MessagePannel_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        toastUtils = ToastUtils_.getInstance_(getContext(), this);
        eventSender = EventSender_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        // liveActivity forwards ILiveActivity calls by reflection to matching methods of the
        // context this view was created with.
        liveActivity = ((ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext()) );
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CallWaitCloseView build(Context context, AttributeSet attrs) {
        CallWaitCloseView_ instance = new CallWaitCloseView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CallWaitCloseView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CallWaitCloseView_ instance = new CallWaitCloseView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgAvatarWait = ((CGImageView) hasViews.findViewById(R.id.img_avatar_wait));
        txtNicknameWait = ((TextView) hasViews.findViewById(R.id.txt_nickname_wait));
        layoutRoot = ((RelativeLayout) hasViews.findViewById(R.id.layout_root));
        // If the layout has no layout_root, findViewById returns null and no click handler is set.
        // Otherwise tapping the root ends the call through finishCallClick.
        if (layoutRoot!= null) {
            layoutRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallWaitCloseView_.this.finishCallClick();
                }
            });
        }
    }
}
