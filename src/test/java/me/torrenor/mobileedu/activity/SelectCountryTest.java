/*
 * Drives the country picker as a user would, from the start page's flag to the dialling code it
 * hands back. Setup taps the flag, checks that the started intent targets the picker, and builds
 * the picker from that same intent so that its result can later be matched and fed back to the
 * start page. The test filters the list through the search box and taps the one row left. It then
 * checks the three extras of the result and delivers them to the start page, whose code field must
 * hold the digits 49. The StandIn is stopped after each test.
 */
package me.torrenor.mobileedu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J51: the country picker that the start page's flag opens lists every country of countries.json;
 * a search that matches no name empties the list, and the one picked goes back as the dialling code.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryTest {

    private StandIn standIn;
    private Activity start;
    private Activity picker;
    private ListView list;
    private Intent opened;

    @Before
    public void openPickerFromStartPage() throws Exception {
        standIn = new StandIn();
        start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        // Runs the start page's main-looper work due within one simulated second, so the page is
        // settled before its flag is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.findViewById(R.id.img_flag).performClick();
        opened = shadowOf(start).getNextStartedActivity();
        assertEquals(SelectCountryActivity_.class.getName(), opened.getComponent().getClassName());
        // Building the picker from `opened` keeps the intent that receiveResult later matches on
        // the start page.
        picker = Robolectric.buildActivity(SelectCountryActivity_.class, opened).setup().get();
        list = picker.findViewById(R.id.lstCountry);
        // The rows come in asynchronously; more than 200 rows in the adapter means the search
        // below filters a filled list.
        StandIn.await(() -> list.getAdapter().getCount() > 200);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void j51SearchAndPickACountryForTheStartPage() throws Exception {
        EditText search = picker.findViewById(R.id.edit_search);
        search.setText("Qqq");
        // "Qqq" matches no name, so the filter must empty the list; "Germ" must then leave exactly
        // one row, which makes row 0 below Germany.
        StandIn.await(() -> list.getAdapter().getCount() == 0);
        search.setText("Germ");
        StandIn.await(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("49", result.getStringExtra("country_code"));
        assertEquals("Germany", result.getStringExtra("country"));
        assertEquals("DE", result.getStringExtra("country_abb"));
        shadowOf(start).receiveResult(opened, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // Every non-digit is stripped, so "+49" or "49" both pass and the check does not depend on
        // how the field formats the code.
        assertEquals("49", ((EditText) start.findViewById(R.id.et_country_code)).getText().toString()
                .replaceAll("\\D", ""));
    }
}
