/*
 * Marker event with no fields; getInstance returns a new object each call.
 */
package me.torrenor.mobileedu.events;

public class CostumeOnOffEvent {

    public static CostumeOnOffEvent getInstance() {
        return new CostumeOnOffEvent();
    }
}
