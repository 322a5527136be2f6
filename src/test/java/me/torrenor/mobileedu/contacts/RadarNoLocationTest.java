package me.torrenor.mobileedu.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.FindRadarActivity_;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J36 with no position known, in a class of its own: the location handler is a process-wide bean that
 * would keep another test's position.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarNoLocationTest {
    private final StandIn standIn = new StandIn();

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        standIn.stop();
    }

    @Test
    public void j36WithNoPositionKnownTheUserDoesNotEnterTheRadar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.User me = standIn.register("13836100001", "Me");
        standIn.signInApp(context, me);
        // The device gives no fix and the server knows no place for the user: its lookup by address
        // answers a failure, which reaches the screen as (0, 0). Run in turn, so all is done here.
        BackgroundExecutor.setExecutor(Runnable::run);
        FindRadarActivity_ screen = Robolectric.buildActivity(FindRadarActivity_.class,
                new Intent(context, FindRadarActivity_.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ListView) screen.findViewById(R.id.list_radar_user)).getAdapter().getCount());
        assertEquals(4018, standIn.call("GET", "/api/user/location", me.session).getIntValue("result"));
    }
}
