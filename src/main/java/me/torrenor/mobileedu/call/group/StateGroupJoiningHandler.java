/*
 * Call-service state used while a group video is being joined or started. On entry it looks up the
 * calling group and asks the group video actions to change the contact role; the answer arrives
 * later in changeContactRoleResp. That answer moves the service to the group-calling state on code
 * 2000 and to idle otherwise, and it sends a local broadcast in both cases. If finishGroupCall
 * runs first, the flag makes the next answer be dropped.
 */
package me.torrenor.mobileedu.call.group;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobileedu.actions.GroupVideoActions;
import me.torrenor.mobileedu.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.database.entity.DuduGroup;
import me.torrenor.mobileedu.net.protocol.GroupVideoResult;
import me.torrenor.mobileedu.util.GroupCacheManager;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IGroupCacheManager;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.EViewInterfaceMethod;

@EBean
public class StateGroupJoiningHandler extends AbstractStateHandler {

	@Bean(GroupVideoActions.class)
	IGroupVideoActions groupVideoActions;
	@Bean(GroupCacheManager.class)
	IGroupCacheManager groupCacheManager;
	
	/**
	 * True once the call has ended before the role answer came; cleared on entry and by the answer
	 * it suppresses.
	 */
	private boolean isGroupCallFinish = false;
	
	@Override
	public void videoIncoming(int direction, String contactName, byte[] state) {
		super.videoIncoming(direction, contactName, state);
		// After the parent's handling, the incoming call is answered as busy.
		callService.busyCall();
	}
	
	@Override
	public void onEnter(AbstractStateHandler fromState) {
		super.onEnter(fromState);
		isGroupCallFinish = false;
		DuduGroup group = groupCacheManager.getDuduGroup(callService.getCallingGroupId());
		// role 1 when joining an existing group video, 2 otherwise
		if (callService.isJoinGroupVideo()) {
			groupVideoActions.changeContactRole(group, 1);
		} else {
			groupVideoActions.changeContactRole(group, 2);
		}
	}
	
	@Override
	public void finishGroupCall() {
		Utils.debug("CallService finishGroupCall " + toString());
		// Set before going idle so that a late changeContactRoleResp does not push the service
		// back into the group-calling state.
		isGroupCallFinish = true;
		callService.setState(callService.getIdleStateHandler());
	}
	
	@EViewInterfaceMethod
	void changeContactRoleResp(GroupVideoResult result, int code, int contactType) {
		Utils.debug("CallService changeContactRoleResp isGroupFinish " + isGroupCallFinish);
		// Drops one answer and clears the flag, so a following answer is handled normally.
		if (isGroupCallFinish) {
			isGroupCallFinish = false;
		} else  {
			// Example: code 2000 stores result as the group video info and enters group calling;
			// any other code goes idle, and result may then be null.
			if ( code == 2000) {
				callService.setGroupVideoInfo(result);
				callService.setState(callService.getGroupCallingHandler());
				sendVideoGroupJoinSuccessIntent(code,result, contactType);
			} else {
				Utils.debugFormat("CallService changeContactRoleResp fail:%s ", result == null ? "null":result.toString());
				callService.setState(callService.getIdleStateHandler());
				// Failure uses the same action as success; the status extra carries the code so
				// receivers can tell the outcomes apart.
				sendVideoGroupJoinSuccessIntent(code,result, contactType);
			}
		}
	}
	
	/**
	 * Sent through LocalBroadcastManager on the app context, so only receivers in this app get it;
	 * it carries the join flag, result, role, group id and status code.
	 */
	private void sendVideoGroupJoinSuccessIntent(int status, GroupVideoResult result, int contactType) {
		Intent i = new Intent("group_video_join_success");
		i.putExtra("group_call_is_join", callService.isJoinGroupVideo());
		i.putExtra("group_video_info", result);
		i.putExtra("group_video_contact_role", contactType);
		i.putExtra("group_id", callService.getCallingGroupId());
		i.putExtra("status", status);
		LocalBroadcastManager.getInstance(app).sendBroadcast(i);
	}
	
	@Override
	public String toString() {
		return "StateGroupJoining-";
	}
}
