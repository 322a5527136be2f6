/*
 * Receives a duration as a long value for display.
 */
package me.torrenor.mobileedu.activity.view.interfaces;

public interface IShowTime {
	void showTime(long duration);
}
