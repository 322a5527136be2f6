/*
 * Builds a ready-to-use ContactBlacklistItem. Its constructors inject the face-text helper, and
 * the build factories then call onFinishInflate, which inflates item_contact_list_with_from into
 * this view and fills every view field through onViewChanged. init_ swaps in this instance's
 * notifier, so the listener registration is attached to this view, and then restores the previous
 * notifier. Rows should be made through build, because only onFinishInflate fills the fields that
 * bind reads.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ContactListType;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ContactBlacklistItem_
        extends ContactBlacklistItem
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate call, from build or from the framework, from adding the
     * layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactBlacklistItem_(Context context) {
        super(context);
        init_();
    }

    public ContactBlacklistItem_(Context context, ContactListType type) {
        super(context, type);
        init_();
    }

    /**
     * The view is created in code rather than from XML, so onFinishInflate is called here by hand
     * to inflate and bind the views before the row is returned.
     */
    public static ContactBlacklistItem build(Context context) {
        ContactBlacklistItem_ instance = new ContactBlacklistItem_(context);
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
        // replaceNotifier returns the notifier that was active before; it is put back at the end
        // so the registration below applies only to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ContactBlacklistItem build(Context context, ContactListType type) {
        ContactBlacklistItem_ instance = new ContactBlacklistItem_(context, type);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgGender = (IconFontTextView) hasViews.findViewById(R.id.img_gender);
        contactName = (TextView) hasViews.findViewById(R.id.contact_name);
        mTextActionDone = (TextView) hasViews.findViewById(R.id.txt_action_done);
        contactFrom = (TextView) hasViews.findViewById(R.id.contact_from);
        contactThumb = (CGImageView) hasViews.findViewById(R.id.contact_thumb);
        contactAccept = (TextView) hasViews.findViewById(R.id.txt_contact_accept);
        mActionLayout = (RelativeLayout) hasViews.findViewById(R.id.contact_action_layout);
        mImageContactAction = (IconFontTextView) hasViews.findViewById(R.id.contact_action_thumb);
    }

}
