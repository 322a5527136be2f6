/*
 * Subclass of NewFriendGroupContctsItem that does its AndroidAnnotations wiring: the constructor
 * injects the user, database and face helpers, and onFinishInflate inflates
 * item_contact_list_with_from into this view and fills the eight view fields. build returns an
 * instance that is already inflated. An instance that has not been through onFinishInflate still
 * has null view fields, so bind would fail on it.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class NewFriendGroupContctsItem_
        extends NewFriendGroupContctsItem
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that later calls skip inflation and notification and
     * only reach the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewFriendGroupContctsItem_(Context context) {
        super(context);
        // init_ runs after the superclass constructor, so context and mRes are already set when
        // the helpers are injected.
        init_();
    }

    public static NewFriendGroupContctsItem build(Context context) {
        NewFriendGroupContctsItem_ instance = new NewFriendGroupContctsItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_contact_list_with_from, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes the listener and the helpers built here register
        // on it; restoring the previous notifier afterwards leaves it as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userHandler = UserHandler_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is by id in the layout just inflated; any id absent from that layout leaves
        // its field null.
        contactFrom = (TextView) hasViews.findViewById(R.id.contact_from);
        imgGender = (IconFontTextView) hasViews.findViewById(R.id.img_gender);
        mTextActionDone = (TextView) hasViews.findViewById(R.id.txt_action_done);
        mImageContactAction = (IconFontTextView) hasViews.findViewById(R.id.contact_action_thumb);
        contactAccept = (TextView) hasViews.findViewById(R.id.txt_contact_accept);
        mActionLayout = (RelativeLayout) hasViews.findViewById(R.id.contact_action_layout);
        contactName = (TextView) hasViews.findViewById(R.id.contact_name);
        contactThumb = (CGImageView) hasViews.findViewById(R.id.contact_thumb);
    }

}
