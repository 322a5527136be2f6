package me.torrenor.mobileedu.events;

/**
 * The camera was closed while a costume should stay on: the costume is shown instead.
 */
public class OpenCostumeWhenCameraCloseEvent {

    /**
     * Returns a new field-less instance on each call.
     */
    public static OpenCostumeWhenCameraCloseEvent getInstance() {
        return new OpenCostumeWhenCameraCloseEvent();
    }
}
