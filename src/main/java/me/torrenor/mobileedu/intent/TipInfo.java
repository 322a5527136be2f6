/*
 * Carries two flags and a tip text under the "live.tip" action.
 */
package me.torrenor.mobileedu.intent;

import org.androidannotations.annotations.EIntent;
import org.androidannotations.annotations.IntentExtra;

@EIntent("live.tip")
public class TipInfo {
	@IntentExtra
	boolean fixed;
	
	@IntentExtra
	boolean clearTip;
	
	@IntentExtra
	String tip;
}
