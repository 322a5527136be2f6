package me.torrenor.mobileedu.net.protocol;

/**
 * The conversation settings (blocked and so on) of an entity.
 */
public class BlockListResult extends BaseResult {
}
