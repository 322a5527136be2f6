/*
 * Sets the app icon badge number; HuaweiBadgeHandler and VivoBadgeHandler implement it.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IBadgeHandler {
	
	public void updateBadge(int num);

}
