/*
 * Requests and stores the Huawei push token. requestToken only asks PushManager for a token; the
 * token is delivered through HuaweiPushReceiver.onToken. getToken and setToken keep it in the
 * huawei() preference entry.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;

import me.torrenor.mobileedu.handler.PushHandler;
import me.torrenor.mobileedu.handler.interfaces.IPushHandler;
import me.torrenor.mobileedu.handler.interfaces.IPushService;
import me.torrenor.mobileedu.sp.PushSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class HuaweiPushService implements IPushService {
	@Pref
	PushSP_ pushSp;
	@RootContext
	Context context;
	@Bean(PushHandler.class)
	IPushHandler pushHandler;
	
	@Override
	public void startService(Context context) {
		
	}

	@Override
	public void stopService(Context context) {
		
	}

	@Override
	public void requestToken(Context context) {
		Utils.debugFormat("HuaweiPush requestToken");
		 // Returns nothing, so nothing is stored here; getToken keeps its old value until setToken
		 // is called.
		 PushManager.requestToken(context);
	}

	@Override
	public String getToken() {
		// Returns whatever the huawei() entry holds, written here or by any other writer of that
		// preference.
		return pushSp.huawei().get();
	}
	
	@Override
	public void setToken(String token) {
		pushSp.huawei().put(token);
	}
	
	@Override
	public String getName() {
		return "Huawei";
	}
}
