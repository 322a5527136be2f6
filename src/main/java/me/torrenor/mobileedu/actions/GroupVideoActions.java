package me.torrenor.mobileedu.actions;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import me.torrenor.mobileedu.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.call.ICallService;
import me.torrenor.mobileedu.constant.GroupVideoInfo;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.database.entity.DuduGroupContact;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.GroupVideoHandler;
import me.torrenor.mobileedu.handler.GroupVideoManager;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoHandler;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.util.PhoneFormatterFactory;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewInterface;

/**
 * Group video calls on the media (MCU) server: creating a room, reading a group's call and
 * changing this user's role in it (1 speaker, 2 watcher); and this user's video and costume
 * state told to the others in the call as status command 17 ({"type":17, "groupId", "roomId",
 * "costume", "status" (GroupVideoInfo bits), "seq" (member number)}).
 */
@EBean
public class GroupVideoActions implements IGroupVideoActions {

    /**
     * What the view (a chat view or a call state) hears back, on the background thread.
     */
    public interface IGroupVideoView {
        /**
         * @param videoResult the group's call, null when there is none or the server gave no answer
         * @param action      the server's result code (2000 when it answered), 0 without an answer
         */
        void getGroupVideoInfoResp(DuduGroup duduGroup, GroupVideoResult videoResult, int action);

        /**
         * @param code the server's result code (2000 on success), 0 without an answer
         * @param role the role asked for
         */
        void changeContactRoleResp(GroupVideoResult result, int code, int role);
    }

    public static final int COMMAND_GROUP_VIDEO_INFO = 17;
    public static final int RESULT_SUCCESS = 2000;

    @ViewInterface
    IGroupVideoView view;

    @Bean(value = NetHandler.class, invocationHandler = NetHandlerRetryInvocationHandler.class)
    INetHandler netHandler;

    @Bean(ConfigHandler.class)
    IConfig configHandler;

    @Bean(DuduMessageActions.class)
    IDuduMessageActions duduMessageActions;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(GroupVideoHandler.class)
    IGroupVideoHandler groupVideoHandler;

    @Bean(GroupVideoManager.class)
    IGroupVideoManager groupVideoManager;

    @Override
    public void getGroupVideoRoomInfo(DuduGroup group) {
        getGroupVideoRoomInfo(group, null);
    }

    /**
     * Reads the call of the group (of the room named, or the group's current one), keeps it in
     * GroupVideoManager (or drops it when there is none) and answers getGroupVideoInfoResp.
     *
     * @param name the room id; empty for the group's current call
     */
    @Override
    @Background
    public void getGroupVideoRoomInfo(DuduGroup group, String name) {
        if (group == null) {
            view.getGroupVideoInfoResp(null, null, 0);
            return;
        }
        CreateGroupVideoResult result = netHandler.postForGetGroupVideoInfoResult(getRegion(group.getGroupId()),
                group.getGroupId(), name);
        GroupVideoResult videoResult = result == null ? null : result.getGroupVideoResult();
        int code = result == null ? 0 : result.getResultCode();
        if (code == RESULT_SUCCESS) {
            if (videoResult != null && !TextUtils.isEmpty(videoResult.getRoomId())) {
                groupVideoManager.addOneGroupVideoInformation(group.getGroupId(), videoResult);
            } else {
                groupVideoManager.removeOneGroupVideoInformation(group.getGroupId());
            }
        }
        view.getGroupVideoInfoResp(group, videoResult, code);
    }

    /**
     * Creates the group's call room with this user speaking, on the calling thread. The result is
     * null without an answer; on success the call is kept in GroupVideoManager.
     *
     * @param callType the group id
     * @param oldPwd   the group's region code
     */
    @Override
    public CreateGroupVideoResult createGroupVideoRoom(String callType, String oldPwd) {
        String groupId = callType;
        String region = TextUtils.isEmpty(oldPwd) ? configHandler.getPhoneCode() : oldPwd;
        CreateGroupVideoResult result = netHandler.postForCreateGroupVideoResult(
                PhoneFormatterFactory.getCountryCodeFourDigits(region), groupId, "", getAttr(null));
        if (result != null && result.getResultCode() == RESULT_SUCCESS && result.getGroupVideoResult() != null) {
            groupVideoManager.addOneGroupVideoInformation(groupId, result.getGroupVideoResult());
            groupVideoHandler.setCurrentRole(1);
        }
        return result;
    }

    @Override
    public void changeContactRole(DuduGroup group, int role) {
        changeContactRole(group, role, 0);
    }

    /**
     * Asks the server for the role in the group's call and answers changeContactRoleResp; on
     * success the role is this user's current one.
     *
     * @param contactId the member number of another member whose role changes; 0 for this user
     */
    @Override
    @Background
    public void changeContactRole(DuduGroup group, int role, int contactId) {
        if (group == null) {
            Utils.debug("GroupVideoActions changeContactRole without a group");
            view.changeContactRoleResp(null, 0, role);
            return;
        }
        CreateGroupVideoResult result = netHandler.changeContactRoleInGroupVideo(getRegion(group.getGroupId()),
                group.getGroupId(), role, getAttr(contactId == 0 ? null : contactId));
        int code = result == null ? 0 : result.getResultCode();
        GroupVideoResult videoResult = result == null ? null : result.getGroupVideoResult();
        if (code == RESULT_SUCCESS) {
            if (contactId == 0) {
                groupVideoHandler.setCurrentRole(role);
            }
            if (videoResult != null) {
                groupVideoManager.addOneGroupVideoInformation(group.getGroupId(), videoResult);
            }
        }
        view.changeContactRoleResp(videoResult, code, role);
    }

    /**
     * The call's region when it is this group's call, else this user's, as four digits.
     */
    private String getRegion(String groupId) {
        ICallService callService = CallService.getInstance();
        String region = null;
        if (callService != null && groupId != null && groupId.equals(callService.getCallingGroupId())) {
            region = callService.getCallGroupRegion();
        }
        if (TextUtils.isEmpty(region)) {
            region = configHandler.getPhoneCode();
        }
        return PhoneFormatterFactory.getCountryCodeFourDigits(region);
    }

    /**
     * {"role": this user's costume[, "contact_id": the member changed]}, as the server hands it on.
     */
    private String getAttr(Integer contactId) {
        JSONObject attr = new JSONObject();
        try {
            attr.put("role", configHandler.dbProject());
            if (contactId != null) {
                attr.put("contact_id", contactId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attr.toString();
    }

    @Override
    @Background
    public void broadcastCostumeEnableChange(String groupId, String conferenceId, boolean isEnable) {
        sendVideoInfo(groupId, conferenceId, isEnable, CallState.getInstance().isMyCameraOpen(), null, null);
    }

    @Override
    @Background
    public void sendMyVideoInfoToVideoGroup(String groupId, String conferenceId, boolean isShowVideo,
                                            boolean isMuteAudio, String audioState) {
        sendVideoInfo(groupId, conferenceId, CallState.getInstance().isMyCostumeEnable(), isShowVideo, isMuteAudio,
                audioState);
    }

    /**
     * Tells the call that this user's video is paused.
     *
     * @param replayCallUrl the call's room id
     */
    @Override
    @Background
    public void broadcastVideoPauseToVideoGroup(String groupId, String replayCallUrl, boolean isMuteAudio) {
        sendVideoInfo(groupId, replayCallUrl, CallState.getInstance().isMyCostumeEnable(), false, isMuteAudio, null);
    }

    private void sendVideoInfo(String groupId, String roomId, boolean costumeEnabled, boolean videoEnabled,
                               Boolean muteAudio, String audioState) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        int status = (costumeEnabled ? GroupVideoInfo.VIDEO_COSTUME_STATUS : 0)
                | (videoEnabled ? GroupVideoInfo.VIDEO_STATUS : 0);
        JSONObject command = new JSONObject();
        try {
            command.put("type", COMMAND_GROUP_VIDEO_INFO);
            command.put("groupId", groupId);
            command.put("roomId", roomId == null ? "" : roomId);
            command.put("costume", configHandler.dbProject());
            command.put("status", status);
            command.put("seq", getMySeq(groupId));
            if (muteAudio != null) {
                command.put("mute", muteAudio);
            }
            if (audioState != null) {
                command.put("audio", audioState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        duduMessageActions.sendGroupStatusCommandStr(groupId, command.toString());
    }

    /**
     * This user's member number in the group: the call's when it is this group's call, else the
     * one stored with the group's members.
     */
    private int getMySeq(String groupId) {
        ICallService callService = CallService.getInstance();
        if (callService != null && groupId.equals(callService.getCallingGroupId())) {
            return callService.getContactInnerId();
        }
        DuduGroupContact me = dbHandler.getGroupContact(groupId, configHandler.getUid());
        return me == null ? 0 : me.getInnerId();
    }
}
