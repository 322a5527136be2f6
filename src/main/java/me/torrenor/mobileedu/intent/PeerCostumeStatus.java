/*
 * Carries one "open" flag under the action held in ACTION, separate from CostumeStatus's action.
 */
package me.torrenor.mobileedu.intent;

import org.androidannotations.annotations.EIntent;
import org.androidannotations.annotations.IntentExtra;

@EIntent(PeerCostumeStatus.ACTION)
public class PeerCostumeStatus {
	public static final String ACTION = "live.peer.costume.status";
	@IntentExtra
	boolean open;
}
