package me.torrenor.mobileedu.events;

/**
 * 美型改变
 */
public class BeautyThinChangeEvent extends BaseEvent<Integer> {
}
