package me.torrenor.mobileedu.listener;

/**
 * The two buttons of a dialog.
 */
public interface DialogCallback {
    void onOkClick();

    void onCancelClick();
}
