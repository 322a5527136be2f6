/*
 * Constructs and wires RemoteContactItemNoFrom. The constructor obtains preferences, the app
 * instance and the helper beans, and inflating the layout then looks up every child view into the
 * parent's fields. Callers should obtain rows through build, which inflates at once, so the view
 * fields are set before bind runs.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class RemoteContactItemNoFrom_ extends RemoteContactItemNoFrom implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated into this row only once, even if the method
     * is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RemoteContactItemNoFrom_(Context context) {
        super(context);
        init_();
    }

    /**
     * A row created in code is not inflated by the framework, so build calls onFinishInflate
     * itself before returning the row.
     */
    public static RemoteContactItemNoFrom build(Context context) {
        RemoteContactItemNoFrom_ instance = new RemoteContactItemNoFrom_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_contacts_list_no_from, this);
            // Notifying triggers onViewChanged, which fills the view fields; until then they are
            // null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this row's notifier makes the listener registration below attach to this
        // row; the previous notifier is restored at the end so an enclosing component's
        // registrations are not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        userInfo = new UserInfoSP_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        dbHandler = DBHandler_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contactAccept = (TextView) hasViews.findViewById(R.id.txt_contact_accept);
        actionThumb = (IconFontTextView) hasViews.findViewById(R.id.contact_action_thumb);
        actionLayout = (RelativeLayout) hasViews.findViewById(R.id.contact_action_layout);
        mViewThumb = (CGImageView) hasViews.findViewById(R.id.contact_thumb);
        mContactName = (TextView) hasViews.findViewById(R.id.contact_name);
        imgGender = (IconFontTextView) hasViews.findViewById(R.id.img_gender);
        actionDone = (TextView) hasViews.findViewById(R.id.txt_action_done);
    }
}
