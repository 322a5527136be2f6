/*
 * Builds a ready-to-use ConversationNewRequestView. The constructor injects the application object
 * and the face and snap helpers, while a notifier is temporarily made current. build then calls
 * onFinishInflate, which inflates item_view_conversation once and fills the view fields through
 * onViewChanged. Rows should be made through build, because bind needs both the injected helpers
 * and the filled view fields.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.MessageSnapUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ConversationNewRequestView_
        extends ConversationNewRequestView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes inflation happen only once, even though both build and the framework may call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConversationNewRequestView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view built in code gets no inflate callback from
     * XML.
     */
    public static ConversationNewRequestView build(Context context) {
        ConversationNewRequestView_ instance = new ConversationNewRequestView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_view_conversation, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current only while it registers and injects, and then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the fields from the children inflated just before; this is called only from the
        // notifyViewChanged call in onFinishInflate.
        txtUnread = (TextView) hasViews.findViewById(R.id.txt_unread);
        txtMessage = (TextView) hasViews.findViewById(R.id.txt_message);
        txtTime = (TextView) hasViews.findViewById(R.id.txt_time);
        imgAvatar = (CGImageView) hasViews.findViewById(R.id.img_avatar);
        txtNickName = (TextView) hasViews.findViewById(R.id.txt_name);
        imgRequestAvatar = (IconFontTextView) hasViews.findViewById(R.id.img_request_avatar);
    }

}
