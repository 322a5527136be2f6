/*
 * Follows Settings into the feedback web page. The test calls the page's bugreport bridge by
 * reflection, as the page's script would, and builds BugReportActivity_ twice from the same
 * intent. Sending with no description must show the failure toast. Sending with one must show
 * success, finish the screen and leave exactly one report on the server, with a zip whose first
 * entry is info.txt.
 */
package me.torrenor.mobileedu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipInputStream;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J50: the feedback page (Settings → report a bug) opens the bug report through its page's bridge;
 * a report with a description reaches the report host with the logs' zip, one without is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    private final StandIn standIn = new StandIn();
    /**
     * Both fields are set again for each test method, since JUnit makes a new instance for every
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j50ReportWithDescriptionReachesTheReportHost() throws Exception {
        standIn.signInApp(context, standIn.register("13800005001", "Reporter"));
        Activity settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.rl_bug).performClick();
        Activity feedback = Robolectric.buildActivity(WebViewActivity_.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The page's script calls bugreport.bugReport().
        Object bridge = shadowOf((WebView) feedback.findViewById(R.id.webview)).getJavascriptInterface("bugreport");
        bridge.getClass().getMethod("bugReport").invoke(bridge);
        Intent report = shadowOf(feedback).getNextStartedActivity();

        // An empty report is sent first, so the later count of 1 also proves the refused report
        // never reached the server.
        Activity empty = Robolectric.buildActivity(BugReportActivity_.class, report).setup().get();
        send(empty);
        StandIn.await(() -> context.getString(R.string.report_bug_fail).equals(ShadowToast.getTextOfLatestToast()));

        // A second screen is built from the same report intent, so it starts in the same state as
        // the first apart from the typed text.
        Activity described = Robolectric.buildActivity(BugReportActivity_.class, report).setup().get();
        ((EditText) described.findViewById(R.id.edit_content)).setText("Calls drop after a minute");
        send(described);
        StandIn.await(() -> context.getString(R.string.report_bug_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(described.isFinishing());

        List<JSONObject> reports = standIn.server.bugReports();
        assertEquals(1, reports.size());
        assertEquals("Calls drop after a minute", reports.get(0).getString("desc"));
        // The report's data bytes are read as a zip. Only the first entry is checked, and it must
        // be named info.txt.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(reports.get(0).getBytes("data")))) {
            assertEquals("info.txt", zip.getNextEntry().getName());
        }
    }

    private static void send(Activity bugReport) {
        // The one-second advance keeps each send from being taken as a double tap of an earlier
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bugReport.findViewById(R.id.tv_report).performClick();
    }
}
