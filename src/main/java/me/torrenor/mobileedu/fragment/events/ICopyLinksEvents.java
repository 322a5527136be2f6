package me.torrenor.mobileedu.fragment.events;

/**
 * Copies the invite links to the clipboard.
 */
public interface ICopyLinksEvents {
    void copyLinksToClipBoard();
}
