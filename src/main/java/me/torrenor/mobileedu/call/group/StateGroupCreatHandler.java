/*
 * Handles the step before a group call exists. On entry it either creates a new group video room
 * in the background or, for an existing group, changes the local user's role. It then moves to
 * group calling or back to idle. finishGroupCall sets a volatile flag and cancels the background
 * task by id, and createGroupVideoRoom checks that flag after its request, so a result that
 * arrives after cancellation changes no state and sends no event.
 */
package me.torrenor.mobileedu.call.group;

import me.torrenor.mobileedu.actions.GroupVideoActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.api.BackgroundExecutor;

/**
 * @see AbstractStateHandler
 * <p/>                                    +-> connect start trigger call to lively.
 * <p/>                                    |
 * <p/>          +--------+           +----+-----+
 * <p/> idle +----> grouping +-----------> calling |
 * <p/>          +--------+           +----------+
 * <p/>              |
 * <p/>              | finished/create failed
 * <p/>              |
 * <p/>             idle
 * <p/>    有些状态可能等不到其他状态，直接回到idle
 */
@EBean
public class StateGroupCreatHandler extends AbstractStateHandler {//不能接听任何通话
    /**
     * Injected collaborators: one for room creation and role changes, one for group lookup by id.
     */
    @Bean(GroupVideoActions.class)
    IGroupVideoActions groupVideoActions;
    @Bean(GroupCacheManager.class)
    IGroupCacheManager groupCacheManager;

    private static final String CREATE_GROUP_VIDEO_ROOM = "background.create.video.room";
    /**
     * Written on the caller's thread and read on the background thread, so it is volatile; it is
     * reset on every entry so an earlier finish does not suppress a new room creation.
     */
    private volatile boolean isGroupCallFinish = false;

    @Override
    public void videoIncoming(int route, String talkerMd5Hash, byte[] serverAddr) {
        super.videoIncoming(route, talkerMd5Hash, serverAddr);
        callService.busyCall();
    }

    @Override
    public void onEnter(AbstractStateHandler prevState) {
        super.onEnter(prevState);
        isGroupCallFinish = false;
        if (callService.isStartVideoGroup()) {
            createGroupVideoRoom();
        } else {
            // If the group is not in the cache, the state returns straight to idle and no role
            // change is sent.
            final DuduGroup group = groupCacheManager.getDuduGroup(callService.getCallingGroupId());
            if (null == group) {
                Utils.debug("CallService cannot find the group and quit the video directly");
                callService.setState(callService.getIdleStateHandler());
                return;
            }
            // 1: join as speaker, 2: join as listener
            if (callService.isJoinGroupVideo()) {
                groupVideoActions.changeContactRole(group, 1);
            } else {
                groupVideoActions.changeContactRole(group, 2);
            }
        }
    }

    @Override
    public void finishGroupCall() {
        Utils.debug("CallService finishGroupCall " + this);
        isGroupCallFinish = true;
        // Interrupts a running task; a request that already returned or ignores interruption is
        // still stopped by the flag check in createGroupVideoRoom.
        BackgroundExecutor.cancelAll(CREATE_GROUP_VIDEO_ROOM, true);
        callService.setState(callService.getIdleStateHandler());
    }

    @Background(id = CREATE_GROUP_VIDEO_ROOM)
    void createGroupVideoRoom() {
        CreateGroupVideoResult result = groupVideoActions.createGroupVideoRoom(callService.getCallingGroupId(), callService.getCallGroupRegion());
        Utils.debug("CallService createGroupVideoResp ");
        if (isGroupCallFinish) {
            Utils.debug("CallService call cancel and return");
        } else {
            // Success needs a non-null result with code 2000: code 2000 stores the group video
            // info and enters group calling, while null or any other code, for example 500,
            // returns to idle.
            boolean isSuccess = result != null && result.getResultCode() == 2000;
            if (isSuccess) {
                callService.setGroupVideoInfo(result.getGroupVideoResult());
                callService.setState(callService.getGroupCallingHandler());
            } else {
                callService.setState(callService.getIdleStateHandler());
            }
            // The result event is sent for success and failure alike, and may carry null.
            eventSender.createGroupVideoResult(result);
        }
    }
}
