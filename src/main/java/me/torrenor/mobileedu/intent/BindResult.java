/*
 * Lists the extras status, userInfo and success carried by an Intent with the
 * "me.torrenor.mobilecg_bind_result" action.
 */
package me.torrenor.mobileedu.intent;

import com.handwin.im.UserInfo;

import org.androidannotations.annotations.EIntent;
import org.androidannotations.annotations.IntentExtra;

@EIntent("me.torrenor.mobilecg_bind_result")
public class BindResult {
	@IntentExtra
	int status;
	@IntentExtra
	UserInfo userInfo;
	@IntentExtra
	boolean success;
}
