package me.torrenor.mobileedu.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the account jobs' tests share: the stand-in server, and taps and typing on the real screens. */
abstract class ScreensOnStandIn {

    StandIn standIn;
    Context context;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        StandIn.forgetTaps();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.forgetTaps();
        standIn.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the view of that id, a moment after the last one (the app ignores double taps). */
    static void tap(ActivityController<? extends Activity> activity, int id) {
        tap(activity.get().findViewById(id));
    }

    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Utils.FAST_CLICK_INTERVAL));
        assertNotNull(view);
        assertTrue(view.performClick());
        idle();
    }

    /** Typed one character at a time at the cursor, as the keyboard does. */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
        idle();
    }
}
