/*
 * Gives the StandIn server a media setting for this device's Build.MODEL, signs in and runs the
 * splash screen until it starts the main screen. It then waits until UpdateSP_ holds the config
 * version read from the host name, and checks that the stored config JSON has the served width and
 * height.
 */
package me.torrenor.mobileedu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import me.torrenor.mobileedu.StandIn;
import me.torrenor.mobileedu.sp.UpdateSP_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J59: the main screen's config check reads the config version from its host name (stubs/hosts),
 * fetches this model's media setting and stores it with the version.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final StandIn standIn = new StandIn();

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j59MainScreenStoresTheServedMediaSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        standIn.signInApp(context, standIn.register("13800005901", "Config"));
        // The setting is keyed by Build.MODEL, so only a request for this device's model gets 1280
        // × 720 back.
        standIn.server.modelSetting(Build.MODEL, new JSONObject().fluentPut("video_width", 1280).fluentPut("video_height", 720));
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // The clock moves by the splash screen's full time so that it starts its next activity,
        // which is then built as the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        Intent main = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity_.class, main).setup();

        UpdateSP_ update = new UpdateSP_(context);
        // Polled, because the main screen's config check and its fetch finish after setup returns.
        StandIn.await(() -> "198.51.100.7".equals(update.configVersion().get()));
        // The setting is stored as a JSON string and parsed back here to compare its fields.
        JSONObject stored = JSON.parseObject(update.config().get());
        assertEquals(1280, stored.getIntValue("video_width"));
        assertEquals(720, stored.getIntValue("video_height"));
    }
}
