/*
 * Tests how the app reacts to system broadcasts: a push token delivered before sign-in, the
 * network going down and coming back, and headset key presses. Each test fires its broadcast
 * through the application context, then idles the main looper so the registered receivers run
 * before anything is asserted. Results that arrive on other threads (server records, view
 * visibility, the relay login) are polled with StandIn.await. setNetwork swaps the shadow
 * ConnectivityManager's active network before it broadcasts, so a receiver that queries the
 * manager sees the new state.
 */
package me.torrenor.mobileedu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.activity.MainActivity_;
import me.torrenor.mobileedu.handler.DBHandler_;
import me.torrenor.mobileedu.handler.pushservice.HuaweiPushReceiver;
import me.torrenor.mobileedu.sp.StatusSP_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The background jobs, started by the system's broadcasts and the app's own start and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends StandInTest {

    /**
     * Registered afresh in setUp for every test: the app signs in as me, and only the network test
     * uses peer, as the sender.
     */
    private StandIn.User me;
    private StandIn.User peer;

    @Before
    public void setUp() throws Exception {
        me = standIn.register("13800001611", "Me");
        peer = standIn.register("13800001612", "Peer");
    }

    /** The token the push agent hands over before sign-in goes to the server at sign-in. */
    @Test
    public void j57PushTokenSentToTheServerOnSignIn() throws Exception {
        // The maker is set before the token arrives, so any code that branches on
        // Build.MANUFACTURER already sees a Huawei device when it handles the token.
        ShadowBuild.setManufacturer("HUAWEI");
        // The token is delivered while no one is signed in. The wait below shows it is kept and
        // reaches the server only after the sign-in and the relay login.
        new HuaweiPushReceiver().onToken(context, "hw-token-1");
        standIn.signInApp(context, me);
        StandIn.loginAppToRelay(context);
        // The upload finishes off the test thread, so the device record is polled rather than read
        // once; index 2 must then read 6.
        StandIn.await(() -> "hw-token-1".equals(standIn.server.userDevice(me.uid)[1]));
        assertEquals("6", standIn.server.userDevice(me.uid)[2]);
    }

    @Test
    public void j58NetworkLostShowsTheBannerAndBackReconnects() throws Exception {
        standIn.signInApp(context, me);
        // The main activity is set up before the network drops, so the banner is part of a live
        // view hierarchy when the broadcasts arrive.
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        StandIn.loginAppToRelay(context);
        View banner = main.findViewById(R.id.layout_network_error);
        StandIn.Peer peerClient = standIn.peer(peer);

        setNetwork(false);
        // Read with no wait: setNetwork has already idled the looper, so the status must be 0
        // straight away, while the banner and the relay logout are awaited.
        assertEquals(0, (int) new StatusSP_(context).status().get());
        StandIn.await(() -> banner.getVisibility() == View.VISIBLE);
        assertFalse(IMService_.getInstance_(context).messageServerIsLogined());
        // The peer's send succeeds while the app is offline. The message can reach the local
        // database only after the reconnect below, where it is looked up by its UUID m-58.
        peerClient.client.sendMessage(me.uid, "text", "while offline", "m-58", 0);
        peerClient.await("messageSendSuccess");

        setNetwork(true);
        StandIn.await(() -> IMService_.getInstance_(context).messageServerIsLogined());
        StandIn.await(() -> banner.getVisibility() == View.GONE);
        StandIn.await(() -> DBHandler_.getInstance_(context).getDuduMessageByMsgUUID("m-58") != null);
    }

    private void setNetwork(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The info is always Wi-Fi and available, and only "connected" follows the flag. The
        // broadcast carries no state of its own, so the info has to be in place before it is sent.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receivers on the main looper, so the caller's next assertion sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A press of the headset button (its key-up) is announced once inside the app. */
    @Test
    public void j64HeadsetButtonIsAnnounced() {
        List<Intent> clicks = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                clicks.add(intent);
            }
        }, new IntentFilter("me.torrenor.mobilecg_media_button_click"));
        // A full press is sent, down then up. The count of exactly one shows that only one of the
        // two events is announced on the local broadcast.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
    }
}
