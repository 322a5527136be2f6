/*
 * Creates HuaweiBadgeHandler instances and injects them by hand. init_ sets the context field
 * first and only then calls afterInject, which reads that context to get the content resolver;
 * rebind repeats both steps for a new context.
 */
package me.torrenor.mobileedu.handler.badges;

import android.content.Context;

public class HuaweiBadgeHandler_ extends HuaweiBadgeHandler {

	private Context context_;
	private Object view_;

	private HuaweiBadgeHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	public static HuaweiBadgeHandler_ getInstance_(Context context,
			Object view) {
		return new HuaweiBadgeHandler_(context, view);
	}

	public static HuaweiBadgeHandler_ getInstance_(Context context) {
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
