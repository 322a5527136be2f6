/*
 * Covers a saved session that is already in place when the app opens, then logging out and being
 * pushed out by a second device. Each test starts with reopen(), which registers a user in the
 * StandIn server, saves that user's session, builds the main screen and the services it asked to
 * start, and waits for the IM login. The field me carries that user from reopen() into the test
 * body. After each test the IM session is closed before the inherited tearDown stops the server.
 */
package me.torrenor.mobileedu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.MessageService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.LoginActivity_;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.activity.SettingActivity_;
import me.torrenor.mobileedu.call.CallService_;
import me.torrenor.mobileedu.sp.ServerSP_;
import me.torrenor.mobileedu.sp.SessionSP_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A saved session: reopening the app (J05), logging out (J06), being signed out by another device (J07). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ScreensOnStandIn {

    /**
     * Set by reopen(); j06 reads its session token and j07 binds it on a second device, so a test
     * must call reopen() before using it.
     */
    private StandIn.User me;

    @After
    public void logOutOfRelay() {
        IMService_.getInstance_(context).logoutFromMessageServer();
    }

    @Test
    public void j05ReopenWhileSignedInShowsMainScreenAndLogsInToIm() throws Exception {
        ActivityController<MainActivity_> main = reopen("13800000051");
        // Not finishing means the saved session was accepted and the app did not send the user
        // back to sign-in.
        assertFalse(main.get().isFinishing());
        // The server lists were a day old: asked for again.
        assertTrue(System.currentTimeMillis() - new ServerSP_(context).updateTime().get() < 60_000);
    }

    @Test
    public void j06LogOutEndsTheSessionAndOpensSignIn() throws Exception {
        ActivityController<MainActivity_> main = reopen("13800000061");
        // The token is copied now because after logout the test checks, on the server side, that
        // this exact session no longer maps to a user.
        String session = me.session;
        tap(main, R.id.button_setting);
        ShadowActivity.IntentForResult settings = shadowOf(main.get()).getNextStartedActivityForResult();
        // Settings is opened for a result with code 701. Robolectric does not pass a result
        // between separately built activities, so it is handed back by hand further down.
        assertEquals(701, settings.requestCode);
        ActivityController<SettingActivity_> setting =
                Robolectric.buildActivity(SettingActivity_.class, settings.intent).setup();
        tap(setting, R.id.btn_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.tip_dialog_content_logout),
                ((TextView) confirm.findViewById(R.id.txt_content)).getText().toString());
        // The dialog is checked by its logout text first, so the tap on btn_right confirms logout
        // and not some other prompt.
        tap(confirm.findViewById(R.id.btn_right));

        assertTrue(setting.get().isFinishing());
        // Settings' own result code goes back to the main screen with no data intent, as the
        // system would deliver it when settings finishes.
        shadowOf(main.get()).receiveResult(settings.intent, shadowOf(setting.get()).getResultCode(), null);
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        assertSignInScreenNext(main);
        // Polled rather than asserted at once, because the server sees the logout through the
        // app's request and not inside this call.
        StandIn.await(() -> standIn.server.userOfSession(session) == null);
        assertFalse(IMService_.getInstance_(context).messageServerIsLogined());
    }

    @Test
    public void j07SignedOutBySecondDeviceShowsOfflineDialogThenSignIn() throws Exception {
        ActivityController<MainActivity_> main = reopen("13800000071");
        // The same number signs in on another phone and logs in to the message server there.
        standIn.peer(standIn.bind(me));

        // The offline dialog is awaited because it follows the peer's login on the server rather
        // than any tap here.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.tip_dialog_title_offline),
                ((TextView) offline.findViewById(R.id.txt_title)).getText().toString());
        // The saved session is already cleared while the dialog is still showing, before the user
        // confirms.
        assertEquals("", new SessionSP_(context).session().get());
        tap(offline.findViewById(R.id.btn_right));
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        assertSignInScreenNext(main);
    }

    /**
     * The app opened again with a saved session (server lists a day old): the main screen as the
     * launcher opens it, and the services it starts, until the IM login.
     */
    private ActivityController<MainActivity_> reopen(String mobile) throws Exception {
        me = standIn.register(mobile, "Me");
        standIn.signInApp(context, me);
        // Backdating by 25 hours, 25 × 3 600 000 = 90 000 000 ms, makes the server lists more than
        // a day old, so the main screen must fetch them again. That is what j05 checks against a
        // one-minute window.
        new ServerSP_(context).updateTime().put(System.currentTimeMillis() - 25 * 3600_000L);
        // The main screen is built from the launch intent rather than through sign-in, as a
        // reopened app would start it.
        Intent launch = new Intent(context, MainActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, launch).setup();
        // MessageService is created and given one start command (flags 0, startId 1). CallService
        // is only created, with no start command.
        Robolectric.buildService(MessageService_.class, started(MessageService_.class)).create().startCommand(0, 1);
        Robolectric.buildService(CallService_.class, started(CallService_.class)).create();
        // reopen() returns only once the IM login has happened, so every test begins with the
        // message server logged in.
        StandIn.await(() -> IMService_.getInstance_(context).messageServerIsLogined());
        idle();
        return main;
    }

    /** The next service the app started of that class (the system would create it). */
    private Intent started(Class<?> service) {
        // Started-service intents are taken off the application's queue in order, and any other
        // service found before the wanted class is dropped. Because of this, reopen() must look up
        // MessageService_ before CallService_: a CallService_ intent queued ahead of it would be
        // dropped and the second lookup would fail.
        Intent intent;
        do {
            intent = shadowOf((Application) context).getNextStartedService();
            // Once the queue is empty the intent is null, and the test fails with, for example,
            // "CallService_ not started".
            assertNotNull(service.getSimpleName() + " not started", intent);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static void assertSignInScreenNext(ActivityController<MainActivity_> main) {
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // A null next activity would end this check with a NullPointerException rather than an
        // assertion message.
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
    }
}
