/*
 * Shows a live call: the peer's name, a call timer, a video area inside video_container and a
 * hangup button. The base container receives liveChatPreview as its view manager and
 * videoContainer as its surface parent. setPeerContact must come before startCall or startLive,
 * because both read the stored contact. startCall hides the timer and shows a calling message,
 * while startLive starts the preview and shows the timer. showTime changes the timer text at most
 * once per elapsed second, and hangup informs CallService, resets CallState to Idle and asks the
 * host activity to close.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.ILivePreview;
import me.torrenor.mobileedu.activity.view.interfaces.IShowTime;
import me.torrenor.mobileedu.activity.view.interfaces.IView;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.util.TimeUtils;
import me.torrenor.mobileedu.util.interfaces.ITimeUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_live_chatting)
public class LiveChattingView extends BasePreviewContainerView<ILivePreview> implements IView, IShowTime {

    /**
     * Host context seen as ILiveActivity; only the hangup handler uses it.
     */
    @ContextEvent
    ILiveActivity liveActivity;
    @ViewById(R.id.txt_calling)
    TextView callingTxtView;
    @ViewById(R.id.txt_timer)
    TextView txtTimer;
    @ViewById(R.id.video_container)
    RelativeLayout videoContainer;
    /**
     * Stays null until setPeerContact is called; startCall and startLive then show an empty label.
     */
    private DuduContact contact;
    @Bean(LiveChatPreview.class)
    LiveChatPreview liveChatPreview;
    @Bean(TimeUtils.class)
    ITimeUtils timeUtils;
    /**
     * Whole seconds last shown. Starting at 0 means showTime(999) gives 0 and changes nothing,
     * while showTime(1500) gives 1 and updates the text.
     */
    private long previousDisplayTime = 0;

    public LiveChattingView(Context context) {
        super(context);
    }

    public LiveChattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveChattingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ILivePreview createOpenGlViewManager() {
        // The injected preview bean is what the base container uses as its view manager.
        return liveChatPreview;
    }

    @Override
    protected ViewGroup getSurfaceViewContainer() {
        return videoContainer;
    }

    /**
     * 调整视频区域的高度
     *
     * @param width 视频区域的宽度
     * @return 调整后的高度
     */
    public int resizeVideoRegion(int width) {
        // Height is two thirds of the width, multiplied before dividing: width 1080 gives 720, and
        // width 1000 gives 2000 / 3 = 666.
        int videoH = (width * 2 / 3);

        ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
        lp.height = videoH;

        // Setting the params back is what makes the container lay out again with the new height.
        videoContainer.setLayoutParams(lp);
        return videoH;
    }

    /**
     * 获取当前视频区域的高度
     */
    public int getCurrentVideoRegionH() {
        ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
        // Returns the last height set; before any resize this may be a layout constant such as
        // MATCH_PARENT (-1) rather than pixels.
        return lp.height;
    }

    @Override
    public void showCameraStatus(boolean opened) {
    }

    @Override
    public void onStateChanged() {
        // nothing to do;
    }

    @Override
    public void onCostumeCreated() {
    }

    @Override
    public void onPeerProximityChanged() {
    }

    @Override
    public void exit() {
    }


    /**
     * 设置通话对方的联系人信息，用于显示
     */
    public void setPeerContact(DuduContact contact) {
        this.contact = contact;
    }

    public void startLive() {
        // The preview starts before the labels change, so the video begins even if no contact was
        // set.
        liveChatPreview.handleStartLiving();
        txtTimer.setVisibility(VISIBLE);
        if (contact != null) {
            callingTxtView.setText(contact.getShowName());
        } else {
            callingTxtView.setText("");
        }
    }

    public void startCall() {
        txtTimer.setVisibility(GONE);
        if (contact != null) {
            // The peer's display name fills the placeholder in the calling-for text.
            callingTxtView.setText(getContext().getString(R.string.txt_calling_for_sb, contact.getShowName()));
        } else {
            callingTxtView.setText("");
        }
    }


    @Override
    public void showTime(long timeInMillis) {
        // Milliseconds are cut to whole seconds so repeated calls within one second skip the
        // formatting and setText.
        long nowSeconds = timeInMillis / 1000;
        if (nowSeconds != previousDisplayTime) {
            previousDisplayTime = nowSeconds;
            // The full millisecond value, not the rounded seconds, is passed for formatting.
            String time = timeUtils.getCallingTime(timeInMillis, false);
            txtTimer.setText(time);
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Click(R.id.btn_hangup)
    void clickHangup(){
        // The service is told first, then the state goes to Idle, and only then is the activity
        // asked to close the live screen.
        CallService.getInstance().onReceiveHungup();
        CallState.getInstance().setStatus(CallState.Status.Idle);
        liveActivity.closeLive();
    }

}
