/*
 * Declares a device lock with wait, lock, unlock and availability check.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IDevice {
	
	public void waitLock();
	
	public void lock();
	
	public void unlock();
	
	public boolean available();
}
