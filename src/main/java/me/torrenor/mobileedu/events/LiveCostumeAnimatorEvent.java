/*
 * Boxes the int time argument into the Integer payload.
 */
package me.torrenor.mobileedu.events;

/**
 * 送礼提醒
 */
public class LiveCostumeAnimatorEvent extends BaseEvent<Integer> {

    public LiveCostumeAnimatorEvent(int time) {
        setData(time);
    }
}
