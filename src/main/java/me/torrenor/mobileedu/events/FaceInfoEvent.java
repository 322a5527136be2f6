/*
 * Boxes the int position passed to the constructor into its Integer payload.
 */
package me.torrenor.mobileedu.events;

/**
 * 表情事件
 */
public class FaceInfoEvent extends BaseEvent<Integer> {

    public FaceInfoEvent(int position) {
        setData(position);
    }
}
