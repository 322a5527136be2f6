/*
 * Creates WeiboShareHandler instances, a new one on each getInstance_ call, and fills their
 * injected fields by hand. init_ copies the stored context into the context field and makes an
 * image helper bound to that context.
 */
package me.torrenor.mobileedu.handler;

import android.content.Context;

import me.torrenor.mobileedu.util.ImageUtils_;

public class WeiboShareHandler_ extends WeiboShareHandler {

	private Context context_;
	private Object view_;

	private WeiboShareHandler_(Context context, Object view) {
		context_ = context;
		view_ = view;
		init_();
	}

	public static WeiboShareHandler_ getInstance_(Context context, Object view) {
		return new WeiboShareHandler_(context, view);
	}

	public static WeiboShareHandler_ getInstance_(Context context) {
		return getInstance_(context, null);
	}

	private void init_() {
		context = context_;
        imageUtils = ImageUtils_.getInstance_(context_, this);
	}

	/**
	 * Reruns init_, so imageUtils is rebuilt for the new context as well.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
