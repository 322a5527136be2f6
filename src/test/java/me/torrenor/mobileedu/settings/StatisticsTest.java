package me.torrenor.mobileedu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.sp.SettingSP_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The statistics upload, alone in its class: the analytics queue and the time of its last upload
 * are kept by singletons made with the first application they run in.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends StandInTest {

    /** The main screen uploads what was counted half a second after it shows, then not again within the hour. */
    @Test
    public void j61StatisticsUploadedAtMostHourly() throws Exception {
        standIn.signInApp(context, standIn.register("13800001631", "Me"));
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.await(() -> new SettingSP_(context).analyticsDatasUploadTime().get() > 0);
        assertEquals(1, standIn.server.statistics().size());
        assertTrue(standIn.server.statistics().get(0).toJSONString().contains("app_main"));

        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(500);
        assertEquals(1, standIn.server.statistics().size());
    }
}
