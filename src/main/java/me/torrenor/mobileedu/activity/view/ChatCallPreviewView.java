/*
 * Shows a local camera preview for a chosen contact before a call is placed. show sets the call
 * state to PreviewCalling, registers with the lifecycle, starts the camera and makes the view
 * visible. hide and detaching undo the registration. The base class gets its preview manager and
 * surface container from the two overrides. The close button resets state only while previewing or
 * idle, but sends the close event every time. The call button hands the stored contact to the host
 * activity.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobileedu.activity.view.interfaces.ILivePreview;
import me.torrenor.mobileedu.activity.view.interfaces.IView;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_chat_call_preview)
public class ChatCallPreviewView extends BasePreviewContainerView<ILivePreview> implements IView {

    /**
     * Filled with the hosting context seen as an ILiveActivity; the close and call handlers rely
     * on it.
     */
    @ContextEvent
    ILiveActivity liveActivity;

    @ViewById(R.id.video_container)
    RelativeLayout videoContainer;

    @Bean(LiveChatPreview.class)
    LiveChatPreview liveChatPreview;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;

    /**
     * Stays null until setContact runs; btnCallClick does nothing while it is null.
     */
    private DuduContact contact;

    public ChatCallPreviewView(Context context) {
        super(context);
    }

    public ChatCallPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatCallPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ILivePreview createOpenGlViewManager() {
        return liveChatPreview;
    }

    @Override
    protected ViewGroup getSurfaceViewContainer() {
        return videoContainer;
    }

    @Override
    public void show() {
        // The state is set before the camera starts, so the close handler's PreviewCalling check
        // holds from here.
        CallState.getInstance().setStatus(CallState.Status.PreviewCalling);
        registerLifeCycle();
        cameraHandler.startCamera(null, false, true);
        setVisibility(VISIBLE);
    }

    @Override
    public void showCameraStatus(boolean open) {

    }

    @Override
    public void hide() {
        setVisibility(GONE);
        unregisterLifeCycle();
    }

    @Override
    public void onStateChanged() {

    }

    @Override
    public void onCostumeCreated() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here as well undoes the registration from show even when hide is never
        // called.
        unregisterLifeCycle();
    }

    public int resizeVideoRegion(int width) {
        // Integer math gives a height of two-thirds of the width, e.g. 1080 gives 720 and 100
        // gives 66 (200 / 3, rounded down).
        int height = width * 2 / 3;
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.height = height;
        videoContainer.setLayoutParams(layoutParams);

        // Returns the height it applied, so the caller can use it without measuring.
        return height;
    }

    @Override
    public void onPeerProximityChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same camera start as in show, so the preview comes back after the host resumes.
        cameraHandler.startCamera(null, false, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraHandler.stopCamera(null);
    }

    @Override
    public void exit() {

    }

    @Click(R.id.btn_close)
    void btnCloseClick() {
        // Repeated taps within the guard's interval for key "chat.call" are ignored.
        if (Utils.isFastDoubleClick("chat.call")) {
            return;
        }
        // Outside these two states, e.g. once a call has started, the state, surface and camera
        // are left as they are.
        if (CallState.getInstance().isStatus(CallState.Status.PreviewCalling)
                || CallState.getInstance().isIdle()) {
            CallState.getInstance().setStatus(CallState.Status.Idle);
            hideSurfaceView();
            liveActivity.hideCallPreviewView();
            cameraHandler.stopCamera(null);
        }
        // Runs in every state, even when the branch above was skipped.
        eventSender.sendCallPreviewViewClose();
    }

    @Click(R.id.btn_call)
    void btnCallClick() {
        // Uses its own key, "user.call", separate from the close button's.
        if (Utils.isFastDoubleClick("user.call")) {
            return;
        }
        if (null == contact) {
            return;
        }
        // The contact's uid is passed with the contact itself.
        liveActivity.startCall(contact.getDuduUid(), contact);
    }

    public void setContact(DuduContact contact) {
        this.contact = contact;
    }
}
