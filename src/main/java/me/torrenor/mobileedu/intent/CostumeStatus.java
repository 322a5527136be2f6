/*
 * Carries one "open" flag under the action held in ACTION, which receivers can use to match it.
 */
package me.torrenor.mobileedu.intent;

import org.androidannotations.annotations.EIntent;
import org.androidannotations.annotations.IntentExtra;

@EIntent(CostumeStatus.ACTION)
public class CostumeStatus {
	public static final String ACTION = "live.costume.status";
	@IntentExtra
	boolean open;
}
