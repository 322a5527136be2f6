/*
 * Stateless marker event; getInstance constructs a new one per call.
 */
package me.torrenor.mobileedu.events;

/**
 * 拍照
 */
public class CameraTakePictureEvent {

    public static CameraTakePictureEvent getInstance() {
        return new CameraTakePictureEvent();
    }
}
