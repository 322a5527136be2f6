/*
 * Creates WhatsAppShareHandler instances, a new one on each getInstance_ call, and sets their
 * inherited context field from the given context; rebind swaps in another context through the same
 * init_ step.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

public class WhatsAppShareHandler_ extends WhatsAppShareHandler {

	private Context context_;
	private Object view_;

	private WhatsAppShareHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	public static WhatsAppShareHandler_ getInstance_(Context context,
			Object view) {
		return new WhatsAppShareHandler_(context, view);
	}

	public static WhatsAppShareHandler_ getInstance_(Context context) {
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
