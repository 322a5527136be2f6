package me.torrenor.mobileedu.fragment.events;

/**
 * Asks the host activity to finish.
 */
public interface IActivityCloseEvent {
    void onActivityFinishEvent();
}
