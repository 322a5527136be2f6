/*
 * Creates VivoBadgeHandler instances, a new one on each getInstance_ call, and sets their
 * inherited context field from the given context; rebind swaps in a different context through the
 * same init_ step.
 */
package me.torrenor.mobileedu.handler.badges;

import android.content.Context;

public class VivoBadgeHandler_ extends VivoBadgeHandler {

	private Context context_;
	private Object view_;

	private VivoBadgeHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	public static VivoBadgeHandler_ getInstance_(Context context, Object view) {
		return new VivoBadgeHandler_(context, view);
	}

	public static VivoBadgeHandler_ getInstance_(Context context) {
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
