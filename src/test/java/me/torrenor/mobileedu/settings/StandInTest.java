package me.torrenor.mobileedu.settings;

import android.content.Context;

import me.torrenor.mobileedu.IMService_;
import me.torrenor.mobileedu.StandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The stand-in server for each test of this package, and the app signed out of its relay after it. */
public abstract class StandInTest {

    protected StandIn standIn;
    protected Context context;

    @Before
    public void startStandIn() {
        standIn = new StandIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStandIn() {
        IMService_.getInstance_(context).logoutFromMessageServer();
        standIn.stop();
    }
}
