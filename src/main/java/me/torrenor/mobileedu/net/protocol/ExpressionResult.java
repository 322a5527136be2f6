package me.torrenor.mobileedu.net.protocol;

/**
 * The expression packs of the user.
 */
public class ExpressionResult extends BaseResult {
}
