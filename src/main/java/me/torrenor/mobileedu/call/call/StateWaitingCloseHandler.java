/*
 * Holds the camera until the UI closes. Entering only marks CallState as WaitingClose, without
 * running StateIdleHandler's enter, and live readiness is ignored. Resume and pause start and stop
 * the camera, and uiClosed moves to the idle state.
 */
package me.torrenor.mobileedu.call.call;

import me.torrenor.mobileedu.call.AbstractStateHandler;
import me.torrenor.mobileedu.call.CallState;
import me.torrenor.mobileedu.call.StateIdleHandler;

import org.androidannotations.annotations.EBean;

@EBean
public class StateWaitingCloseHandler extends StateIdleHandler {

    public void onEnter(AbstractStateHandler prev) {
        CallState.getInstance().setStatus(CallState.Status.WaitingClose);
    }

    public void onLeave(AbstractStateHandler next) {
    }

    @Override
    public void onLiveReady() {
        //do nothing
    }

    @Override
    public void onActivityResume() {
        startCamera();
    }

    @Override
    public void onActivityPause() {
        cameraHandler.stopCamera(null);
    }

    @Override
    public void uiClosed() {
        super.uiClosed();
        callService.setState(callService.getIdleStateHandler());
    }


    public String toString() {
        return "-SateWaitingClose";
    }
}
