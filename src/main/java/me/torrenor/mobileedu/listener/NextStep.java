package me.torrenor.mobileedu.listener;

/**
 * A page that reacts to the title bar's "next" button.
 */
public interface NextStep {
    void next();
}
