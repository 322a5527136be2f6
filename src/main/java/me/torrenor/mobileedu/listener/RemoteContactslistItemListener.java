package me.torrenor.mobileedu.listener;

/**
 * The accept (add) button of a contact row.
 */
public interface RemoteContactslistItemListener {
    void onAcceptClick(int position);
}
