package me.torrenor.mobileedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource pipeline: aapt's R keeps the first commit's ids, and a layout of res/ inflates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsAndLayoutInflate() {
        // Values that the first commit's R pieces give (R.java, R.3.java, R.8.java).
        assertEquals(0x7f090062, R.string.torrenor_face_record);
        assertEquals(0x7f010029, R.attr.max);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Torrenor face record", app.getString(R.string.torrenor_face_record));
        View root = LayoutInflater.from(app).inflate(R.layout.activity_login, null);
        assertNotNull(root.findViewById(R.id.btn_wechat_login));
    }
}
