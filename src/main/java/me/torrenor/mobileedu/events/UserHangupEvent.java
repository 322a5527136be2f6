package me.torrenor.mobileedu.events;

/**
 * The user hung up the call.
 */
public class UserHangupEvent {

    /**
     * Returns a new field-less instance on each call.
     */
    public static UserHangupEvent getInstance() {
        return new UserHangupEvent();
    }
}
