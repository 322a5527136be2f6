/*
 * Callbacks for a view being attached to or detached from its window.
 */
package me.torrenor.mobileedu.adapter.interfaces;

public interface ViewHolderAttachStateListener {
    void onAttachedToWindow();

    void onDetachedFromWindow();
}
