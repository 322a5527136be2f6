/*
 * Empty marker class; its type is the only information it carries.
 */
package me.torrenor.mobileedu.events;

public class LivingStartEvent {
}
