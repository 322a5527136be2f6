/*
 * Creates SamsungBadgeHandler instances, a new one on each getInstance_ call, and assigns the
 * given context to the inherited context field; rebind replaces it by running the same init_ step.
 */
package me.torrenor.mobileedu.handler.badges;

import android.content.Context;

public class SamsungBadgeHandler_ extends SamsungBadgeHandler {

	private Context context_;
	private Object view_;

	private SamsungBadgeHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	public static SamsungBadgeHandler_ getInstance_(Context context, Object view) {
		return new SamsungBadgeHandler_(context, view);
	}

	public static SamsungBadgeHandler_ getInstance_(Context context) {
		return getInstance_(context, null);
	}

	private void init_() {
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
