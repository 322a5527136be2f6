/*
 * Builds ConversationListAdapter instances by hand, storing the context and an optional root
 * fragment. init_ copies the context into the inherited field. Only the context is set here, so
 * callers must still call init before adding data. rebind swaps the context and runs init_ again.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

public class ConversationListAdapter_ extends ConversationListAdapter {
	private Context context_;
	private Object rootFragment_;

	private ConversationListAdapter_(Context context, Object rootFragment) {
		context_ = context;
		rootFragment_ = rootFragment;
		init_();
	}

	public static ConversationListAdapter_ getInstance_(Context context,
			Object rootFragment) {
		return new ConversationListAdapter_(context, rootFragment);
	}

	public static ConversationListAdapter_ getInstance_(Context context) {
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
