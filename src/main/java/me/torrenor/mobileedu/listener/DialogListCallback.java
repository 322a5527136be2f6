package me.torrenor.mobileedu.listener;

/**
 * The item picked in a list dialog.
 */
public interface DialogListCallback {
    void onItemClick(int position);
}
