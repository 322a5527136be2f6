/*
 * Fieldless event whose getInstance creates a fresh object per call.
 */
package me.torrenor.mobileedu.events;

/**
 * 对方摄像头状态改变
 */
public class LivePeerCameraChangeEvent {

    public static LivePeerCameraChangeEvent getInstance() {

        return new LivePeerCameraChangeEvent();
    }
}
