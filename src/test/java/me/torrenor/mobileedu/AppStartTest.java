/*
 * Robolectric tests that boot the application named in the manifest and check what it sets up.
 * They cover the repeating heartbeat alarm and image pipeline, the splash screen's choice of next
 * screen by saved session, and foreground/background tracking as the splash resumes and stops.
 * They also check how phone call states are stored and broadcast. setUp casts the application and
 * resets the static SplashActivity.isRunning, so each test starts with it false whatever ran
 * before.
 */
package me.torrenor.mobileedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.SplashActivity;
import me.torrenor.mobileedu.activity.SplashActivity_;
import me.torrenor.mobileedu.activity.StartActivity_;
import me.torrenor.mobileedu.constant.BroadcastActions;
import me.torrenor.mobileedu.sp.SessionSP_;
import me.torrenor.mobileedu.sp.SystemCallingSP_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start: the application from the manifest, and the launcher's way to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MainApp_ app;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // Fails unless the application built from the manifest is the generated MainApp_.
        assertTrue(application instanceof MainApp_);
        app = (MainApp_) application;
        SplashActivity.isRunning = false;
    }

    @Test
    public void j58StartSetsTheHeartbeatAlarm() {
        // afterInject: the heartbeat alarm for AlarmBroadcastReceiver_ and the image pipeline.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm the application scheduled while starting; null would mean none was set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(MainApp.HEARTBEAT_INTERVAL, alarm.getIntervalMs());
        // The saved intent of the alarm's PendingIntent must target the receiver class.
        Intent heartbeat = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmBroadcastReceiver_.class.getName(), heartbeat.getComponent().getClassName());
        assertTrue(ImagePipelineFactory.hasBeenInitialized());
        // No session is saved yet, so the app counts as signed out.
        assertFalse(app.isLoginedIn());
    }

    @Test
    public void j01SplashWithoutSessionOpensStartScreen() {
        // setup() drives the splash through create, start and resume.
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class).setup();
        // A resumed screen: the app is in the foreground, so the heartbeat alarm sends no heartbeat.
        assertFalse(app.wasInBackground);
        assertTrue(app.isActivityActive(SplashActivity_.class));
        assertTrue(SplashActivity.isRunning);

        // Advances the main looper's clock by the splash delay so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(StartActivity_.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the next screen.
        assertTrue(splash.get().isFinishing());

        // Pausing and stopping the only resumed screen flips the app to background and drops the
        // splash from the active set.
        splash.pause().stop();
        assertTrue(app.wasInBackground);
        assertFalse(app.isActivityActive(SplashActivity_.class));
    }

    @Test
    public void j05SplashWithSessionOpensMainScreen() {
        // A saved session makes the splash choose the main screen instead.
        new SessionSP_(app).session().put("session-1");
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        // Masking checks that SINGLE_TOP is set whatever other flags accompany it.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        assertTrue(app.isLoginedIn());
    }

    @Test
    public void j24PhoneCallIsStoredAndAnnounced() {
        // Broadcast actions in arrival order.
        final List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.SYSTEM_INCOMMING);
        filter.addAction(BroadcastActions.SYSTEM_LIVING);
        filter.addAction(BroadcastActions.SYSTEM_CALL_END);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        // The preferences whose flag records whether a phone call is in progress.
        SystemCallingSP_ calling = new SystemCallingSP_(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Each setCallState reaches the app's phone state listener; ringing sets the flag at once.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(calling.isSystemCallling().get());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Idle ends the call and clears the flag.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(calling.isSystemCallling().get());
        // Local broadcasts are delivered through the main looper, so idling it fills actions.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = new ArrayList<>();
        expected.add(BroadcastActions.SYSTEM_INCOMMING);
        expected.add(BroadcastActions.SYSTEM_LIVING);
        expected.add(BroadcastActions.SYSTEM_CALL_END);
        // Ringing, offhook and idle map in order to incoming, living and call end.
        assertEquals(expected, actions);
    }
}
