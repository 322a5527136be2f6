/*
 * Creates SoniEricssonBadgeHandler instances and injects them by hand. init_ sets the inherited
 * context field and then calls the class's afterInject hook, so that hook can use the context;
 * rebind runs both steps again for a new context.
 */
package me.torrenor.mobileedu.handler.badges;

import android.content.Context;

public class SoniEricssonBadgeHandler_ extends SoniEricssonBadgeHandler {

	private Context context_;
	private Object view_;

	private SoniEricssonBadgeHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	public static SoniEricssonBadgeHandler_ getInstance_(Context context,
			Object view) {
		return new SoniEricssonBadgeHandler_(context, view);
	}

	public static SoniEricssonBadgeHandler_ getInstance_(Context context) {
		return getInstance_(context, null);
	}

	private void init_() {
		context = context_;
		afterInject();
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
