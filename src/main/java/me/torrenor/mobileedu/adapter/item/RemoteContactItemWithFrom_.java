/*
 * Constructs and wires RemoteContactItemWithFrom. The constructor obtains preferences, the app
 * instance and the four helper beans, and inflating the layout fills every view field through
 * onViewChanged. Obtain rows through build so the views exist before bind reads them; bind on a
 * row whose layout was never inflated would meet null fields.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.UserHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.AnimUtils_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class RemoteContactItemWithFrom_ extends RemoteContactItemWithFrom implements HasViews, OnViewChangedListener {
    /**
     * Keeps onFinishInflate from inflating the layout a second time into the same row.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RemoteContactItemWithFrom_(Context context) {
        super(context);
        init_();
    }

    public static RemoteContactItemWithFrom build(Context context) {
        RemoteContactItemWithFrom_ instance = new RemoteContactItemWithFrom_(context);
        // The row is made in code, not from XML, so the framework never calls onFinishInflate and
        // build does it here.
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
        // Registrations made while this notifier is current go to this row, and the old notifier
        // comes back at the end so nesting does not hand listeners to the wrong owner.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userInfo = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        animUtils = AnimUtils_.getInstance_(getContext(), this);
        userHandler = UserHandler_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once after inflation; each lookup casts to the type the parent field declares, so
        // the layout must give each id that view type.
        mTextContactFrom = (TextView) hasViews.findViewById(R.id.contact_from);
        contactAccept = (TextView) hasViews.findViewById(R.id.txt_contact_accept);
        mTxtContactName = (TextView) hasViews.findViewById(R.id.contact_name);
        imgGender = (IconFontTextView) hasViews.findViewById(R.id.img_gender);
        mImageContactAction = (IconFontTextView) hasViews.findViewById(R.id.contact_action_thumb);
        viewSplit = hasViews.findViewById(R.id.view_split);
        mCircleImageThumbnail = (CGImageView) hasViews.findViewById(R.id.contact_thumb);
        mActionLayout = (RelativeLayout) hasViews.findViewById(R.id.contact_action_layout);
        mTextActionDone = (TextView) hasViews.findViewById(R.id.txt_action_done);
    }
}
