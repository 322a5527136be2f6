/*
 * Gets and stores a registration id from Google Cloud Messaging. requestToken registers through
 * GoogleCloudMessaging and saves a non-null id in the google() preference entry. It then asks the
 * injected push handler to update the token. getToken and setToken read and write that same entry.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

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
public class GooglePushService implements IPushService {
	@Pref
	PushSP_ pushSp;
	@RootContext
	Context context;
	/**
	 * Declared as the interface but filled with PushHandler's instance; told to update after each
	 * successful registration.
	 */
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
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
    	try {
    	    // register is a blocking network call, so requestToken must not run on the main
    	    // thread; an IOException is only printed, leaving the stored id and the handler
    	    // untouched.
    	    String regid = gcm.register("YOUR_GCM_SENDER_ID");
    	    Utils.debug("Push Google requestToken:"+regid);
    	    // The id is saved before the handler is notified, and a null id causes neither step.
    	    if (regid != null) {
    	    	pushSp.google().put(regid);
    	    	pushHandler.updateToken();
    	    }
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public String getToken() {
		return pushSp.google().get();
	}
	
	@Override
	public void setToken(String token) {
		pushSp.google().put(token);
	}
	
	@Override
	public String getName() {
		return "Google";
	}
}
