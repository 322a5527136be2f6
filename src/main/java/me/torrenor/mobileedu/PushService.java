package me.torrenor.mobileedu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import me.torrenor.mobileedu.handler.PushHandler_;

import org.androidannotations.annotations.EService;

/**
 * Keeps the push provider of this device running: each start (re)starts it and asks for a token
 * when none is stored. Sticky, so the system restarts it after killing the process.
 */
@EService
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushHandler_.getInstance_(this).startPushService();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
