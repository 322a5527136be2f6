package me.torrenor.mobileedu.events;

/**
 * This side switched the call to voice only.
 */
public class Switch2VoiceEvent {

    /**
     * Returns a new field-less instance on each call.
     */
    public static Switch2VoiceEvent getInstance() {
        return new Switch2VoiceEvent();
    }
}
