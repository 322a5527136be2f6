/*
 * Keeps the push token for the "GeTui" service in the shared PushSP_ preference store, reading and
 * writing its getui() entry; within this class only setToken writes that entry.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import me.torrenor.mobileedu.handler.interfaces.IPushService;
import me.torrenor.mobileedu.sp.PushSP_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class GetuiPushService implements IPushService {
	@Pref
	PushSP_ pushSp;
	@RootContext
	Context context;

	@Override
	public void startService(Context context) {
		
	}

	@Override
	public void stopService(Context context) {

	}

	@Override
	public void requestToken(Context context) {
		
	}

	@Override
	public String getToken() {
		// Returns whatever the getui() entry last held, whether it was written here or by any
		// other writer of the same preference.
		return pushSp.getui().get();
	}
	
	@Override
	public void setToken(String token) {
		pushSp.getui().put(token);
	}
	
	
	@Override
	public String getName() {
		// The label callers use to tell services apart; each push service class here returns a
		// different string.
		return "GeTui";
	}
}
