package me.torrenor.mobileedu.sp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * NetHandler falls back to reading the session and the country code straight from the files
 * "SessionSP" and "UserInfoSP" (keys "session" and "phoneCode"), so the preference classes must
 * store each field in the file named after the interface, under the method's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceFilesTest {

    @Test
    public void savedSessionAndCountryAreSeenByTheRawReadsOfNetHandler() {
        Context context = RuntimeEnvironment.getApplication();
        new SessionSP_(context).session().put("s-42");
        new UserInfoSP_(context).edit().uid().put("u1").phoneCode().put("86").apply();

        assertEquals("s-42", context.getSharedPreferences("SessionSP", Context.MODE_PRIVATE).getString("session", ""));
        assertEquals("86", context.getSharedPreferences("UserInfoSP", Context.MODE_PRIVATE).getString("phoneCode", ""));
        // The last sign-in's session lives in its own file and is not changed by the current one.
        assertEquals("", new LastSessionSP_(context).session().get());
    }
}
