/*
 * Handles two kinds of broadcast. A Bluetooth headset connection change from an audio-class device
 * turns the call manager's Bluetooth flag on or off. A headset-hook key release is relayed as a
 * local media-button-click broadcast. The two checks are independent, so a single intent can
 * trigger both.
 */
package me.torrenor.mobileedu;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import me.torrenor.mobileedu.handler.VoipAndroidManager_;
import me.torrenor.mobileedu.util.Utils;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
        Utils.debug("RemoteControl");
        // An intent without EXTRA_DEVICE, or a device outside the listed audio classes, skips the
        // Bluetooth branch.
        if (hasAudio(bluetoothDevice)) {
            Utils.debug("RemoteControl hasAudio");
            if (android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                if (android.bluetooth.BluetoothProfile.STATE_CONNECTED == (intent
                        .getIntExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, 0))) {
                    Utils.debug("ACTION_CONNECTION_STATE_CHANGED setbluetooth true");
                    VoipAndroidManager_.getInstance_(context).setBluetooth(true);
                } else if (intent.getIntExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, 0) == 0) {
                    Utils.debug("ACTION_CONNECTION_STATE_CHANGED setbluetooth false");
                    VoipAndroidManager_.getInstance_(context).setBluetooth(false);
                }
            }
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                Utils.debug("MediaButtonClick");
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("me.torrenor.mobilecg_media_button_click"));
            }
        }
    }

    private boolean hasAudio(BluetoothDevice device) {
        boolean hasAudio = false;
        if (device != null) {
            if (device.getBluetoothClass() != null) {
                int deviceClass = device.getBluetoothClass().getDeviceClass();
                // Only these seven audio/video device classes count as audio; every other class,
                // and a device without a class, returns false.
                switch (deviceClass) {
                    case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                    case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                    case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                    case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                    case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                    case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                    case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                        hasAudio = true;
                        break;
                }
            }
        }
        return hasAudio;
    }

}
