/*
 * Runs a group conversation's screen and picks one of four title states from the group's call, as
 * last read from the server, and the global call state: no call, connecting, another member's call
 * offered (speak, watch or ignore), or live in the call with the members' video. Server answers
 * and call events lead back to refreshGroupVideoState or to a fresh read of the call. While live,
 * one background loop sends this speaker's camera and mute state every three seconds and another
 * shows the traffic every second; both end once groupLiving is false. A presentation view can
 * cover the chat during the call; its scene is created and stopped on background threads.
 */
package me.torrenor.mobileedu.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.actions.GroupActions;
import me.torrenor.mobileedu.actions.GroupVideoActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobileedu.activity.GroupInfoActivity_;
import me.torrenor.mobileedu.activity.GroupSettingActivity_;
import me.torrenor.mobileedu.activity.view.interfaces.IGroupChatView;
import me.torrenor.mobileedu.activity.view.interfaces.IGroupVideoPreview;
import me.torrenor.mobileedu.adapter.GroupChatListAdapter;
import me.torrenor.mobileedu.adapter.GroupChatListAdapter_;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.constant.MessageType;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.events.GroupCallCommand;
import me.torrenor.mobileedu.events.GroupVideoEvent;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.handler.GroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.GroupVideoManager;
import me.torrenor.mobileedu.handler.SystemStatus;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobileedu.handler.interfaces.ISystemStatus;
import me.torrenor.mobileedu.model.MemberInfo;
import me.torrenor.mobileedu.model.PraiseVideoExtra;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.net.protocol.VideoSceneInfo;
import me.torrenor.mobileedu.sp.CostumSP_;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.AnalyticsUtils;
import me.torrenor.mobileedu.util.ContactCacheManager;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.LocalMessageUtils;
import me.torrenor.mobileedu.util.NetworkUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IAnalyticsUtils;
import me.torrenor.mobileedu.util.interfaces.IContactCacheManager;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;
import me.torrenor.mobileedu.util.interfaces.ILocalMesssageUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;
import me.torrenor.mobileedu.util.interfaces.IUtils;
import me.torrenor.mobileedu.views.IconFontTextView;
import me.torrenor.voip.VoipStatistics;

import com.palmwin.proxy.JsonProxy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewInterfaceMethod;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat of a group, with its video call. Without a call the title offers to start one; while
 * another member's call runs a tip offers to join (speak) or watch it, or to ignore it; while
 * this user is in the group's call its members' video shows over the chat, with buttons to turn
 * the camera round and to hang up. During the call the speakers' state is sent to the call every
 * few seconds, and a presentation can be shown over the chat.
 */
@EViewGroup(R.layout.view_group_chat)
public class GroupChatView extends BaseChatView<GroupChatListAdapter, DuduGroup>
        implements GroupVideoActions.IGroupVideoView, IGroupChatView {

    /**
     * Id of the periodic video-state loop; exit and handleStopVideoCall cancel by it.
     */
    static final String SEND_COSTUME_ID = "id_send_costume";
    /**
     * Roles in a group call: speaker (with video) and watcher.
     */
    static final int ROLE_SPEAKER = 1;
    /**
     * onEnter treats any current role other than watcher as joining with video.
     */
    static final int ROLE_WATCHER = 2;

    @Pref
    ScreenSP_ screenSp;
    @Pref
    CostumSP_ costumeSp;
    @Pref
    CostumSP_ costumSp;
    @Bean(GroupVideoContactsHandler.class)
    IGroupVideoContactsHandler groupVideoContactsHandler;
    @Bean(JsonUtils.class)
    IJsonUtils jsonUtils;
    @Bean(NetworkUtils.class)
    INetwork networkUtils;
    @Bean(SystemStatus.class)
    ISystemStatus systemStatus;
    @Bean(GroupActions.class)
    IGroupActions groupActions;
    @Bean(UtilsImpl.class)
    IUtils utils;
    @Bean(AnalyticsUtils.class)
    IAnalyticsUtils analyticsUtils;
    @Bean(GroupVideoActions.class)
    IGroupVideoActions groupVideoActions;
    @Bean(GroupVideoManager.class)
    IGroupVideoManager groupVideoManager;
    @Bean(LocalMessageUtils.class)
    ILocalMesssageUtils localMessageUtils;
    @Bean(ContactCacheManager.class)
    IContactCacheManager contactCacheManager;

    @ViewById(R.id.rl_title)
    RelativeLayout rlGroupTitle;
    @ViewById(R.id.layout_title_video)
    View layoutTitleVideo;
    @ViewById(R.id.txt_group_icon)
    IconFontTextView txtGroupIcon;
    @ViewById(R.id.txt_place_holder)
    TextView txtPlaceHolder;
    @ViewById(R.id.txt_group_video_icon)
    IconFontTextView txtGroupVideoIcon;
    @ViewById(R.id.txt_title_group)
    TextView txtTitleGroup;
    @ViewById(R.id.img_empty)
    ImageView imgEmpty;
    @ViewById(R.id.frame_title)
    FrameLayout frameTitle;
    @ViewById(R.id.btn_watch_group_video)
    IconFontTextView btnWatchGroupVideo;
    @ViewById(R.id.icon_group_video)
    TextView tvGroupVideoStart;
    @ViewById(R.id.txt_icon_hangup)
    IconFontTextView btnIconHangup;
    @ViewById(R.id.txt_title_group_video)
    TextView txtTitleGroupVideo;
    @ViewById(R.id.txt_icon_switch)
    IconFontTextView btnIconSwitch;
    @ViewById(R.id.tips_group_video_start)
    TextView tipsGroupVideoStart;
    @ViewById(R.id.btn_ignore)
    IconFontTextView btnIgnore;
    @ViewById(R.id.rl_group_video_wait)
    RelativeLayout rlGroupVideoWaitTips;
    @ViewById(R.id.txt_group_video_info)
    TextView txtGroupVideoInfo;
    @ViewById(R.id.rl_group_video_tips)
    RelativeLayout rlGroupVideoTips;
    @ViewById(R.id.layout_title)
    View layoutTitle;
    @ViewById(R.id.txt_analytics)
    TextView txtAnalytics;

    /**
     * The group's call as last read from the server; null when there is none.
     */
    private GroupVideoResult groupVideoResult;
    /**
     * Room whose tip was dismissed; the tip stays hidden only while the server reports this same
     * room, so a new room shows it again.
     */
    private String ignoredRoomId;
    /**
     * The preview, surface and renderer are built together in showGroupVideoPreview and cleared
     * together in hideGroupVideoPreview; a non-null videoSurface means the preview is showing.
     */
    private IGroupVideoPreview groupVideoPreview;
    private GLSurfaceView videoSurface;
    private GLBaseRenderer videoRenderer;
    /**
     * Non-null only while a presentation covers the chat.
     */
    private GroupChatPresentationView presentationView;
    /**
     * True from onGroupLiveStart until handleStopVideoCall; volatile because the background loops
     * read it.
     */
    private volatile boolean groupLiving = false;

    public GroupChatView(Context context) {
        super(context);
    }

    public GroupChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void afterViews() {
        // The title starts with no call until the server's answer about the group's call arrives.
        initChatViews();
        showNoGroupVideoCallView();
    }

    @Override
    protected GroupChatListAdapter createAdapter() {
        return GroupChatListAdapter_.getInstance_(getContext());
    }

    @Override
    protected BaseSendEditorView createSendEditorView() {
        return GroupChatSendEditorView_.build(getContext());
    }

    @Override
    protected void onSendEditorViewCreated(BaseSendEditorView editor) {
        // A newly built editor gets the current group here; setGroup updates an editor that
        // already exists.
        if (editor instanceof GroupChatSendEditorView) {
            ((GroupChatSendEditorView) editor).setGroup(getChatEntity());
        }
    }

    @Override
    protected ImageView getEmptyImageView() {
        return imgEmpty;
    }

    /****************************************** group ******************************************/

    /**
     * Shows this group (null when the chat is closed).
     */
    public void setGroup(DuduGroup group) {
        setChatEntity(group);
        if (adapter != null) {
            adapter.setGroup(group);
        }
        if (sendEditorView instanceof GroupChatSendEditorView) {
            ((GroupChatSendEditorView) sendEditorView).setGroup(group);
        }
        showTitle();
        // Clearing the group also forgets the last call read, so a later group cannot show the old
        // call's tip.
        if (group == null) {
            groupVideoResult = null;
            showNoGroupVideoCallView();
        }
    }

    public DuduGroup getGroup() {
        return getChatEntity();
    }

    private void showTitle() {
        DuduGroup group = getChatEntity();
        String name = group == null ? "" : group.getGroupName();
        if (txtTitleGroup != null) {
            // The text title goes through faceUtils.getFaceTextImage; the video title gets the
            // plain name.
            txtTitleGroup.setText(name == null ? "" : faceUtils.getFaceTextImage(name, txtTitleGroup));
        }
        if (txtTitleGroupVideo != null) {
            txtTitleGroupVideo.setText(name == null ? "" : name);
        }
    }

    /**
     * The group's details may have changed: read it again.
     */
    public void updateGroup() {
        String groupId = getConversationId();
        if (groupId == null) {
            return;
        }
        // Only a group found in the local database replaces the shown one; a missing row leaves
        // the view as it is.
        DuduGroup group = dbHandler.getDuduGroup(groupId);
        if (group != null) {
            setGroup(group);
        }
    }

    @Click(R.id.txt_title_group)
    void enterGroupSetting() {
        DuduGroup group = getChatEntity();
        if (group == null || Utils.isFastDoubleClick("chat.group.setting")) {
            return;
        }
        // A member gets the group's settings; one no longer in it the group's page, to ask to join.
        if (dbHandler.isInGroup(group, configHandler.getUid())) {
            GroupSettingActivity_.intent(getContext()).group(group).start();
        } else {
            GroupInfoActivity_.intent(getContext()).group(group).start();
        }
    }

    @Override
    public void onEnter(DuduGroup group) {
        super.onEnter(group);
        loadGroupVideoInfo();
        // Once the call is read again, a chat re-entered while this user is already live in this
        // group's call rebuilds the call view, and any role but watcher starts the state loop.
        if (isInThisGroupCall() && CallState.getInstance().isStatus(CallState.Status.GroupLiving)) {
            onGroupLiveStart(groupVideoHandler.getCurrentRole() != ROLE_WATCHER);
        }
    }

    @Override
    public boolean exit(boolean force) {
        // Teardown of the presentation, preview, state loop and the group's video entry runs only
        // when super.exit returns false.
        boolean fail = super.exit(force);
        if (!fail) {
            closePresentation();
            hideGroupVideoPreview();
            BackgroundExecutor.cancelAll(SEND_COSTUME_ID, true);
            String groupId = getConversationId();
            if (groupId != null) {
                groupVideoManager.removeOneGroupVideo(groupId);
            }
        }
        return fail;
    }

    /**
     * "@" a member from the list (a long tap on an avatar).
     */
    public void atOneContact(DuduContact contact) {
        if (sendEditorView != null) {
            sendEditorView.atOneContact(contact);
        }
    }

    public void onAtContactsSelectedForAt(int resultCode, Intent data) {
        if (sendEditorView != null) {
            sendEditorView.onAtContactsSelected(resultCode, data);
        }
    }

    /**
     * The contacts picked are invited into the group.
     */
    @SuppressWarnings("unchecked")
    public void onAtContactsSelectedForInvite(int resultCode, Intent data) {
        DuduGroup group = getChatEntity();
        if (resultCode != Activity.RESULT_OK || data == null || group == null) {
            return;
        }
        // The picker returns its choice as a serializable list under "selected_contacts"; a
        // missing or empty list invites no one.
        List<DuduContact> contacts = (List<DuduContact>) data.getSerializableExtra("selected_contacts");
        if (contacts != null && !contacts.isEmpty()) {
            groupActions.addContactsIntoGroup(contacts.toArray(new DuduContact[0]), group);
        }
    }

    /****************************************** messages ******************************************/

    /**
     * Likes of a video are counted on the video they are for.
     */
    @Override
    protected boolean acceptNewMessage(DuduMessage message) {
        // A like is counted on a background thread, and the message still goes through the base
        // acceptance.
        if (MessageType.GROUP_VIDEO_PRAISE.equals(message.getMsgType())) {
            handlePraiseMessage(message);
        }
        return super.acceptNewMessage(message);
    }

    /**
     * A like (action 1) for a member adds one to the praise count of that member's latest video
     * in this group.
     */
    @Background
    void handlePraiseMessage(DuduMessage message) {
        // Only action 1 with a named target counts; any other action, JSON that does not parse or
        // a missing adapter changes nothing.
        PraiseVideoExtra praise = JsonProxy.fromJson(message.getMsgRaw(), PraiseVideoExtra.class);
        if (praise == null || praise.getAction() != 1 || TextUtils.isEmpty(praise.getTarget()) || adapter == null) {
            return;
        }
        List<DuduMessage> messages = adapter.getAllDatas();
        // Walks back from the end so the target's newest video is found first; e.g. with the
        // target's videos at positions 2 and 7, only 7 gains the like.
        for (int i = messages.size() - 1; i >= 0; i--) {
            DuduMessage video = messages.get(i);
            if (MessageType.VIDEO_SM.equals(video.getMsgType()) && praise.getTarget().equals(video.getSender())) {
                VideoMessageData data = JsonProxy.fromJson(video.getMsgRaw(), VideoMessageData.class);
                if (data != null && data.getExtra() != null) {
                    // The count rises by one in the message's JSON, which is written back to the
                    // message, saved to the database and its row redrawn.
                    data.getExtra().setPraise(data.getExtra().getPraise() + 1);
                    video.setMsgRaw(data.toJsonString());
                    dbHandler.updateDuduMessage(video);
                    adapter.notifyItemChangedUi(adapter.getPositionByUUID(video.getMsgUUID()));
                }
                // Stops at the first of the target's videos even when its data does not parse, so
                // an older video never gets the like.
                return;
            }
        }
    }

    /****************************************** group video: state ******************************************/

    private boolean isInThisGroupCall() {
        // True only when a group video is on and the call service's calling group is this
        // conversation.
        String groupId = getConversationId();
        return groupId != null && groupVideoHandler.isInGroupVideo()
                && groupId.equals(CallService.getInstance().getCallingGroupId());
    }

    /**
     * Reads the group's call from the server; the answer is getGroupVideoInfoResp.
     */
    public void loadGroupVideoInfo() {
        DuduGroup group = getChatEntity();
        if (group != null) {
            groupVideoActions.getGroupVideoRoomInfo(group);
        }
    }

    @ViewInterfaceMethod
    @UiThread
    public void getGroupVideoInfoResp(DuduGroup duduGroup, GroupVideoResult videoResult, int action) {
        // Answers for another group are dropped, so a late answer cannot change this chat's title.
        if (duduGroup == null || !TextUtils.equals(duduGroup.getGroupId(), getConversationId())) {
            return;
        }
        // A result without a room id counts as no call.
        groupVideoResult = videoResult != null && !TextUtils.isEmpty(videoResult.getRoomId()) ? videoResult : null;
        refreshGroupVideoState();
    }

    /**
     * The answer to a role asked in the group's call: as the joining state's answer to joining or watching.
     */
    @ViewInterfaceMethod
    @UiThread
    public void changeContactRoleResp(GroupVideoResult result, int code, int role) {
        processJoinGroupVideoResult(result, code, role);
    }

    private void refreshGroupVideoState() {
        // Being in this call wins over an offered call; within it, the GroupLiving status tells
        // the video view from the connecting tip. An offered call shows its tip unless its room is
        // the ignored one.
        if (isInThisGroupCall()) {
            if (CallState.getInstance().isStatus(CallState.Status.GroupLiving)) {
                showGroupVideoView();
            } else {
                showGroupVideoWaitingView();
            }
        } else if (groupVideoResult != null && !TextUtils.equals(groupVideoResult.getRoomId(), ignoredRoomId)) {
            showGroupVideoIncomingView();
        } else {
            showNoGroupVideoCallView();
        }
    }

    @Override
    public void showNoGroupVideoCallView() {
        // Each show method sets the title, the video title and both tips, so the last one called
        // replaces what the one before showed; this one also hides the traffic line.
        setVisible(layoutTitle, true);
        setVisible(layoutTitleVideo, false);
        setVisible(rlGroupVideoTips, false);
        setVisible(rlGroupVideoWaitTips, false);
        setVisible(txtAnalytics, false);
    }

    @Override
    public void showGroupVideoView() {
        // The traffic line is left alone here; showAnalyticsInfo shows it while live.
        setVisible(layoutTitle, false);
        setVisible(layoutTitleVideo, true);
        setVisible(rlGroupVideoTips, false);
        setVisible(rlGroupVideoWaitTips, false);
    }

    @Override
    public void showGroupVideoWaitingView() {
        setVisible(layoutTitle, true);
        setVisible(layoutTitleVideo, false);
        setVisible(rlGroupVideoTips, false);
        setVisible(rlGroupVideoWaitTips, true);
        if (tipsGroupVideoStart != null) {
            tipsGroupVideoStart.setText(R.string.tips_connecting);
        }
    }

    /**
     * Someone else's call runs in the group: how many are in it, with join, watch and ignore.
     */
    @Override
    public void showGroupVideoIncomingView() {
        setVisible(layoutTitle, true);
        setVisible(layoutTitleVideo, false);
        setVisible(rlGroupVideoWaitTips, false);
        setVisible(rlGroupVideoTips, true);
        if (txtGroupVideoInfo != null && groupVideoResult != null) {
            // A missing participant list counts as 0 in the tip's text.
            List<String> participants = groupVideoResult.getParticipant();
            int count = participants == null ? 0 : participants.size();
            txtGroupVideoInfo.setText(getResources().getString(R.string.group_video_in_call, count));
        }
    }

    private static void setVisible(View view, boolean visible) {
        // Null views are skipped, so callers need no checks of their own.
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * The space kept at the top of the list matches what covers it: nothing, as the call's video
     * (frame_title) takes its own room above the list. The placeholder keeps its layout height of 0,
     * so nothing calls this; it stays for GroupChatView_, which overrides it.
     */
    @UiThread(delay = 500)
    void delayChangePlaceHolder() {
    }

    /****************************************** group video: actions ******************************************/

    /**
     * Starts a call in the group, or joins the one that runs.
     */
    @Click(R.id.txt_icon_group_video)
    void groupTitleRightClick() {
        DuduGroup group = getChatEntity();
        if (group == null || Utils.isFastDoubleClick("group.video.start")) {
            return;
        }
        // Checks run in order: network, then the global call state, then whether the server
        // already reports a call.
        if (!networkUtils.isNetworkAvailable()) {
            app.toast(R.string.need_network);
            return;
        }
        // With any call active nothing starts; the busy toast shows only when that call is not
        // this group's, so a tap during this group's own call does nothing.
        if (CallState.getInstance().isNotIdle()) {
            if (!isInThisGroupCall()) {
                app.toast(R.string.group_video_busy);
            }
            return;
        }
        // A call the server already reports in this group is joined as a speaker, not started a
        // second time.
        if (groupVideoResult != null) {
            joinVideoGroup();
            return;
        }
        // A new call: playback stops, the role is speaker, and the title shows connecting until
        // the call service answers.
        delayStopVideoAudio();
        groupVideoHandler.setCurrentRole(ROLE_SPEAKER);
        CallService.getInstance().startGroupVideo(group.getGroupId(), configHandler.getPhoneCode(), 0);
        analyticsUtils.addSingleEvent("group_video_start");
        showGroupVideoWaitingView();
    }

    @Click(R.id.rl_group_video_tips)
    void joinVideoGroup() {
        enterGroupCall(true);
    }

    @Click(R.id.btn_watch_group_video)
    void watchGroupVideo() {
        enterGroupCall(false);
    }

    private void enterGroupCall(boolean speak) {
        DuduGroup group = getChatEntity();
        if (group == null || Utils.isFastDoubleClick("group.video.enter")) {
            return;
        }
        // Unlike groupTitleRightClick, any active call gives the busy toast here, even this
        // group's own.
        if (CallState.getInstance().isNotIdle()) {
            app.toast(R.string.group_video_busy);
            return;
        }
        delayStopVideoAudio();
        // The role is stored before the request; processJoinGroupVideoResult later sets the role
        // the server answers with.
        groupVideoHandler.setCurrentRole(speak ? ROLE_SPEAKER : ROLE_WATCHER);
        if (speak) {
            CallService.getInstance().joinGroupVideo(group.getGroupId(), 0);
        } else {
            CallService.getInstance().watchGroupVideo(group.getGroupId(), 0);
        }
        showGroupVideoWaitingView();
    }

    /**
     * The tip of this call is not shown again.
     */
    @Click(R.id.btn_ignore)
    void ignoreGroupVideo() {
        // With no known call nothing is stored, so the tip is hidden only until the next refresh.
        if (groupVideoResult != null) {
            ignoredRoomId = groupVideoResult.getRoomId();
        }
        showNoGroupVideoCallView();
    }

    @Click(R.id.txt_icon_switch)
    void groupVideoCameraSwitchClick() {
        // The camera turns only while this user is in this group's call.
        if (!Utils.isFastDoubleClick("group.video.switch") && isInThisGroupCall()) {
            CallService.getInstance().rotateCamera();
        }
    }

    /**
     * Leaves the call (or stops starting one).
     */
    @Click(R.id.txt_icon_hangup)
    void groupVideoHangupClick() {
        String groupId = getConversationId();
        if (groupId == null || Utils.isFastDoubleClick("group.video.hangup")) {
            return;
        }
        // The call service is asked to finish first, then the view tears down its call parts and
        // reads the call again.
        CallService.getInstance().finishGroupCall();
        handleStopVideoCall();
    }

    @Override
    public void titleBackClick() {
        // During this group's call, back closes the presentation first; only the next back goes to
        // the base handling.
        if (isInThisGroupCall() && presentationView != null) {
            closePresentation();
            return;
        }
        super.titleBackClick();
    }

    /**
     * A call of this group started or closed, as the server's notice tells: the tip follows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupCallCommand(GroupCallCommand command) {
        // Only notices for the shown group read the call again; the answer then picks the title.
        if (TextUtils.equals(command.getGroupId(), getConversationId())) {
            loadGroupVideoInfo();
        }
    }

    /**
     * The group's room was created (or not): failure goes back to no call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateGroupVideoResult(GroupVideoEvent event) {
        CreateGroupVideoResult result = event.getData();
        // On a missing result or any code but 2000 a toast shows and the title is picked again
        // from the current state; 2000 changes nothing here.
        if (result == null || result.getResultCode() != 2000) {
            app.toast(R.string.group_video_create_fail);
            refreshGroupVideoState();
        }
    }

    /**
     * The answer to joining or watching: on failure back to the tip.
     */
    public void processJoinGroupVideoResult(GroupVideoResult result, int status, int role) {
        // 2000 is success: a non-null result replaces the stored call and the answered role
        // becomes current. Otherwise 4042 gets the exceed-limit toast and any other code the
        // server-error toast; either way the title is picked again.
        if (status == 2000) {
            if (result != null) {
                groupVideoResult = result;
            }
            groupVideoHandler.setCurrentRole(role);
            refreshGroupVideoState();
        } else {
            app.toast(status == 4042 ? R.string.group_video_exceed_limit : R.string.server_error);
            refreshGroupVideoState();
        }
    }

    public void onGroupCallBusy() {
        app.toast(R.string.group_video_busy);
        refreshGroupVideoState();
    }

    /**
     * This user is in the group's call now: the members' video and the call's title.
     */
    public void onGroupLiveStart(boolean isJoinVideo) {
        // Set before the loops start, since each loop ends on its first run when this is false.
        groupLiving = true;
        String groupId = getConversationId();
        if (groupId != null) {
            // The group's video entry added here is removed in handleStopVideoCall and exit.
            groupVideoManager.addOneGroupVideo(groupId, false);
        }
        showGroupVideoView();
        showGroupVideoPreview();
        if (sendEditorView != null) {
            sendEditorView.setVideoChatMode(true);
        }
        // Only a joining speaker sends its camera and mute state; a watcher gets just the traffic
        // line.
        if (isJoinVideo) {
            sendMyVideoInfoPeriod();
        }
        showCallAnalyticsTimer();
    }

    /**
     * The call ended for this user.
     */
    public void handleStopVideoCall() {
        // Read before clearing, so the call-ended toast shows only when this user had been live,
        // not when leaving a call that was still connecting.
        boolean wasLiving = groupLiving;
        groupLiving = false;
        // The state loop stops by this cancel and by groupLiving being false; the traffic loop
        // stops on its next run.
        BackgroundExecutor.cancelAll(SEND_COSTUME_ID, true);
        closePresentation();
        hideGroupVideoPreview();
        if (sendEditorView != null) {
            sendEditorView.setVideoChatMode(false);
        }
        String groupId = getConversationId();
        if (groupId != null) {
            groupVideoManager.removeOneGroupVideo(groupId);
        }
        showNoGroupVideoCallView();
        if (wasLiving) {
            showGroupVideoFinishTips();
        }
        // The call is read again, so a call still running without this user shows its tip again.
        loadGroupVideoInfo();
    }

    @UiThread
    void showGroupVideoFinishTips() {
        app.toast(R.string.tips_call_ended);
    }

    /**
     * A member's costume or video changed (status command of the call).
     */
    public void updateGroupCallInfo(int seq, String roomId, String costume, boolean isVideoPause, boolean isCostumeEnable) {
        // Member updates are dropped while no preview is shown.
        if (groupVideoPreview == null) {
            return;
        }
        // An unknown seq joins as a new member, with the camera on unless paused; a known one is
        // updated. The camera state is set either way, then a repaint is posted to the UI thread.
        MemberInfo member = groupVideoPreview.getMemberInfo(seq);
        if (member == null) {
            groupVideoPreview.memberJoin(seq, isCostumeEnable, costume, !isVideoPause);
        } else {
            groupVideoPreview.memberUpdate(seq, isCostumeEnable, costume, isVideoPause);
        }
        groupVideoPreview.memberCameraStateChanged(seq, !isVideoPause);
        notifyVideoChanged();
    }

    @UiThread
    void notifyVideoChanged() {
        if (groupVideoPreview != null) {
            groupVideoPreview.repaint();
        }
    }

    private void showGroupVideoPreview() {
        // Builds the preview only once: an existing surface means it is already showing.
        if (frameTitle == null || videoSurface != null) {
            return;
        }
        groupVideoPreview = GroupVideoPreview_.getInstance_(getContext());
        videoSurface = new GLSurfaceView(getContext());
        videoRenderer = new GLBaseRenderer(videoSurface, new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        }, true);
        ViewGroup.LayoutParams lp = frameTitle.getLayoutParams();
        if (lp != null) {
            // The video area is two thirds of the wider of the view's width and the saved screen
            // width, e.g. 1080 px wide gives 720 px tall.
            lp.height = Math.max(getWidth(), screenSp.width().get()) * 2 / 3;
            frameTitle.setLayoutParams(lp);
        }
        groupVideoPreview.showPreview(frameTitle, videoRenderer, videoSurface);
        // The activity is told OpenGL runs; hideGroupVideoPreview tells it when it stops.
        liveActivity.setOpenglRunning(true);
    }

    private void hideGroupVideoPreview() {
        if (videoSurface == null) {
            return;
        }
        // The preview finishes the call and ends, the renderer stops, the surface leaves its
        // parent, and the title frame goes back to wrap content.
        if (groupVideoPreview != null) {
            groupVideoPreview.groupCallFinish();
            groupVideoPreview.end();
        }
        videoRenderer.stop();
        ViewParent parent = videoSurface.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(videoSurface);
        }
        if (frameTitle != null) {
            ViewGroup.LayoutParams lp = frameTitle.getLayoutParams();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                frameTitle.setLayoutParams(lp);
            }
        }
        // Clearing all three lets showGroupVideoPreview build a fresh preview for the next call.
        videoSurface = null;
        videoRenderer = null;
        groupVideoPreview = null;
        liveActivity.setOpenglRunning(false);
    }

    /**
     * Playing video messages stop while a group call starts.
     */
    @UiThread
    void delayStopVideoAudio() {
        audioHandler.stopPlay();
        stopAllPlayingVideo(true);
    }

    /**
     * Tells the call this speaker's video state every three seconds while in it.
     */
    @Background(id = SEND_COSTUME_ID, delay = 3000)
    void sendMyVideoInfoPeriod() {
        // Each run waits three seconds, sends once and queues itself again under SEND_COSTUME_ID;
        // it ends when groupLiving is false or this user is no longer in this group's call.
        if (!groupLiving || !isInThisGroupCall()) {
            return;
        }
        GroupVideoResult result = CallService.getInstance().getGroupVideoInfo();
        String roomId = result == null ? null : result.getRoomId();
        // Without a room id from the call service this run sends nothing, but the loop goes on.
        if (roomId != null) {
            CallState callState = CallState.getInstance();
            // The last argument is "mute" or "on", matching the mute flag passed just before it.
            groupVideoActions.sendMyVideoInfoToVideoGroup(getConversationId(), roomId, callState.isMyCameraOpen(),
                    callState.isMute(), callState.isMute() ? "mute" : "on");
        }
        sendMyVideoInfoPeriod();
    }

    /**
     * The call's traffic, once a second while in it.
     */
    @Background(delay = 1000, serial = "bg_serial_analytics_call")
    void showCallAnalyticsTimer() {
        // Runs one at a time in its serial queue and ends on the first run after groupLiving goes
        // false.
        if (!groupLiving) {
            return;
        }
        showAnalyticsInfo();
        showCallAnalyticsTimer();
    }

    @UiThread
    void showAnalyticsInfo() {
        if (txtAnalytics == null) {
            return;
        }
        VoipStatistics statistics = voipAndroidManager.getStatistics();
        // The line hides when there are no statistics or the call has ended, as this UI task can
        // run after groupLiving was cleared.
        if (statistics == null || !groupLiving) {
            txtAnalytics.setVisibility(GONE);
            return;
        }
        txtAnalytics.setVisibility(VISIBLE);
        // Bytes show in whole KB, e.g. 5300 sent and 2047 received show as up 5KB and down 1KB.
        txtAnalytics.setText(String.format(Locale.US, "\u2191%dKB \u2193%dKB", statistics.sentBytes / 1024,
                statistics.receivedBytes / 1024));
    }

    /****************************************** presentation ******************************************/

    @Override
    public void onPrepareScene(int type) {
        // A presentation needs this user live in this group's call; otherwise a toast shows and
        // nothing is prepared.
        if (!isInThisGroupCall() || !CallState.getInstance().isStatus(CallState.Status.GroupLiving)) {
            app.toast(R.string.ppt_need_call);
            return;
        }
        super.onPrepareScene(type);
    }

    @Override
    public void onPPTImageChooseResult(int resultCode, Intent data) {
        // While this user presents, the picked images join the running presentation, with null
        // paths on a cancelled pick; otherwise the base class takes the result.
        if (presentationView != null && presentationView.isPresenter()) {
            String[] paths = resultCode == Activity.RESULT_OK && data != null ? data.getStringArrayExtra("all_path") : null;
            presentationView.addMoreImages(paths);
            return;
        }
        super.onPPTImageChooseResult(resultCode, data);
    }

    @Override
    protected void createScene() {
        // The scene is made on a background thread for the room the call service reports now.
        createSceneOnBackground(getChatEntity(), CallService.getInstance().getGroupVideoInfo());
    }

    @Background
    void createSceneOnBackground(DuduGroup group, GroupVideoResult videoResult) {
        // A missing group or call is reported as a null result, the same as a failed creation.
        if (group == null || videoResult == null) {
            processCreateSceneResult(null);
            return;
        }
        VideoSceneInfo info = sceneActions.createNewScene(configHandler.getPhoneCode(), videoResult.getRoomId(), group.getGroupId(), 1);
        if (info != null) {
            // Stored per group so updateSceneView and stopSceneOnBackground can find it later.
            groupVideoManager.addOneGroupCallSceneInformation(group.getGroupId(), info);
        }
        processCreateSceneResult(info);
    }

    @Override
    protected void onSceneCreated(VideoSceneInfo videoSceneInfo) {
        // A scene with no sponsor is marked as this user's, as this user created it.
        if (TextUtils.isEmpty(videoSceneInfo.getSponsorId())) {
            videoSceneInfo.setSponsorId(configHandler.getUid());
        }
        showPresentation(videoSceneInfo, true);
    }

    @UiThread
    void updateSceneView() {
        String groupId = getConversationId();
        if (groupId == null) {
            return;
        }
        VideoSceneInfo info = groupVideoManager.getGroupCallSceneInformation(groupId);
        // Shows a stored scene when none is shown and this user is in this call, presenting only
        // if this user is its sponsor; closes the shown one once the stored scene is gone.
        if (info != null && presentationView == null && isInThisGroupCall()) {
            showPresentation(info, TextUtils.equals(info.getSponsorId(), configHandler.getUid()));
        } else if (info == null && presentationView != null) {
            closePresentation();
        }
    }

    private void showPresentation(VideoSceneInfo info, boolean presenter) {
        // A watcher moving to a new scene drops the old scene's images first; the presenter's are
        // kept.
        if (!presenter && !TextUtils.equals(info.getSceneId(), slideSceneHandler.getSceneId())) {
            slideSceneHandler.clearAllImages();
            slideSceneHandler.setSceneId(info.getSceneId());
        }
        if (presentationView == null) {
            presentationView = GroupChatPresentationView_.build(getContext());
            addView(presentationView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // An existing view is stopped before it starts again, so its page loop never runs
            // twice.
            presentationView.stop();
        }
        // Brought to the front so it covers the chat and the call's video.
        presentationView.bringToFront();
        presentationView.start(getChatEntity(), info, presenter);
    }

    private void closePresentation() {
        if (presentationView != null) {
            // Presenter and scene are read before the view is stopped and dropped; only a
            // presenter with a scene asks the server to stop it.
            boolean presenter = presentationView.isPresenter();
            VideoSceneInfo info = presentationView.getVideoSceneInfo();
            presentationView.stop();
            removeView(presentationView);
            presentationView = null;
            if (presenter && info != null) {
                stopSceneOnBackground(getChatEntity(), CallService.getInstance().getGroupVideoInfo(), false);
            }
        }
    }

    @Background
    void stopSceneOnBackground(DuduGroup group, GroupVideoResult videoResult, boolean needStartVideoView) {
        if (group == null) {
            return;
        }
        VideoSceneInfo info = groupVideoManager.getGroupCallSceneInformation(group.getGroupId());
        // A missing call gives a null room id; the scene comes from the stored entry, not from the
        // caller.
        boolean ret = sceneActions.stopScene(configHandler.getPhoneCode(), videoResult == null ? null : videoResult.getRoomId(),
                info, group.getGroupId());
        processStopSceneResult(ret, needStartVideoView);
    }

    @UiThread
    void processStopSceneResult(boolean stopLocalScene, boolean needStartVideoView) {
        String groupId = getConversationId();
        if (groupId != null) {
            // The stored scene and slide images are dropped whatever the server answered.
            groupVideoManager.removeOneGroupCallSceneInformation(groupId);
        }
        slideSceneHandler.clearAllImages();
        // The call's video view comes back only when asked and this user is still live.
        if (needStartVideoView && groupLiving) {
            showGroupVideoView();
        }
    }
}
