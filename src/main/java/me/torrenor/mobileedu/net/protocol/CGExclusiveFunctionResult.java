package me.torrenor.mobileedu.net.protocol;

/**
 * The functions this device model and app version have or lack.
 */
public class CGExclusiveFunctionResult extends BaseResult {
}
