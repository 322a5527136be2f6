/*
 * Builds a ready-to-use ConversationViewItem. The constructor injects the application object, the
 * group video manager and the face and snap helpers, while this instance's notifier is temporarily
 * current. build then calls onFinishInflate, which inflates item_view_conversation once and fills
 * all eight view fields through onViewChanged. Rows should be made through build, because bind
 * reads both the helpers and the views.
 */
package me.torrenor.mobileedu.adapter.item;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.GroupVideoManager_;
import me.torrenor.mobileedu.util.FaceUtils_;
import me.torrenor.mobileedu.util.MessageSnapUtils_;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class ConversationViewItem_ extends ConversationViewItem implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ConversationViewItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made in code never gets the XML inflate callback, so build triggers it before
     * returning the row.
     */
    public static ConversationViewItem build(Context context) {
        ConversationViewItem_ instance = new ConversationViewItem_(context);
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
        // The previous notifier is saved and restored around the registration and injection, so
        // only this instance's listener is attached to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = MainApp_.getInstance();
        iGroupVideoManager = GroupVideoManager_.getInstance_(getContext(), this);
        faceUtils = FaceUtils_.getInstance_(getContext(), this);
        messageSnapUtils = MessageSnapUtils_.getInstance_(getContext(), this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called once after inflation to fill every view field that bind and its helpers read.
        imgRequestAvatar = (IconFontTextView) hasViews.findViewById(R.id.img_request_avatar);
        txtMessage = (TextView) hasViews.findViewById(R.id.txt_message);
        txtUnread = (TextView) hasViews.findViewById(R.id.txt_unread);
        txtTime = (TextView) hasViews.findViewById(R.id.txt_time);
        imgAvatar = (CGImageView) hasViews.findViewById(R.id.img_avatar);
        tipFlagView = (IconFontTextView) hasViews.findViewById(R.id.txt_tip_flag);
        txtNickName = (TextView) hasViews.findViewById(R.id.txt_name);
        rlTip = (RelativeLayout) hasViews.findViewById(R.id.rl_tip);
    }

}
