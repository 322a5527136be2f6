package me.torrenor.mobileedu.fragment.events;

/**
 * Events of the new-contact lists.
 */
public interface INewContactEvent {
    void goToChatActivity(String uid, boolean isBlack);

    void updateNewContacts();
}
