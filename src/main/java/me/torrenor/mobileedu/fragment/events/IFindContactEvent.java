package me.torrenor.mobileedu.fragment.events;

/**
 * The entries of the find-contact page.
 */
public interface IFindContactEvent {
    void onLocalContactClick();

    void onRadarClick();

    void onFriendsInviteClick();

    void onQRCodeClick();
}
