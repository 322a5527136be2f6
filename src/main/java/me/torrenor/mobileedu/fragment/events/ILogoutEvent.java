package me.torrenor.mobileedu.fragment.events;

/**
 * The user signs out.
 */
public interface ILogoutEvent {
    void onEventLogout();
}
