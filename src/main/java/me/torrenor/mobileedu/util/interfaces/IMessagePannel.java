/*
 * Declares a panel of text and icon items shown inside a ViewGroup, with an item listener, a
 * cancel listener and optional first button and color style.
 */
package me.torrenor.mobileedu.util.interfaces;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public interface IMessagePannel {
	
	/**
	 * Two color choices passed as the last argument of the long showMessagePannel overload.
	 */
	public enum Style {White, Black};
	
	public void cancelMessagePannel();

	/**
	 * texts and icons are parallel arrays, so their lengths are expected to match.
	 */
	public void showMessagePannel(ViewGroup view, String[] texts, int[] icons,
			AdapterView.OnItemClickListener listener, View.OnClickListener cancelClickListener, String firstButtonMessage,
			View.OnClickListener firstClickListener, Style color);

	/**
	 * Omits the first button, its listener and the Style, leaving those choices to the
	 * implementation.
	 */
	public void showMessagePannel(ViewGroup view, String[] texts, int[] icons,
			AdapterView.OnItemClickListener listener, View.OnClickListener cancelClickListener);
	
}
