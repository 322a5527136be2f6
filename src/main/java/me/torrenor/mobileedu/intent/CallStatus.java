/*
 * Lists the three boolean extras carried by an Intent with the "live.call.status" action.
 */
package me.torrenor.mobileedu.intent;

import org.androidannotations.annotations.EIntent;
import org.androidannotations.annotations.IntentExtra;

@EIntent("live.call.status")
public class CallStatus {
	@IntentExtra
	boolean systemCall;
	@IntentExtra
	boolean forground;
	@IntentExtra
	boolean pickup;
}
