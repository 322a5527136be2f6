/*
 * Marker event; getInstance makes a new object on every call.
 */
package me.torrenor.mobileedu.events;

/**
 * 拍照界面关闭事件
 */
public class CameraCostumePreviewCloseEvent {

    public static CameraCostumePreviewCloseEvent getInstance() {
        return new CameraCostumePreviewCloseEvent();
    }
}
