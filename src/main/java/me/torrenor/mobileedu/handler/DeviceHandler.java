/*
 * A lock flag guarded by this object's monitor. lock() sets it without waiting, and unlock()
 * clears it and wakes waiters. waitLock() waits at most once, for up to one second, and
 * available() reports whether the flag is clear.
 */
package me.torrenor.mobileedu.handler;

import me.torrenor.mobileedu.handler.interfaces.IDevice;

public class DeviceHandler implements IDevice
{
    boolean locked;

    public DeviceHandler()
    {
        locked = false;
    }

    @Override
    public synchronized void lock()
    {
        locked = true;
    }

    @Override
    public synchronized void unlock()
    {
        locked = false;

        notifyAll();
    }

    @Override
    public synchronized void waitLock()
    {
        try
        {
            if (locked)
            {
                // A single if, not a loop. waitLock returns after one wake-up or a one-second
                // timeout, possibly still locked, so callers that need the device free have to
                // check available() again.
                wait(1000);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean available()
    {
        return !locked;
    }
}
