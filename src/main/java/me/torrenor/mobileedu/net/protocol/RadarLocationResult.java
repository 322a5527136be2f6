package me.torrenor.mobileedu.net.protocol;

/**
 * The users near a place (radar).
 */
public class RadarLocationResult extends BaseResult {
}
