/*
 * Shows the chat with one contact on top of the shared chat base. setContact keeps the title, the
 * stranger bar and the send editor in line with the current contact. Server replies about user
 * info, blocking and adding a contact arrive on the UI thread and are applied only when they
 * concern the open chat. During a call the view follows the call's video through its top padding
 * and translation. It holds at most one SingleChatPresentationView: switch2Presentation creates
 * it, and closePresentation removes it, called from switch2Full, switch2chat, hangupLive and a
 * successful exit. Creating and stopping a scene run on background threads.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.ContactsActions;
import me.torrenor.mobileedu.actions.interfaces.IContactsActions;
import me.torrenor.mobileedu.activity.ChatSettingActivity_;
import me.torrenor.mobileedu.adapter.BaseChatListAdapter;
import me.torrenor.mobileedu.adapter.SingleChatListAdapter;
import me.torrenor.mobileedu.adapter.SingleChatListAdapter_;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.RecorderMode;
import me.torrenor.mobileedu.database.entity.ContactType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.sp.SystemSP_;
import me.torrenor.mobileedu.util.ContactCacheManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The chat with one contact. Its title opens the contact's chat settings, the camera icon a call
 * preview; a stranger's chat offers to block them. During a call the chat sits under the call's
 * video (setChatTop) and can give its place to a presentation (switch2Presentation).
 */
@EViewGroup(R.layout.view_single_chat)
public class SingleChatView extends BaseChatView<SingleChatListAdapter, DuduContact> {

    @Pref
    SystemSP_ systemSP;
    @Bean(ContactsActions.class)
    IContactsActions contactsAction;
    @Bean(ContactCacheManager.class)
    IContactCacheManager contactCacheManager;

    @ViewById(R.id.img_empty)
    ImageView imgEmpty;
    @ViewById(R.id.relative_title_avatar)
    RelativeLayout rlTitleAvatar;
    @ViewById(R.id.rl_stranger_contacts_tips)
    RelativeLayout rlStrangerContactsTips;
    @ViewById(R.id.txt_place_holder)
    TextView txtPlaceHolder;
    @ViewById(R.id.txt_title_single)
    TextView txtTitle;

    /**
     * Null whenever no presentation is showing; isInPresentation depends on that.
     */
    private SingleChatPresentationView presentationView;

    public SingleChatView(Context context) {
        super(context);
    }

    public SingleChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void afterViews() {
        initChatViews();
        // Hidden at start; only setContact shows it, for a stranger.
        if (rlStrangerContactsTips != null) {
            rlStrangerContactsTips.setVisibility(GONE);
        }
    }

    @Override
    protected SingleChatListAdapter createAdapter() {
        return SingleChatListAdapter_.getInstance_(getContext());
    }

    @Override
    protected BaseSendEditorView createSendEditorView() {
        return SingleChatSendEditorView_.build(getContext());
    }

    @Override
    protected void onSendEditorViewCreated(BaseSendEditorView editor) {
        // The editor can be created after the contact is set, so the current contact is applied
        // here as well as in setContact.
        applyContactToEditor(getChatEntity());
    }

    @Override
    protected ImageView getEmptyImageView() {
        return imgEmpty;
    }

    private SingleChatSendEditorView getSingleEditor() {
        // Null when the base holds some other kind of editor; every caller then skips its editor
        // work.
        return sendEditorView instanceof SingleChatSendEditorView ? (SingleChatSendEditorView) sendEditorView : null;
    }

    /****************************************** contact ******************************************/

    /**
     * Shows this contact (null when the chat is closed): title, stranger tips, and the editor's
     * mode (a phone contact who is not a user gets the video share recorder).
     */
    public void setContact(DuduContact contact) {
        // Set first, so later reads of getChatEntity in this call and in the adapter see the new
        // contact.
        setChatEntity(contact);
        if (adapter != null) {
            adapter.setContact(contact);
        }
        if (txtTitle != null) {
            // A null contact clears the title; otherwise the name is passed through faceUtils
            // before it is shown.
            txtTitle.setText(contact == null ? "" : faceUtils.getFaceTextImage(contact.getShowName(), txtTitle));
        }
        if (rlStrangerContactsTips != null) {
            rlStrangerContactsTips.setVisibility(isStranger(contact) ? VISIBLE : GONE);
        }
        applyContactToEditor(contact);
    }

    public DuduContact getContact() {
        return getChatEntity();
    }

    private void applyContactToEditor(DuduContact contact) {
        SingleChatSendEditorView editor = getSingleEditor();
        if (editor == null) {
            return;
        }
        editor.setContact(contact);
        boolean local = contact != null && contact.isLocal();
        // A null contact counts as not local, so the editor gets NORMAL mode and a hidden share
        // bar.
        editor.setRecorderMode(local ? RecorderMode.LOCAL_CONTACT : RecorderMode.NORMAL);
        editor.showMyShareVideoRecordBar(local);
    }

    private boolean isStranger(DuduContact contact) {
        // The secretary account is left out even when it is stored as a stranger, so its chat
        // never shows the block bar.
        return contact != null && !contact.isLocal()
                && !BaseChatListAdapter.SECRETARY_UID.equals(contact.getDuduUid())
                && contact.getPersonType() == ContactType.STRANGER;
    }

    /**
     * The contact's details changed: shown again from the store.
     */
    public void updateContact(String uid) {
        DuduContact contact = getChatEntity();
        // Changes to another contact, or arriving while no chat is open, are ignored.
        if (contact == null || uid == null || !uid.equals(contact.getDuduUid())) {
            return;
        }
        DuduContact fresh = dbHandler.getDuduContact(uid);
        // When the store has no record, the contact that is shown stays as it is.
        if (fresh != null) {
            setContact(fresh);
        }
    }

    /**
     * A game message of this chat changed; the page is read again.
     */
    public void refreshGameItem(String sessionUUID) {
        refreshTalkDatas(false, false);
    }

    @ViewInterfaceMethod
    @UiThread
    void getUserInfoResultResp(String uid, DuduContact contact) {
        DuduContact current = getChatEntity();
        // A late answer about a contact who is no longer shown is dropped by comparing the uids.
        if (contact != null && current != null && TextUtils.equals(uid, current.getDuduUid())) {
            setContact(contact);
        }
    }

    @Click(R.id.txt_title_single)
    void titleAvatarClick() {
        DuduContact contact = getChatEntity();
        // Without a contact, or on a repeated quick tap, nothing opens.
        if (contact == null || Utils.isFastDoubleClick("chat.title.avatar")) {
            return;
        }
        ChatSettingActivity_.intent(getContext()).extra("dudu_contact", contact).start();
    }

    /**
     * A call preview with this contact, when no call is going on.
     */
    @Click(R.id.txt_icon_video_call)
    void iconVideoCallClick() {
        DuduContact contact = getChatEntity();
        // Local contacts cannot be called from here.
        if (contact == null || contact.isLocal() || Utils.isFastDoubleClick("chat.call")) {
            return;
        }
        // While a call is in any state other than idle, the tap does nothing.
        if (CallState.getInstance().isIdle()) {
            liveActivity.showCallPreviewView(contact);
        }
    }

    @Click(R.id.btn_block_stranger)
    void btnBlockStranger() {
        DuduContact contact = getChatEntity();
        if (contact == null || Utils.isFastDoubleClick("chat.block.stranger")) {
            return;
        }
        // The dialog stays up until setContactBlackResultResp closes it.
        dialogHandle.showProgressDialog(getContext(), R.string.tip_dialog_waiting);
        contactsAction.setContactBlack(contact, contact.getDuduUid(), true, 1);
    }

    /**
     * A blocked stranger's chat is closed.
     */
    @ViewInterfaceMethod
    @UiThread
    void setContactBlackResultResp(DuduContact contact, boolean isSucc, boolean isBlack, int fromType) {
        // Closed before the result is checked, so the dialog goes away whether the request
        // succeeded or failed.
        dialogHandle.closeProgressDialog();
        if (!isSucc) {
            app.toast(R.string.server_error);
            return;
        }
        // Leaves the chat only when the contact was blocked and is still the open conversation; an
        // unblock, or a result about another contact, changes nothing further.
        if (isBlack && contact != null && TextUtils.equals(contact.getDuduUid(), getConversationId())) {
            if (rlStrangerContactsTips != null) {
                rlStrangerContactsTips.setVisibility(GONE);
            }
            delayToExitChat(false, true);
        }
    }

    @ViewInterfaceMethod
    @UiThread
    void processAddContactResp(int status) {
        if (status == 112) {
            app.toast(R.string.add_contact_request_sent);
        } else if (status == 100) {
            app.toast(R.string.need_network);
        }
    }

    /****************************************** call ******************************************/

    /**
     * Leaves room on top for the call's video.
     */
    public void setChatTop(int top) {
        // A negative top becomes 0, so a top of -12 leaves no top padding.
        setPadding(getPaddingLeft(), Math.max(0, top), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Moves the chat with the call's video while the keyboard or the emoji panel is up.
     */
    public void onChatVideoTrans(int translationY) {
        setTranslationY(translationY);
    }

    /**
     * The call is over: the whole screen is the chat again.
     */
    public void switch2Full() {
        // The presentation is removed before the layout is reset, and the editor leaves video-chat
        // mode last.
        closePresentation();
        setChatTop(0);
        setTranslationY(0);
        if (sendEditorView != null) {
            sendEditorView.setVideoChatMode(false);
        }
    }

    /**
     * Closes the recorder panel when it is open; true when the editor is back to text.
     */
    public boolean switchToEditMode() {
        // Returns true whether or not the panel was open.
        if (sendEditorView != null && sendEditorView.isRecorderViewShow()) {
            sendEditorView.showOrHideRecorderView(false, false);
        }
        return true;
    }

    /**
     * Back from a presentation to the chat under the call's video.
     */
    public void switch2chat() {
        closePresentation();
        if (sendEditorView != null) {
            // Video-chat mode only while the call is in ChatLiving; any other state restores the
            // plain editor.
            sendEditorView.setVideoChatMode(CallState.getInstance().isStatus(CallState.Status.ChatLiving));
        }
    }

    /**
     * The presentation ended (or the call did): the presenter also ends the scene on the server.
     */
    public void hangupLive(boolean stopScene) {
        // Read before closePresentation, which nulls presentationView and would lose the role.
        boolean wasPresenter = presentationView != null && presentationView.isPresenter();
        closePresentation();
        if (stopScene && wasPresenter) {
            stopSceneOnBackground();
        }
        // The layout is reset only when no call remains; during a call the chat keeps its place
        // under the video.
        if (CallState.getInstance().isIdle()) {
            setChatTop(0);
            setTranslationY(0);
        }
    }

    /**
     * Shows the slides over the chat. The side that started the scene leads the pages.
     */
    public void switch2Presentation(VideoSceneInfo videoSceneInfo) {
        if (videoSceneInfo == null) {
            return;
        }
        // Presenter when this user sponsored the scene, or when it is the scene already loaded
        // here with resources: a peer's scene with the same id and three loaded slides still makes
        // this side the presenter.
        boolean presenter = TextUtils.equals(videoSceneInfo.getSponsorId(), configHandler.getUid())
                || (TextUtils.equals(videoSceneInfo.getSceneId(), slideSceneHandler.getSceneId()) && slideSceneHandler.getResourcesSize() > 0);
        // A viewer entering a different scene drops the old slides and takes the new scene id;
        // entering the same scene keeps its images.
        if (!presenter && !TextUtils.equals(videoSceneInfo.getSceneId(), slideSceneHandler.getSceneId())) {
            slideSceneHandler.clearAllImages();
            slideSceneHandler.setSceneId(videoSceneInfo.getSceneId());
        }
        CallState.getInstance().setVideoSceneInfo(videoSceneInfo);
        // Built once and reused; a view that is already running is stopped before start is called
        // again with the new scene.
        if (presentationView == null) {
            presentationView = SingleChatPresentationView_.build(getContext());
            addView(presentationView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            presentationView.stop();
        }
        // Raised above the chat's other children, so the slides cover them.
        presentationView.bringToFront();
        presentationView.start(getChatEntity(), videoSceneInfo, presenter);
        eventSender.sendEnterSingleChatPresentationEvent();
    }

    public boolean isInPresentation() {
        return presentationView != null;
    }

    /**
     * Does nothing when no presentation is showing, so the exit event is sent once per
     * presentation.
     */
    private void closePresentation() {
        if (presentationView != null) {
            presentationView.stop();
            removeView(presentationView);
            presentationView = null;
            eventSender.sendExitSingleChatPresentationEvent();
        }
    }

    @Override
    public void onPPTImageChooseResult(int resultCode, android.content.Intent data) {
        if (presentationView != null && presentationView.isPresenter()) {
            // The paths are null when picking was cancelled or returned no data, and addMoreImages
            // receives that null.
            String[] paths = resultCode == android.app.Activity.RESULT_OK && data != null ? data.getStringArrayExtra("all_path") : null;
            presentationView.addMoreImages(paths);
            return;
        }
        // With no presentation, or as viewer, the base handles the picked images.
        super.onPPTImageChooseResult(resultCode, data);
    }

    /**
     * A presentation needs a call with this contact.
     */
    @Override
    public void onPrepareScene(int type) {
        // A scene needs the call to be in ChatLiving or Living; any other state only shows a
        // toast.
        if (CallState.getInstance().isNotStatus(CallState.Status.ChatLiving)
                && CallState.getInstance().isNotStatus(CallState.Status.Living)) {
            app.toast(R.string.ppt_need_call);
            return;
        }
        super.onPrepareScene(type);
    }

    @Override
    protected void createScene() {
        createSceneOnBackground();
    }

    @Background
    void createSceneOnBackground() {
        // Runs off the UI thread with the current call's room id, then passes the result to
        // processCreateSceneResult.
        VideoSceneInfo info = sceneActions.createNewScene(configHandler.getPhoneCode(), CallState.getInstance().getRoomId(), null, 1);
        processCreateSceneResult(info);
    }

    @Override
    protected void onSceneCreated(VideoSceneInfo videoSceneInfo) {
        // A scene that comes back without a sponsor is marked as this user's, so
        // switch2Presentation makes this side the presenter.
        if (TextUtils.isEmpty(videoSceneInfo.getSponsorId())) {
            videoSceneInfo.setSponsorId(configHandler.getUid());
        }
        switch2Presentation(videoSceneInfo);
    }

    @Background
    void stopSceneOnBackground() {
        // Uses the scene info that switch2Presentation stored in the call state.
        VideoSceneInfo info = CallState.getInstance().getVideoSceneInfo();
        boolean ret = sceneActions.stopScene(configHandler.getPhoneCode(), CallState.getInstance().getRoomId(), info, null);
        processStopSceneResult(ret);
    }

    @UiThread
    void processStopSceneResult(boolean ret) {
        // The local slides and the stored scene are cleared whether or not the server stopped it;
        // a failure is only logged.
        slideSceneHandler.clearAllImages();
        CallState.getInstance().setVideoSceneInfo(null);
        if (!ret) {
            Utils.debug("SingleChatView stop scene failed");
        }
    }

    /****************************************** share to a phone contact ******************************************/

    public void uploadVideoResult(DuduMessage message, boolean isSuccess) {
        SingleChatSendEditorView editor = getSingleEditor();
        // Ignored when the editor is not a single-chat editor.
        if (editor != null) {
            editor.uploadVideoResult(message, isSuccess);
        }
    }

    public void clickShareMoreItem(ShareMoreData data) {
        SingleChatSendEditorView editor = getSingleEditor();
        // Ignored when the editor is not a single-chat editor.
        if (editor != null) {
            editor.clickShareMoreItem(data);
        }
    }

    @Override
    public boolean exit(boolean force) {
        // The base returns true on failure; only a successful exit closes the presentation, so a
        // refused exit leaves it showing.
        boolean fail = super.exit(force);
        if (!fail) {
            closePresentation();
        }
        return fail;
    }
}
