package me.torrenor.mobileedu.listener;

/**
 * Marks the main screen.
 */
public interface MainEntry {
}
