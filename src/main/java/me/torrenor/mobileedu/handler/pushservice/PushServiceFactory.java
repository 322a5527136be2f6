/*
 * Maps string keys to push service instances. The map is built once, on the first lookup, using
 * that call's Context. Key "7" maps to Xiaomi, "1" to Google, "2" to GeTui and "6" to Huawei.
 */
package me.torrenor.mobileedu.handler.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobileedu.handler.interfaces.IPushService;
import me.torrenor.mobileedu.util.Utils;

public class PushServiceFactory {
	/**
	 * Stays null until the first getPushService call; every later call reuses the same four
	 * instances.
	 */
	static Map<String, IPushService> services = null;
	
	public static IPushService getPushService(String service, Context context) {
		Utils.debug("Push get pushservice " + service);
		initServices(context);
		// A key that is not in the map, such as "3", returns null.
		return services.get(service);
	}
	
	private static synchronized void initServices(Context context) {
		// Only the first caller's Context builds the services; contexts passed to later calls are
		// ignored.
		if (services == null) {
			services = new HashMap<String, IPushService>();
			services.put("7", XiaomiPushService_.getInstance_(context));
			services.put("1", GooglePushService_.getInstance_(context));
			services.put("2", GetuiPushService_.getInstance_(context));
			services.put("6", HuaweiPushService_.getInstance_(context));
		}
	}
}
