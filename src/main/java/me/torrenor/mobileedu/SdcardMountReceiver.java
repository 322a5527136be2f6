/*
 * On each broadcast it receives, whatever the action, logs the action and resets the cached file
 * directory in FileUtils.
 */
package me.torrenor.mobileedu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.torrenor.mobileedu.util.FileUtils_;
import me.torrenor.mobileedu.util.Utils;

public class SdcardMountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.debugFormat("[SdcardMountReceiver] action: %s", intent.getAction());
        FileUtils_.getInstance_(context).resetCachedFileDir();
    }
}
