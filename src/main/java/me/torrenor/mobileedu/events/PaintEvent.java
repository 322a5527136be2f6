package me.torrenor.mobileedu.events;

/**
 * A drawing event of the presentation painter.
 */
public class PaintEvent {
}
