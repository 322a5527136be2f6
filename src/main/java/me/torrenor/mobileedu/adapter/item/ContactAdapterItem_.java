/*
 * Concrete ContactAdapterItem that injects its helpers at construction and binds its child views
 * once the layout is inflated. Construction wires the helpers and runs afterInject; build or
 * onFinishInflate then inflates the layout once and triggers onViewChanged to fill the view
 * fields, so bind works only after that.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.LanguageUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ContactAdapterItem_ extends ContactAdapterItem
        implements HasViews, OnViewChangedListener {
    /**
     * Keeps the layout from being inflated twice if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactAdapterItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view built in code never gets it from an inflater.
     */
    public static ContactAdapterItem build(Context context) {
        ContactAdapterItem_ instance = new ContactAdapterItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_contact_universal, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current while registering and injecting, then restores
        // the previous one so outer views keep their own; afterInject comes after mApp is set
        // because it reads it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        languageUtils = LanguageUtils_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Looks up each child view by id; until this runs every view field is null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTxtContactName = (TextView) hasViews.findViewById(R.id.contact_name);
        viewSplit = hasViews.findViewById(R.id.view_split);
        mFirstLetter = (TextView) hasViews.findViewById(R.id.txt_firstletter);
        rlContactItem = (RelativeLayout) hasViews.findViewById(R.id.relative_contact_item);
        mImageContactAction = (ImageView) hasViews.findViewById(R.id.contact_action_thumb);
        mCircleImageThumbnail = (CGImageView) hasViews.findViewById(R.id.contact_thumb);
        mActionLayout = (RelativeLayout) hasViews.findViewById(R.id.contact_action_layout);
        rightThumb = (IconFontTextView) hasViews.findViewById(R.id.right_thumb);
    }
}
