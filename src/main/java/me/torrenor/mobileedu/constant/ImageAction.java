/*
 * Action strings for picking one or several images; both begin with the same prefix text held in
 * PKG.
 */
package me.torrenor.mobileedu.constant;

public class ImageAction {
	public static final String ACTION_PICK_MULTI = "me.torrenor.mobileedu_ACTION_PICK_MULTI";
	public static final String ACTION_PICK_ONE = "me.torrenor.mobileedu_ACTION_PICK_ONE";

	private static final String PKG = "me.torrenor.mobileedu_";
}
