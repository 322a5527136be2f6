/*
 * Stores the constructor's boolean active flag as its Boolean payload.
 */
package me.torrenor.mobileedu.events;

/**
 * 调用后置拍照界面
 */
public class CameraStatusEvent extends BaseEvent<Boolean> {

    public CameraStatusEvent(boolean active) {
        setData(active);
    }

}
