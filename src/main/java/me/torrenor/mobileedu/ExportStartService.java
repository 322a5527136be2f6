package me.torrenor.mobileedu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import me.torrenor.mobileedu.call.CallService_;
import me.torrenor.mobileedu.sp.SessionSP_;

import org.androidannotations.annotations.EService;

/**
 * The service other apps may start (it is exported) to bring the app's messaging up: with a
 * signed-in user it starts MessageService_ and CallService_, which log in to the message server.
 * It stops itself at once.
 */
@EService
public class ExportStartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!TextUtils.isEmpty(new SessionSP_(this).session().get())) {
            MessageService_.intent(this).start();
            CallService_.intent(this).start();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
