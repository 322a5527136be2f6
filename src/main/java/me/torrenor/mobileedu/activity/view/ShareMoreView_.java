/*
 * Completes ShareMoreView's setup. Its constructors create the preference helper, and the first
 * onFinishInflate inflates the share layout into the view and then looks up the grid. build
 * creates an instance in code and calls onFinishInflate itself, because no layout inflater does so
 * for it.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.sp.UserInfoSP_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ShareMoreView_ extends ShareMoreView implements HasViews, OnViewChangedListener {

    /**
     * Makes onFinishInflate inflate and look up views only once, however often it is called.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShareMoreView_(Context context) {
        super(context);
        init_();
    }

    public ShareMoreView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ShareMoreView build(Context context) {
        ShareMoreView_ instance = new ShareMoreView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ShareMoreView build(Context context, AttributeSet attrs) {
        ShareMoreView_ instance = new ShareMoreView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_share_more, this);
            // Runs onViewChanged once the child views exist, which assigns listApps.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's own notifier while registering, then restores the previous one, so
        // the listener goes only to the notifier that onFinishInflate fires.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userInfoSp = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs listApps is null, which is why initDatas checks it.
        listApps = (RecyclerView) hasViews.findViewById(R.id.rv_share_more);
    }
}
