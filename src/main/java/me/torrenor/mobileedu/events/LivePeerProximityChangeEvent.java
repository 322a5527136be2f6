/*
 * No state; getInstance returns a new instance every time.
 */
package me.torrenor.mobileedu.events;

/**
 * 对方是否开启了近距离传感器
 */
public class LivePeerProximityChangeEvent {

    public static LivePeerProximityChangeEvent getInstance() {
        return new LivePeerProximityChangeEvent();
    }
}
