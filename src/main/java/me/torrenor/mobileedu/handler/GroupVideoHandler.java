package me.torrenor.mobileedu.handler;

import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.handler.interfaces.IGroupVideoHandler;

import org.androidannotations.annotations.EBean;

/**
 * This user's role in the group video call (0 none, 1 speaker, 2 watcher, as sent to the server)
 * and whether a group video call is going on.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GroupVideoHandler implements IGroupVideoHandler {

    private volatile int currentRole;

    @Override
    public void setCurrentRole(int identity) {
        currentRole = identity;
    }

    /**
     * True while the call state is calling or living in a group, whatever the role.
     */
    @Override
    public boolean isInGroupVideo() {
        CallState callState = CallState.getInstance();
        return callState.isStatus(CallState.Status.GroupCalling) || callState.isStatus(CallState.Status.GroupLiving);
    }

    @Override
    public int getCurrentRole() {
        return currentRole;
    }
}
