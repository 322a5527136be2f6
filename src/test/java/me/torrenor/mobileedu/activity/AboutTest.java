/*
 * Signs a user in, opens Settings and follows its About row. It checks the displayed version and
 * then runs the update check against the StandIn server. Ignoring the offer must leave the served
 * version and option 2 stored in UpdateSP_.
 */
package me.torrenor.mobileedu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.sp.UpdateSP_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J49: About (from Settings) shows the app's version; its update check reads the newest version from
 * the update host's address (stubs/hosts: 1.0.1, newer than the manifest's 1.0.0) and offers it.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private final StandIn standIn = new StandIn();

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j49AboutShowsVersionAndOffersTheServedUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Settings is only built after a session is saved, so it opens as it would for a signed-in
        // user.
        standIn.signInApp(context, standIn.register("13800004901", "About"));
        Activity settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.rl_about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(AboutActivity_.class, next).setup().get();

        assertEquals("MobileEdu 1.0.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());

        // The clock moves a second first, as tap() in the account tests does, so the click is not
        // taken as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        about.findViewById(R.id.layout_check_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start toast appears at once on the main looper; the offer dialog comes later, so it
        // is awaited.
        assertEquals(context.getString(R.string.update_start), ShadowToast.getTextOfLatestToast());
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btn_ignore).performClick();

        UpdateSP_ update = new UpdateSP_(context);
        // Polled, because the ignored version is stored after the dialog's click and not inside
        // it.
        StandIn.await(() -> "1.0.1".equals(update.version().get()));
        assertEquals(2, (int) update.option().get());
    }
}
