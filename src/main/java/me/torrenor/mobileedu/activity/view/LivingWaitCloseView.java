/*
 * show fills the views from the shared CallState and hands the tap action on to showEndTips.
 * showEndTips may toast the tip and then opens the quick-reply panel. Picking a reply sends it and
 * then runs the same action as tapping the background: the panel is closed and the call screen
 * finishes. setEndTip must come before show, since show reads the stored tip.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.DuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.IView;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.FaceUtils;
import me.torrenor.mobileedu.util.ToastUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.IFaceUtils;
import me.torrenor.mobileedu.util.interfaces.IMessagePannel;
import me.torrenor.mobileedu.util.interfaces.IToastUtils;
import me.torrenor.mobileedu.views.CGImageView;
import me.torrenor.mobileedu.views.MessagePannel;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Shown when a call ends without having been answered: the peer's avatar and name, the end tip,
 * and a message panel of quick replies. Picking a reply sends it to the peer as a text message;
 * tapping the screen finishes the call screen.
 */
@EViewGroup(R.layout.view_living_wait)
public class LivingWaitCloseView extends RelativeLayout implements IView {

    /**
     * The application object; its resources supply the list of quick replies.
     */
    @App
    MainApp app;
    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageActions;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandler;
    @Bean(FaceUtils.class)
    IFaceUtils faceUtils;
    @Bean(MessagePannel.class)
    IMessagePannel messagePannel;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @Bean(ToastUtils.class)
    IToastUtils toastUtils;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(DBHandler.class)
    IDBHandler dbHandler;
    /**
     * The hosting call activity, asked to finish the call once the user is done here.
     */
    @ContextEvent
    ILiveActivity liveActivity;

    /**
     * The bound views are null-checked in show, so a layout without them does not break the
     * screen.
     */
    @ViewById(R.id.img_avatar_wait)
    CGImageView imgAvatarWait;
    @ViewById(R.id.txt_nickname_wait)
    TextView txtNicknameWait;
    @ViewById(R.id.layout_root)
    RelativeLayout layoutRoot;

    /**
     * Whether showEndTips also toasts the end tip.
     */
    protected boolean showEndTip = true;

    /**
     * null is shown as an empty tip, which skips the toast.
     */
    private String endTip;

    public LivingWaitCloseView(Context context) {
        super(context);
    }

    public LivingWaitCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivingWaitCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEndTip(String endTip, boolean showEndTip) {
        this.endTip = endTip;
        this.showEndTip = showEndTip;
    }

    @Override
    public void show() {
        // Made visible first, so the panel opened below has a shown parent to attach to.
        setVisibility(VISIBLE);
        CallState callState = CallState.getInstance();
        if (imgAvatarWait != null) {
            imgAvatarWait.load(callState.getPeerAvatar(), ImageLoadType.THUMB_ONLY);
        }
        if (txtNicknameWait != null) {
            String name = callState.getNickName();
            // faceUtils turns face codes in the name into images; a missing name leaves the label
            // empty.
            txtNicknameWait.setText(name == null ? "" : faceUtils.getFaceTextImage(name, txtNicknameWait));
        }
        // The same listener finishes the call both after a reply is sent and when the panel is
        // dismissed.
        showEndTips(endTip == null ? "" : endTip, v -> finishCallClick());
    }

    /**
     * Toasts the tip near the top when showEndTip is set, then opens the quick replies.
     */
    protected void showEndTips(String endTipStr, View.OnClickListener listener) {
        // An empty or null tip is never toasted, even when showEndTip is true.
        if (showEndTip && !Utils.isNull(endTipStr)) {
            toastUtils.toastTop(endTipStr, getResources().getDimensionPixelSize(R.dimen.call_tips_top));
        }
        showFinishCallMessagePanel(app.getResources().getStringArray(R.array.call_cancel), listener);
    }

    /**
     * Every entry is a quick reply, sent to the peer as it is.
     */
    protected void showFinishCallMessagePanel(String[] arrays, final View.OnClickListener listener) {
        final String[] items = arrays;
        // The listener is passed twice: once for the item click and again as the panel's own close
        // action.
        messagePannel.showMessagePannel(layoutRoot, items, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fast double taps and out-of-range positions are ignored, so one tap sends at
                // most one message.
                if (Utils.isFastDoubleClick() || position < 0 || position >= items.length) {
                    return;
                }
                // The message is sent before the listener runs, because the listener finishes the
                // call screen.
                sendMessageFromMessagePannel(items[position]);
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        }, listener);
    }

    /**
     * The text goes to the peer of the call that just ended.
     */
    protected void sendMessageFromMessagePannel(String message) {
        String peerId = CallState.getInstance().getPeerId();
        // Nothing is sent without a peer id or text.
        if (!Utils.isNull(peerId) && !Utils.isNull(message)) {
            duduMessageActions.sendMessage(peerId, "text", message);
        }
    }

    @Click(R.id.layout_root)
    void finishCallClick() {
        // The panel is closed before the activity finishes, so it is not left behind over a
        // closing screen.
        messagePannel.cancelMessagePannel();
        liveActivity.finishCall();
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void exit() {
        messagePannel.cancelMessagePannel();
    }

    @Override
    public void showCameraStatus(boolean show) {
    }

    @Override
    public void onCostumeCreated() {
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onPeerProximityChanged() {
    }
}
