/*
 * Subclass of MyGroupsViewItem that does its AndroidAnnotations wiring: the constructor injects
 * faceUtils, and onFinishInflate inflates item_my_groups into this view and fills the three view
 * fields. build returns an instance that is already inflated and ready for bind, while one made
 * with the constructor alone keeps null view fields until onFinishInflate runs.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class MyGroupsViewItem_ extends MyGroupsViewItem
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that any repeat call skips inflation and notification
     * and only reaches the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyGroupsViewItem_(Context context) {
        super(context);
        init_();
    }

    public static MyGroupsViewItem build(Context context) {
        MyGroupsViewItem_ instance = new MyGroupsViewItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_my_groups, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // While this view's notifier is current, the listener registration and the bean created
        // here attach to it; the previous notifier is restored afterwards so it is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once the layout is inflated and looks up each annotated view by id inside it.
        txtGroupName = ((TextView) hasViews.findViewById(R.id.txt_group_name));
        splitBottom = hasViews.findViewById(R.id.split_bottom);
        groupAvatar = ((CGImageView) hasViews.findViewById(R.id.iv_group_avatar));
    }
}
