package me.torrenor.mobileedu.contacts;

import static org.junit.Assert.assertEquals;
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

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.FindContactActivity_;
import me.torrenor.mobileedu.activity.FindRadarActivity_;
import me.torrenor.mobileedu.activity.RemoteContactInfoActivity_;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.net.NetHandler_;

import org.androidannotations.api.BackgroundExecutor;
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
 * where each user is; the app's position comes from the location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private static final String HERE = "lat=31.2304&lon=121.4737";

    private StandIn standIn;
    private Context context;
    private StandIn.User me;
    private StandIn.User near;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
        me = standIn.register("13836000001", "Me");
        near = standIn.register("13836000002", "Near");
        standIn.signInApp(context, me);
        NetHandler_.getInstance_(context).init(me.session, "86");
        standIn.call("GET", "/api/user/neighbour?" + HERE, near.session);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }

    @Test
    public void j36RadarListsTheNearUserNotTheFarOneAndOpensItsProfile() throws Exception {
        StandIn.User far = standIn.register("13836000003", "Far");
        standIn.call("GET", "/api/user/neighbour?lat=39.9042&lon=116.4074", far.session);
        FindContactActivity_ find = Robolectric.buildActivity(FindContactActivity_.class).setup().get();
        find.findViewById(R.id.card_radar).performClick();
        Intent radar = shadowOf(find).getNextStartedActivity();
        assertEquals(FindRadarActivity_.class.getName(), radar.getComponent().getClassName());
        ActivityController<FindRadarActivity_> screen = Robolectric.buildActivity(FindRadarActivity_.class, radar)
                .setup();

        ListView list = locateAndWaitForRows(screen.get(), 31.2310, 121.4740, 1);
        assertEquals("Near", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name))
                .getText().toString());
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemoteContactInfoActivity_.class.getName(), profile.getComponent().getClassName());
        assertEquals(near.uid, ((DuduContact) profile.getSerializableExtra("dudu_contact")).getDuduUid());
        assertTrue(neighbourIds(near).contains(me.uid));

        screen.pause().stop().destroy();
        StandIn.await(() -> !neighbourIds(near).contains(me.uid));
    }

    @Test
    public void j36UserEnteringNearbyLaterIsAddedFromTheServerNotice() throws Exception {
        StandIn.loginAppToRelay(context);
        FindRadarActivity_ screen = Robolectric.buildActivity(FindRadarActivity_.class,
                new Intent(context, FindRadarActivity_.class)).setup().get();
        ListView list = locateAndWaitForRows(screen, 31.2310, 121.4740, 1);

        StandIn.User newcomer = standIn.register("13836000004", "Newcomer");
        standIn.call("GET", "/api/user/neighbour?" + HERE, newcomer.session);
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(newcomer.uid, ((DuduContact) list.getAdapter().getItem(1)).getDuduUid());
    }

    @Test
    public void j36WithNoPositionKnownTheUserDoesNotEnterTheRadar() throws Exception {
        // The device gives no fix and the server knows no place for the user: its lookup by address
        // answers a failure, which reaches the screen as (0, 0). Run in turn, so all is done here.
        BackgroundExecutor.setExecutor(Runnable::run);
        FindRadarActivity_ screen = Robolectric.buildActivity(FindRadarActivity_.class,
                new Intent(context, FindRadarActivity_.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ListView) screen.findViewById(R.id.list_radar_user)).getAdapter().getCount());
        assertEquals(4018, standIn.call("GET", "/api/user/location", me.session).getIntValue("result"));
    }

    /** Gives the device's position and waits until the screen lists that many users. */
    private ListView locateAndWaitForRows(FindRadarActivity_ screen, double lat, double lon, int rows)
            throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ListView list = (ListView) screen.findViewById(R.id.list_radar_user);
        StandIn.await(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** The ids of the users the server lists near where the user last was. */
    private JSONArray neighbourIds(StandIn.User user) {
        try {
            JSONArray ids = new JSONArray();
            JSONArray users = standIn.call("GET", "/api/user/neighbour?" + HERE, user.session).getJSONArray("users");
            for (int i = 0; i < users.size(); i++) {
                ids.add(users.getJSONObject(i).getString("id"));
            }
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
