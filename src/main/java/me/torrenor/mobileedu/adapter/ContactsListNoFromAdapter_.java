/*
 * Builds ContactsListNoFromAdapter instances by hand. The private constructor stores the context
 * and an optional root fragment, and init_ fills the inherited context and dbHandler fields.
 * rebind replaces the context and runs init_ again, so dbHandler is looked up again with the new
 * context.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;

import me.torrenor.mobileedu.handler.DBHandler_;

public class ContactsListNoFromAdapter_ extends ContactsListNoFromAdapter {
	private Context context_;
	private Object rootFragment_;

	private ContactsListNoFromAdapter_(Context context, Object rootFragment) {
		context_ = context;
		rootFragment_ = rootFragment;
		init_();
	}

	public static ContactsListNoFromAdapter_ getInstance_(Context context, Object rootFragment) {
		return new ContactsListNoFromAdapter_(context, rootFragment);
	}

	public static ContactsListNoFromAdapter_ getInstance_(Context context) {
		return getInstance_(context, null);
	}

	private void init_() {
		context = context_;
		// The adapter is passed as the owner of the handler lookup.
		dbHandler = DBHandler_.getInstance_(context_, this);
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
