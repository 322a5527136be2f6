package me.torrenor.mobileedu.net.protocol;

/**
 * The user's friends ranked on the app's board.
 */
public class ContactsCharmResult extends ContactsRetrieveResult {
}
