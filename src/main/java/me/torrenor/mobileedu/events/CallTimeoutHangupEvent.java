/*
 * Boxes the int constructor argument into its Integer payload.
 */
package me.torrenor.mobileedu.events;

/**
 * 视频通话超时挂断
 */
public class CallTimeoutHangupEvent extends BaseEvent<Integer> {

    public CallTimeoutHangupEvent(int informWhom) {
        setData(informWhom);
    }
}
