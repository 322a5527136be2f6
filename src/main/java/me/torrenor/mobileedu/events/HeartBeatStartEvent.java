/*
 * Stateless marker event with an explicit empty constructor.
 */
package me.torrenor.mobileedu.events;

public class HeartBeatStartEvent {

    public HeartBeatStartEvent() {
    }
}
