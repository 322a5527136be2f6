/*
 * Follows me through the radar screen opened from Find contacts. Users report positions to the
 * server through the neighbour endpoint. near is placed at HERE and far somewhere else, and me's
 * position comes from fixes simulated on the location manager. The test checks that only near is
 * listed and that a later arrival is added from the server's notice. It also checks that the
 * newest fix reaches the server after the keep-alive interval, that a tapped row opens that user's
 * profile, and that closing the screen takes me off the server's list. tearDown logs the IM
 * service out before stopping the StandIn.
 */
package me.torrenor.mobileedu.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.FindRadarActivity;
import me.torrenor.mobileedu.activity.FindRadarActivity_;
import me.torrenor.mobileedu.activity.RemoteContactInfoActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J36 people nearby: the radar screen opened from Find contacts, with the stand-in server keeping
 * where each user is; the app's position comes from the location manager. (One test per class: the
 * location handler is a process-wide bean that keeps the first test's location manager.)
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    /**
     * Shared by near, newcomer and neighbourIds, so all three refer to the same place.
     */
    private static final String HERE = "lat=31.2304&lon=121.4737";

    private StandIn standIn;
    private Context context;

    @Before
    public void setUp() {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    @Test
    public void j36RadarListsTheNearUserNotTheFarOneAndKeepsTheUserThereWhileShown() throws Exception {
        StandIn.User me = standIn.register("13836000001", "Me");
        StandIn.User near = standIn.register("13836000002", "Near");
        StandIn.User far = standIn.register("13836000003", "Far");
        standIn.signInApp(context, me);
        StandIn.loginAppToRelay(context);
        // Calling the neighbour endpoint places that user at the given point on the server.
        standIn.call("GET", "/api/user/neighbour?" + HERE, near.session);
        standIn.call("GET", "/api/user/neighbour?lat=39.9042&lon=116.4074", far.session);

        FindContactActivity_ find = Robolectric.buildActivity(FindContactActivity_.class).setup().get();
        find.findViewById(R.id.card_radar).performClick();
        Intent radar = shadowOf(find).getNextStartedActivity();
        assertEquals(FindRadarActivity_.class.getName(), radar.getComponent().getClassName());
        // The screen is built from the intent Find contacts actually started, so it gets the
        // extras that screen set.
        ActivityController<FindRadarActivity_> screen = Robolectric.buildActivity(FindRadarActivity_.class, radar)
                .setup();
        // The fix differs from HERE by 0.0006 in latitude and 0.0003 in longitude, which must
        // count as near.
        locate(31.2310, 121.4740);
        ListView list = (ListView) screen.get().findViewById(R.id.list_radar_user);
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Near", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name))
                .getText().toString());
        // me appears in near's list only once the screen has sent me's position to the server.
        assertTrue(neighbourIds(near).contains(me.uid));

        // one who enters nearby later is added from the server's notice
        StandIn.User newcomer = standIn.register("13836000004", "Newcomer");
        standIn.call("GET", "/api/user/neighbour?" + HERE, newcomer.session);
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        // The newcomer is added after the existing row, at index 1.
        assertEquals(newcomer.uid, ((DuduContact) list.getAdapter().getItem(1)).getDuduUid());

        // kept alive at the latest place, latitude first
        locate(31.2400, 121.4800);
        // Advancing the main looper by KEEP_ALIVE_MS lets the keep-alive report the fix just
        // simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FindRadarActivity.KEEP_ALIVE_MS));
        // A latitude above 31.235 separates the new fix (31.2400) from the first one (31.2310).
        StandIn.await(() -> get("/api/user/location", me).getDoubleValue("lat") > 31.235);
        assertEquals(121.4800, get("/api/user/location", me).getDoubleValue("lon"), 1e-6);

        // Clicking position 0 opens near's profile, which is started from the application, not
        // from the screen.
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemoteContactInfoActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(near.uid, ((DuduContact) profile.getSerializableExtra("dudu_contact")).getDuduUid());

        // Running the screen through pause, stop and destroy must take me off the server's list.
        // far, at the other place, must never appear in it.
        screen.pause().stop().destroy();
        StandIn.await(() -> !neighbourIds(near).contains(me.uid));
        assertFalse(neighbourIds(near).contains(far.uid));
    }

    private void locate(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to the app's location listeners, and idle runs what they
        // post to the main looper.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids of the users the server lists near where the user is (entering there again). */
    private JSONArray neighbourIds(StandIn.User user) {
        // Collects only the id of each user the server lists.
        JSONArray ids = new JSONArray();
        JSONArray users = get("/api/user/neighbour?" + HERE, user).getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            ids.add(users.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /**
     * Turns any failure of the call into a test failure, so it can be used inside await lambdas
     * without a throws clause.
     */
    private JSONObject get(String path, StandIn.User user) {
        try {
            return standIn.call("GET", path, user.session);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
