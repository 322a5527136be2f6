/*
 * Registers with MiPushClient when started and stores its token in the xiaomi() preference entry
 * through setToken. Unlike the other services, it has no Context field and no push handler, so
 * startService uses the Context passed to it.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import me.torrenor.mobileedu.handler.interfaces.IPushService;
import me.torrenor.mobileedu.sp.PushSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class XiaomiPushService implements IPushService {
	@Pref
	PushSP_ pushSp;
	
	@Override
	public void startService(Context context) {
		Utils.debug("XiaomiPushService start");
		// registerPush returns nothing, so no token is stored here; getToken yields only what
		// setToken saved.
		MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
	}

	@Override
	public void stopService(Context context) {
		
	}

	@Override
	public void requestToken(Context context) {
		
	}

	@Override
	public String getToken() {
		// Returns whatever the xiaomi() entry holds.
		return pushSp.xiaomi().get();
	}
	
	@Override
	public void setToken(String token) {
		pushSp.xiaomi().put(token);
	}
	
	@Override
	public String getName() {
		return "Xiaomi";
	}
}
