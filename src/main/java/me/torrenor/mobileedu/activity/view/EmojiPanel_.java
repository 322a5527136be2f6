/*
 * Wraps EmojiPanel with its dependency wiring and view binding. Each constructor runs init_, which
 * fills the helper fields through their getInstance_ factories. onFinishInflate inflates
 * layout_chat_face into this view once and then fires the notifier, which calls onViewChanged.
 * onViewChanged binds the RecyclerView, ViewPager and RadioGroup fields and then runs afterViews.
 * The static build methods call onFinishInflate by hand, because a panel made in code is never
 * inflated from XML.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.FaceSwitchAdapter_;
import me.torrenor.mobileedu.handler.FileHandler_;
import me.torrenor.mobileedu.util.AnalyticsUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.ImageUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class EmojiPanel_
        extends EmojiPanel
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so the layout is inflated and the views are bound only
     * once, even if both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EmojiPanel_(Context context) {
        super(context);
        init_();
    }

    public EmojiPanel_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EmojiPanel_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static EmojiPanel build(Context context) {
        EmojiPanel_ instance = new EmojiPanel_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_chat_face, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's own notifier the current one while the helpers are created, so that
        // this view and any listener the helpers register attach to it. The previous notifier is
        // restored afterwards, so other views being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Every helper field is filled here in the constructor, so they can already be used when
        // afterViews runs.
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        switchAdapter = FaceSwitchAdapter_.getInstance_(getContext(), this);
        fileHandler = FileHandler_.getInstance_(getContext(), this);
        analyticsUtils = AnalyticsUtils_.getInstance_(getContext(), this);
        imageUtils = ImageUtils_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static EmojiPanel build(Context context, AttributeSet attrs) {
        EmojiPanel_ instance = new EmojiPanel_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EmojiPanel build(Context context, AttributeSet attrs, int defStyleAttr) {
        EmojiPanel_ instance = new EmojiPanel_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // These lookups only succeed after the inflate in onFinishInflate, which is the only
        // caller path that fires the notifier.
        listFaceSwitch = (RecyclerView) hasViews.findViewById(R.id.list_face_switch);
        pagerFaces = (ViewPager) hasViews.findViewById(R.id.pager_faces);
        groupIndicator = (RadioGroup) hasViews.findViewById(R.id.group_indicator);
        // Runs last, so afterViews can rely on all three view fields being assigned.
        afterViews();
    }

}
