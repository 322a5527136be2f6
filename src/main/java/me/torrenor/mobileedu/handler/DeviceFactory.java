/*
 * Maps three fixed device ids to one static DeviceHandler each. The same id always returns the
 * same object, so its lock flag is shared by every caller. Any other id returns null.
 */
package me.torrenor.mobileedu.handler;

import me.torrenor.mobileedu.handler.interfaces.IDevice;

public class DeviceFactory
{
    public static final String DEVICE_AUDIO_RECORD = "audio_record";
    public static final String DEVICE_AUDIO_PLAY = "audio_play";
    public static final String DEVICE_VIBERATE = "viberate";

    private static IDevice audioRecordDevice = new DeviceHandler();
    private static IDevice audioPlayDevice = new DeviceHandler();
    private static IDevice viberateDevice = new DeviceHandler();

    public static IDevice getDevice(String deviceUid)
    {
        // Called on deviceUid, so a null id throws NullPointerException instead of returning null.
        if (deviceUid.equals(DEVICE_AUDIO_RECORD))
        {
            return audioRecordDevice;
        }
        if (deviceUid.equals(DEVICE_AUDIO_PLAY))
        {
            return audioPlayDevice;
        }
        if (deviceUid.equals(DEVICE_VIBERATE))
        {
            return viberateDevice;
        }

        return null;
    }
}
