/*
 * Carries an error code and a success flag under the "me.torrenor.mobilecg_login_tcp" action.
 */
package me.torrenor.mobileedu.intent;

import org.androidannotations.annotations.EIntent;
import org.androidannotations.annotations.IntentExtra;

@EIntent("me.torrenor.mobilecg_login_tcp")
public class TCPLoginIntent {
	@IntentExtra
	public int errorCode;
	@IntentExtra
	public boolean success;
}
