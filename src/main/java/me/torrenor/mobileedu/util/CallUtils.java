/*
 * Starts a call by handing it to the rest of the app through a local broadcast, after stopping any
 * audio playback.
 */
package me.torrenor.mobileedu.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobileedu.IMService;
import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.handler.AudioHandler;
import me.torrenor.mobileedu.handler.interfaces.IAudioHandler;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemCallingSP_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.interfaces.ICallUtils;
import me.torrenor.mobileedu.util.interfaces.INetwork;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class CallUtils implements ICallUtils {

    @Pref
    SessionSP_ sessionSp;
    @Pref
    SystemCallingSP_ systemCallingSp;
    @Pref
    UserInfoSP_ userInfoSp;
    @Bean(NetworkUtils.class)
    INetwork network;
    @Bean(IMService.class)
    IMService imService;
    @Pref
    ServerSP_ serverSp;
    @App
    MainApp app;
    @Bean(AudioHandler.class)
    IAudioHandler audioHandler;

    /**
     * Stops the audio handler's playback if it is playing, logs the time, then broadcasts action
     * live_call in-process. The contact id goes under from and the caller's origin under
     * call.from. The broadcast is only a request; the method always returns true, whether or not
     * any receiver handles it.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public boolean requestCall(Context context, String contactId, boolean isVideo, String startFrom) {
        if (audioHandler.isPlaying()) {
            audioHandler.stopPlay();
        }

        Utils.debugFormat("CallService startCall %d", System.currentTimeMillis());

        // LocalBroadcastManager delivers only to receivers registered in this process for the same
        // action.
        Intent intent = new Intent("live_call");
        intent.putExtra("from", contactId);
        intent.putExtra("call.from", startFrom);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        return true;
    }


    @SuppressLint("SimpleDateFormat")
    private void sendAnalyticsCallLog(DuduContact contact) {
    }
}
