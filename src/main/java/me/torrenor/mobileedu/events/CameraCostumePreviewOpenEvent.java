/*
 * Marker event whose getInstance returns a fresh object each time.
 */
package me.torrenor.mobileedu.events;

/**
 * 拍照界面开启事件
 */
public class CameraCostumePreviewOpenEvent {

    public static CameraCostumePreviewOpenEvent getInstance() {
        return new CameraCostumePreviewOpenEvent();
    }
}
