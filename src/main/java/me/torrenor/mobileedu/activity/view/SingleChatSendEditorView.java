/*
 * Chat input bar for a one-to-one conversation. It hands its views to the base editor, then sends
 * text, images, audio and recorded video to the contact set through setContact, and sends nothing
 * while that contact is null. For a local contact, a recorded video takes a share flow instead.
 * The message is built and its file uploaded, uploadVideoResult then asks for a share URL, and
 * getVideoShareUrlResp either parks the URL in temp fields or, if a share item was already picked,
 * shares at once. clickShareMoreItem is the other half of this handshake, so the share fires on
 * whichever of URL and item arrives second. Hiding the recorder later posts the message to the
 * chat and clears the temp state.
 */
package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.activity.view.interfaces.IChatEvent;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.RecorderMode;
import me.torrenor.mobileedu.database.entity.ConversationType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.util.CallUtils;
import me.torrenor.mobileedu.util.DialogHandle;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.ShareMoreUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.ICallUtils;
import me.torrenor.mobileedu.util.interfaces.IDialogHandle;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.IShareMoreUtils;
import me.torrenor.mobileedu.views.MonitoringEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ContextEvent;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;

/**
 * The annotation framework inflates the layout and binds the ViewById fields only when afterViews
 * runs, so those fields are still null inside the constructors.
 */
@EViewGroup(R.layout.view_chat_send_editor)
public class SingleChatSendEditorView extends BaseSendEditorView {
	@ViewById(R.id.edit_chat)
	MonitoringEditText editChat;
	@ViewById(R.id.id_edit_region)
	View editRegion;
	@ViewById(R.id.id_editview_function_region)
	View functionRegion;
    @ViewById(R.id.btn_chat_audio)
	TextView btnAudio;
    @ViewById(R.id.btn_chat_send)
    TextView btnChatSend;
    @ViewById(R.id.rl_my_share_video_record)
    RelativeLayout rlMyShareVideoRecord;
    @ViewById(R.id.btn_chat_emoji)
    ImageView btnChatEmoji;
    @ViewById(R.id.id_ppt_button_progressbar)
    ProgressBar pptProgressbar;

    @ContextEvent
	IChatEvent chatEvent;
    @Bean(DialogHandle.class)
    IDialogHandle dialogHandle;
    @Bean(EventSender.class)
    IEventSender eventSender;
    @Bean(CallUtils.class)
    ICallUtils callUtils;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(ShareMoreUtils.class)
    IShareMoreUtils shareMoreUtils;
    private DuduContact contact;
    /**
     * Video message being shared to a local contact. It is set when recording ends, replaced by
     * the upload and URL responses, and reset to null once it is posted to the chat.
     */
    private DuduMessage currentMessage;

    /**
     * Message and URL kept when the share URL arrives before the user picks a share item. A
     * non-null tempShareUrl makes clickShareMoreItem share at once.
     */
    private DuduMessage tempMessage;
    private String tempShareUrl;
    /**
     * Retry flags set when the upload or the URL fetch fails. The next clickShareMoreItem repeats
     * the failed step and clears its flag.
     */
    private boolean needReupload = false;
    private boolean needRerefetchUrl = false;
    /**
     * Burn mode of the last recorded video, reused when its upload is retried.
     */
    private boolean isBurned = false;
    private String previewThumbPath;
    /**
     * Share item picked while the URL was still pending. Non-null means getVideoShareUrlResp
     * shares as soon as the URL arrives.
     */
    private ShareMoreData tempShareMoreData;

    public SingleChatSendEditorView(Context context) {
		super(context);
	}

	public SingleChatSendEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleChatSendEditorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    public DuduContact getContact() {
        return contact;
    }

    @Override
	@AfterViews
	public void afterViews() {
		// The base class works through these base references, so they must be assigned before
		// super.afterViews runs.
		baseEditChat = editChat;
		baseBtnEmoji = btnChatEmoji;
        baseBtnRecorder = btnAudio;
        baseBtnSend = btnChatSend;
		baseEditRegion = editRegion;
		baseFunctionRegion = functionRegion;
        basePptOngoingProgressbar = pptProgressbar;
        super.afterViews();

        // Returning true consumes every touch that reaches the edit region's own listener, so it
        // goes no further.
        editRegion.setOnTouchListener((view, event) -> true);
        //设置直播点击状态
        if (CallState.getInstance().isStatus(CallState.Status.ChatLiving)) {
            setVideoChatMode(true);
        }
	}

    @Override
    public void doVideoCall() {
        if (contact == null) {
            return;
        }
        // A call starts only when the call service is idle; otherwise the tap is ignored. The cast
        // requires the view's context to be an Activity, and any exception is only printed.
        if (CallService.getInstance().isIdle()) {
            try {
                Utils.autoCloseKeyboard((Activity) getContext(), editChat);
                liveActivity.startCall(contact.getDuduUid(), contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @UiThread
    @ViewInterfaceMethod
    @Override
    public void sendMessageResponse(DuduMessage msg) {
        Utils.debug("sendMessageResponse");
        // Responses for other conversations are dropped. Only a message whose conversation id
        // equals this contact's uid reaches the listener.
        if (contact != null && msg.getConversationId().equals(contact.getDuduUid())) {
            if (messageAddListener != null) {
                messageAddListener.onAddOneMessage(msg);
            }
        }
    }

    @Override
    public void onAudioRecorded(int recordTime, String audioFile) {
        super.onAudioRecorded(recordTime, audioFile);
        // The recorded length goes with the file, and nothing is sent without a contact.
        if (contact != null) {
            duduMessageAction.sendAudioMessage(audioFile, contact.getDuduUid(), false, contact.getSetting(), recordTime);
        }
    }

    @Override
    public void onVideoPreviewThumbObtained(String previewThumbPath) {
        // Kept so buildShareMoreData can attach the thumbnail to share items.
        this.previewThumbPath = previewThumbPath;
    }

    @Override
    public void onVideoRecorded(String videoFile, String videoPreviewThumb, int recordTime, boolean isOpenBurnMode, int filterType, boolean isFrontCamera) {
        super.onVideoRecorded(videoFile, videoPreviewThumb, recordTime, isOpenBurnMode, filterType, isFrontCamera);
        if (contact != null) {
            // Local contacts get the share flow. The share view shows first with no URL, and the
            // file uploads right away so the URL can be fetched while the user chooses a target.
            // Other contacts get a plain video message.
            if (contact.isLocal()) {
                ShareMoreData shareMoreData = buildShareMoreData(null, null);
                videoAudioRecorderView.showShareView(shareMoreData);
                currentMessage = duduMessageAction.buildJumpVideoMessage(videoFile, videoPreviewThumb,
                        recordTime, contact.getDuduUid(), false, contact.getSetting(), isOpenBurnMode, filterType, isFrontCamera
                );
                Utils.debug("CurrentMessage: build >>"+ currentMessage);
                isBurned = isOpenBurnMode;
                // The upload result comes back through uploadVideoResult.
                duduMessageAction.sendJumpVideoFile(currentMessage, 0, isBurned);
            } else {
                duduMessageAction.sendJumpVideoMessage(videoFile, videoPreviewThumb,
                        recordTime, contact.getDuduUid(), false, contact.getSetting(), isOpenBurnMode, filterType, isFrontCamera
                );
            }
        }
    }

    @Override
    public void showOrHideRecorderView(boolean isShow, boolean animate) {
        if (!isShow) {
            // Hiding posts the current message to the chat after 300 ms. With no share item
            // chosen, hiding a shown recorder counts as a cancelled share.
            refreshChatList(currentMessage);
            // This runs before super hides the view, so isRecorderViewShow still reports the state
            // before hiding.
            if (tempShareMoreData == null && isRecorderViewShow()) {
                analyticsUtils.addSingleEvent("local_share_video_fail_cancel");
            }
        }
        super.showOrHideRecorderView(isShow, animate);
    }

    public void uploadVideoResult(DuduMessage msg, boolean success) {
        // Ignored unless the contact is local. On success the next step is fetching the share URL,
        // answered in getVideoShareUrlResp. On failure the dialog closes and needReupload makes
        // the next share-item click upload again.
        if (contact != null && contact.isLocal()) {
            Utils.debug("UploadVideo: uploadVideoResult end >> getURL");
            currentMessage = msg;
            dbHandler.updateDuduMessage(currentMessage);
            if (success) {
                duduMessageAction.getVideoShareUrl(currentMessage, true);
            } else {
                dialogHandle.closeProgressDialog();
                app.toast(R.string.tips_avatar_upload_failed);
                needReupload = true;
            }
        }
    }

    @UiThread
    @ViewInterfaceMethod
    void getVideoShareUrlResp(String shareUrl, final DuduMessage msg, boolean isInteractive) {
        Utils.debug("UploadVideo: getVideoShareUrlResp");
        Utils.debug("ShareMore: getVideoShareUrlResp func >> tempShareMoreData is Null " + (tempShareMoreData == null));
        // With no URL, a refetch is flagged for the next share-item click instead of retrying
        // here.
        if (Utils.isNull(shareUrl)) {
            needRerefetchUrl = true;
            dialogHandle.closeProgressDialog();
            app.toast(R.string.tips_avatar_upload_failed);
        } else {
            currentMessage = msg;
            dbHandler.updateDuduMessage(currentMessage);
            Utils.debug("CurrentMessage: Resp >>" + currentMessage);
            // Example: if the URL arrives first it is parked in the temp fields, and a later item
            // click shares from them. If the item was clicked first, tempShareMoreData is set and
            // the share happens here.
            if (tempShareMoreData == null) {
                tempMessage = msg;
                tempShareUrl = shareUrl;
            } else {
                updateDataAndShare(shareUrl, msg, tempShareMoreData.getType());
                refreshAndHideShareMoreView();
            }
        }
    }

    /**
     * The delay lets the share start before the recorder hides. Hiding then queues the chat post
     * after another 300 ms.
     */
    @UiThread(delay = 300)
    void refreshAndHideShareMoreView() {
        showOrHideRecorderView(false, true);
    }

    public void clickShareMoreItem(ShareMoreData shareMoreData) {
        Utils.debug("ShareMore: clickShareMoreItem func >> tempShareUrl is Null "+ (tempShareUrl == null));
        if (!network.isNetworkAvailable()) {
            app.toast(R.string.need_network);
        } else if (tempShareUrl == null) {
            this.tempShareMoreData = shareMoreData;
            dialogHandle.showProgressDialog(getContext(), getDialogContent(shareMoreData), false);
            if (needReupload) {
                currentMessage.setMsgStatus(-1);
                duduMessageAction.sendJumpVideoFile(currentMessage, 0, isBurned);
                needReupload = false;
            }
            if (needRerefetchUrl) {
                duduMessageAction.getVideoShareUrl(currentMessage, true);
                needRerefetchUrl = false;
            }
        } else {
            this.tempShareMoreData = shareMoreData;
            updateDataAndShare(tempShareUrl, tempMessage, shareMoreData.getType());
            refreshAndHideShareMoreView();
        }
    }

    /**
     * Example: type 9 or 10 gives the fetching-URL text; any other type gives the uploading text.
     */
    private int getDialogContent(ShareMoreData shareMoreData) {
        return shareMoreData.getType() == 9 || shareMoreData.getType() == 10 ? R.string.tip_dialog_fetching_url : R.string.tip_dialog_uploading;
    }

    private void updateDataAndShare(String shareUrl, final DuduMessage msg, int shareType) {
        // The dialog closes and the recorder hides, which queues the chat post, before the share
        // item is built. The recorder's share list is then updated and the item handed to
        // shareMoreUtils.
        dialogHandle.closeProgressDialog();
        showOrHideRecorderView(false, true);

        ShareMoreData shareMoreData = buildShareMoreData(shareUrl, msg);
        shareMoreData.setType(shareType);
        videoAudioRecorderView.updateShareMoreDatas(shareMoreData);
        shareMoreUtils.share(shareMoreData);
    }

    private void clearShareMoreTemp() {
        tempShareUrl = null;
        tempShareMoreData = null;
        tempShareMoreData = null;
    }

    @UiThread(delay = 300)
    void refreshChatList(DuduMessage msg) {
        // Only a local contact's non-null message is posted. currentMessage and the temp share
        // state are reset afterwards, so the next recording starts clean. msg is the value passed
        // when the hide began, 300 ms earlier.
        if (contact != null && contact.isLocal() && msg != null) {
            videoAudioRecorderView.playRecordSendSound();
            eventSender.newMessages(new DuduMessage[]{msg}, false);
            currentMessage = null;
            clearShareMoreTemp();
            Utils.debug("CurrentMessage: reset to null >> " + currentMessage);
        }
    }

    private ShareMoreData buildShareMoreData(String shareUrl, final DuduMessage msg) {
        String title = getContext().getString(R.string.share_video_title);
        String content = getContext().getString(R.string.share_video_desc_interactive);
        // The type starts at -1, and updateDataAndShare sets the real one. This needs a non-null
        // contact and uses the thumbnail from onVideoPreviewThumbObtained.
        return new ShareMoreData(-1, title , content, shareUrl, previewThumbPath, msg, contact.isLocal());
    }

    public void showMyShareVideoRecordBar(boolean isShow) {
        if (isShow) {
            showMyShareBar();
        } else {
            hideMyShareBar();
        }
    }

    @Override
    public void setRecorderMode(RecorderMode recorderMode) {
        super.setRecorderMode(recorderMode);
        // SHARE and LOCAL_CONTACT modes show only tab 0; other modes show tabs 0 and 1.
        if (recorderMode == RecorderMode.SHARE || recorderMode == RecorderMode.LOCAL_CONTACT) {
            configRecorderTabs(0);
        } else {
            configRecorderTabs(0, 1);
        }
    }

    private void showMyShareBar() {
        rlMyShareVideoRecord.setVisibility(VISIBLE);
        editRegion.setVisibility(GONE);
        functionRegion.setVisibility(GONE);
    }

    private void hideMyShareBar() {
        rlMyShareVideoRecord.setVisibility(GONE);
        // The editor state goes back to setVideoChatMode, which is on while the call state is
        // living or chat-living.
        setVideoChatMode(CallState.getInstance().isStatus(CallState.Status.ChatLiving)
                || CallState.getInstance().isStatus(CallState.Status.Living));
    }

    @Click(R.id.rl_my_share_video_record)
    void onMyShareVideoRecordClick() {
        // Taps that come too close together are ignored, using this key for the check.
        if (!Utils.isFastDoubleClick("my_share_video_record_click")) {
            onRecorderButtonClick();
        }
    }

    @Override
    public void onKeyBoardShow() {
        super.onKeyBoardShow();
        liveActivity.onKeyBoardShow();
    }

    @Override
    public void onKeyBoardHide() {
        super.onKeyBoardHide();
        liveActivity.onKeyBoardHide();
        // While the emoji panel is being added the share bar is left alone. Otherwise it shows
        // only in SHARE or LOCAL_CONTACT mode.
        if (!isAddEmoji()) {
            showMyShareVideoRecordBar(recorderMode == RecorderMode.SHARE || recorderMode == RecorderMode.LOCAL_CONTACT);
        }
    }

    @Override
    protected void sendTextMessage(String str) {
        if (contact != null) {
            sendTextMessage(str, contact.getDuduUid(), contact.getSetting(), ConversationType.USER, 0);
        }
    }

    @Override
    protected void sendImage(String[] paths) {
        if (contact != null) {
            // The contact is wrapped in a one-element array because compressImagesAndSend takes
            // several contacts.
            duduMessageAction.compressImagesAndSend(paths, new DuduContact[]{contact}, false);
        }
    }

    @Override
    public EditText getEditText() {
        return editChat;
    }

    @Override
    public void setVideoChatMode(boolean isVideoChatMode) {
        super.setVideoChatMode(isVideoChatMode);
        // The send button shows whenever the record button would not.
        showTextSendButton(!needShowRecordButtonOnTextChange());
    }

    @Override
    protected boolean needShowRecordButtonOnTextChange() {
        // The record button shows on text change only outside video chat mode and when no call is
        // previewing or in progress.
        return !isVideoChatMode() && !CallState.getInstance().isStatus(CallState.Status.PreviewCalling) && !CallState.getInstance().isStatus(CallState.Status.Calling);
    }

}
