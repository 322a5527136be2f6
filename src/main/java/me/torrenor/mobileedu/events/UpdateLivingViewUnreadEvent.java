package me.torrenor.mobileedu.events;

/**
 * The unread count shown on the living (call) view changed.
 */
public class UpdateLivingViewUnreadEvent {

    /**
     * Returns a new field-less instance on each call.
     */
    public static UpdateLivingViewUnreadEvent newInstance() {
        return new UpdateLivingViewUnreadEvent();
    }
}
